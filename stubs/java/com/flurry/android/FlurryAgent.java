/*
 * Stand-in for the Flurry analytics agent (the registry serves no jar of this API): the four
 * calls that the app makes, written to the log under the tag FlurryAgent instead of being sent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "Session started: " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "Session ended");
	}

	public static void onPageView()
	{
		Log.i(TAG, "Page view");
	}

	public static void onError(String errorId, String message, String errorClass)
	{
		Log.i(TAG, "Error " + errorId + ": " + message);
	}
}
