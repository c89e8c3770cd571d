/*
 * Stand-in for the market licensing library's checker, which asks the market's licence server
 * (no registry serves the library, and the server can't be had). It stands in for a licence
 * server that always refuses: every check ends in the callback's dontAllow.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.SecureRandom;

public class LicenseChecker
{
	private static final SecureRandom RANDOM = new SecureRandom();

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
		this(context, policy, encodedPublicKey, null);
	}

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey,
			ExtLicenseValidator validator)
	{
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback)
	{
		// Refuses at once on the calling thread; the library answers later, asynchronously.
		callback.dontAllow();
	}

	public synchronized void onDestroy()
	{
	}

	public static int generateNonce()
	{
		return RANDOM.nextInt();
	}

	public static String getVersionCode(Context context, String packageName)
	{
		try
		{
			return String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}
}
