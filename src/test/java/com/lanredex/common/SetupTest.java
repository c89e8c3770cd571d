/*
 * Drives the Setup screen of a started timing activity through the JavaScript object that the
 * page's script would call, and checks what the core reports and stores. openSetup clicks the
 * settings menu, waits for the info WebView to load setup.htm, then takes the object registered
 * under the name "setup". Tests that change the season write cache/season.txt and call
 * reinitCache, so the setup object reads the new data. Changed settings only reach prefs.txt once
 * the race screen is shown again, and a relaunched activity reads them back from there.
 */
package com.lanredex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.lanredex.motogp2011.MotoGPTiming;
import com.lanredex.motogp2011.R;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Setup screen, its interface to the core, and the clear-local-store job it offers. */
public class SetupTest extends AppTest
{
	/**
	 * String.valueOf turns a null last URL, seen before any page loads, into "null", so the wait
	 * does not throw while it polls; the cast of the interface fails if something other than the
	 * setup bridge is registered as "setup".
	 */
	static timing.SetupJavaScriptInterface openSetup(timing t)
	{
		t.findViewById(R.id.menu_settings).performClick();
		assertTrue(Host.runUntil(() -> t.findViewById(R.id.infoView) != null
				&& String.valueOf(shadowOf((WebView) t.findViewById(R.id.infoView)).getLastLoadedUrl()).endsWith("/setup.htm"), 30000));
		return (timing.SetupJavaScriptInterface) shadowOf((WebView) t.findViewById(R.id.infoView)).getJavascriptInterface("setup");
	}

	/**
	 * Reads the whole file and decodes it as UTF-8.
	 */
	static String read(String path) throws Exception
	{
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void setupShowsTheSeasonAndSavesChangedSettingsOnLeaving() throws Exception
	{
		timing t = race(MotoGPTiming.class);
		timing.SetupJavaScriptInterface setup = openSetup(t);
		assertEquals(timing.eScreenID.eSetupScreen, t.getCurrentScreen());
		// The dialog's message is checked here; whether it is still showing is checked only after
		// progress reaches 100.
		assertEquals("Loading Settings...", shadowOf(t.setupDialog).getMessage());
		assertTrue(read(t.getCachePath() + "/scripts/trans.js").contains("\"Hide Stopped Bikes\"    : \"Hide Stopped Bikes\""));
		// These values come from the season data bundled with the app: six tracks and, for Jerez,
		// five sessions, all already over.
		assertEquals("Qatar,Jerez,Estoril,Le Mans,Catalunya,Silverstone", setup.getTracksList());
		assertEquals("Finished,Finished,Finished,Finished,Finished,Finished", setup.getTrackStateList());
		assertEquals("Free Practice 1 - Finished,Free Practice 2 - Finished,Free Practice 3 - Finished,Qualifying - Finished,Race - Finished",
				setup.getSessionList("Jerez"));
		assertEquals(0, setup.getCurTrackIndex());
		assertEquals(1300471200000.0, setup.getStartDate(), 0);
		assertEquals("1.0", setup.getVersion());

		// A new track starts at its first session; the same track keeps the session chosen.
		setup.setSettings(1, 4, 0, 1, 1, 0, 0, 1, 1, 2);
		// The track moves from 0 to 1, so the session index 4 that was passed is dropped to 0.
		assertEquals(1, setup.getCurTrackIndex());
		assertEquals(0, setup.getCurSessionIndex());
		// The track stays at 1, so session 3 is kept this time.
		setup.setSettings(1, 3, 0, 1, 1, 0, 0, 1, 1, 2);
		assertEquals(3, setup.getCurSessionIndex());
		// Expected start in milliseconds: 1301835600000 − 86400000 + 1800000 = 1301751000000.
		assertEquals(1301835600000.0 - 86400000 + 1800000, setup.getStartDate(), 0);
		assertEquals(1, setup.getPrefHideSetting());
		assertEquals(1, setup.getPrefFadeSetting());
		assertEquals(0, setup.getPrefShowSetting());
		assertEquals(0, setup.getPrefOverlaySetting());
		assertEquals(1, setup.getPrefHighQualTexSetting());
		assertEquals(1, setup.getPrefSpeedUnitsSetting());
		assertEquals(2, setup.getPrefCornerLabelsSetting());

		t.setupDialog.setProgress(30);
		// Progress of 100 reported through the WebView's chrome client closes the loading dialog,
		// even though it was set to 30 just before.
		shadowOf((WebView) t.findViewById(R.id.infoView)).getWebChromeClient().onProgressChanged(null, 100);
		assertFalse(t.setupDialog.isShowing());

		t.findViewById(R.id.menu_race).performClick();
		assertTrue(Host.runUntil(() -> t.getCurrentScreen() == timing.eScreenID.eRaceScreen && t.renderer.isDrawing(), 30000));
		// Leaving Setup for the race screen writes the seven values, space-separated, as the first
		// line of prefs.txt.
		assertEquals("1 1 0 0 1 1 2", read(t.getCachePath() + "/prefs.txt").split("\n")[0]);
		t.killMainScreen();

		// A fresh launch after killMainScreen reads the saved values back into the core's C-side
		// getters.
		timing later = Host.launch(MotoGPTiming.class);
		assertEquals(2, later.getCPrefCornerLabelsSetting());
		assertEquals(1, later.getCPrefSpeedUnitsSetting());
	}

	@Test
	public void sessionStatesFollowTheClock() throws Exception
	{
		timing t = race(MotoGPTiming.class);
		// Season file times are in seconds, so the clock is divided by 1000.
		long now = System.currentTimeMillis() / 1000;
		try (FileWriter w = new FileWriter(t.getCachePath() + "/cache/season.txt"))
		{
			// Each session line holds a start time in seconds, the field 45 and a name. Practice
			// began an hour ago, Race ten minutes ago and Next's race starts in an hour, which
			// gives Finished, Live and Upcoming.
			w.write("track Live\nsession " + (now - 3600) + " 45 Practice\nsession " + (now - 600) + " 45 Race\n"
					+ "track Next\nsession " + (now + 3600) + " 45 Race\n");
		}
		t.reinitCache();
		timing.SetupJavaScriptInterface setup = openSetup(t);
		assertEquals("Live,Next", setup.getTracksList());
		assertEquals("Live,Upcoming", setup.getTrackStateList());
		assertEquals("Practice - Finished,Race - Live", setup.getSessionList("Live"));
		assertEquals("Race - Upcoming", setup.getSessionList("Next"));
		// A track name not in the season gives an empty list, not an error.
		assertEquals("", setup.getSessionList("Nowhere"));
	}

	@Test
	public void clearLocalStoreAsksThenCopiesTheCacheAgainAndReloadsIt() throws Exception
	{
		timing t = race(MotoGPTiming.class);
		timing.SetupJavaScriptInterface setup = openSetup(t);
		File season = new File(t.getCachePath() + "/cache/season.txt");
		try (FileWriter w = new FileWriter(season))
		{
			w.write("track Only\nsession 1300000000 45 Race\n");
		}
		// The setup object was taken before the reload and still reports the new track, so it
		// reads the current cache rather than a copy.
		t.reinitCache();
		assertEquals("Only", setup.getTracksList());

		setup.confirmClearStore();
		assertEquals("Are you sure you want to clear the local data store?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The negative button closes the question and leaves the data as it was.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Only", setup.getTracksList());

		setup.confirmClearStore();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// On confirm, the store is copied again from the install files while this dialog shows;
		// the bundled season file replaces the one-track file and six tracks come back.
		assertEquals("Clearing Local Store. Please wait...", shadowOf(t.resetCacheDialog).getMessage());
		assertTrue(Host.runUntil(() -> !t.resetCacheDialog.isShowing(), 30000));
		assertTrue(read(season.getPath()).startsWith("# Season data"));
		assertTrue(new File(t.getCachePath() + "/cache/Info/content/Info.htm").exists());
		assertEquals(6, t.getCTrackCount());

		// With the cache folder gone, clearing copies it again.
		try (Stream<Path> files = Files.walk(season.getParentFile().toPath()))
		{
			// Deleting in reverse path order removes files before their folders, because
			// File.delete fails on a folder that is not empty.
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		setup.confirmClearStore();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.runUntil(() -> !t.resetCacheDialog.isShowing(), 30000));
		assertTrue(read(season.getPath()).startsWith("# Season data"));
	}
}
