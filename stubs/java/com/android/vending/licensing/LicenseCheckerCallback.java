/*
 * Stand-in for the market licensing library's callback interface (no registry serves the
 * library): the members that the app implements and calls.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback
{
	public enum ApplicationErrorCode
	{
		INVALID_PACKAGE_NAME,
		NON_MATCHING_UID,
		NOT_MARKET_MANAGED,
		CHECK_IN_PROGRESS,
		INVALID_PUBLIC_KEY,
		MISSING_PERMISSION
	}

	public void allow();

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);

	/** Hands the licence server's signed answer on, for the account login. */
	public void processLogin(long iTransResCode, String sSignature, int iNonce);
}
