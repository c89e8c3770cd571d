/*
 * Tests the account flows through the Java object that the account web page reaches as its
 * "userpage" interface, calling its methods directly as the page's script would. Each test gets
 * its own account server on a free port, and the app's server property points at it for the length
 * of the test. A well-formed login only goes on once the licence answer comes, so licenceAnswered
 * calls the login's licence callback by hand. After each step, answer reads and closes the dialog
 * that the step raised, so the next step's dialog is the latest one.
 */
package com.lanredex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.lanredex.motogp2011.MotoGPTiming;
import com.lanredex.motogp2011.R;
import com.lanredex.stubs.AccountServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Logging in, signing up and managing the account against the account server stand-in, and the licence check. */
public class AccountTest extends AppTest
{
	/**
	 * A new server for every test, so users added in one test never carry over into the next.
	 */
	private AccountServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new AccountServer(0);
		// The app reads this property when it sends a request, as the later switch to an /old base
		// shows, so it must be set before any account call.
		System.setProperty("f1common.server", server.base());
	}

	@After
	public void stopServer()
	{
		server.stop();
		// Clearing the property keeps later tests from reaching a server that has already stopped.
		System.clearProperty("f1common.server");
	}

	private static accountManager.AccountJavaScriptInterface userpage(timing t)
	{
		// Looked up from whichever account web view is current, so it follows the screen if the
		// screen is rebuilt.
		return (accountManager.AccountJavaScriptInterface) shadowOf((WebView) t.findViewById(R.id.account_webview)).getJavascriptInterface("userpage");
	}

	/** Where the licensing library would hand the licence server's answer on to the login. */
	private static void licenceAnswered(accountManager.AccountJavaScriptInterface page) throws Exception
	{
		// The interface is an inner class of accountManager, so its enclosing instance, which
		// holds the licence callback, is read through the hidden outer-instance field by
		// reflection.
		Field outer = page.getClass().getDeclaredField("this$0");
		outer.setAccessible(true);
		((accountManager) outer.get(page)).mLicenseCheckerCallback.processLogin(0, "signature", 1);
	}

	/** The message of the dialog on show, which is then closed with its OK button. */
	private static String answer()
	{
		// The message is taken before the OK click, and the isShowing check makes sure the dialog
		// is the one the last step raised and not an earlier, closed one.
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		return message;
	}

	@Test
	public void loginChecksItsFieldsThenLogsInAKnownUser() throws Exception
	{
		timing t = install(MotoGPTiming.class);
		assertEquals(timing.eScreenID.eUserAccountScreen, t.getCurrentScreen());
		// The server keeps the hex MD5 of the password, made with the app's own hashing so that
		// both sides agree.
		server.addUser("rider+tv@example.com", t.getCHexEncMD5Hash("secret"), "");
		accountManager.AccountJavaScriptInterface page = userpage(t);
		// The three field checks answer at once, with no server or licence involved; only a
		// well-formed attempt waits for licenceAnswered.
		page.preLogin("", "secret", false);
		assertEquals("Email field empty, please try again.", answer());
		page.preLogin("rider", "secret", false);
		assertEquals("Invalid email address, please try again.", answer());
		page.preLogin("rider+tv@example.com", "", false);
		assertEquals("Password field empty, please try again.", answer());

		page.preLogin("rider+tv@example.com", "wrong", false);
		licenceAnswered(page);
		assertEquals("Invalid Username / Password. Please try again.", answer());
		// A refused login leaves the login status at 0.
		assertEquals(0, t.getCPrefLoginStatus());

		page.preLogin("rider+tv@example.com", "secret", false);
		licenceAnswered(page);
		assertEquals("rider+tv@example.com successfully logged in.", answer());
		assertEquals("rider+tv@example.com", t.getCPrefLoggedInUsername());
		// After a successful login the app moves to the race screen by itself.
		assertTrue(Host.runUntil(() -> t.getCurrentScreen() == timing.eScreenID.eRaceScreen && t.renderer.isDrawing(), 30000));
	}

	@Test
	public void signupChecksItsFieldsThenSignsUpAndLogsIn() throws Exception
	{
		timing t = install(MotoGPTiming.class);
		server.addUser("taken@example.com", t.getCHexEncMD5Hash("x"), "");
		accountManager.AccountJavaScriptInterface page = userpage(t);
		// A field error makes signup return false, as well as raising its dialog.
		assertFalse(page.signup("", "pw", "pw"));
		assertEquals("Email field empty, please try again.", answer());
		page.signup("new@example.com", "", "");
		assertEquals("Password field empty, please try again.", answer());
		page.signup("new@example.com", "pw", "other");
		assertEquals("New password and confirmed new password don't match, please try again.", answer());
		page.signup("taken@example.com", "pw", "pw");
		assertEquals("A user with that Username already exists, please try again.", answer());

		// The /old base makes the signup request fail, as the expected connection message shows;
		// the real base is put back before the signup that should work.
		System.setProperty("f1common.server", server.base() + "/old");
		assertFalse(page.signup("new@example.com", "pw", "pw"));
		assertEquals("The App has failed to make a signup request. Please check your connection and try again. "
				+ "If this problem persists please contact support@127.0.0.1.", answer());
		System.setProperty("f1common.server", server.base());

		// A successful signup returns true and sets the login status to 1 before any licence
		// answer arrives.
		assertTrue(page.signup("new@example.com", "pw", "pw"));
		assertEquals(1, t.getCPrefLoginStatus());
		// The silent login that follows signs in with the password as typed and takes the account's licence.
		server.addUser("new@example.com", t.getCHexEncMD5Hash("pw"), "LICENCE");
		// The licence answer sets off the silent login, which now finds the account and its
		// licence key.
		licenceAnswered(page);
		assertEquals("LICENCE", t.getCLicenseKey());
		assertEquals("new@example.com successfully logged in. Hit ok to return back to the App.", answer());
		assertTrue(Host.runUntil(() -> t.getCurrentScreen() == timing.eScreenID.eRaceScreen, 30000));

		// The account now exists on the server: signing up again is a duplicate.
		t.changeToScreen(timing.eScreenID.eUserAccountScreen);
		// A fresh accountManager is enough to bring the login page back onto the account screen.
		new accountManager().promptUserLogin();
		userpage(t).signup("new@example.com", "pw", "pw");
		assertEquals("A user with that Username already exists, please try again.", answer());
	}

	@Test
	public void manageAccountChecksItsFieldsAndReportsEachAnswer() throws Exception
	{
		// Managing an account needs a logged-in user, which updateAppForLoginStatus sets locally
		// without going to the server.
		timing t = race(MotoGPTiming.class);
		server.addUser("rider+tv@example.com", t.getCHexEncMD5Hash("secret"), "");
		server.addUser("taken@example.com", t.getCHexEncMD5Hash("x"), "");
		t.updateAppForLoginStatus("rider+tv@example.com", "");
		SetupTest.openSetup(t).manageAccount();
		// The manage page counts as ready once the account web view has loaded
		// account_manage.html.
		assertTrue(Host.runUntil(() -> t.findViewById(R.id.account_webview) != null
				&& String.valueOf(shadowOf((WebView) t.findViewById(R.id.account_webview)).getLastLoadedUrl()).endsWith("/account_manage.html"), 30000));
		accountManager.AccountJavaScriptInterface page = userpage(t);
		page.editUserDidShow();
		// editUserDidShow fills the page's email field with the logged-in user by loading a
		// javascript: URL.
		assertEquals("javascript:fillEmail(\"rider+tv@example.com\");", shadowOf((WebView) t.findViewById(R.id.account_webview)).getLastLoadedUrl());

		// The app checks fields first (bad address, empty current password, new passwords that
		// differ), then the server refuses a wrong password and an address that is already taken.
		page.editUser("rider", "secret", "n", "n");
		assertEquals("Invalid email address, please try again.", answer());
		page.editUser("rider+tv@example.com", "", "n", "n");
		assertEquals("Current password field empty, please try again.", answer());
		page.editUser("rider+tv@example.com", "secret", "n", "m");
		assertEquals("New password and confirmed new password don't match, please try again.", answer());
		page.editUser("rider+tv@example.com", "wrong", "n", "n");
		assertEquals("Incorrect password. Please try again.", answer());
		page.editUser("taken@example.com", "secret", "n", "n");
		assertEquals("A user with that Username already exists, please try again.", answer());

		page.editUser("fast@example.com", "secret", "newpw", "newpw");
		// The success dialog is read without answer(), so it is left open; the logged-in name
		// changes to the new address.
		assertEquals("fast@example.com successfully updated account details.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("fast@example.com", t.getCPrefLoggedInUsername());

		// With the server stopped the next update cannot connect, which gives the failure dialog.
		server.stop();
		page.editUser("fast@example.com", "newpw", "a", "a");
		assertEquals("Failed to update account details. Please check your connection and try again. "
				+ "If this problem persists please contact support@127.0.0.1.", answer());
	}

	@Test
	public void accountPagesOpenTheBrowserAndCancelLeaves()
	{
		timing t = install(MotoGPTiming.class);
		// resetPassword hands over to the browser with a view intent for the server's reset page.
		userpage(t).resetPassword();
		Intent reset = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, reset.getAction());
		assertEquals(server.base() + "/testsite/resetpassword.php", reset.getDataString());
		userpage(t).buyAppExternal();
		assertEquals(server.base() + "/testsite/buyapp.php", shadowOf(t).getNextStartedActivity().getDataString());
		// Buying outside the app also finishes the activity.
		assertTrue(t.isFinishing());

		// A logged-in user on an external starter pass is offered the App.
		t.updateAppForLoginStatus("rider@example.com", "");
		WebView view = (WebView) t.findViewById(R.id.account_webview);
		// Reporting the load as complete is what makes the page run its app-purchase script for
		// this user.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		assertEquals("javascript:adjustPageForAppPurchase()", shadowOf(view).getLastLoadedUrl());

		// Cancel leaves the account screen for the race screen.
		t.findViewById(R.id.cancelButton).performClick();
		assertTrue(Host.runUntil(() -> t.getCurrentScreen() == timing.eScreenID.eRaceScreen && t.renderer.isDrawing(), 30000));
	}

	@Test
	public void startRunsTheLicenceCheckWhichRefusesAndIsReported()
	{
		timing t = race(MotoGPTiming.class);
		List<String> events = new ArrayList<>();
		// The start logs its analytics events under this tag, and Robolectric's log keeps them for
		// the test to read.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			events.add(item.msg);
		assertTrue(events.contains("Session started: YOUR_FLURRY_API_KEY"));
		assertTrue(events.contains("Error LicenseError: Invalid App license detected"));
		assertTrue(events.contains("Page view"));
		// The licence checker exists once the app has started.
		assertNotNull(t.mChecker);

		// Once the splash is gone the refusal is shown, and its OK closes the App.
		t.mChecker.checkAccess(t.mLicenseCheckerCallback);
		// Under Robolectric the answer is a refusal, as the expected message shows.
		assertEquals("Invalid App License. If you have purchased this App then please contact support@vendor.example for support.", answer());
		// OK on the refusal finishes the activity.
		assertTrue(t.isFinishing());
	}
}
