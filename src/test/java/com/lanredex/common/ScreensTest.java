/*
 * Tests the Info and News screens and key handling, with page loads driven by calling the web
 * view's client callbacks by hand, because Robolectric's web view loads nothing. openInfo opens
 * Info from the menu bar and waits for the expected page, with the infobase files already in the
 * cache. The infobase interface is taken from the page and called as its script would, and each
 * call is followed by a short wait so the UI changes it posts can run.
 */
package com.lanredex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanredex.f12011.F1Timing;
import com.lanredex.motogp2011.MotoGPTiming;
import com.lanredex.motogp2011.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Info and News screens from the menu bar, and the keys. */
public class ScreensTest extends AppTest
{
	private static WebView openInfo(timing t, String page) throws Exception
	{
		t.findViewById(R.id.menu_info).performClick();
		// The page's full address starts with the app's cache path, so only its ending is
		// compared.
		assertTrue(Host.runUntil(() -> t.findViewById(R.id.infoView) != null
				&& String.valueOf(shadowOf((WebView) t.findViewById(R.id.infoView)).getLastLoadedUrl()).endsWith(page), 30000));
		assertEquals(timing.eScreenID.eInfoScreen, t.getCurrentScreen());
		// Info is ready only once the infobase files are in the cache, with lang.js starting with
		// the app version line.
		assertTrue(SetupTest.read(t.getCachePath() + "/cache/Info/content/scripts/lang.js").startsWith("var appver=\"1.0\";"));
		return (WebView) t.findViewById(R.id.infoView);
	}

	private static void key(timing t, int code)
	{
		// Keys go straight to onKeyDown, not through the window.
		t.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void motoGPInfoLoadsItsPageWithProgressAndGoesBackToRace() throws Exception
	{
		timing t = race(MotoGPTiming.class);
		WebView page = openInfo(t, "/cache/Info/content/Info.htm");
		assertEquals("Loading Infobase...", shadowOf(t.infobaseDialog).getMessage());
		// Only the local pages run scripts, and so reach the interface.
		shadowOf(page).getWebViewClient().onPageStarted(page, "http://www.example.com/", null);
		assertFalse(page.getSettings().getJavaScriptEnabled());
		shadowOf(page).getWebViewClient().onPageStarted(page, "file:///Info.htm", null);
		assertTrue(page.getSettings().getJavaScriptEnabled());
		// Page progress goes to the loading dialog, and 100 closes it.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
		assertEquals(40, t.infobaseDialog.getProgress());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		timing.InfobaseJavaScriptInterface infobase = (timing.InfobaseJavaScriptInterface) shadowOf(page).getJavascriptInterface("infobase");
		infobase.setTitle("Riders");
		// The short wait lets the title change posted by setTitle run.
		Host.runUntil(() -> false, 200);
		assertEquals("Riders", ((TextView) t.findViewById(R.id.TitleText)).getText().toString());
		// On MotoGP setTitle2 is ignored; the F1 test below shows the opposite.
		infobase.setTitle2("Ignored", "", 0);
		Host.runUntil(() -> false, 200);
		assertEquals("Riders", ((TextView) t.findViewById(R.id.TitleText)).getText().toString());

		// Back in the page's history, then the button names Race on the first page and goes there.
		shadowOf(page).setCanGoBack(true);
		// When the page has history, Back steps back in the page.
		key(t, KeyEvent.KEYCODE_BACK);
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		((TextView) t.findViewById(R.id.TitleText)).setText("Info");
		// When the page finishes loading on the first page, titled Info, the button is renamed
		// Race.
		shadowOf(page).getWebViewClient().onPageFinished(page, "file:///Info.htm");
		Button button = (Button) t.findViewById(R.id.InfoButton);
		assertEquals("Race", button.getText().toString());
		button.performClick();
		assertTrue(Host.runUntil(() -> t.getCurrentScreen() == timing.eScreenID.eRaceScreen && t.renderer.isDrawing(), 30000));
	}

	@Test
	public void galleryModeIsKeptAndUsedOnRotation() throws Exception
	{
		timing t = race(MotoGPTiming.class);
		WebView page = openInfo(t, "Info.htm");
		timing.InfobaseJavaScriptInterface infobase = (timing.InfobaseJavaScriptInterface) shadowOf(page).getJavascriptInterface("infobase");
		// With gallery mode on, rotation reloads the page and hides the bar.
		infobase.setGalleryOn("file:///gallery.htm");
		RuntimeEnvironment.setQualifiers("+land");
		t.onConfigurationChanged(t.getResources().getConfiguration());
		assertEquals(1, shadowOf(page).getReloadInvocations());
		assertEquals(View.INVISIBLE, t.findViewById(R.id.buttonBar).getVisibility());
		((Button) t.findViewById(R.id.InfoButton)).setText("Back");
		// In gallery mode, Back loads the gallery page from the cache.
		t.findViewById(R.id.InfoButton).performClick();
		assertTrue(String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/cache/Info/content/gallery.htm"));

		infobase.setGalleryOff();
		RuntimeEnvironment.setQualifiers("port");
		t.onConfigurationChanged(t.getResources().getConfiguration());
		// After gallery mode is off, rotation does not reload, so the count stays at 1.
		assertEquals(1, shadowOf(page).getReloadInvocations());
	}

	@Test
	public void f1InfoUsesThePagesBackActionAndTitles() throws Exception
	{
		timing t = race(F1Timing.class);
		WebView page = openInfo(t, "/cache/Info/content/Info2.htm");
		timing.InfobaseJavaScriptInterface infobase = (timing.InfobaseJavaScriptInterface) shadowOf(page).getJavascriptInterface("infobase");
		// A title with a back action names the button Back.
		infobase.setTitle2("About", "backAction()", 0);
		Host.runUntil(() -> false, 200);
		assertEquals("About", ((TextView) t.findViewById(R.id.TitleText)).getText().toString());
		assertEquals("Back", ((Button) t.findViewById(R.id.InfoButton)).getText().toString());

		t.findViewById(R.id.InfoButton).performClick();
		// The last URL the button loads is the scroll-to-top script.
		assertEquals("javascript:scroll(0, 0);", shadowOf(page).getLastLoadedUrl());
		page.loadUrl("file:///x");
		key(t, KeyEvent.KEYCODE_BACK);
		// After a new page, the Back key also ends with the scroll script.
		assertEquals("javascript:scroll(0, 0);", shadowOf(page).getLastLoadedUrl());

		// With no back action and 1 as the last argument, the button reads Race.
		infobase.setTitle2("Info", "", 1);
		Host.runUntil(() -> false, 200);
		assertEquals("Race", ((Button) t.findViewById(R.id.InfoButton)).getText().toString());
		// On F1 setTitle is ignored.
		infobase.setTitle("Ignored");
		Host.runUntil(() -> false, 200);
		assertEquals("Info", ((TextView) t.findViewById(R.id.TitleText)).getText().toString());
	}

	@Test
	public void newsOpensArticlesAndVideosAndBackReturnsToNews()
	{
		timing t = race(MotoGPTiming.class);
		t.findViewById(R.id.menu_news).performClick();
		// News is ready when its screen is current, the renderer draws and the progress view is
		// hidden.
		assertTrue(Host.runUntil(() -> t.getCurrentScreen() == timing.eScreenID.eNewsScreen && t.renderer.isDrawing()
				&& t.progressView.getVisibility() == View.INVISIBLE, 30000));

		// The article dialog switches to the article screen and loads the URL into the Info web
		// view, with its own progress dialog.
		dialogHandler.createDialog(dialogHandler.eDialogType.eDIALOG_NEWS_ARTICLE_LOADING.ordinal(), "http://news.example/story1.htm", "Loading article...", "", "");
		assertEquals(timing.eScreenID.eNewsArticleScreen, t.getCurrentScreen());
		WebView page = (WebView) t.findViewById(R.id.infoView);
		assertEquals("http://news.example/story1.htm", shadowOf(page).getLastLoadedUrl());
		assertEquals("Loading article...", shadowOf(t.newsDialog).getMessage());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
		assertEquals(60, t.newsDialog.getProgress());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertFalse(t.newsDialog.isShowing());
		// Back from an article returns to the news screen.
		key(t, KeyEvent.KEYCODE_BACK);
		assertTrue(Host.runUntil(() -> t.getCurrentScreen() == timing.eScreenID.eNewsScreen && t.renderer.isDrawing(), 30000));

		dialogHandler.createDialog(dialogHandler.eDialogType.eDIALOG_VIDEO_ARTICLE_LOADING.ordinal(), "http://news.example/clip.mp4", "Loading video...", "", "");
		assertEquals(timing.eScreenID.eNewsVideoScreen, t.getCurrentScreen());
		VideoView video = (VideoView) t.findViewById(R.id.VideoView);
		assertEquals("http://news.example/clip.mp4", shadowOf(video).getVideoURIString());
		// The video starts loading its URI, and the shadow reports a video state of 1.
		assertEquals(1, shadowOf(video).getCurrentVideoState());
		key(t, KeyEvent.KEYCODE_BACK);
		assertTrue(Host.runUntil(() -> t.getCurrentScreen() == timing.eScreenID.eNewsScreen && t.renderer.isDrawing(), 30000));
	}

	@Test
	public void menuAndSearchKeysAreConsumed()
	{
		timing t = race(MotoGPTiming.class);
		// Menu and search are consumed, volume is not, and Back on the race screen is consumed
		// without leaving it.
		assertTrue(t.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(t.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
		assertFalse(t.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(timing.eScreenID.eRaceScreen, t.getCurrentScreen());
	}
}
