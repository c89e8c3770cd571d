/*
 * Stand-in for the market licensing library's validator of the licence server's answer (no
 * registry serves the library). The stand-in checker never gets an answer to validate.
 */
package com.android.vending.licensing;

public class ExtLicenseValidator
{
	public ExtLicenseValidator(Policy policy, NullDeviceLimiter deviceLimiter,
			LicenseCheckerCallback callback, int nonce, String packageName, String versionCode)
	{
	}
}
