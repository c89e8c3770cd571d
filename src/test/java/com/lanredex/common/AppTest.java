package com.lanredex.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.lanredex.motogp2011.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the app as a device would (see Host), one fresh process's statics a test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	@Before
	public void freshProcess()
	{
		// A static that lasts between tests. Resetting it makes every test install as a first
		// start.
		timing.copyFilesDone = false;
		// -1 means no external storage is mounted.
		Host.storage(2000000, -1);
	}

	@After
	public void endGLThread()
	{
		try
		{
			// Errors are ignored: a test may never have launched the app, or may have ended its
			// screen already.
			timing.getTimingObject().killMainScreen();
		}
		catch (Exception e)
		{
		}
	}

	/** Clicks a dialog's button and lets the main thread handle it. */
	static void click(Dialog dialog, int which)
	{
		((AlertDialog) dialog).getButton(which).performClick();
		// Runs the work the click posted, so the button's handler has finished on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A first start: agrees to the licence and waits until the install is done and a screen is up. */
	static timing install(Class<? extends Activity> launcher)
	{
		timing t = Host.launch(launcher);
		t.findViewById(R.id.AgreeButton).performClick();
		// eNumScreens means no screen is up yet, and any other value means the install is done.
		assertTrue(Host.runUntil(() -> t.getCurrentScreen() != timing.eScreenID.eNumScreens, 60000));
		return t;
	}

	/** A first start on to the race screen, leaving the login that the core asks for. */
	static timing race(Class<? extends Activity> launcher)
	{
		timing t = install(launcher);
		// The login screen appears only when the core asks for it; Cancel leaves it.
		if (t.getCurrentScreen() == timing.eScreenID.eUserAccountScreen)
			t.findViewById(R.id.cancelButton).performClick();
		assertTrue(Host.runUntil(() -> t.getCurrentScreen() == timing.eScreenID.eRaceScreen
				&& t.findViewById(R.id.buttonBar) != null && t.renderer.isDrawing(), 60000));
		Host.runUntil(() -> false, 300); // the app's own polling settles
		return t;
	}
}
