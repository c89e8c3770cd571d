/*
 * Checks start-up: each launcher activity passes its app code and licence extras to the shared
 * timing activity and closes itself. The timing activity shows the agreement only until it has
 * been accepted once. The first install copies the data to internal storage, and later starts do
 * not copy it again. When Host.storage reports too little space, an alert over the splash says so.
 */
package com.lanredex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanredex.f12011.F1Timing;
import com.lanredex.motogp2011.MotoGPTiming;
import com.lanredex.motogp2011.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest
{
	/**
	 * SALT must be exactly 20 bytes long. DEFAULTTEXT is the only extra that differs between the
	 * two launchers.
	 */
	private static void assertHandsOver(Class<? extends Activity> launcher, String defaultText)
	{
		Activity a = Robolectric.buildActivity(launcher).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(timing.class.getName(), next.getComponent().getClassName());
		assertEquals(defaultText, next.getStringExtra("DEFAULTTEXT"));
		assertNotNull(next.getStringExtra("KEY"));
		assertEquals(20, next.getByteArrayExtra("SALT").length);
		assertNotNull(next.getStringExtra("FLURRYID"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void motoGPLauncherHandsOverAndCloses()
	{
		assertHandsOver(MotoGPTiming.class, "MGP");
	}

	@Test
	public void f1LauncherHandsOverAndCloses()
	{
		assertHandsOver(F1Timing.class, "F1");
	}

	@Test
	public void firstStartShowsTheAgreementAndLaterStartsSkipIt()
	{
		timing t = Host.launch(MotoGPTiming.class);
		assertNotNull(t.findViewById(R.id.Eula_Text));
		t.findViewById(R.id.AgreeButton).performClick();
		assertEquals(View.VISIBLE, t.findViewById(R.id.SplashLayout01).getVisibility());
		assertNull(t.findViewById(R.id.AgreeButton));
		// eNumScreens stands for no screen chosen yet, so the wait lasts until start-up has picked
		// a real screen.
		assertTrue(Host.runUntil(() -> t.getCurrentScreen() != timing.eScreenID.eNumScreens, 60000));
		t.killMainScreen();

		// The accepted agreement is remembered, so a later launch goes straight to the splash
		// screen.
		timing later = Host.launch(MotoGPTiming.class);
		assertNull(later.findViewById(R.id.AgreeButton));
		assertNotNull(later.findViewById(R.id.splashscreen));
	}

	@Test
	public void installPicksInternalStorageCopiesTheDataAndLaterStartsReuseIt()
	{
		timing t = install(MotoGPTiming.class);
		String internal = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/.motogptiming";
		assertEquals(internal, t.appPath);
		assertEquals("Copying Install Files. Please wait...", shadowOf(t.copyfilesDialog).getMessage());
		// The copy has already finished at this point, because install returns only after it is
		// done.
		assertFalse(t.copyfilesDialog.isShowing());
		assertTrue(new File(internal + "/motogp2011/cache/Info/content/scripts/lang.js").exists());
		assertTrue(new File(internal + "/Core1.0.ver").exists());
		t.killMainScreen();

		File setupPage = new File(internal + "/motogp2011/setup.htm");
		// setup.htm is deleted and is still missing after a relaunch, which shows that later
		// starts reuse the installed data and do not copy it again.
		assertTrue(setupPage.delete());
		timing later = Host.launch(MotoGPTiming.class);
		assertTrue(Host.runUntil(() -> later.getCurrentScreen() != timing.eScreenID.eNumScreens, 60000));
		assertEquals(internal, later.appPath);
		assertFalse(setupPage.exists());
	}

	@Test
	public void tooLittleStorageSaysSoOverTheSplash()
	{
		// The storage sizes are set before launch, so the check runs after the agreement is
		// accepted.
		Host.storage(1000, 1000);
		timing t = Host.launch(F1Timing.class);
		t.findViewById(R.id.AgreeButton).performClick();
		assertEquals(View.VISIBLE, t.findViewById(R.id.SplashLayout01).getVisibility());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Not enough memory to install. Please free up some space and try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
