/*
 * Runs the in-app user account screen. It swaps the activity's content to an account layout that
 * holds a WebView, writes a translation script into the cache directory, and loads a local login
 * or account-management page whose JavaScript calls back into Java through the object registered
 * as "userpage". A login first starts a licensing check. The licensing callback then passes the
 * response code, signature and nonce to login, which posts them with the credentials to the login
 * server and parses its plain-text reply. Sign-up and account edits post straight to their server
 * URLs and report results through dialogs. All shared app state is reached through the activity
 * objects returned by TimingRenderer.mContext and timing.getTimingObject().
 */
package com.lanredex.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.licensing.ExtLicenseValidator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.NullDeviceLimiter;
import com.android.vending.licensing.Policy;
import com.android.vending.licensing.StrictPolicy;
import com.lanredex.motogp2011.R;

import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class accountManager {
	
	/**
	 * Username captured by preLogin and read later by login, after the licensing callback fires;
	 * login resets it to an empty string once its request completes or fails with an IOException.
	 */
	private String mUser;
	/**
	 * Plain password captured alongside mUser; login hashes it before sending, then clears it.
	 */
	private String mPass;
	/**
	 * Replaced with a new callback on each preLogin that passes validation; the same instance goes
	 * both to the validator and to checkAccess.
	 */
	public LicenseCheckerCallback mLicenseCheckerCallback;
	/**
	 * Set by preLogin on every call; signupComplete passes true, so only the sign-up dialog
	 * appears after a new account logs in.
	 */
	boolean mSilentLogin = false;		//True to allow the App to sign in silently without trying to display dialogs.

	/**
	 * Reads the flag straight from the activity each time, so it reflects the current stored
	 * state.
	 */
	public boolean getUserNeedsToLogin() {			
		boolean bUserNeedsLogin = TimingRenderer.mContext.getCUserNeedsLogin();
		return bUserNeedsLogin;		
	}
	
	/**
	 * Rebuilds the whole account screen and loads the login page; see setupBrowser for the shared
	 * setup.
	 */
	public void promptUserLogin() {		
		setupBrowserForLogin();
	}

	public void showManageAccount() {		
		setupBrowserForAccountManager();
	}

	/**
	 * Returns true only when no licence key is stored locally, a user is logged in, and the server
	 * reply contains "exists=" followed by '1'. For example, "exists=1" gives true, while
	 * "exists=0", a missing tag or a non-200 status gives false. The request runs synchronously on
	 * the calling thread. An IOException is swallowed and gives false.
	 */
	public boolean checkForLicense() {		
		timing t = TimingRenderer.mContext;
		if (t == null)
			return false;
				
		String sLicense = t.getCLicenseKey();
		// A non-empty stored key ends the check with false before any network call is made.
		if (sLicense.length() != 0)
			return false;

		String sLoggedInUser = t.getCPrefLoggedInUsername();
		if (sLoggedInUser.length() != 0) {
			try {
	            HttpClient hc = new DefaultHttpClient();	            
	            HttpPost post = new HttpPost("http://host.vendor.example/testsite/checklicenceexists.php?username=" + sLoggedInUser);	            

	            HttpResponse rp = hc.execute(post);	        
	            
	            if(rp.getStatusLine().getStatusCode()== HttpURLConnection.HTTP_OK) {
	            	String sExistsTag = "exists=";
	            	String sResponse = EntityUtils.toString(rp.getEntity());
	            	int i = sResponse.indexOf(sExistsTag);
	            	if (i > -1) {
	            		// Only the single character after the tag is read, so a body of
	            		// "exists=10" also counts as true.
	            		char chVal = sResponse.charAt(i + sExistsTag.length());
	            		if (chVal == '1')
	            			return true;
	            	}
	            }
	        } catch (IOException e) {}
		}
				
		return false;	
	}

	/**
	 * Hides the soft keyboard attached to the window that contains v.
	 */
	private void dismissOnScreenKeyboard(View v) {
		InputMethodManager inputManager = (InputMethodManager)timing.getTimingObject().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);		
	}

	/**
	 * setupBrowser must run first, because it calls setContentView; the account_webview lookup
	 * below depends on that layout being in place.
	 */
	private void setupBrowserForLogin() {
		setupBrowser();		
		
		timing t = timing.getTimingObject();			
		//Update JavaScript with current language context.
		String javaScriptTranslations = "";		
		// Builds a JavaScript object that maps each English label on the login page to its current
		// translation, followed by a call to changeStringsToLang(). The script is rewritten on
		// every call, so it follows the current language.
		javaScriptTranslations += "var trans = \n";
		javaScriptTranslations += "{\n"; 
		javaScriptTranslations += "    \"EMAIL ADDRESS:\"         : \"" + t.getCTranslation("EMAIL ADDRESS:") + "\",\n";
		javaScriptTranslations += "    \"PASSWORD:\"              : \"" + t.getCTranslation("PASSWORD:") + "\",\n";
		javaScriptTranslations += "    \"LOG IN\"                 : \"" + t.getCTranslation("LOG IN") + "\",\n";
		javaScriptTranslations += "    \"> RESET PASSWORD?\"      : \"" + t.getCTranslation("> RESET PASSWORD?") + "\",\n";
		javaScriptTranslations += "    \">> SIGN UP NOW!\"        : \"" + t.getCTranslation(">> SIGN UP NOW!") + "\",\n";		
		javaScriptTranslations += "    \"> SIGN UP NOW!\"         : \"" + t.getCTranslation("> SIGN UP NOW!") + "\"\n";				
		javaScriptTranslations += "};\n";	
		javaScriptTranslations += "changeStringsToLang();\n";
		String fileName = t.getCachePath() + "/scripts/trans.js";
		
		// If the write fails, the error is ignored, the previous trans.js stays in place, and the
		// page still loads.
		try {					
			FileWriter jsFileWriter  = new FileWriter(fileName);
			jsFileWriter.write(javaScriptTranslations);
			jsFileWriter.flush();
			jsFileWriter.close();
		} catch (Exception e) {}

		WebView webView = (WebView)t.findViewById(R.id.account_webview);
		// The page is loaded from the same cache directory as scripts/trans.js, written just
		// above.
		webView.loadUrl("file://" + t.getCachePath() + "/account_login.html");		
	}	

	/**
	 * Works like setupBrowserForLogin, but uses the labels of the account-editing form and loads
	 * account_manage.html. Both methods overwrite the same trans.js file.
	 */
	private void setupBrowserForAccountManager() {
		setupBrowser();		
		
		timing t = timing.getTimingObject();			
		//Update JavaScript with current language context.
		String javaScriptTranslations = "";		
		javaScriptTranslations += "var trans = \n";
		javaScriptTranslations += "{\n"; 
		javaScriptTranslations += "    \"EMAIL ADDRESS:\"        : \"" + t.getCTranslation("EMAIL ADDRESS:") + "\",\n";
		javaScriptTranslations += "    \"CURRENT PASSWORD:\"     : \"" + t.getCTranslation("CURRENT PASSWORD:") + "\",\n";		
		javaScriptTranslations += "    \"NEW PASSWORD:\"         : \"" + t.getCTranslation("NEW PASSWORD:") + "\",\n";
		javaScriptTranslations += "    \"CONFIRM NEW PASSWORD:\" : \"" + t.getCTranslation("CONFIRM NEW PASSWORD:") + "\",\n";		
		javaScriptTranslations += "    \"UPDATE DETAILS\"        : \"" + t.getCTranslation("UPDATE DETAILS") + "\",\n";
		javaScriptTranslations += "    \"*Note - these details can be used on lanredex.com\" : \"" + t.getCTranslation("*Note - these details can be used on lanredex.com") + "\"\n";
		javaScriptTranslations += "};\n";
		javaScriptTranslations += "changeStringsToLang();\n";
		String fileName = t.getCachePath() + "/scripts/trans.js";
		
		try {					
			FileWriter jsFileWriter  = new FileWriter(fileName);
			jsFileWriter.write(javaScriptTranslations);
			jsFileWriter.flush();
			jsFileWriter.close();
		} catch (Exception e) {}

		WebView webView = (WebView)t.findViewById(R.id.account_webview);
		webView.loadUrl("file://" + t.getCachePath() + "/account_manage.html");		
	}	
	
	/**
	 * Called from the licensing callback's processLogin. It forwards the licensing response code,
	 * signature and nonce as svr_response, svr_signature and svr_nonce. The password is sent as
	 * the string returned by getCHexEncMD5Hash, and the same string salts the device-ID hash.
	 */
	public void login(long iTransResCode, String sSignature, int iNonce) {
		timing t = TimingRenderer.mContext;		
		WebView webView = (WebView)t.findViewById(R.id.account_webview);

		dismissOnScreenKeyboard(webView);
        try {
        	String sPass = t.getCHexEncMD5Hash(mPass);
        	String sUDID = t.getCUDID();
        	String sSUDID = t.getCSaltedUDIDHash(sPass);
        	
            HttpClient httpclient = new DefaultHttpClient();
            // Parameters are appended directly after the URL returned by getCServerCheckLoginURL.
            // That URL must therefore already end where "username=" can follow, for example with
            // '?'.
            HttpPost post = new HttpPost(t.getCServerCheckLoginURL() +	
            	"username=" + Uri.encode(mUser) + 
            	"&password=" + sPass + 
            	"&UDID=" + sUDID + 
            	"&sUDID=" + sSUDID +
                        
            	"&svr_response=" + Long.toString(iTransResCode) + 
            	"&svr_signature=" + sSignature +
            	"&svr_nonce=" + Integer.toString(iNonce));
                                                
            post.setHeader("User-Agent", t.getCUserAgent());           
            HttpResponse response = httpclient.execute(post);
            // The busy indicator is hidden as soon as any response arrives, and again in the catch
            // block. Either way it is cleared once the request ends.
            hideBusyIndicator();            
            if(response != null && response.getStatusLine().getStatusCode()== HttpURLConnection.HTTP_OK) {
            	String sPassedTag = "passed=";            	
            	String sResponse = EntityUtils.toString(response.getEntity());

            	// All whitespace is stripped before parsing, so a reply such as "passed = 1"
            	// matches as "passed=1".
            	sResponse = sResponse.replaceAll("\\s","");
            	
            	int i = sResponse.indexOf(sPassedTag);
            	if (i > -1) {	            		            			           	
            		// Any character other than '1' after "passed=" is treated as bad credentials.
            		// A reply with no "passed=" at all, or a non-200 status, shows no dialog.
            		char chPassed = sResponse.charAt(i + sPassedTag.length());
	            	if (chPassed == '1') {
	                	String sKey = "";
	            		String sLicenseTag = "license="; 
	            		i = sResponse.indexOf(sLicenseTag);            				            		            				            	
		            	if (i > -1) {
		                    // The key starts one character past "license=", which skips an opening
		                    // quote, and ends at the next double quote. For example,
		                    // passed=1license="AB12" yields AB12. With no closing quote, the key
		                    // stays empty.
		                    int iEnd = sResponse.indexOf('\"', i + sLicenseTag.length() + 1);		                    
		                    if (iEnd > -1) {
		                    	sKey = sResponse.substring(i + sLicenseTag.length() + 1, iEnd);	                    
		                	}		        	            			            			            							            	
		                }							                	
		            	// A successful login whose reply has no key still updates the login
		            	// status, with an empty key.
		            	t.updateAppForLoginStatus(mUser, sKey);		            	
		            	
		            	// A silent login skips this dialog, because the caller (signupComplete)
		            	// shows its own.
		            	if (mSilentLogin == false) {
		            		String sMsg = t.getCTranslation(" successfully logged in.");
		            		dialogHandler.showNewJavaDialog(mUser + sMsg, dialogHandler.eDialogType.eDIALOG_LOGIN_SUCCESS);
		            	}		            
	            	}
	            	else if (mSilentLogin == false) {
	            		String sMsg = t.getCTranslation("Invalid Username / Password. Please try again.");
	            		dialogHandler.showNewJavaDialog(sMsg, dialogHandler.eDialogType.eDIALOG_LOGIN_FAILED);	            		
	            	}	            		            
            	}	            	           
            }
        }
        catch (IOException ex) {
        	hideBusyIndicator();
        }

		// Credentials are cleared on every path that reaches here, so the next login needs a fresh
		// preLogin.
		mUser = "";
		mPass = "";				     		
	}

	/**
	 * Posts the change to the progress bar's message queue, so it runs on the UI thread whichever
	 * thread calls this. Inside the runnable the bar is looked up again and null-checked, in case
	 * the layout has changed by the time it runs.
	 */
	private void showBusyIndicator() {
		ProgressBar busyInd = (ProgressBar)TimingRenderer.mContext.findViewById(R.id.BusyInd);
		
		busyInd.post(new Runnable() {
			public void run() {				
				try {
					ProgressBar busyInd = (ProgressBar)TimingRenderer.mContext.findViewById(R.id.BusyInd);
					if (busyInd != null)
						busyInd.setVisibility(View.VISIBLE);					 				
				} catch (Exception e) {}
			}
		});
	}					

	/**
	 * Mirror of showBusyIndicator. INVISIBLE keeps the bar's space in the layout, unlike GONE.
	 */
	private void hideBusyIndicator() {
		timing t = timing.getTimingObject();
		ProgressBar busyInd = (ProgressBar)t.findViewById(R.id.BusyInd);
		busyInd.post(new Runnable() {
			public void run() {				
				try {
					ProgressBar busyInd = (ProgressBar)TimingRenderer.mContext.findViewById(R.id.BusyInd);
					if (busyInd != null)
						busyInd.setVisibility(View.INVISIBLE);
				} catch (Exception e) {}
			}
		});
	}
		
	/**
	 * Shared setup for both account pages. It swaps in the account layout, records the current
	 * screen, deletes stored WebView databases, wires the title and cancel button, scales the
	 * WebView, and registers the JavaScript bridge and load-progress handling. Callers load the
	 * page URL only after this returns.
	 */
	private void setupBrowser() {
		//Set up the View.
		timing t = TimingRenderer.mContext;
		t.setContentView(R.layout.account);
		t.setCurrentScreen(timing.eScreenID.eUserAccountScreen);			

		//Clear old localStorage if exists.
		t.deleteDatabase("webview.db");
		// deleteDatabase only reports false when a database is absent, so a first run continues
		// normally.
		t.deleteDatabase("webviewCache.db");
						
		// The bar starts hidden; the WebChromeClient below shows it while a page is loading.
		hideBusyIndicator();
		WebView webView = (WebView)t.findViewById(R.id.account_webview);						
		
        try {
	        TextView titleText = (TextView)t.findViewById(R.id.TitleText);	        

	        titleText.setText("User Account");
	        
	        Button cancelButton = (Button)t.findViewById(R.id.cancelButton);
	        cancelButton.setVisibility(View.VISIBLE);
	        cancelButton.setEnabled(true);
	        // The click handler compares this label with "Done", which this method never sets.
	        // With the label "Cancel", a click simply leaves the screen.
	        cancelButton.setText("Cancel");        	        
	        cancelButton.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v)	{
	        	    Button button = (Button) v;
					if (button.getText().equals("Done")) {	
						//Dismiss the user account screen after checking the licence status.
						accountManager account = new accountManager();
						// Runs checkForLicense's network request inside the click handler. If a
						// licence now exists and login is enabled, the login page is shown again
						// instead of leaving.
						boolean bHaveNewLicense = account.checkForLicense();
						boolean bLoginDisabled = TimingRenderer.mContext.getCLoginDisabled();
						if (bHaveNewLicense && bLoginDisabled == false)
							account.promptUserLogin();
						else
							dismissUserAccountScreen();															
					}
	            	else {								            		
						dismissUserAccountScreen();
	            	}

					// The button is disabled after any click, so a second tap cannot queue another
					// screen change.
					v.setEnabled(false); 					
				}
	        });	        
        }
        catch (Exception e) {}

		WebSettings settings = webView.getSettings();	
	    settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		// The scale treats a 320-pixel width as 100 percent. For example, curwidth 480 gives 1.5
		// and an initial scale of 150, and curwidth 240 gives 75.
		float fLangScale = (float)t.curwidth / 320.0f;
		int iWebkitScale = (int)(fLangScale * 100.0f);
		webView.setInitialScale(iWebkitScale);                
		
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes AccountJavaScriptInterface to page scripts as the global object userpage. This
		// is how the HTML forms reach preLogin, editUser, signup and the other public methods.
		webView.addJavascriptInterface(new AccountJavaScriptInterface(), "userpage");
		webView.setWebChromeClient(new WebChromeClient() {
	        public void onProgressChanged(WebView view, int progress) {
	        	// Progress of 100 marks a finished load. Any lower value keeps the busy indicator
	        	// showing.
	        	if (progress == 100) {
	        		hideBusyIndicator();	        		
	        		//Starter pass (external) users get the page adjusted for app purchase.
	        		timing t = timing.getTimingObject();
	        		// The pass type is stored as an int and compared with the enum's ordinal. For
	        		// that one type, the page's adjustPageForAppPurchase function runs after each
	        		// completed load.
	        		if (t.getCAppPassType() == timing.eAppPassType.STARTERPASS_EXT.ordinal())
	        			view.loadUrl("javascript:adjustPageForAppPurchase()");	        		
	        	}
	        	else {	        		
	        		showBusyIndicator();	        								        								  
	        	}
	        }
	      });
		
		webView.setWebViewClient(new WebViewClient() {			
			public void onPageFinished(WebView view, String url) {
				//Give the page focus once it has loaded.
				view.requestFocus();
		    }								
		});			
	}	

	/**
	 * Receives results from the licensing check started in preLogin. processLogin hands the
	 * response fields on to login. The allow, dontAllow and applicationError methods take no
	 * further action beyond checking whether the activity is finishing.
	 */
	public class MyExtLicenseCheckerCallback implements LicenseCheckerCallback {
		
        /**
         * Calls login directly, so the login's network request runs on whatever thread invokes
         * this method.
         */
        public void processLogin(long iTransResCode, String sSignature, int iNonce) {
        	login(iTransResCode, sSignature, iNonce);
        }

    	public void allow() {
    		timing t = TimingRenderer.mContext;
    		if (t.isFinishing()) 
    			return; //Activity finishing.
		}

		public void dontAllow() {					
			timing t = TimingRenderer.mContext;
			if (t.isFinishing()) 
				return; //Activity finishing.
		}
			    
    	public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			timing t = TimingRenderer.mContext;
			if (t.isFinishing()) 
				return; //Activity finishing.
    	}
	}		

	/**
	 * The screen change is posted to the cancel button's queue. It therefore runs on the UI
	 * thread, after the current click event has finished.
	 */
	public static void dismissUserAccountScreen() {								
		Button cancelButton = (Button)timing.getTimingObject().findViewById(R.id.cancelButton);
		cancelButton.post(new Runnable() {
			public void run() {							
				timing t = timing.getTimingObject();
				t.changeToScreen(timing.eScreenID.eRaceScreen);
			}
		});		    							        	        	        	    
	}
	
	/**
	 * Methods called from page JavaScript through the userpage bridge. As an inner class, it
	 * writes the enclosing accountManager's mUser, mPass and mSilentLogin, which login reads
	 * later.
	 */
	final class AccountJavaScriptInterface { 
		/**
		 * Only two checks are made. An empty string, or one without '@', fails and shows a
		 * login-failed dialog; anything else, such as "a@", passes.
		 */
		private boolean checkUserField(String sUsername) {
			boolean bRetVal = true;
			timing t = timing.getTimingObject();
			if (sUsername.length() == 0) {
				String sErrMsg = t.getCTranslation("Email field empty, please try again.");
				dialogHandler.showNewJavaDialog(sErrMsg, dialogHandler.eDialogType.eDIALOG_LOGIN_FAILED);
				bRetVal = false;
			}
			else {
				boolean bAtFound = sUsername.contains("@");
				if (bAtFound == false) {
					String sErrMsg = t.getCTranslation("Invalid email address, please try again.");
					dialogHandler.showNewJavaDialog(sErrMsg, dialogHandler.eDialogType.eDIALOG_LOGIN_FAILED);
					bRetVal = false;
				}
			}
			return bRetVal;
		}

		/**
		 * Stores the credentials first, even when validation then fails, and then starts the
		 * licensing check. The server login happens later, in login, through the callback's
		 * processLogin. Because the fields are shared, a second preLogin before the callback fires
		 * replaces the credentials that login will send.
		 */
		public void preLogin(final String sUser, final String sPass, boolean bSilent) {
			mUser = sUser;
			mPass = sPass;
			mSilentLogin = bSilent;
			
			final timing t = TimingRenderer.mContext;
	    	boolean bUserFieldOK = checkUserField(sUser);
	        if (bUserFieldOK) {
		        if (sPass.length() == 0) {
					String sErrMsg = t.getCTranslation("Password field empty, please try again.");
					dialogHandler.showNewJavaDialog(sErrMsg, dialogHandler.eDialogType.eDIALOG_LOGIN_FAILED);		        	
		        }
		        else {        	
		        	showBusyIndicator();
		        	mLicenseCheckerCallback = new MyExtLicenseCheckerCallback();
				     
		            Bundle b = t.getIntent().getExtras();
		            // Requires the launching Intent to carry extras containing a "KEY" string.
		            String key = b.getString("KEY"); // Public licensing key.
		            Settings.Secure.getString(t.getContentResolver(), Settings.Secure.ANDROID_ID);
		            Policy policy = new StrictPolicy();		            

		            String sPackageName = t.getPackageName();
					// The validator is configured with StrictPolicy, a NullDeviceLimiter, the
					// callback, a nonce from LicenseChecker.generateNonce(), and this package's
					// name and version code.
					ExtLicenseValidator v = new ExtLicenseValidator(policy, new NullDeviceLimiter(),
				    		mLicenseCheckerCallback, LicenseChecker.generateNonce(), sPackageName, 
				    		LicenseChecker.getVersionCode(t, sPackageName));                                        
		            
		            // The checker is stored in the activity's mChecker field. checkAccess is then
		            // called with the same callback that was handed to the validator.
		            t.mChecker = new LicenseChecker(t, policy, key, v);		                     
		            t.mChecker.checkAccess(mLicenseCheckerCallback);		        		            
		        }
	    	}			
		}
	
		/**
		 * Prefills the edit page's email field with the logged-in username.
		 */
		public void editUserDidShow() {		
			timing t = timing.getTimingObject();		
			String sOldUser = t.getCPrefLoggedInUsername();
			WebView webView = (WebView)t.findViewById(R.id.account_webview);
			if (webView != null) {
				// Backslashes are doubled before quotes are escaped, so the inserted escapes are
				// not doubled again and the value stays a valid JavaScript string. For example,
				// a"b becomes fillEmail("a\"b").
				String sEmail = (sOldUser == null) ? "" : sOldUser.replace("\\", "\\\\").replace("\"", "\\\"");
				webView.loadUrl(String.format("javascript:fillEmail(\"%s\");", sEmail));
			}
		}
		
		/**
		 * The checks run in order and stop at the first failure: email format, then a non-empty
		 * current password, then the new password matching its confirmation. An empty new password
		 * with an empty confirmation passes all three.
		 */
		public void editUser(String sNewUser, String sOldPass, String sNewPass, String sConfNewPass) {
			timing t = timing.getTimingObject();
			
	    	boolean bUserFieldOK = checkUserField(sNewUser);	    	
	        if (bUserFieldOK == false) {
	        	//checkUserField has already reported the problem.
	        }
	        else if (sOldPass.length() == 0) {
				String sMsg = t.getCTranslation("Current password field empty, please try again.");
				dialogHandler.showNewJavaDialog(sMsg, dialogHandler.eDialogType.eDIALOG_LOGIN_FAILED);		        	
	        }				        	        
	        else if (sNewPass.equals(sConfNewPass) == false) {
				String sMsg = t.getCTranslation("New password and confirmed new password don't match, please try again.");
				dialogHandler.showNewJavaDialog(sMsg, dialogHandler.eDialogType.eDIALOG_LOGIN_FAILED);		        	
	        }	    	
	        else {
	        	String sOldUser = t.getCPrefLoggedInUsername();
	        	String sOldHashPass = t.getCHexEncMD5Hash(sOldPass);
	        	String sNewHashPass = t.getCHexEncMD5Hash(sNewPass);
	        	boolean bGotResponse = false;
	        	String sUDID = t.getCUDID();
	        	// The salted device hash is derived from the current password hash, matching what
	        	// login sends for the same account.
	        	String sSaltedUDID = t.getCSaltedUDIDHash(sOldHashPass);

				String sURL = t.getCServerAccountEditURL() +                               
				"oldusername=" + Uri.encode(sOldUser) + 
				"&oldpassword=" + sOldHashPass + 
				"&newusername=" + Uri.encode(sNewUser) + 
				"&newpassword=" + sNewHashPass + 
				"&UDID=" + sUDID +
				"&sUDID=" + sSaltedUDID;                

	        	timing.myDebug(timing.TAG, "Edit user request sent.");

	        	HttpClient httpclient = new DefaultHttpClient(); 	        	
				HttpPost post = new HttpPost(sURL);  			
				post.setHeader("User-Agent", t.getCUserAgent());							
				
				try {				
			        HttpResponse response = httpclient.execute(post);	        
		            if(response.getStatusLine().getStatusCode()== HttpURLConnection.HTTP_OK){
				        String sSuccessTag = "success=";                    
				        String sWrongPassTag = "wrongpassword";                    
				        String sDupTag = "Error: Duplicate entry";
				        String sResponseStr = EntityUtils.toString(response.getEntity());				                	  	                    	                    			        			    			        			        	
			    	
				        // Reply markers are tested in priority order: duplicate entry, then
				        // "wrongpassword", then "success=". Any match counts as a response. A
				        // "success=" reply followed by anything but '1' is treated as answered but
				        // shows no dialog.
				        if (sResponseStr.contains(sDupTag)) {				    	
				        	bGotResponse = true;
							String sMsg = t.getCTranslation("A user with that Username already exists, please try again.");
							dialogHandler.showNewJavaDialog(sMsg, dialogHandler.eDialogType.eDIALOG_LOGIN_FAILED);
				        }
				        else if (sResponseStr.contains(sWrongPassTag)) {
				    	
				        	bGotResponse = true;
				            
				        	// This message is shown untranslated, unlike the other messages here.
				        	String sMsg = "Incorrect password. Please try again.";
				            dialogHandler.showNewJavaDialog(sMsg, dialogHandler.eDialogType.eDIALOG_LOGIN_FAILED);
				        }
				        else if(sResponseStr.contains(sSuccessTag)) {    	
					    	 
				        	bGotResponse = true;
				        	char cSuccess = sResponseStr.charAt(sResponseStr.indexOf(sSuccessTag, 0) + sSuccessTag.length());
				            if(cSuccess == '1') {    	        
				            	// A null key is passed here, whereas login and signup pass a
				            	// parsed or empty key.
				            	t.updateAppForLoginStatus(sNewUser, null);						

				            	String sMsg = sNewUser + t.getCTranslation(" successfully updated account details.");
				            	dialogHandler.showNewJavaDialog(sMsg, dialogHandler.eDialogType.eDIALOG_LOGIN_SUCCESS);		            			            			            					        			    		
				            }
				        }
				    }
				} catch (IOException e) {}				

				// Reached when the status is not 200, no marker matched, or the request threw an
				// IOException.
				if (bGotResponse == false) {
		    		String sMsg = t.getCTranslation("Failed to update account details. Please check your connection and try again. If this problem persists please contact %s.");
			        // String.replace substitutes every "%s" in the translated text with the
			        // support address, not just the first.
			        sMsg = sMsg.replace("%s", t.getCSupportEmail());

			        dialogHandler.showNewJavaDialog(sMsg, dialogHandler.eDialogType.eDIALOG_LOGIN_FAILED);
	        	}
	        }
		}
		
   		/**
   		 * Opens the reset-password URL in an external viewer, then finishes this activity.
   		 */
   		public void resetPassword() {		   		 
		    timing t = timing.getTimingObject();
			String url = t.getCResetPasswordURL();
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			t.startActivity(i);
			t.finish();		   			
		}

   		/**
   		 * Rewrites trans.js with the sign-up labels before validating, then posts the new account.
   		 * Returns true only when the reply contains "passed=". Failed validation, a
   		 * duplicate-entry reply, an unrecognised reply, a non-200 status or an IOException all
   		 * return false.
   		 */
   		public boolean signup(String sUsername, String sPassword, String sPasswordConfirm) {
   			boolean bGotResponse = false;   				   			
					
			final timing t = timing.getTimingObject();						
			//Update JavaScript with current language context.
			String javaScriptTranslations = "";		
			javaScriptTranslations += "var trans = \n";
			javaScriptTranslations += "{\n"; 
			javaScriptTranslations += "    \"EMAIL ADDRESS:\"        : \"" + t.getCTranslation("EMAIL ADDRESS:") + "\",\n";
			javaScriptTranslations += "    \"PASSWORD:\"             : \"" + t.getCTranslation("PASSWORD:") + "\",\n";
			javaScriptTranslations += "    \"CONFIRM PASSWORD:\"     : \"" + t.getCTranslation("CONFIRM PASSWORD:") + "\",\n";
			javaScriptTranslations += "    \">SIGN UP\"              : \"" + t.getCTranslation(">SIGN UP") + "\",\n";			
			javaScriptTranslations += "    \"THIS MUST BE A VALID EMAIL ADDRESS\"                 : \"" + t.getCTranslation("THIS MUST BE A VALID EMAIL ADDRESS") + "\",\n";
			javaScriptTranslations += "    \"*Note - these details can be used on lanredex.com\" : \"" + t.getCTranslation("*Note - these details can be used on lanredex.com") + "\"\n";
			javaScriptTranslations += "};\n";	
			javaScriptTranslations += "changeStringsToLang();\n";
			String fileName = t.getCachePath() + "/scripts/trans.js";
			
			try {					
				FileWriter jsFileWriter  = new FileWriter(fileName);
				jsFileWriter.write(javaScriptTranslations);
				jsFileWriter.flush();
				jsFileWriter.close();
			} catch (Exception e) {}
   				   			
	    	boolean bUserFieldOK = checkUserField(sUsername);	    	
	        if (bUserFieldOK) {
		        if (sPassword.length() == 0) {
					String sErrMsg = t.getCTranslation("Password field empty, please try again.");
					dialogHandler.showNewJavaDialog(sErrMsg, dialogHandler.eDialogType.eDIALOG_SIGNUP_FAILED);		        	
		        }				        	        
		        else if (sPassword.equals(sPasswordConfirm) == false) {
					String sErrMsg = t.getCTranslation("New password and confirmed new password don't match, please try again.");
					dialogHandler.showNewJavaDialog(sErrMsg, dialogHandler.eDialogType.eDIALOG_SIGNUP_FAILED);		        	
		        }	    	
		        else {		    			        
		            String sUDID = t.getCUDID();
		            String sHashedPass = t.getCHexEncMD5Hash(sPassword);
		            String sSaltedUDID = t.getCSaltedUDIDHash(sHashedPass);

		        	String sURL = t.getCServerSignupURL() +  
		        	"username=" + Uri.encode(sUsername) + 
		        	"&password=" + sHashedPass +
		        	"&UDID=" + sUDID + 
		        	"&sUDID=" + sSaltedUDID;  
		        	
		        	timing.myDebug(timing.TAG, "Signup request sent.");
		        	
		        	try {
			        	HttpClient httpclient = new DefaultHttpClient(); 		        		
			            HttpPost post = new HttpPost(sURL);			                                
			            post.setHeader("User-Agent", t.getCUserAgent());			                                    	                    
			        	
		                HttpResponse response = httpclient.execute(post);
		                if(response.getStatusLine().getStatusCode()== HttpURLConnection.HTTP_OK) {		                 
		                	String sSuccessTag = "passed=";                    
		                	String sDupTag = "Error: Duplicate entry";			                    
		                	String sResponseStr = EntityUtils.toString(response.getEntity());
		                	
		                	if (sResponseStr.contains(sDupTag)) {
			        			String sMsg = t.getCTranslation("A user with that Username already exists, please try again.");
		                		dialogHandler.showNewJavaDialog(sMsg, dialogHandler.eDialogType.eDIALOG_SIGNUP_FAILED);
		                	}				                    
		                	else if(sResponseStr.contains(sSuccessTag)) {
		                		
		                		bGotResponse = true;		                		
						    	// Unlike login, whitespace is not stripped here, so '1' must
						    	// follow "passed=" directly.
						    	char cSuccess = sResponseStr.charAt(sResponseStr.indexOf(sSuccessTag, 0) + sSuccessTag.length());
				    	        
						    	if(cSuccess == '1') {	        		
						    		String sLicenseTag = "license=";
						    		
						    		String sLicenseKey = "";
						    		if (sResponseStr.contains(sLicenseTag)) {										    			
				    	                // The start skips one character past the tag, the opening
				    	                // quote, and the end is the next double quote. For
				    	                // example, license="K9" yields K9.
				    	                int iStart = sResponseStr.indexOf(sLicenseTag) + sLicenseTag.length() + 1;
				    	                int iEnd = sResponseStr.indexOf('\"', iStart);
				    	                sLicenseKey =sResponseStr.substring(iStart, iEnd);				    	                
						    		}		                			                			                		

						    		t.updateAppForLoginStatus(sUsername, sLicenseKey);						
		                		}
		                		// Reached for any reply containing "passed=", whatever character
		                		// follows it. The plain password is passed on so the silent login
		                		// can hash it.
		                		signupComplete(sUsername, sPassword);
		                	}
		                	else {
				        		String sMsg = t.getCTranslation("The App has failed to make a signup request. Please check your connection and try again. If this problem persists please contact %s.");
		                		sMsg = sMsg.replace("%s", t.getCSupportEmail());
		                		dialogHandler.showNewJavaDialog(sMsg, dialogHandler.eDialogType.eDIALOG_SIGNUP_FAILED);			                		
		                	}			                    
		                }		        		
		        	}
		        	catch (IOException ex) {}		            		    	        				        				    			        				
		        }
	        }
	        
	        return bGotResponse;
   		}
   		
   		/**
   		 * Starts a silent login with the new credentials, which only begins the licensing check.
   		 * It then shows the sign-up success dialog right away, without waiting for the login
   		 * result. The silent flag stops login from showing a second dialog.
   		 */
   		public void signupComplete(String sUsername, String sPassword) {
   			boolean bGotResponse = true;		//Assume it's ok		
   			preLogin(sUsername, sPassword, true);
   			timing t = timing.getTimingObject();  
	        if (bGotResponse) {
	        	String sMsg = t.getCTranslation(" successfully logged in. Hit ok to return back to the App.");
	        	dialogHandler.showNewJavaDialog(sUsername + sMsg, dialogHandler.eDialogType.eDIALOG_SIGNUP_SUCCESS);						               		        		
	        }
	        else {
		    	String sErrMsg = t.getCTranslation("You have successfully signed up with www.lanredex.com but the App has failed to sign in. Please check your connection and try again via the login button on the settings page. If this problem persists please contact %s");
		        sErrMsg = sErrMsg.replace("%s", t.getCSupportEmail());

		        dialogHandler.showNewJavaDialog(sErrMsg, dialogHandler.eDialogType.eDIALOG_GENERIC);
	        }				        			        			        	
		}
   		
   		/**
   		 * Like resetPassword, opens a URL from the activity in an external viewer and then
   		 * finishes the activity.
   		 */
   		public void buyAppExternal() {
   			timing t = timing.getTimingObject();
			String url = t.getCBuyAppExternalURL();
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			t.startActivity(i);
			t.finish();
   		}
	}
}
