package com.lanredex.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part of a run under Robolectric, as a device and its window would play it: free
 * storage, the GL view's surface and the passing of time on the main thread.
 */
public final class Host
{
	/**
	 * The last GL view given a surface. Each new view, such as the one built after a rotation,
	 * gets surfaceCreated and surfaceChanged exactly once.
	 */
	private static View surfaced;

	/**
	 * Free space in KB (in 4 KB blocks) on internal storage, and on external storage or -1 where
	 * none is mounted.
	 */
	public static void storage(long internalKb, long externalKb)
	{
		// 2000000 KB gives 500000 blocks. A negative external size registers 0 blocks. Sizes above
		// Integer.MAX_VALUE blocks overflow the int cast.
		int internalBlocks = (int) (internalKb / 4), externalBlocks = (int) Math.max(externalKb / 4, 0);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), internalBlocks, internalBlocks, internalBlocks);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), externalBlocks, externalBlocks, externalBlocks);
		// Any negative external size, such as -1, reports the card as removed rather than mounted.
		ShadowEnvironment.setExternalStorageState(externalKb < 0 ? Environment.MEDIA_REMOVED : Environment.MEDIA_MOUNTED);
	}

	/** Starts a launcher as the system would, then the activity that it hands over to. */
	public static timing launch(Class<? extends Activity> launcher)
	{
		Activity first = Robolectric.buildActivity(launcher).setup().get();
		// The launcher must itself start the activity it hands over to; this reads that start
		// without running it.
		Intent handedOver = shadowOf(first).getNextStartedActivity();
		return Robolectric.buildActivity(timing.class, handedOver).setup().get();
	}

	/**
	 * Lets time pass on the main thread, giving each new GL view its surface as a window would,
	 * until the condition holds; false if it does not within the real time given.
	 */
	public static boolean runUntil(BooleanSupplier condition, long timeoutMs)
	{
		// The deadline is in real time. The looper's clock is moved separately by idleFor, so app
		// time runs far ahead of it.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean())
		{
			// The condition is tested before the deadline, so a condition that already holds
			// returns true even with a timeout of 0.
			if (System.currentTimeMillis() > end)
				return false;
			timing t = timing.getTimingObject();
			View content = t == null ? null : t.findViewById(android.R.id.content);
			View first = content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0 ? ((ViewGroup) content).getChildAt(0) : null;
			if (first instanceof TimingSurfaceView && first != surfaced)
			{
				TimingSurfaceView view = (TimingSurfaceView) first;
				view.surfaceCreated(view.getHolder());
				// The surface takes the activity's current size, so the renderer and the activity
				// agree on the dimensions.
				view.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, t.curwidth, t.curheight);
				surfaced = view;
			}
			// Each pass moves the main looper on by 100 ms so the app's posted work and timers
			// run. The 10 ms sleep gives the app's own threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the wait as a failure, and the interrupt flag stays cleared.
				return false;
			}
		}
		return true;
	}
}
