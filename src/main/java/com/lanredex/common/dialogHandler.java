/*
 * Shows, updates and dismisses the app's managed Activity dialogs, each identified by the ordinal
 * of an eDialogType constant. showNewJavaDialog runs a type through shouldThrowDialog, which
 * checks which layouts and screen are visible; createDialog then stores the title and text in
 * static fields and calls showDialog on the timing activity. The activity's dialog creation
 * reaches onCreateDialog, which reads those statics to build the matching AlertDialog or
 * ProgressDialog. Progress and dismiss messages arrive through updateDialog, and dismissDialog
 * both dismisses and removes a dialog so the next show builds it again with fresh text.
 */
package com.lanredex.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanredex.motogp2011.R;

public class dialogHandler {
	
	/**
	 * Written by createDialog just before showDialog and read by onCreateDialog while it builds
	 * the dialog, so only the most recent caller's text is seen; the eDIALOG_DL_RACEPACK case also
	 * overwrites it with its own message.
	 */
	public static String dialogText;
	public static String dialogTitle;
	
	public static final int DIALOG_INVALID_LICENSE = 19;
	public static final int DIALOG_NOMEM = 8;
	public static final long APPMEM_NEEDED = 64000;
	
	/**
	 * Message kinds for updateDialog, which receives them as ordinals; reordering these constants
	 * changes what every incoming integer means.
	 */
	public enum eDialogMsgType
	{
		eDIALOG_MSG_UNSET,
		eDIALOG_MSG_SET_TITLE,
		eDIALOG_MSG_SET_BODY,
		eDIALOG_MSG_SET_PROG,
		eDIALOG_MSG_DISMISS,
		eNUM_DIALOG_MSG_TYPES
	};
	
	/**
	 * Dialog kinds whose ordinals are the Activity dialog ids used by showDialog, dismissDialog
	 * and removeDialog, and the ints taken by createDialog, updateDialog and shouldThrowDialog. An
	 * int at or beyond values().length makes those lookups throw ArrayIndexOutOfBoundsException.
	 */
	public enum eDialogType
	{
		eDIALOG_TYPE_UNSET,
		eDIALOG_GENERIC,
		eDIALOG_SESSION_NOT_RUNNING,
		eDIALOG_SESSION_LIVE,
		eDIALOG_SESSION_FINISHED,
		eDIALOG_SESSION_AVAILABLE,
		eDIALOG_DL_RACEPACK,
		eDIALOG_INVALID_LICENSE,
		eDIALOG_CLEAR_CACHE_CONFIRM,
		eDIALOG_CLEARING_CACHE,
		eDIALOG_SIGNUP_SUCCESS,
		eDIALOG_SIGNUP_FAILED,
		eDIALOG_LOGIN_SUCCESS,
		eDIALOG_LOGIN_FAILED,
		eDIALOG_NEWS_ARTICLE_LOADING,
		eDIALOG_VIDEO_ARTICLE_LOADING,
		eDIALOG_INFOBASE_UPDATING,
		eDIALOG_COPYFILES,
		eDIALOG_SETUP_LOADING,
		eDIALOG_INFOBASE_LOADING,
		eNUM_ALERT_TYPES
	}
	
    // Reschedules itself every 500 ms; fires the native timer event once file copying is done
    static public void mainThreadTimerHandler()
    {
    	// new Handler() binds to the calling thread's Looper, so this must first be called on a
    	// thread that has one; the repost inside run happens on every tick, so the loop keeps
    	// going after copying is done.
    	new Handler().postDelayed(new Runnable() {
    		public void run() {
    			if (timing.copyFilesDone)
    			{
    				// mainThreadTimerEvent is an instance native method, so a throwaway instance
    				// is created on each tick that fires it.
    				dialogHandler d = new dialogHandler();
    				d.mainThreadTimerEvent();
    			}
    			dialogHandler.mainThreadTimerHandler();
    		}
    	}, 500);
    }
    
    public native void mainThreadTimerEvent();
	
	/**
	 * The dialog argument is not used; the id comes from eID's ordinal and the activity is read
	 * from TimingRenderer.mContext.
	 */
	public static void dismissDialog(DialogInterface dialog, eDialogType eID)
	{
		int iID = eID.ordinal();
		try
		{
			timing t = TimingRenderer.mContext;
			// removeDialog after dismissDialog drops the activity's cached instance, so the next
			// showDialog with this id runs onCreateDialog again and picks up the current
			// dialogText instead of the old message.
			t.dismissDialog(iID);
			t.removeDialog(iID);
		}
		catch (Exception e)
		{
		}
	}
	
	public static void showNewJavaDialog(String sMessage, eDialogType eType)
	{	
		// Title and button labels are passed as empty strings; only the message reaches the
		// dialog.
		boolean bShouldThrow = shouldThrowDialog(eType.ordinal());
		if(bShouldThrow)
		{
			createDialog(eType.ordinal(), "", sMessage, "", "");
		}
	}
	
	public static void setDialogProgress(ProgressDialog dialog, int iProgress)
	{
		if (null != dialog)
		{
			// Exceptions from setProgress are swallowed so a progress update never aborts the
			// caller.
			try
			{
				dialog.setProgress(iProgress);
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Returns true unless one of three rules blocks the type. A visible splash layout lets only
	 * eDIALOG_COPYFILES through; a visible account layout lets only the four signup and login
	 * results through; the setup screen blocks the live, finished and available session prompts.
	 * For example, with the splash visible eDIALOG_GENERIC gives false and eDIALOG_COPYFILES gives
	 * true, and the account check is then skipped because bRetVal is already false for the first.
	 */
	public static boolean shouldThrowDialog(int iType)
	{
		eDialogType[] values = eDialogType.values();
		eDialogType eType = values[iType];
		boolean bRetVal = true; 
		timing t = timing.getTimingObject();
		boolean bSplashVisible = false;
		LinearLayout Splash = (LinearLayout) t.findViewById(R.id.SplashLayout01);
		// A null from findViewById counts as not visible, so a missing layout never blocks a
		// dialog.
		if (null != Splash)
		{
			if (Splash.getVisibility() == View.VISIBLE)
			{
				bSplashVisible = true;
			}
		}
		boolean bAccountLayoutVisible = false;
		LinearLayout account = (LinearLayout) t.findViewById(R.id.account_layout);
		if (null != account)
		{
			if (account.getVisibility() == View.VISIBLE)
			{
				bAccountLayoutVisible = true;
			}
		}
		timing.eScreenID eCurScreen = t.getCurrentScreen();
		if (bSplashVisible && eType != eDialogType.eDIALOG_COPYFILES)
		{
			bRetVal = false;
		}
		if (bRetVal && bAccountLayoutVisible)
		{
			if (eType != eDialogType.eDIALOG_SIGNUP_SUCCESS &&
					 eType != eDialogType.eDIALOG_SIGNUP_FAILED &&
					 eType != eDialogType.eDIALOG_LOGIN_SUCCESS &&
					 eType != eDialogType.eDIALOG_LOGIN_FAILED)
				bRetVal = false;
		}
		if (bRetVal && eCurScreen == timing.eScreenID.eSetupScreen)
		{
			if (eType == eDialogType.eDIALOG_SESSION_LIVE ||
				eType == eDialogType.eDIALOG_SESSION_FINISHED ||
				eType == eDialogType.eDIALOG_SESSION_AVAILABLE)
			{
				bRetVal = false;
			}
		}
		return bRetVal;
	}
	
	/**
	 * iType and iMsgType are ordinals of eDialogType and eDialogMsgType. Only SET_PROG and DISMISS
	 * do anything; fMsg is read only for SET_PROG and sMsg is not used in either branch.
	 */
	static void updateDialog(int iType, int iMsgType, String sMsg, float fMsg)
	{
	    eDialogType[] typeVals = eDialogType.values();
	    eDialogType eType = typeVals[iType];
	    eDialogMsgType[] msgVals = eDialogMsgType.values();
	    eDialogMsgType eMsgType = msgVals[iMsgType];
	    timing t = timing.getTimingObject();
	    if (eMsgType == eDialogMsgType.eDIALOG_MSG_SET_PROG)
	    {
		    switch (eType)
		    {
		    case eDIALOG_DL_RACEPACK:
		    {
		    	// fMsg is a fraction scaled to a whole percent with truncation: 0.375 gives 37,
		    	// and 1.0 gives 100.
		    	int iProgress = (int)(fMsg*100.0f);
		    	// setDialogProgress checks for null, so progress that arrives after the dismiss
		    	// branch cleared progressDialog is dropped instead of failing.
		    	setDialogProgress(t.progressDialog, iProgress);
		    	
		    }
		    break;
		    case eDIALOG_INFOBASE_UPDATING:
		    {
		    	// Infobase progress is shown as text in a layout view rather than in a dialog, so
		    	// the percent is written into that TextView.
		    	TextView progressText = (TextView) t.findViewById(R.id.ProgressTextView01);
		    	int iProgress = (int)(fMsg*100.0f);
		    	if (null != progressText)
		    	{
		    		progressText.setText("Downloading Infobase Updates..." + iProgress + "%");
		    	}
		    }
		    break;
		    default:
		    {
		    	
		    }
		    break;
		    }
	    }
	    else if (eMsgType == eDialogMsgType.eDIALOG_MSG_DISMISS)
	    {
	    	switch (eType)
		    {
		    case eDIALOG_SESSION_NOT_RUNNING:
		    {
		    	dismissDialog(null, eType);
		    }
		    break;
		    case eDIALOG_DL_RACEPACK:
		    {
		    	// Clearing the reference first stops later SET_PROG messages from reaching the
		    	// dismissed dialog; setupComplete is set and the progress view hidden before the
		    	// dialog itself goes.
		    	t.progressDialog = null;
		    	t.setupComplete = true;
		    	t.progressView.setVisibility(View.INVISIBLE);
		    	dismissDialog(null, eType);
		    }
		    break;
		    case eDIALOG_INFOBASE_UPDATING:
		    {
		    	// This type is shown through progressView, so hiding the view is the whole
		    	// dismissal and no Activity dialog is touched.
		    	t.progressView.setVisibility(View.INVISIBLE);
		    }
		    break;
		    default:
		    {
		    	
		    }
		    break;
		    }
	    }
	}
	/**
	 * sOkBtn and sOtherBtn are not read; the buttons come from onCreateDialog.
	 */
	public static void createDialog(int iType, String sTitle, String sMsg, String sOkBtn, String sOtherBtn)
	{
		eDialogType[] values = eDialogType.values();
		eDialogType eType = values[iType];
		// Spins, logging on each pass, for as long as bWaitingForDialogCreate is true;
		// onCreateDialog sets it back to false once it has built a dialog.
		while (bWaitingForDialogCreate == true)
		{
			timing.myDebug(timing.TAG, "Waiting for previous dialog to be created" + eType);
		}
		{
			// These must be set before showDialog, because onCreateDialog reads the statics rather
			// than taking parameters.
			dialogTitle = sTitle;
			dialogText = sMsg;
			// The switch only logs the types it does not list; those types still go on to
			// showDialog below.
			switch (eType)
			{
			case eDIALOG_GENERIC:
			case eDIALOG_SESSION_NOT_RUNNING:
			case eDIALOG_SESSION_LIVE:
			case eDIALOG_SESSION_FINISHED:
			case eDIALOG_SESSION_AVAILABLE:
			case eDIALOG_DL_RACEPACK:
			case eDIALOG_CLEAR_CACHE_CONFIRM:
			case eDIALOG_CLEARING_CACHE:
			case eDIALOG_SIGNUP_SUCCESS:
			case eDIALOG_LOGIN_SUCCESS:
			case eDIALOG_LOGIN_FAILED:
			case eDIALOG_NEWS_ARTICLE_LOADING:
			case eDIALOG_COPYFILES:
			case eDIALOG_SETUP_LOADING:
			case eDIALOG_INFOBASE_LOADING:
			{
			}
			break;
			default:
			{
				timing.myDebug(timing.TAG, "Unhandled dialog type: " +eType);
			}
			break;
			
			}
			
			// Every type except eDIALOG_TYPE_UNSET is shown, so an eNUM_ALERT_TYPES ordinal
			// reaches onCreateDialog's default case.
			if (eType != eDialogType.eDIALOG_TYPE_UNSET)
			{
				try
				{
					timing.myDebug(timing.TAG, " *** Showing new dialog: " + sTitle);
					timing t = timing.getTimingObject();
					t.showDialog(iType);
				}
				catch (Exception e)
				{
					timing.myDebug(timing.TAG, " *** Failed to show new dialog: " + sTitle);
					timing.myDebug(timing.TAG, "Will retry dialog");
				}
			}
		}
	}
	/**
	 * Builds the dialog for an id that the activity passes in, which is the ordinal createDialog
	 * gave to showDialog. Progress dialogs are stored in fields of t so other code can update or
	 * dismiss them, and each button handler calls dismissDialog so the dialog is rebuilt next
	 * time.
	 */
	static public Dialog onCreateDialog(final timing t, int id)
	{
		Dialog dialog;
		timing.myDebug(timing.TAG, "Into Setting up Dialogs!!!");
		eDialogType[] values = eDialogType.values();
		eDialogType eID = values[id];
		switch (eID)
		{
			case eDIALOG_GENERIC:
			{
				// The OK button decides on the text this dialog shows, not a later one.
				final String sText = dialogText;
				AlertDialog.Builder builder = new AlertDialog.Builder(t);
				builder.setMessage(sText)
			       .setCancelable(true)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dismissDialog(dialog, eDialogType.eDIALOG_GENERIC);
							// Only an exact match on this message closes the activity after OK;
							// any other generic text just dismisses.
							if ("Please check the Market for a new version.".equals(sText))
								t.finish();
			           }
			       });
				dialog = builder.create();
				timing.myDebug(timing.TAG, "Alert Dialog Created");
			}
			break;
			case eDIALOG_SESSION_NOT_RUNNING:
			{
				AlertDialog.Builder sbuilder = new AlertDialog.Builder(t);
				sbuilder.setMessage(dialogText)
			       .setCancelable(true)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   timing.myDebug(timing.TAG, " ****** dismissing SessionModelNotRun");
							t.dismissedSessionModelNotRunAlert();
							dismissDialog(dialog, eDialogType.eDIALOG_SESSION_NOT_RUNNING);
			           }
			       });
				dialog = sbuilder.create();
				timing.myDebug(timing.TAG, "Alert Session Dialog Created");
			}
			break;
			case eDIALOG_SESSION_LIVE:
			{
				AlertDialog.Builder ynlm = new AlertDialog.Builder(t);
		        ynlm.setMessage(dialogText)
		             .setCancelable(true)
		             .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int id) {
		                	 t.dismissedSessionLiveAlert();
		                	 t.setActiveSessionRaceSession();
		                	 t.setupSession();
		                	 t.allowGoLive();
		            		 // Clearing setupDone comes after the session calls, marking the
		            		 // renderer's setup for the new live session as not yet done.
		            		 t.renderer.setupDone = false;
							dismissDialog(dialog, eDialogType.eDIALOG_SESSION_LIVE);
		                 }
		             })
		             .setNegativeButton("No", new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int id) {
							dismissDialog(dialog, eDialogType.eDIALOG_SESSION_LIVE);
		                 }
		             });
		        dialog = ynlm.create();
		        timing.myDebug(timing.TAG, "Yes No Live Message Dialog Created");
			}
			break;
			case eDIALOG_SESSION_FINISHED:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(t);
				builder.setMessage(dialogText)
				   .setCancelable(true)
				   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				    	   t.dismissedSessionFinishedAlert();
								dismissDialog(dialog, eDialogType.eDIALOG_SESSION_FINISHED);
				       }
				   });
				dialog = builder.create();
				timing.myDebug(timing.TAG, "Session finished alert created");
			}
			break;
			case eDIALOG_SESSION_AVAILABLE:
			{
				AlertDialog.Builder ynm = new AlertDialog.Builder(t);
		        ynm.setMessage(dialogText)
		             .setCancelable(true)
		             .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int id) {
		                	 t.allowDownloadRacepack();
								dismissDialog(dialog, eDialogType.eDIALOG_SESSION_AVAILABLE);
		                 }
		             })
		             .setNegativeButton("No", new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int id) {
		                	 t.declineDownloadRacepack();
								dismissDialog(dialog, eDialogType.eDIALOG_SESSION_AVAILABLE);
		                 }
		             });
		        dialog = ynm.create();
		        timing.myDebug(timing.TAG, "Yes No Message Dialog Created");
			}
			break;
			case eDIALOG_DL_RACEPACK:
			{
				// Overwrites the shared dialogText, so a later dialog built without a fresh
				// createDialog call would show this text.
				dialogText = "Downloading...";
				t.progressDialog = new ProgressDialog(t);
				t.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				t.progressDialog.setMessage(dialogText);
				t.progressDialog.setCancelable(true);
				t.progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						t.cancelDownload();
						dismissDialog(dialog, eDialogType.eDIALOG_DL_RACEPACK);
					}
	  	         });
						// Registers the dialog under its type's ordinal for later message calls,
						// alongside t.progressDialog, which updateDialog uses for progress.
						t.addDialogForMsgCalls(eID.ordinal(), t.progressDialog);
				dialog = t.progressDialog;
				timing.myDebug(timing.TAG, "Alert with Progress Dialog Created");
			}
			break;
			case eDIALOG_INVALID_LICENSE:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(t);
				builder.setMessage(dialogText)
					   .setCancelable(true)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    	   public void onClick(DialogInterface dialog, int id) {
								dismissDialog(dialog, eDialogType.eDIALOG_INVALID_LICENSE);
								// The activity is finished after any OK on this dialog, since
								// there is no other button.
								t.finish();
				    	   }
				       });
				dialog = builder.create();
				timing.myDebug(timing.TAG, "License error alert dialog created");
			}
			break;
			case eDIALOG_CLEAR_CACHE_CONFIRM:
			{
				AlertDialog.Builder resetconfirm = new AlertDialog.Builder(t);
				resetconfirm.setMessage(dialogText)
			       .setCancelable(true)
			       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
							// The dialog is dismissed before resetCache runs, so the cache reset
							// does not start with the confirmation still on screen.
							dismissDialog(dialog, eDialogType.eDIALOG_CLEAR_CACHE_CONFIRM);
			        	   t.resetCache();
			           }
			       })
			       .setNegativeButton("No", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
							dismissDialog(dialog, eDialogType.eDIALOG_CLEAR_CACHE_CONFIRM);
			           }
			       });
				dialog = resetconfirm.create();
				timing.myDebug(timing.TAG, "Reset Confirm Dialog Created");
			}	
			break;
			case eDIALOG_CLEARING_CACHE:
			{
				// Kept in t.resetCacheDialog; this dialog has no buttons, and nothing in this
				// class updates or dismisses it.
				t.resetCacheDialog = new ProgressDialog(t);
				t.resetCacheDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				t.resetCacheDialog.setMessage(dialogText);
				t.resetCacheDialog.setCancelable(true);
				dialog = t.resetCacheDialog;
				timing.myDebug(timing.TAG, "Reset Cache Dialog Created");
			}
			break;
			case eDIALOG_SIGNUP_SUCCESS:
			{
				AlertDialog.Builder sbuilder = new AlertDialog.Builder(t);
				sbuilder.setMessage(dialogText)
			       .setCancelable(true)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   	accountManager.dismissUserAccountScreen();
							dismissDialog(dialog, eDialogType.eDIALOG_SIGNUP_SUCCESS);
			           }
			       });
				dialog = sbuilder.create();
				timing.myDebug(timing.TAG, "Signup success dialog created");
			}
			break;
			case eDIALOG_SIGNUP_FAILED:
			{
				AlertDialog.Builder sbuilder = new AlertDialog.Builder(t);
				sbuilder.setMessage(dialogText)
			       .setCancelable(true)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
							dismissDialog(dialog, eDialogType.eDIALOG_SIGNUP_FAILED);
			           }
			       });
				dialog = sbuilder.create();
				timing.myDebug(timing.TAG, "Signup failed dialog created");
			}
			break;
			case eDIALOG_LOGIN_SUCCESS:
			{
				AlertDialog.Builder sbuilder = new AlertDialog.Builder(t);
				sbuilder.setMessage(dialogText)
			       .setCancelable(true)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
								accountManager.dismissUserAccountScreen();
								dismissDialog(dialog, eDialogType.eDIALOG_LOGIN_SUCCESS);
			           }
			       });
				dialog = sbuilder.create();
				timing.myDebug(timing.TAG, "Login success dialog created");
			}
			break;
			case eDIALOG_LOGIN_FAILED:
			{
				AlertDialog.Builder sbuilder = new AlertDialog.Builder(t);
				sbuilder.setMessage(dialogText)
			       .setCancelable(true)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
							dismissDialog(dialog, eDialogType.eDIALOG_LOGIN_FAILED);
			           }
			       });
				dialog = sbuilder.create();
				timing.myDebug(timing.TAG, "Login failed dialog created");
			}
			break;
			case eDIALOG_NEWS_ARTICLE_LOADING:
			{
				t.newsDialog = new ProgressDialog(t);
				t.newsDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				t.newsDialog.setMessage(dialogText);
				// Not cancelable, so the back key cannot close it while setupNewsArticle, called
				// below with dialogTitle, loads the article.
				t.newsDialog.setCancelable(false);
				dialog = t.newsDialog;
				t.setupNewsArticle(dialogTitle);
				timing.myDebug(timing.TAG, "News Dialog Created");
			}
			break;
			case eDIALOG_VIDEO_ARTICLE_LOADING:
			{
				// Shares the t.newsDialog field with the news case but uses a spinner, since no
				// percentage is set.
				t.newsDialog = new ProgressDialog(t);
				t.newsDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				t.newsDialog.setMessage(dialogText);
				t.newsDialog.setCancelable(false);
				dialog = t.newsDialog;
				t.setupVideoArticle(dialogTitle);
				timing.myDebug(timing.TAG, "News Dialog Created");
			}
			break;
			case eDIALOG_COPYFILES:
			{
				t.copyfilesDialog = new ProgressDialog(t);
				t.copyfilesDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				t.copyfilesDialog.setMessage(dialogText);
				t.copyfilesDialog.setCancelable(true);
				dialog = t.copyfilesDialog;
				timing.myDebug(timing.TAG, "Copyfiles Dialog Created");
			}
			break;
			case eDIALOG_SETUP_LOADING:
			{
				t.setupDialog = new ProgressDialog(t);
				t.setupDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				t.setupDialog.setMessage(dialogText);
				t.setupDialog.setCancelable(true);
				
				// Posting setupSetup 500 ms later lets this method return and the dialog be shown
				// before the setup work starts on the same thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						t.setupSetup();
					}
				}, 500);

				dialog = t.setupDialog;
				timing.myDebug(timing.TAG, "Settings Dialog Created");
			}
			break;
			case eDIALOG_INFOBASE_LOADING:
			{
				t.infobaseDialog = new ProgressDialog(t);
				t.infobaseDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				t.infobaseDialog.setMessage(dialogText);
				t.infobaseDialog.setCancelable(true);
				// The infobase browser is set up before the dialog is returned and shown, so that
				// setup runs while this method is still building the dialog.
				t.setupBrowserForInfoBase();
				dialog = t.infobaseDialog;
				timing.myDebug(timing.TAG, "Infobase Progress Dialog Created");
			}
			break;
			default:
			{
				// Types with no case here, such as eDIALOG_INFOBASE_UPDATING, yield no dialog.
				dialog = null;
			}
			break;
		}
		// Reset on every path, null result included, so the wait loop in createDialog can proceed.
		bWaitingForDialogCreate = false;
		return dialog;
	}
	
	/**
	 * Only this class reads or writes it: onCreateDialog sets it to false, and nothing here sets
	 * it to true.
	 */
	private static boolean bWaitingForDialogCreate = false;
}
