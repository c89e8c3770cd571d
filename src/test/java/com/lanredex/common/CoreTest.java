/*
 * Tests the Java side of calls between the native core and the app: infobase progress, login state
 * as the setup page reports it, the hashing helpers, and the dialogs raised through dialogHandler.
 * Every test first reaches the race screen through race, so the core and renderer are running.
 * Dialog and message types are passed as int ordinals of dialogHandler's enums.
 */
package com.lanredex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lanredex.motogp2011.MotoGPTiming;
import com.lanredex.motogp2011.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the core throws and answers, through the Java code that joins it. */
public class CoreTest extends AppTest
{
	@Test
	public void infobaseUpdateReportsThroughTheTimerAndEnds()
	{
		timing t = race(MotoGPTiming.class);
		// The progress view shows at once with its text; the percentage is added later, and the
		// view is then hidden.
		t.doUpdateInfobase(1);
		assertEquals(View.VISIBLE, t.progressView.getVisibility());
		TextView text = (TextView) t.findViewById(R.id.ProgressTextView01);
		assertEquals("Downloading Infobase Updates...", text.getText().toString());
		// The download ends with the view hidden and 100% added to the text.
		assertTrue(Host.runUntil(() -> t.progressView.getVisibility() == View.INVISIBLE, 30000));
		assertEquals("Downloading Infobase Updates...100%", text.getText().toString());
		assertTrue(t.getCHaveCheckedForInfoUpdates());
	}

	@Test
	public void loginStateShowsInSetupAndLogoutClearsIt()
	{
		timing t = race(MotoGPTiming.class);
		timing.SetupJavaScriptInterface setup = SetupTest.openSetup(t);
		// While logged out, the setup page's interface reports this text and a status of 0.
		assertEquals("User: Not logged in", setup.getLoginStatusText());
		assertEquals(0, setup.getLoginStatus());

		t.updateAppForLoginStatus("rider@example.com", "KEY1");
		assertEquals("User: rider@example.com logged in", setup.getLoginStatusText());
		assertEquals(1, setup.getLoginStatus());
		assertEquals("KEY1", t.getCLicenseKey());
		// Logging in with a key sets the SEASONPASS pass type.
		assertEquals(timing.eAppPassType.SEASONPASS.ordinal(), t.getCAppPassType());
		// A null key changes the user but leaves the stored key as it was.
		t.updateAppForLoginStatus("new@example.com", null);
		assertEquals("KEY1", t.getCLicenseKey());

		// Logout raises its dialog once the main thread has run, clears the key and marks the
		// login as needed again.
		setup.loginLogout();
		Host.runUntil(() -> false, 200);
		assertEquals("new@example.com successfully logged out.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("User: Not logged in", setup.getLoginStatusText());
		assertEquals("", t.getCLicenseKey());
		assertTrue(t.getCUserNeedsLogin());
	}

	@Test
	public void hashesAreHexMD5()
	{
		timing t = race(MotoGPTiming.class);
		// Hashes are lowercase hex MD5.
		assertEquals("5f933566e6a228758725650790720349", t.getCHexEncMD5Hash("password"));
		// The salted hash is the MD5 of the device id followed by the salt.
		assertEquals(t.getCHexEncMD5Hash(t.getCUDID() + "abc"), t.getCSaltedUDIDHash("abc"));
		// A null input does not throw; it gives a fixed digest.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", t.getCHexEncMD5Hash(null));
	}

	@Test
	public void sessionDialogsCallTheCoreAndClose()
	{
		timing t = race(MotoGPTiming.class);
		// Not-running and finished dialogs show the given message and close on OK.
		int[] types = { dialogHandler.eDialogType.eDIALOG_SESSION_NOT_RUNNING.ordinal(), dialogHandler.eDialogType.eDIALOG_SESSION_FINISHED.ordinal() };
		for (int type : types)
		{
			dialogHandler.createDialog(type, "", "Message " + type, "", "");
			assertEquals("Message " + type, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}

		dialogHandler.createDialog(dialogHandler.eDialogType.eDIALOG_SESSION_LIVE.ordinal(), "", "Session is live. Go live?", "", "");
		// Declining to go live leaves the renderer's setup done; accepting closes the dialog and
		// drawing carries on.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(t.renderer.setupDone);
		dialogHandler.createDialog(dialogHandler.eDialogType.eDIALOG_SESSION_LIVE.ordinal(), "", "Session is live. Go live?", "", "");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(Host.runUntil(() -> t.renderer.isDrawing(), 10000));

		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE })
		{
			// Either answer to an available session closes the dialog.
			dialogHandler.createDialog(dialogHandler.eDialogType.eDIALOG_SESSION_AVAILABLE.ordinal(), "", "A session is available. Download it?", "", "");
			click(ShadowAlertDialog.getLatestAlertDialog(), button);
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
	}

	@Test
	public void racePackDownloadShowsProgressAndEndsOrIsCancelled()
	{
		timing t = race(MotoGPTiming.class);
		int racepack = dialogHandler.eDialogType.eDIALOG_DL_RACEPACK.ordinal();
		int setProgress = dialogHandler.eDialogMsgType.eDIALOG_MSG_SET_PROG.ordinal();
		dialogHandler.createDialog(racepack, "", "", "", "");
		ProgressDialog dialog = t.progressDialog;
		assertEquals("Downloading...", shadowOf(dialog).getMessage());
		// The fraction 0.456 times 100 is 45.6, which the dialog holds as 45.
		dialogHandler.updateDialog(racepack, setProgress, "", 0.456f);
		assertEquals(45, dialog.getProgress());
		// The neutral button closes the download dialog.
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());

		dialogHandler.createDialog(racepack, "", "", "", "");
		// The view is made visible first so that the dismiss can be seen hiding it.
		t.progressView.setVisibility(View.VISIBLE);
		dialogHandler.updateDialog(racepack, dialogHandler.eDialogMsgType.eDIALOG_MSG_DISMISS.ordinal(), "", 0);
		// Dismissing clears the dialog field to null and marks setup complete.
		assertNull(t.progressDialog);
		assertTrue(t.setupComplete);
		assertEquals(View.INVISIBLE, t.progressView.getVisibility());
		// A progress update after dismissal finds no dialog and must not throw.
		dialogHandler.updateDialog(racepack, setProgress, "", 0.9f);
	}
}
