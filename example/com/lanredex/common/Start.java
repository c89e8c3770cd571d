/*
 * Drives one first-time session of the app on a simulated device and prints what each screen
 * shows; it is a walkthrough, not a set of assertions. The run method prepares storage and a local
 * account server, launches through Host, then alternates clicks with Host.runUntil waits so that
 * the main looper and the GL surface move on. The show and texts methods turn the visible view
 * tree and the latest dialog into text. Each wait ignores its own timeout, so a screen that never
 * arrives is printed as it stands instead of failing the run.
 */
package com.lanredex.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanredex.f12011.F1Timing;
import com.lanredex.motogp2011.MotoGPTiming;
import com.lanredex.motogp2011.R;
import com.lanredex.stubs.AccountServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app from a launcher (-Dlauncher=MotoGP or F1) as a first-time user, with Robolectric
 * as the device and the account server stand-in on this machine: agrees to the licence, lets the install and the race screen come up, opens each
 * screen from the menu bar, prints what each screen shows and saves a picture of the last one in target/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run() throws Exception
	{
		// Any launcher value other than F1, in any letter case, runs MotoGPTiming.
		boolean f1 = "F1".equalsIgnoreCase(System.getProperty("launcher", "MotoGP"));
		// Port 0 lets the server take any free port, and base() reads back the address that was
		// taken so the app's server property can point at it.
		AccountServer accounts = new AccountServer(0);
		System.setProperty("f1common.server", accounts.base());
		// 2,000,000 KB becomes 500,000 blocks of 4 KB internally, and a non-negative external
		// figure leaves external storage mounted.
		Host.storage(2000000, 4000000);
		timing t = Host.launch(f1 ? F1Timing.class : MotoGPTiming.class);
		show("Started " + (f1 ? "F1Timing" : "MotoGPTiming"), t);

		t.findViewById(R.id.AgreeButton).performClick();
		Host.runUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
		show("Agreed: the install", t);

		// The core either asks for a login or goes straight to racing, so the wait accepts
		// whichever screen comes up first.
		Host.runUntil(() -> t.getCurrentScreen() == timing.eScreenID.eUserAccountScreen
				|| t.getCurrentScreen() == timing.eScreenID.eRaceScreen, 60000);
		if (t.getCurrentScreen() == timing.eScreenID.eUserAccountScreen)
		{
			show("The core asks for a login", t);
			t.findViewById(R.id.cancelButton).performClick();
			// The race screen is treated as ready only once the button bar exists and the renderer
			// draws, because the menu clicks below need the bar's buttons.
			Host.runUntil(() -> t.getCurrentScreen() == timing.eScreenID.eRaceScreen
					&& t.findViewById(R.id.buttonBar) != null && t.renderer.isDrawing(), 60000);
		}
		show("Race screen", t);

		// The two arrays are paired by index: each click is expected to land on the screen at the
		// same position, and the last one returns to the race screen.
		int[] menu = { R.id.menu_info, R.id.menu_news, R.id.menu_settings, R.id.menu_race };
		timing.eScreenID[] screens = { timing.eScreenID.eInfoScreen, timing.eScreenID.eNewsScreen, timing.eScreenID.eSetupScreen, timing.eScreenID.eRaceScreen };
		for (int i = 0; i < menu.length; i++)
		{
			timing.eScreenID screen = screens[i];
			// A condition that never holds just lets half a second pass; the false result is
			// ignored.
			Host.runUntil(() -> false, 500);
			t.findViewById(menu[i]).performClick();
			// The Info screen shows a web page instead of GL drawing, so either one counts as
			// ready.
			Host.runUntil(() -> t.getCurrentScreen() == screen && t.findViewById(R.id.buttonBar) != null
					&& (t.findViewById(R.id.infoView) != null || t.renderer.isDrawing()), 60000);
			Host.runUntil(() -> false, 500);
			WebView page = (WebView) t.findViewById(R.id.infoView);
			if (page != null) // the web engine's part: the page has loaded
				shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
			show("Menu: " + ((Button) t.findViewById(menu[i])).getText(), t);
		}

		// The picture takes the size the activity last recorded for its surface.
		Bitmap picture = Bitmap.createBitmap(t.curwidth, t.curheight, Bitmap.Config.ARGB_8888);
		t.getWindow().getDecorView().draw(new Canvas(picture));
		String file = "target/start-" + (f1 ? "F1" : "MotoGP") + ".png";
		try (FileOutputStream out = new FileOutputStream(file))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
		t.killMainScreen();
		accounts.stop();
	}

	private static void show(String title, timing t)
	{
		StringBuilder sb = new StringBuilder("== " + title + " (screen: " + t.getCurrentScreen() + ")\n");
		texts(t.getWindow().getDecorView(), sb);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only AlertDialog messages are read; the latest dialog is still returned after it closes,
		// so a closed one is labelled as such.
		if (dialog instanceof AlertDialog)
			sb.append(dialog.isShowing() ? "  dialog: " : "  last dialog (closed): ").append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
		System.out.print(sb);
	}

	private static void texts(View v, StringBuilder sb)
	{
		// Returning here skips a hidden view and everything under it, so only what is on show is
		// printed.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Images have no text, so they are named by their resource entry instead, and those
		// without an id are left out.
		if (v instanceof WebView)
			sb.append("  page: ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
		else if (v instanceof ImageView && v.getId() != View.NO_ID)
			sb.append("  (image ").append(v.getResources().getResourceEntryName(v.getId())).append(")\n");
		else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
		{
			String text = ((TextView) v).getText().toString();
			// Buttons print their whole text in brackets; other text views print only their first
			// line.
			sb.append(v instanceof Button ? "  [" + text + "]" : "  " + text.split("\n")[0]).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}
}
