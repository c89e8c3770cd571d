/*
 * Hosts a race-timing engine that lives in a native library, and switches the screen between an
 * OpenGL race view and WebView pages for info, setup and news. The native methods at the end are
 * the bridge: Java passes paths, device facts, touches and screen changes down, and reads
 * translations, settings and URLs back. Startup runs onCreate, then init, then a background
 * SetupThread that copies bundled assets. Handler polling in waitForInit, waitForGL and
 * waitForUpdates then advances the UI once worker threads set copyFilesDone and setupComplete.
 * Each screen change in changeToScreen tears down the current screen and sets a blank layout. It
 * then polls until the GL thread has died before building the next screen, and setCurrentScreen
 * records the choice in this activity, the renderer and the native side.
 */
package com.lanredex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.StrictPolicy;
import com.flurry.android.FlurryAgent;
import com.lanredex.motogp2011.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class timing extends Activity implements SensorEventListener 
{	
	/**
	 * Read here for progress updates and dismissal; within this class only infobaseDialog and
	 * setupDialog are written, each set to null after being dismissed.
	 */
	public ProgressDialog 	resetCacheDialog;
	public ProgressDialog 	setupDialog;
	public ProgressDialog 	copyfilesDialog;
	public ProgressDialog 	infobaseDialog;
	public ProgressDialog 	progressDialog;
	public ProgressDialog 	newsDialog;

	/**
	 * Chosen in init on first run (external storage, else internal files dir) and persisted; later
	 * launches reload it from SharedPreferences so the location stays fixed.
	 */
	public String			appPath;
	private String			cachePath;
	/**
	 * Taken from the launching intent's DEFAULTTEXT extra; "MGP" and "F1" select different
	 * back-button, title and logo behaviour throughout.
	 */
	public String			TimingType;

	//Flurry codes - free version
	protected static final String FlurryID = "";

	FileOutputStream 		fOut = null;
	OutputStreamWriter 		osw = null;
	
	/**
	 * Set by SetupThread on a worker thread once asset copying ends, whether or not a copy failed;
	 * waitForInit polls it once a second on the UI thread.
	 */
	public static boolean copyFilesDone = false;
	/**
	 * Set in init from the debuggable flag, so every myDebug call made before that point,
	 * including those in onCreate, logs nothing.
	 */
	public static boolean myDebugOn = false;
	
	/**
	 * Filled by setupScreenHeights; each keeps its previous value when that method's lookups fail.
	 */
	public int statusBarHeight = 0;
	public int contentViewTop = 0;
	public int tabBarHeight =0;

	/**
	 * Starts at eNumScreens in the constructor, which falls through to the default cases, meaning
	 * no screen has been set up yet.
	 */
	private eScreenID		eCurScreen;
	
	private PowerManager.WakeLock wl;
	
	public LicenseChecker mChecker;
	public LicenseCheckerCallback mLicenseCheckerCallback;
	
	/**
	 * Percentage from 0 to 100 written by copyAssets on a worker thread and read by waitForInit
	 * and updateResetCacheDialog to drive progress dialogs.
	 */
	public int copyProgress = 0;

	//These will be set on the current screen size
	public int curwidth;
	public int curheight;
	
	/**
	 * Set only on first run, so init copies the assets even when a version file from an earlier
	 * install is already present.
	 */
	private boolean forceCopyFiles = false;
	
	/**
	 * setDimAndOri only ever stores 0 for portrait or 1 for landscape; isPortrait and isLandscape
	 * also accept 2 and 3.
	 */
	public int curOrientation = 0;

	/**
	 * Running totals for copy progress: assetCount is the number of files counted beforehand,
	 * curAsset the number copied so far. Callers reset them before each count-and-copy pass.
	 */
	private int assetCount = 0;
	private int curAsset = 0;
	/**
	 * Set by copyResource on any copy error; while true, SetupThread does not write the version
	 * file, so the copy is tried again on the next launch.
	 */
	private boolean copyFailed = false;
	
	/**
	 * Becomes true only when InfobaseUpdateThread finishes. waitForUpdates waits on it, and
	 * onResume and onConfigurationChanged rebuild the GL view only once it is set.
	 */
	public boolean setupComplete = false;
	
	public String sysMsg = "";
	
	/**
	 * True until the first successful waitForGL. While true, the splash and update overlays are
	 * added, the orientation sensor is registered and the first infobase update is started.
	 */
	private boolean mainFirstTime = true;
	
	/**
	 * Inflated once in init and re-attached with addContentView each time a screen layout is
	 * rebuilt, so the same view objects move between layouts.
	 */
	protected View myLoginView, myMainView;
	private View myProgressView, mySplashView, myInfoView, myUpdateView;

	public LinearLayout progressView;
	public LinearLayout updateView;
	private RelativeLayout buttonBar;
	protected TimingRenderer renderer;
	private static TimingSurfaceView raceView;
	
	/**
	 * The ordinal is passed to native setScreen, so the order of these constants is part of the
	 * contract with the native side. eNumScreens doubles as the "no screen yet" value.
	 */
	public enum eScreenID
	{
		eUserAccountScreen,
		eRaceScreen,		//main screen
		eInfoScreen,
		eNewsScreen,
		eNewsArticleScreen,
		eSetupScreen,
		eNewsVideoScreen,
		
		eNumScreens
	};

	public enum eAppPassType
	{
		PASSTYPE_UNDEFINED,
		SEASONPASS,
		STARTERPASS_INAPP,
		STARTERPASS_EXT
	};
	
	/**
	 * Set in onCreate from TimingType; left unchanged for any value other than "MGP" or "F1".
	 */
	public static String TAG;
	
	SensorManager sensorManager = null;
	
	/**
	 * Assigned in onCreate; inner classes and callbacks reach the activity through
	 * getTimingObject.
	 */
	private static timing timingObject;

	private boolean doWakeLock = true;
	
	/**
	 * Switched on and off by the infobase page through InfobaseJavaScriptInterface and cleared by
	 * every changeToScreen. While set, rotation reloads the gallery instead of rebuilding the GL
	 * view, and the MGP info button reopens the gallery.
	 */
	private Boolean galleryOn = false;
	
	/**
	 * Set when leaving the setup screen; the next non-first waitForGL calls native
	 * resetSessionStatus and clears it.
	 */
	private boolean sessionStatusNeedsChange = false;
	
	public static timing getTimingObject() 
	{
		return timingObject;
	}

    public timing()
    {
        super();
        this.eCurScreen = eScreenID.eNumScreens;
    }

    private View.OnTouchListener mF1ViewTouchListener = new View.OnTouchListener()
    {
        float[] sPos1 = new float[] {0.0f, 0.0f};
        float[] sPos2 = new float[] {0.0f, 0.0f};

        // Returns true for every event so the view keeps receiving the rest of each gesture. On a
        // multi-touch device the action is masked first, so a second finger's ACTION_POINTER_DOWN
        // (0x105 with pointer index 1) arrives as 5. Only the first two pointers are forwarded.
        public boolean onTouch (View view, MotionEvent event)
        {
        	int 		action = event.getAction();
        	View 		Splash;
        	boolean 	bSplashVisible = false;

        	Splash = (LinearLayout) findViewById(R.id.SplashLayout01);
        	
        	if (Splash != null)
        	{
    	        if (Splash.getVisibility() == View.VISIBLE)
    	        {
    	        	bSplashVisible = true;
    	        }
        	}
        	
        	//Touches are ignored while the splash is showing
        	if (!bSplashVisible)
        	{
	        	boolean bMultiTouchSupport = getCDeviceSupportsMultiTouch();
	        	
	        	if (bMultiTouchSupport)
	        	{
	        		// Strips the pointer-index bits; devices without multi-touch support pass the
	        		// raw action unchanged.
	        		action = action & MotionEvent.ACTION_MASK;
	        		
	            	if (Wrap2plus.getPointerCount(event) > 1)
	             	{
	                	myDebug(TAG, "Double touch - action:" + action + " " + Wrap2plus.getX(event,0) + "," + Wrap2plus.getY(event,0) + " second:" + Wrap2plus.getX(event,1) + "," + Wrap2plus.getY(event,1));
	                		
	                	float x1 = Wrap2plus.getX(event,0);
	                	float x2 = Wrap2plus.getX(event,1);
	                	float y1 = Wrap2plus.getY(event,0);
	                	float y2 = Wrap2plus.getY(event,1);
	                	
	                	doubleTouchScreen(x1,y1,x2,y2,action);
	                }
	            	else
		        	{
	            		myDebug(TAG, "Single touch - action:" + action + " x:" + event.getX() + " y:" + event.getY());
	            		
	            		touchScreen(event.getX(), event.getY(), action);
		    	    }
	        	}
	        	else
	    	    {
	        		myDebug(TAG, "Single touch - action:" + action + " x:" + event.getX() + " y:" + event.getY());
	        		
	        		touchScreen(event.getX(), event.getY(), action);
	    	    }
        	}
        	
        	return true;
        }
    };
    
    /**
     * mChecker.onDestroy runs before the process is ended with System.exit, so the licence checker
     * is shut down first.
     */
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        
        mChecker.onDestroy();
        
        try
        {
        	System.exit(0);
        }
        catch(Exception e) {}
    }
    
	/**
	 * Leaving the foreground ends the whole app: GL teardown, sensor removal, the analytics
	 * session, native endApp, then finish and System.exit. The next launch therefore starts again
	 * from onCreate. Each step sits in its own try so a field not yet created does not stop the
	 * steps after it.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		try
		{
    		renderer.stop();
			killMainScreen();
		}
		catch(Exception e) {}

		try
		{
			sensorManager.unregisterListener(
					this,
					sensorManager.getDefaultSensor(
							Sensor.TYPE_ORIENTATION));
		}
		catch(Exception e)
		{
			myDebug(TAG, "Sensormanager tried to exit without being initialised.");
		}

		if (doWakeLock)
		{
			PowerManager pm1 = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wl = pm1.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");	
			try
			{
				wl.release();
			}
			catch (Exception e) {}
		}	
		
		try
		{
    		renderer.stop();
			killMainScreen();
		}
		catch(Exception e) {}

		FlurryAgent.onEndSession(this);

		endApp();

		renderer = null;
		raceView = null;

		
		finish();
		System.exit(0);
	}

	/**
	 * Tears down the GL thread; onResume rebuilds the screen. The single release is enough because
	 * init made the lock non-counted.
	 */
	public void onPause()
	{
		super.onPause();
		
		try
		{
    		renderer.stop();
			killMainScreen();
		}
		catch(Exception e)
		{
		}

		try
		{
			wl.release();
		}
		catch(Exception e) {}		
	}	
	
	/**
	 * Rebuilds only what onPause tore down. The race screen is rebuilt only after setupComplete,
	 * and the news screen always. Other screens, and the startup value eNumScreens, fall to the
	 * default case and keep their current layout.
	 */
	public void onResume()
	{
		super.onResume();
		
		eScreenID eCurrent = getCurrentScreen();

		switch (eCurrent)
		{
			case eRaceScreen: //main screen
		    	try
		    	{
				    if (setupComplete)
				    {
				    	setupMainScreen();
						setupScreenHeights();
				    }                                             
		    	}
			    catch (Exception e)
			    {
			    }
				break;

			
			case eNewsScreen:
		    	try
		    	{                                             
		    		setupNewsScreen();
		    	}
			    catch (Exception e)
			    {
			    }
				break;

			default:
				break;
		}
    	
		try
    	{
    		wl.acquire();
    	}
    	catch (Exception e) {}
	}
	
	public void onPageFinished(WebView view, String url)
	{
		
	}
	
	/**
	 * Back, Menu and Search are always consumed, so Back never closes the activity; any other key
	 * returns false for default handling. Back navigates the info and account WebViews, leaves the
	 * video screen and steps back out of a news article.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    switch (keyCode)
	    {
			case KeyEvent.KEYCODE_BACK:
			{
				myDebug(TAG, "Back button pressed");
				
				//Go back in infobase if appropriate
				WebView 						webView = null;
				eScreenID 						eCurrentScreen;
				
				eCurrentScreen = getCurrentScreen();
				
				if (eCurrentScreen == eScreenID.eInfoScreen)
				{
					webView = (WebView) findViewById(R.id.infoView);
				}
				else if (eCurrentScreen == eScreenID.eUserAccountScreen)
				{
					webView = (WebView) findViewById(R.id.account_webview);
				}
				
				if (webView != null)
				{
					// MGP pages use the WebView's own history; F1 pages handle back in their own
					// script and are scrolled to the top.
					if (TimingType.equals("MGP"))
					{
						//If on MGP then use default back button action
						if (webView.canGoBack())
						{
							webView.goBack();
						}
					}
					else
					{
						//If on F1 then call the javascript back action
						webView.loadUrl("javascript:backAction()");
						webView.loadUrl("javascript:scroll(0, 0);");
					}
				}
				else if (eCurrentScreen == eScreenID.eNewsVideoScreen)
				{
    		    	// Forces portrait before returning; news setup runs 100 ms later, after
    		    	// setting the screen, so the news screen is built after the orientation
    		    	// request.
    		    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							// Set screen type before waiting.
				    	    setCurrentScreen(eScreenID.eNewsScreen);
							setupNewsScreen();
						}

					}, 100);
				}
				else if (eCurrentScreen == eScreenID.eNewsArticleScreen)
				{
					//Go back to news
			    	try
					{                                             

						webView = (WebView) findViewById(R.id.infoView);

						if (webView != null)
						{
							if (webView.getVisibility() == View.VISIBLE)
							{
								webView.goBack();
							}
							
							// Once the article's history is used up, Back returns to the news
							// screen instead of doing nothing.
							if (!webView.canGoBack())
							{
								setCurrentScreen(eScreenID.eNewsScreen);
					    		setupNewsScreen();
							}
						}
					}
					catch (Exception e)
					{
					}
				}
								
				return(true);
			}
			case KeyEvent.KEYCODE_MENU:
				myDebug(TAG, "Menu button pressed");
				return(true);
			case KeyEvent.KEYCODE_SEARCH:
				myDebug(TAG, "Search button pressed");
				return(true);
	    }
	    return(false);
	}
	
	/**
	 * Measures the system insets used by other code. statusBarHeight is the top of the visible
	 * display frame, and tabBarHeight is the current height of the buttonBar in the active layout.
	 * If the layout has no buttonBar, the exception is swallowed and the old values stay.
	 */
	public void setupScreenHeights()
	{
		try
		{
			Window 		w = getWindow();
			RelativeLayout tabbar = null;
			
			tabbar = (RelativeLayout) findViewById(R.id.buttonBar);
			
			Rect r = new Rect();
			w.getDecorView().getWindowVisibleDisplayFrame(r);
			
			statusBarHeight = r.top;
			
			contentViewTop = w.findViewById(Window.ID_ANDROID_CONTENT).getTop();
			
			tabBarHeight = tabbar.getHeight();
	    }
	    catch (Exception e) {}
	    
    	myDebug(TAG, "TabBar Height:" + tabBarHeight + " statusBarHeight:" + statusBarHeight);
	}
	
    private void doCheck()
    {
		// The result arrives asynchronously through MyLicenseCheckerCallback; StrictPolicy is the
		// policy given to the checker in init.
		mChecker.checkAccess(mLicenseCheckerCallback);
    }	

    /**
     * Receives the licensing result. Each handler returns early or does nothing when the activity
     * is finishing. A valid licence is only logged; an invalid one shows a dialog, reports an
     * error event, and sets the native piracy flag before resetting the active session.
     */
    public class MyLicenseCheckerCallback implements LicenseCheckerCallback
    {
            public void processLogin(long iTransResCode, String sSignature, int iNonce)
            {
            	accountManager account = new accountManager();
            	account.login(iTransResCode, sSignature, iNonce);
            }
            
            public void allow()
            {
                    if (isFinishing())
                    {
                    }
                    else 
                    {
                            myDebug(TAG, "License checking complete: VALID");
                    }
            }

            public void dontAllow()
            {
                    if (isFinishing())
                            return;

                    myDebug(TAG, "License checking complete: INVALID");
                    
                	dialogHandler.showNewJavaDialog("Invalid App License. If you have purchased this App then please contact support@vendor.example for support.", dialogHandler.eDialogType.eDIALOG_INVALID_LICENSE);
                                        
                    FlurryAgent.onError("LicenseError", "Invalid App license detected", null);

                	setPiracyFlag(true);
                	setActiveSessionRaceSession();
            }

            public void applicationError(ApplicationErrorCode errorCode)
            {
                    if (isFinishing())
                    {
                    }
            }
    }
    
	private static final String Flurry_LicenseError = "LicenseError";

	/**
	 * The FLURRYID extra must be present in the launching intent, since extras is dereferenced
	 * without a check.
	 */
	public void onStart()
	{
		super.onStart();
		
		String sDeviceID = "UNKNOWN";
		
		//Start Flurry
		
        Bundle extras = getIntent().getExtras();
        
        String sFlurryID = extras.getString("FLURRYID");
        
        FlurryAgent.onStartSession(this, sFlurryID );
		
		sDeviceID = Settings.Secure.getString(
		                this.getContentResolver(),
		                Settings.Secure.ANDROID_ID); 
	}	

	public String getTimingDir()
	{
		String sRet = getPathBase();
		return(sRet);
	}
	
	/**
	 * Returns the last dot-separated segment of the package name in upper case, for example
	 * "a.b.myapp" gives "MYAPP". A name with no dot gives "". The result prefixes the
	 * SharedPreferences file names, such as "MYAPPSettings" and "MYAPPPaths".
	 */
	public String getTimingSetting()
	{
        String sPackageName = getPackageName();

		// Last component of the package name, upper-cased
		
		int iIndex = sPackageName.lastIndexOf(".");
		
		String sOut = "";
		
		if (iIndex > -1)
		{
		
			sOut = sPackageName.substring(iIndex + 1);
			sOut = sOut.toUpperCase();
		}
		else
		{
			myDebug(TAG, "Got timing setting %s" + sOut);
		}
		
		return(sOut);
	}

	/**
	 * Builds a dot-prefixed directory name from the native league name; a league of "f1" gives
	 * ".f1timing", which init places under the chosen storage root.
	 */
	public String getTimingStem()
	{
		String sPath = getLeagueName() + "timing";
		String sOut = "." + sPath;
		
		return(sOut);
	}
	
	/**
	 * Looks up PackageManager.hasSystemFeature by reflection, so the method still returns on
	 * platforms where it is absent. A missing method, a null result or an exception thrown by the
	 * call all give false.
	 */
	public static boolean hasSystemFeature(Context context, String name) 
	{
		PackageManager packageManager = null;
		Object obj = null;
		Method sysFeature = null;
		boolean bRetVal = false;
		
		try 
		{
			packageManager = context.getPackageManager();
			sysFeature = PackageManager.class.getMethod("hasSystemFeature", new Class[] {String.class});

			if (sysFeature != null)
			{
				try 
				{
					obj = sysFeature.invoke(packageManager, new Object[] {name});
					
					if (obj != null)
					{
						bRetVal = ((Boolean) obj).booleanValue();
					}
					else
					{
						bRetVal = false;
					}
				}
				catch (InvocationTargetException ite)
				{
					//Just carry on.
				}
				catch (IllegalAccessException ie)
				{
					System.err.println("unexpected " + ie);
				}
			}
		}
		catch (NoSuchMethodException nsme) 
		{
			//Method not available - just carry on.
		}
		
		return(bRetVal);
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Recorded first so inner classes and callbacks can reach this instance through
        // getTimingObject.
        timingObject = this;
        
        Bundle extras = getIntent().getExtras();
        TimingType = extras.getString("DEFAULTTEXT");
                
        if (TimingType.equals("MGP"))
        {
        	TAG = "MOTOGP";
        }
        else if (TimingType.equals("F1"))
        {
        	TAG = "F1";
        }
        
        myDebug(TAG, "Timing Type = " + TimingType);

        // Must run before any setContentView below, because window features cannot be requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
    	//At least we should clean up dialogs before we start
		for (int f=1; f < 13; f++)
		{
			removeDialog(f);
		}

		{
			// The stored flag is true once init has stored the paths, so the EULA is shown until a
			// first init succeeds. If init stops for lack of space, the EULA appears again next
			// launch.
			if (!getRunFirstTime())
			{

				setContentView(R.layout.eula);
				
				Button agreeButton = (Button)findViewById(R.id.AgreeButton);
				Button disagreeButton = (Button)findViewById(R.id.DisagreeButton);

				agreeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						setContentView(R.layout.splash);
				        init();
					}
				});
				
				disagreeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						System.exit(0);
						finish();
					}
				});
			}
			else
			{
				setContentView(R.layout.splash);
		        init();
			}
		}
    }

	/**
	 * The orientation read from the display is overwritten by a width-versus-height test: 800 by
	 * 480 gives 1, and 480 by 800 or a square screen gives 0.
	 */
	private void setDimAndOri()
	{
		Display 		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 

		curwidth = display.getWidth(); 
		curheight = display.getHeight();
		curOrientation = display.getOrientation();
		
		if (curwidth > curheight)
		{
			curOrientation = 1;
		}
		else
		{
			curOrientation = 0;
		}
	}
	
	/**
	 * Startup sequence. It loads the native library, starts the licence check, pushes device facts
	 * to native code and picks or restores the data paths. Then it starts the asset copy when
	 * needed and hands off to waitForInit polling. The library must be loaded before the first
	 * native call, setCOSVer.
	 */
	private void init()
	{
		int n;
		
		try
		{
			if( doWakeLock)
			{
				PowerManager pm1 = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wl = pm1.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");			
				// init and onResume both acquire it and onPause releases it once, so it is not counted.
				wl.setReferenceCounted(false);
				wl.acquire();
			}
		}
		catch (Exception e)
		{
		}
	
	    //set screen sizes
		
		setDimAndOri();
		
		setupComplete = false;

		try
		{		
			// Every native method declared at the end of this class comes from this library, so it
			// has to load before any of them is called.
			System.loadLibrary("f1common");
		}
		catch (Exception e)
		{
		}

		// Market licence check, with the key the launcher handed over
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// The licence key comes from the launching intent's KEY extra.
		mChecker = new LicenseChecker(this, new StrictPolicy(), getIntent().getExtras().getString("KEY"));
		doCheck();
		
		setCOSVer(Build.VERSION.RELEASE);
		
		//Check for multi touch support.
		boolean bSupportsMultiTouch;
		
		bSupportsMultiTouch = hasSystemFeature(this, "android.hardware.touchscreen.multitouch");
		
		setCDeviceSupportsMultiTouch(bSupportsMultiTouch);
		
	    // Get the device identifier
		String sUdid = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);	
	  	
		if (sUdid == null)
	  	{
	  		myDebug(TAG, "Running in simulator");
	  	}
		
		setUUID(sUdid);
		
		String sPackageName = getPackageName();
		PackageInfo info = null;
		PackageManager pm = getPackageManager();
	  	 
	  	try 
	  	{
	  		// 0 means no flags needed, this tells it to only return the basic information
	  		info = pm.getPackageInfo(sPackageName, 0);
	  			
	  		n = info.applicationInfo.flags;
	  		// in eclipse, set android:debuggable="true" in manifest under application to get ApplicationInfo.FLAG_DEBUGGABLE set to non-zero
	  		myDebugOn = ((n & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	  			
	  		myDebug(TAG, "Package info set");
	  	}
	  	catch (PackageManager.NameNotFoundException e1) 
	  	{
	  		e1.printStackTrace();
	  		myDebug(TAG, "Package Info Not Found");
	  	}
	  	
		//**** Also set the app version here!
	  	String ver = info.versionName;
	  	setVersion(ver);
	  	
		// Check to see what paths we should be using
        if (!getRunFirstTime())
        {
        	forceCopyFiles = true;
        	
    	    myDebug(TAG, "Checking Install Paths");

    	    myDebug(TAG, "Found " + getAvailableExternalMemorySize() + " External Memory");
    	    myDebug(TAG, "Found " + getAvailableInternalMemorySize() + " Internal Memory");
    	    
    	    // Sizes are in KB. External storage is preferred when mounted with enough space;
    	    // getAvailableExternalMemorySize returns -1 when it is not mounted. If neither
    	    // location qualifies, init stops here, so nothing below runs and the first-run flag is
    	    // not set.
    	    if (getAvailableExternalMemorySize() >= dialogHandler.APPMEM_NEEDED)
    	    {
    	    	myDebug(TAG, "External Memory Found: Using External Cache");
		    	appPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getTimingStem();
		    	// cachePath is always appPath plus "/" plus the native path base, so both live
		    	// under the same root.
		    	cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getTimingStem() + "/" + getTimingDir();
    	    }
    	    else if (getAvailableInternalMemorySize() >= dialogHandler.APPMEM_NEEDED)
    	    {
    	    	myDebug(TAG, "Internal Memory Found: Switching to Internal Cache");
    	    	appPath = getFilesDir().getAbsolutePath() + "/" + getTimingStem();
    	    	cachePath = getFilesDir().getAbsolutePath() + "/" + getTimingStem() + "/" + getTimingDir();
    	    }
    	    else
    	    {
    	    	myDebug(TAG, "Oooff - not enough memory!");
    	    	dialogHandler.createDialog(dialogHandler.eDialogType.eDIALOG_GENERIC.ordinal(), "", "Not enough memory to install. Please free up some space and try again.", "", "");
    	    	return;
    	    }	         	
        	
	    	// Paths are persisted before setting the first-run flag, so a later launch that reads
	    	// the flag always finds stored paths.
	    	storePaths();
	    	
	    	setRunFirstTime();
        }
        else
        {
    	    myDebug(TAG, "Using Stored Paths");
    	    getStoredPaths();
        }
        
		// Set the App and cache paths in the core			
		if (!setDataPaths(appPath, cachePath))
			Log.v(TAG, "Failed to set Data and Cache Paths!");
		
	  	myDebug(TAG, "App Path:" + appPath);
	  	myDebug(TAG, "Cache Path:" + cachePath);

	  	//These must be set before we go into OpenGL main
		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myMainView = vi.inflate(R.layout.main, null);
        myLoginView = vi.inflate(R.layout.account, null);
        mySplashView = vi.inflate(R.layout.splash, null);
        myProgressView = vi.inflate(R.layout.progress, null);
        myUpdateView = vi.inflate(R.layout.updates, null);

        // The version file is written by the setup thread once the install files are copied
        File verfile = new File(appPath + "/Core" + ver + ".ver");

        // For app version "1.0" the file is appPath + "/Core1.0.ver". Copying is skipped only when
        // that file exists and this is not the first run.
        if (verfile.exists() && !forceCopyFiles) 
        {
        	copyFilesDone = true;
        }
        else
        {
            SetupThread st = new SetupThread();
            Thread t = new Thread(st);
            t.setName("SetupThread");
            t.start();

            dialogHandler.showNewJavaDialog("Copying Install Files. Please wait...", dialogHandler.eDialogType.eDIALOG_COPYFILES);
        }

		waitForInit();
		
		dialogHandler.mainThreadTimerHandler();
	}

	/**
	 * Stores true under RunFirstTime, which getRunFirstTime reads to mean the app has already been
	 * set up.
	 */
	private void setRunFirstTime()
	{
        SharedPreferences settings = getSharedPreferences(getTimingSetting() + "Settings", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("RunFirstTime", true);
        editor.commit();
	}
	
	private boolean getRunFirstTime()
	{

        SharedPreferences settings = getSharedPreferences(getTimingSetting() + "Settings", 0);
        
        boolean bRet = settings.getBoolean("RunFirstTime", false);
        return (bRet);
	}
	
	private void storePaths()
	{
        SharedPreferences settings = getSharedPreferences(getTimingSetting() + "Paths", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("AppPath", appPath);
        editor.putString("CachePath", cachePath);
        
        // Commit the edits!
        editor.commit();
	}
	
	/**
	 * Missing keys fall back to "", which leaves both paths empty.
	 */
	private void getStoredPaths()
	{
        SharedPreferences settings = getSharedPreferences(getTimingSetting() + "Paths", 0);
        appPath = settings.getString("AppPath", "");
        cachePath = settings.getString("CachePath", "");
	}
	
	/**
	 * Result is in KB: 1000 free blocks of 4096 bytes give 4,096,000 bytes, and dividing by 1024
	 * gives 4000. The multiply happens in long, so large volumes do not overflow int.
	 */
	public static long getAvailableInternalMemorySize()
	{
	    File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    return availableBlocks*blockSize/1024L;
	}

	public static boolean externalMemoryAvailable() 
	{
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableExternalMemorySize() 
	{
	    long l;

	    l = -1;

	    if (externalMemoryAvailable()) 
	    {
	        File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();
	        l = availableBlocks * blockSize/1024L;
	    }
	    
	    return(l);
	}
	
	//**********************************************************************
	
	public void reloadInfobasePage()
	{
		WebView appView;
		
	    appView = (WebView) findViewById(R.id.infoView);
	    
	    if( appView != null )
	    {
			appView.reload();
	    }
	}
	
    /**
     * A value of 1 runs native UpdateInfoBase(0) on InfobaseUpdateThread, which also sets
     * setupComplete. Any other value runs UpdateInfoBase(1) on InfobaseDownloadThread unless
     * native code says updates were already checked; in that case it returns before the overlays
     * are shown.
     */
    public void doUpdateInfobase(int updatesOnly)
    {
    	setCInfobaseUpdateJavaCallbackParams();

    	if (updatesOnly == 1)
    	{
            InfobaseUpdateThread it = new InfobaseUpdateThread();
            Thread t = new Thread(it);
            t.setName("InfobaseUpdateThread");
            t.start();
    	}
    	else
    	{
    		boolean bCheckedForUpdates = getCHaveCheckedForInfoUpdates();
    		
    		if (bCheckedForUpdates)
    		{
    			//Not doing updates - just open Infobase
    			return;
    		}
    		
            InfobaseDownloadThread it = new InfobaseDownloadThread();
            Thread t = new Thread(it);
            t.setName("InfobaseDownloadThread");
            t.start();
    	}

    	progressView.setVisibility(View.VISIBLE);
    	updateView.setVisibility(View.VISIBLE);
    	
        TextView txtView1 = (TextView)findViewById(R.id.ProgressTextView01);
        txtView1.setText("Downloading Infobase Updates...");
    }
    
	/**
	 * Re-posts itself every 1000 ms on the UI thread until SetupThread sets copyFilesDone,
	 * refreshing the copy dialog with copyProgress each time; then it builds the main screen and
	 * dismisses that dialog.
	 */
	public void waitForInit()
	{
		dialogHandler.setDialogProgress(copyfilesDialog, copyProgress);
		
		if (copyFilesDone)
		{
			myDebug(TAG, "Setup Main Screen");
			
			setupMainScreen();
			
			try
			{
				dialogHandler.dismissDialog(copyfilesDialog, dialogHandler.eDialogType.eDIALOG_COPYFILES);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				myDebug(TAG, "Copy Dialog Not Found");
			}
		}
		else
		{
			Runnable nextStep = new Runnable() 
			{
				public void run() 
				{
					myDebug(TAG, "Waiting for init");

					waitForInit();
				}
			};
				
			new Handler().postDelayed(nextStep, 1000);
		}
	}
	
	/**
	 * Polls once a second until the renderer reports drawing, then stops the renderer while the UI
	 * is built and starts it again at the end. The first pass registers the orientation sensor,
	 * shows the update overlay, and starts waitForUpdates. Half a second later it starts the
	 * update thread that waitForUpdates waits on. Later passes set the race screen, menu and
	 * button bar directly.
	 */
	private void waitForGL()
	{
		raceView.mGLThread.onWindowFocusChanged(true);
        renderer.start();
        
    	if(renderer.isDrawing())
    	{
    		renderer.stop();

			setDimAndOri();

			// The sensorManager created here is reused by waitForGLNews, so the news screen relies
			// on this first pass having run.
			if (mainFirstTime)
			{
				sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		        
		        sensorManager.registerListener(
		        		this, 
		        		sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
		        		SensorManager.SENSOR_DELAY_GAME);
		        
		    	try
		    	{
					updateView.setVisibility(View.VISIBLE);
		    	}
		    	catch(Exception e) {}
				
		        waitForUpdates();
		        
		        sysMsg = getSysMessage();	            			

		    	myDebug(TAG, " ***** Sys Message: " + sysMsg);
		    	
		        new Handler().postDelayed(new Runnable() 
		        {
					@Override
					public void run() 
					{
						doUpdateInfobase(1);
					}
				}, 500);
		        
	            myDebug(TAG, " ***** Sys Message: " + sysMsg);
				
				mainFirstTime = false;
			}
			else
			{
		    	setupScreenHeights();
			
				setCurrentScreen(eScreenID.eRaceScreen);
	
			    setupMenu();
			    
		    	//Initialise button bars - as required by the orientation
		        buttonBar = (RelativeLayout)findViewById(R.id.buttonBar);
		    
				if (isPortrait())
				{
					buttonBar.setVisibility(View.VISIBLE);
				}
				else 
				if (isLandscape())
				{
			    	//Go full screen on landscape
			    	curOrientation = 1;
					buttonBar.setVisibility(View.INVISIBLE);
				}
				
				// Applies the reset requested when the setup screen was left, once, on the next
				// return to the race view.
				if (sessionStatusNeedsChange)
				{
					resetSessionStatus();
					sessionStatusNeedsChange = false;
				}
			}
			
    	    renderer.start();
    	}
    	else
    	{
        	Runnable nextStep = new Runnable() 
        	{
        		public void run() 
        		{
        			myDebug(TAG, "Waiting for GL");
        			waitForGL();
        		}
        	};
        	
        	new Handler().postDelayed(nextStep, 1000);
    	}
	}

	/**
	 * Polls once a second until the update thread sets setupComplete, then removes the overlay and
	 * splash and decides between the login prompt and the race screen. A required login, or a new
	 * licence while login is enabled, shows the prompt; otherwise the race screen is set.
	 */
	private void waitForUpdates()
	{
		if( setupComplete )
		{
	    	try
	    	{
	    		updateView.setVisibility(View.INVISIBLE);
	    	}
	    	catch(Exception e) {}
			
			dismissSplash();
			setupMenu();
			
			boolean bLoginRequired;
			accountManager account = new accountManager();
			bLoginRequired = account.getUserNeedsToLogin(); 
			if( bLoginRequired == true)
			{
				account.promptUserLogin();
			}
			else
			{
	    		boolean bLoginDisabled = false;
	    		bLoginDisabled = getCLoginDisabled();
	    		
	    		boolean bHaveNewLicense = false;
				bHaveNewLicense = account.checkForLicense(); 
				
				if( bHaveNewLicense && (!bLoginDisabled) )
				{
					account.promptUserLogin();
				}
				else	    		
		    	{
					setCurrentScreen(eScreenID.eRaceScreen);
		    	}
			}
		}
		else
		{
	    	Runnable nextStep = new Runnable() 
	    	{
	    		public void run() 
	    		{
	    			myDebug(TAG, "Waiting for Updates");
					waitForUpdates();
	    		}
	    	};
        	
	    	new Handler().postDelayed(nextStep, 1000);
		}
	}
	
	/**
	 * Polls once a second until the GL renderer draws, then lays out the news screen. Unlike
	 * waitForGL it leaves the renderer running and does not set the current screen; the caller
	 * does that.
	 */
	private void waitForGLNews()
	{
		raceView.mGLThread.onWindowFocusChanged(true);
        renderer.start();
        
    	if(renderer.isDrawing())
    	{
        	setDimAndOri();
        	
        	progressView = (LinearLayout)findViewById(R.id.ProgressBack);
        	progressView.setVisibility(View.INVISIBLE);
	    	
	    	sensorManager.registerListener(
	    			this, 
	    			sensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION ),
	    			SensorManager.SENSOR_DELAY_GAME);
	    	
	    	setupScreenHeights();
			setupMenu();
    	}
    	else
    	{
    		Runnable nextStep = new Runnable() 
    		{
    			public void run() 
    			{
	    			myDebug(TAG, "Waiting for GL");

	    			waitForGLNews();
    			}
    		};
        	
	    	new Handler().postDelayed(nextStep, 1000);
    	}
    }	
	
	/**
	 * Any orientation reading only refreshes curwidth, curheight and curOrientation from the
	 * display; the sensor values themselves are not used. Readings arrive at the game rate
	 * registered elsewhere in this class.
	 */
	public void onSensorChanged(SensorEvent event)
	{
		synchronized (this) 
		{
			switch (event.sensor.getType()) 
			{
				case Sensor.TYPE_ORIENTATION:
					
					setDimAndOri();
					break;
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

    public void killMainScreen()
    {
		raceView.mGLThread.requestExitAndWait();
    }
	
	/**
	 * Builds a fresh surface view and renderer on every call. The views are stacked in the order
	 * added: GL surface, main UI, progress overlay, update overlay, then on the first pass the
	 * splash. The splash image is "default_<tag>_splash.png" from the Branding folder, for example
	 * tag "uk" gives "default_uk_splash.png".
	 */
	private void setupGLView()
	{
	        raceView = new TimingSurfaceView(this);

	        renderer = new TimingRenderer(this, raceView);

	        raceView.requestFocus();//so we can get touch focus
	        raceView.setRenderer(renderer);//must use the custom render interface for this surface view
	        renderer.restart();
	        raceView.setOnTouchListener(mF1ViewTouchListener);
	        
	        setContentView(raceView);

	        addContentView(myMainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		    addContentView(myProgressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    	progressView = (LinearLayout)findViewById(R.id.ProgressBack);
	    	progressView.setVisibility(View.INVISIBLE);

	    	addContentView(myUpdateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    	updateView = (LinearLayout)findViewById(R.id.UpdateBack);
	    	updateView.setVisibility(View.INVISIBLE);

		    if (mainFirstTime)
		    {
	    	    	addContentView(mySplashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		    		updateView.setVisibility(View.VISIBLE);

		    	String sBrandTag = getBrandTagForRegion();

		    	if (sBrandTag != null)
		    	{
					ImageView myImage;
		    		myImage = (ImageView) findViewById(R.id.splashscreen);
					
					if (myImage != null)
					{
						String sFilename = "default_" + sBrandTag +"_splash.png";
						
						String sFilePath = getCImagePath(sFilename, "Branding");
						Bitmap bm1 = BitmapFactory.decodeFile(sFilePath);
						myImage.setImageBitmap(bm1);
					}
				}
		    }

		    setupScreenHeights();
	}
	
	private void setupMainScreen()
	{
		setDimAndOri();

		setupGLView();

        //We have to wait for the renderer to init before throwing in the menu etc
        if (TimingRenderer.appentry)
        {
        	renderer.start();
        }
        else
        {
            renderer.restart();
        }
        	            
        waitForGL();
	}

	private void setupNewsScreen()
	{
		setupGLView();
		
		waitForGLNews();
	}	

	private void setupInfobase()
	{
		waitForInfobase();
	}

	/**
	 * Only waits; it does not stop the GL thread itself, so it relies on changeToScreen having
	 * already called killMainScreen. It checks every 100 ms.
	 */
	private void waitForInfobase()
    {
   	 if (raceView.mGLThread.isAlive())
   	 {
   		//Wait for the GL thread to die
   		Runnable goBack = new Runnable() {
   			public void run()
   			{
   				waitForInfobase();
   			}
   		};
   		new Handler().postDelayed(goBack,100);
       }
       else
       {
           runInfobase();
       }
    }
	
    /**
     * The logo file name depends on TimingType, for example tag "uk" gives "f1-uk-logo.png" or
     * "motogp-uk-logo.png". The background drawable is cleared so only the bitmap shows.
     */
    private void addBrandLogoToBar()
    {
    	String sBrandTag = getBrandTagForRegion();
    	
    	if (sBrandTag != null)
		{
			ImageView myImage;
    		myImage = (ImageView) findViewById(R.id.LogoImage);
			
			if (myImage != null)
			{
				String sFilename = "";

				if (TimingType.equals("F1"))
				{
					sFilename = "f1-" + sBrandTag +"-logo.png";
				}
				else if (TimingType.equals("MGP"))
				{
					sFilename = "motogp-" + sBrandTag +"-logo.png";
				}
				
				String sFilePath = getCImagePath(sFilename, "Branding");
				Bitmap bm1 = BitmapFactory.decodeFile(sFilePath);
				
    			myImage.setBackgroundDrawable(null);
				myImage.setImageBitmap(bm1);
    		}
		}
    }
    
    /**
     * Shows the loading dialog, then after one second calls doUpdateInfobase(0), which starts a
     * download unless native code says updates were already checked.
     */
    private void runInfobase()
    {
        setContentView(R.layout.infobase);
        addContentView(myMainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        addBrandLogoToBar();
        
        addContentView(myProgressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        progressView = (LinearLayout)findViewById(R.id.ProgressBack);
        progressView.setVisibility(View.INVISIBLE);
        setupMenu();
    	dialogHandler.showNewJavaDialog("Loading Infobase...", dialogHandler.eDialogType.eDIALOG_INFOBASE_LOADING);

        	Runnable checkForUpdates = new Runnable()
    		{
    			public void run()
    			{
    				doUpdateInfobase(0);
    			}
    		};
    			
    	new Handler().postDelayed(checkForUpdates, 1000);
    }

	private void setupSetupPage()
    {
		waitForSetup();
    }

	private void waitForSetup()
    {
   	 if (raceView.mGLThread.isAlive())
   	 {
   		//Wait for the GL thread to die
   		Runnable goBack = new Runnable() {
   			public void run()
   			{
   				waitForSetup();
   			}
   		};
   		new Handler().postDelayed(goBack,100);
       }
       else
       {
           runSetupPage();
       }
    }

    /**
     * Reuses the infobase layout for the setup page, hides the info button and retitles the bar.
     * The loading dialog is posted, so it appears after this method returns.
     */
    private void runSetupPage()
    {
        setContentView(R.layout.infobase);
        addContentView(myMainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        addBrandLogoToBar();
        
        addContentView(myProgressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        progressView = (LinearLayout)findViewById(R.id.ProgressBack);
        progressView.setVisibility(View.INVISIBLE);
        
        Button infoButton = (Button)findViewById(R.id.InfoButton);
        infoButton.setVisibility(View.INVISIBLE);
        
        TextView txtView1 = (TextView)findViewById(R.id.TitleText);
        txtView1.setText("Setup");
        setupMenu();

        new Handler().post(
    		new Runnable()
    		{
    		    public void run()
    		    {
  			    	dialogHandler.showNewJavaDialog("Loading Settings...", dialogHandler.eDialogType.eDIALOG_SETUP_LOADING);
    		    }
    		});
    }
	
    /**
     * Runs its body only while the splash is still visible, so the system message and the "new
     * version" prompt appear at most once per splash. Any failure, such as a layout without the
     * splash view, is swallowed.
     */
    public void dismissSplash()
    {
    	try
    	{
		    View Splash = (LinearLayout)findViewById(R.id.SplashLayout01);
		    
		    if(Splash.getVisibility() != View.INVISIBLE)
		    {
		    	sysMsg = getSysMessage();	            			
		    	
		    	myDebug(TAG, " ***** Sys Message: " + sysMsg);
		    	
		    	if (sysMsg.length() > 0)
			    {
					dialogHandler.showNewJavaDialog(sysMsg, dialogHandler.eDialogType.eDIALOG_GENERIC);
			    }
		    	
		    	if(getCheckIfOld() == 1)
		    	{
			    	dialogHandler.showNewJavaDialog("Please check the Market for a new version.", dialogHandler.eDialogType.eDIALOG_GENERIC);
		    	}
		    	
	            Splash.setVisibility(View.INVISIBLE);
		    }
    	}
        catch (Exception e) {}
    }
   
    private void changeScreenConfiguration()
    {
		setDimAndOri();
    }
    
    /**
     * Locks to the orientation the configuration reports now; anything other than portrait locks
     * to landscape.
     */
    public void lockAutoOrientation()
    {
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
    	{
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        } 
    	else 
        {
    	  	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
    	}
    }

    public void unlockAutoOrientation()
    {
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

	/**
	 * On the video screen rotation is left to onVideoRotate. Elsewhere it re-reads the screen size
	 * and hides the button bar. It then either reloads the gallery or, once setup is complete,
	 * rebuilds the GL view for the new orientation; setupMenu shows the bar again in portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		eScreenID eCurrentScreen = getCurrentScreen();
		
		if( eCurrentScreen == eScreenID.eNewsVideoScreen)
		{
			onVideoRotate();
		}
		else 
		{
			setDimAndOri();
				
		    //Initialise button bars - as required by the orientation
			try
			{       	
				buttonBar = (RelativeLayout)findViewById(R.id.buttonBar);
				buttonBar.setVisibility(View.INVISIBLE);
			}
			catch(Exception e) {}
		    
		    if( galleryOn )
		    {
				resetGallery();
		    }
		    else
		    {
		    	if( setupComplete )
		    	{
		    		changeGLViewForOrientation();
		    	}
		    }
		}
	}	
	
	/**
	 * Stops and kills the GL thread, then waitGLViewForOrientation rebuilds the main screen once
	 * the thread has died.
	 */
	private void changeGLViewForOrientation()
	{
		//GL thread needs to be killed
		try
		{
			renderer.stop();
			killMainScreen();
		}
		catch (Exception e){}
		
		waitGLViewForOrientation();
	}
	
	/**
	 * Same 100 ms poll as waitForInfobase, continuing into setupInfobase once the GL thread is
	 * gone.
	 */
	private void waitForGLForInfobase()
	{
		if (raceView.mGLThread.isAlive())
	   	{
	   		Runnable goBack = new Runnable() {
	   			public void run()
	   			{
	   				waitForGLForInfobase();
	   			}
	   		};
	   		new Handler().postDelayed(goBack,100);
	   	}
	   	else
	   	{
	   		setupInfobase();
	   	}
	}
	
	private void waitForGLForSetup()
	{
		if (raceView.mGLThread.isAlive())
	   	{
	   		Runnable goBack = new Runnable() {
	   			public void run()
	   			{
	   				waitForGLForSetup();
	   			}
	   		};
	   		new Handler().postDelayed(goBack,100);
	   	}
	   	else
	   	{
	   		setupSetupPage();
	   	}
	}

	/**
	 * After rebuilding, screen heights are measured again because setupMainScreen replaced the
	 * layout.
	 */
	private void waitGLViewForOrientation()
	{
		 if (raceView.mGLThread.isAlive())
	   	 {
	   		Runnable goBack = new Runnable() {
	   			public void run()
	   			{
	   				waitGLViewForOrientation();
	   			}
	   		};
	   		new Handler().postDelayed(goBack,100);
	       }
	   else
	   {
		   setupMainScreen();
		   
		   //These are reset above so we need to do this again
		   setupScreenHeights();
	   }
	}
	
	/**
	 * Unlike waitForInfobase, this asks the GL thread to exit on every 100 ms pass while it is
	 * still alive.
	 */
	private void waitForNewsScreen()
	{
        if (raceView.mGLThread.isAlive())
        {
            //GL thread needs to be killed
            
            killMainScreen();

            myDebug(TAG, "Waiting for GL to die before init of News Screen");

            Runnable goBack = new Runnable() {
                public void run() {
                    waitForNewsScreen();
                }
            };
            new Handler().postDelayed(goBack,100);
        }
        else
        {
            setupNewsScreen();
            setupScreenHeights();
        }
	}
	
	private void waitForMainScreen()
	{
		if (raceView.mGLThread.isAlive())
        {
            //GL thread needs to be killed
            
            killMainScreen();

            myDebug(TAG, "Waiting for GL to die before init of Main Screen");

            Runnable goBack = new Runnable() {
                public void run() {
                    waitForMainScreen();
                }
            };
            new Handler().postDelayed(goBack,100);
        }
        else
        {
        	setupMainScreen();
        	
        	//These are reset above so we need to do this again
        	setupScreenHeights();
        }
	}

	/**
	 * Does nothing when eNew is the current screen. Otherwise it tears down the current screen,
	 * shows a blank layout, and starts the wait-and-build step for the new one. setCurrentScreen
	 * runs right away, before that asynchronous build completes. Account, article and video
	 * screens get only the blank layout here.
	 */
	protected void changeToScreen(eScreenID eNew)
	{
		galleryOn = false;
		
		eScreenID eCurrent = getCurrentScreen();

		if (eCurrent != eNew)
		{
			switch (eCurrent)
			{
				case eUserAccountScreen:
					killBrowser(R.id.account_webview);

					break;
					
				
				case eRaceScreen: //main screen
					//Stop Polling GL!
					renderer.stop();
		    		//Kill the main screen
					killMainScreen();
					
					break;
					
				// Browser based screens
					
				case eInfoScreen:
					killBrowser(R.id.infoView);
					break;
					
				case eNewsScreen:
					renderer.stop();
		    		//Kill the main screen
					killMainScreen();
				
					break;
					
				// Leaving setup saves preferences and stops the native session, and flags a
				// session status reset for the next race-view build in waitForGL.
				case eSetupScreen:
			    	sessionStatusNeedsChange = true;

			    	//Write out all of the prefs at exit time
	    	    	savePrefs();

	    	    	stopSession();
	    	    	
					killBrowser(R.id.infoView);
					break;
					
				default:
					break;
			}
		
			setContentView(R.layout.blank);
			
			switch (eNew)
			{
				case eRaceScreen: //main screen
					waitForMainScreen();
					break;

				// Browser based screens
					
				case eInfoScreen:
					waitForInfobase();
					break;
					
				case eNewsScreen:
					waitForNewsScreen();
					break;
					
				case eSetupScreen:
					waitForSetup();
					break;

				default:
					break;
			}
			
			FlurryAgent.onPageView();
			
			setCurrentScreen(eNew);
		}
	}

	private boolean isPortrait()
    {
    	return ((curOrientation == 0) || (curOrientation == 2));
    }
    
	private boolean isLandscape()
    {
    	return ((curOrientation == 1) || (curOrientation == 3));
    }
    
	/**
	 * Needs buttonBar and the four menu buttons in the current layout; a missing one throws.
	 * Labels come from native translation. Each button changes screen only when the target
	 * differs, except Info, which reloads the info browser when pressed on the info screen.
	 */
	public void setupMenu()
	{
	    //Initialise button bars - as required by the orientation
		buttonBar = (RelativeLayout)findViewById(R.id.buttonBar);
    
		if (isPortrait())
		{
			buttonBar.setVisibility(View.VISIBLE);
		}
		else if (isLandscape())
		{
	    	//Go full screen on landscape
	    	curOrientation = 1;
			buttonBar.setVisibility(View.INVISIBLE);
		}

		timing t = getTimingObject();
		
	    Button b1 = (Button)findViewById(R.id.menu_race);
	    b1.setText(t.getCTranslation("Race"));
	    
	    b1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				eScreenID eFromScreen = getCurrentScreen();
		    	eScreenID eToScreen = eScreenID.eRaceScreen;

		    	if (eFromScreen != eToScreen)
			    {
					//Close the current screen and blank it out
					changeToScreen(eScreenID.eRaceScreen);
			    }
				
			}
		});

	    Button b2 = (Button)findViewById(R.id.menu_info);
	    b2.setText(t.getCTranslation("Info"));
	    
	    b2.setOnClickListener(new View.OnClickListener()
	    	{
		    	@Override
		    	public void onClick(View v)
		    	{
		    		eScreenID eFromScreen = getCurrentScreen();
		    		eScreenID eToScreen = eScreenID.eInfoScreen;
		    					
		    		if (eFromScreen == eToScreen)
		    		{
		    			setupBrowserForInfoBase();
					}
		    		else
		    		{
		    			changeToScreen(eScreenID.eInfoScreen);
		    		}
		    	}
			});

	    Button b3 = (Button)findViewById(R.id.menu_news);
	    b3.setText(t.getCTranslation("News"));
	    
	    b3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
	    		eScreenID eFromScreen = getCurrentScreen();
		    	eScreenID eToScreen = eScreenID.eNewsScreen;

		    	if (eFromScreen != eToScreen)
			    {
					//Close the current screen and blank it out
					changeToScreen(eScreenID.eNewsScreen);
			    }
			}
		});

	    Button b4 = (Button)findViewById(R.id.menu_settings);
	    b4.setText(t.getCTranslation("Setup"));
	    
	    b4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				eScreenID eFromScreen = getCurrentScreen();
				eScreenID eToScreen = eScreenID.eSetupScreen;

		    	//On the current SetupScreen and using the Setup button - do nothing
		    	if (eFromScreen != eToScreen)
			    {
					//Close the current screen and blank it out
					changeToScreen(eScreenID.eSetupScreen);
			    }
			}
		});
    }	

	/**
	 * The renderer receives both the previous screen in eTempCurScreen and the new one. The race
	 * and video screens allow rotation, and every other named screen is locked to its current
	 * orientation. Native code gets the ordinal, so eInfoScreen is sent as 2.
	 */
	protected void setCurrentScreen(eScreenID eScreen)
	{
		renderer.eTempCurScreen = eCurScreen;
		eCurScreen = eScreen; 

		renderer.eCurScreen = eScreen;
		
		//Use allowed screen autorotation
		switch (eCurScreen)
		{
			//All screens with a browser component are locked to orientation
			
			case eUserAccountScreen:
				lockAutoOrientation();
				break;
			
			case eRaceScreen: //main screen
				unlockAutoOrientation();
				break;
			
			// Browser based screens
				
			case eInfoScreen:
				lockAutoOrientation();
				break;
				
			case eNewsScreen:
				lockAutoOrientation();
				break;
				
			case eNewsArticleScreen:
				lockAutoOrientation();
				break;
				
			case eSetupScreen:
				lockAutoOrientation();
				break;

			case eNewsVideoScreen:
				unlockAutoOrientation();	         
				break;
				
			default:
				break;
		}	

		//Call C code to update
		setScreen(eScreen.ordinal());
	}
	
	public eScreenID getCurrentScreen()
	{
		return (eCurScreen);
	}
	
	/**
	 * setCurrentScreen unlocks rotation for the video screen. The news loading dialog is dismissed
	 * only once the player reports the stream prepared.
	 */
	public void setupVideoArticle(String sUrl)
	{
		setDimAndOri();

		setContentView(R.layout.video);

		setCurrentScreen(eScreenID.eNewsVideoScreen);
		
		VideoView mVideoView = (VideoView)findViewById(R.id.VideoView);
		MediaController mediaController = new MediaController(this);
	    mediaController.setAnchorView(mVideoView); 
	    mVideoView.setMediaController(mediaController);
	    mVideoView.setVideoURI(Uri.parse(sUrl));
	    mVideoView.start();

	    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
	    {
	        @Override
	        public void onPrepared(MediaPlayer mediaplayer) 
	        {
	    		Log.v(TAG, "Video finished loading");
	    		
	    		timing t = getTimingObject();
	    		dialogHandler.dismissDialog(t.newsDialog, dialogHandler.eDialogType.eDIALOG_VIDEO_ARTICLE_LOADING);
	        }
	    });
	}

	private void onVideoRotate()
	{
		try
		{
			VideoView view = (VideoView)findViewById(R.id.VideoView);
		}
		catch(Exception e) {}
	}

	/**
	 * The native side maps the article URL to a loadable path. The progress dialog follows load
	 * progress and is dismissed at 100.
	 */
	public void setupNewsArticle(String url)
	{
		String newsArticlePath = getNewsArticlePath(url);
		
		setContentView(R.layout.infobase);

		setCurrentScreen(eScreenID.eNewsArticleScreen);
		
		WebView appView = (WebView)findViewById(R.id.infoView);
		
		try
		{
			//Make sure the button is set up correctly if come back from a child without it running
			TextView txtView1 = (TextView)findViewById(R.id.TitleText);
			txtView1.setText("News");

			Button infoButton;
			infoButton = (Button)findViewById(R.id.InfoButton);
			infoButton.setVisibility(View.VISIBLE);
			infoButton.setText("Back");
	    	
			infoButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					setupNewsScreen();
				}
			});
	    	
		} catch (Exception ex1) 
		{
		}
		    	
		appView.getSettings().setJavaScriptEnabled(true);
		appView.loadUrl(newsArticlePath);

		appView.setWebChromeClient(new WebChromeClient()
        {
			public void onProgressChanged(WebView view, int newProgress)
			{
				Log.v(TAG,"News Progress changed");
				
				newsDialog.setProgress(newProgress);
				
				if (newProgress == 100)
				{
					dialogHandler.dismissDialog(newsDialog, dialogHandler.eDialogType.eDIALOG_NEWS_ARTICLE_LOADING);
				}
			}
        });
	}

	/**
	 * Sizes the page to a 320-pixel-wide design: a screen 480 pixels wide gives an initial scale
	 * of 150, and 320 gives 100. The translated labels are written as a script object to
	 * scripts/trans.js, and the file is closed before setup.htm is loaded.
	 */
	public void setupSetup()
	{
		try 
		{
			WebView appView = (WebView)findViewById(R.id.infoView);
			
			appView.getSettings().setUseWideViewPort(true);

			int iWebkitScale = (int) (((float) curwidth / 320) * 100.0);

			appView.setInitialScale(iWebkitScale);

			appView.getSettings().setSupportZoom(false);
        	
			//Translated strings for the setup page
			String javaScript = "";
            
        	javaScript += "var trans = \n";
        	javaScript += "{\n";
        	javaScript += "    \"Setup\"                 : \"" + getCTranslation("Setup") + "\",\n";
        	javaScript += "    \"Track\"                 : \"" + getCTranslation("Track") + "\",\n";
        	javaScript += "    \"Session\"               : \"" + getCTranslation("Session") + "\",\n";
        	javaScript += "    \"Start\"                 : \"" + getCTranslation("Start") + "\",\n";
        	javaScript += "    \"Hide Stopped Cars\"     : \"" + getCTranslation("Hide Stopped Cars") + "\",\n";
        	javaScript += "    \"Hide Stopped Bikes\"    : \"" + getCTranslation("Hide Stopped Bikes") + "\",\n";
        	javaScript += "    \"Fade Cars\"             : \"" + getCTranslation("Fade Cars") + "\",\n";
        	javaScript += "    \"Fade Bikes\"            : \"" + getCTranslation("Fade Bikes") + "\",\n";
        	javaScript += "    \"Show Tips\"             : \"" + getCTranslation("Show Tips") + "\",\n";
        	javaScript += "    \"Overlay Commentary\"    : \"" + getCTranslation("Overlay Commentary") + "\",\n";
        	javaScript += "    \"High Quality Textures\" : \"" + getCTranslation("High Quality Textures") + "\",\n";
        	javaScript += "    \"Speed\"                 : \"" + getCTranslation("Speed") + "\",\n";
        	javaScript += "    \"Corner labels\"         : \"" + getCTranslation("Corner labels") + "\",\n";
        	javaScript += "    \"Clear Local Store\"     : \"" + getCTranslation("Clear Local Store") + "\",\n";
        	javaScript += "    \"Log in\"                : \"" + getCTranslation("Log in") + "\",\n";
        	javaScript += "    \"Manage Account\"        : \"" + getCTranslation("Manage Account") + "\",\n";
        	javaScript += "    \"On\"                    : \"" + getCTranslation("On") + "\",\n";
        	javaScript += "    \"Off\"                   : \"" + getCTranslation("Off") + "\",\n";
        	javaScript += "    \"kph\"                   : \"" + getCTranslation("kph") + "\",\n";
        	javaScript += "    \"mph\"                   : \"" + getCTranslation("mph") + "\",\n";
        	javaScript += "    \"Full\"                  : \"" + getCTranslation("Full") + "\",\n";
        	javaScript += "    \"Semi\"                  : \"" + getCTranslation("Semi") + "\"\n";
        	javaScript += "};\n";

			javaScript += "changeStringsToLang();\n";

			String fileName = getCachePath() +  "/scripts/trans.js";
        	FileWriter jsFileWriter;
			
			jsFileWriter = new FileWriter(fileName);
		
			jsFileWriter.write(javaScript);
			jsFileWriter.flush();
			jsFileWriter.close();
			
			appView.getSettings().setJavaScriptEnabled(true);
			// Page scripts reach SetupJavaScriptInterface under the name "setup".
			appView.addJavascriptInterface(new SetupJavaScriptInterface(), "setup");

			appView.loadUrl("file://" + getCachePath() + "/setup.htm");

			setCurrentScreen(eScreenID.eSetupScreen);

			//Make sure we still have a menu
			setupMenu();

    		appView.setWebChromeClient(new WebChromeClient()
    		{
				public void onProgressChanged(WebView view, int newProgress)
				{
					myDebug(TAG, "Setup Progress changed");

					dialogHandler.setDialogProgress(setupDialog, newProgress);

					if (newProgress == 100)
					{
						dialogHandler.dismissDialog(setupDialog, dialogHandler.eDialogType.eDIALOG_SETUP_LOADING);
					}
				}
    		});
		} 
		catch (Exception ex1) 
		{
			myDebug(TAG,"Agg -- Setup Setup Failed");
        }
	}

	/**
	 * Writes lang.js with the app version and language, for example version "1.2" and language
	 * "en" give var appver="1.2"; var lang="en". It then rewires the info button and loads the
	 * start page with the "infobase" script bridge. If the first step fails, the method returns
	 * before any page is loaded.
	 */
	public void setupBrowserForInfoBase()
    {
    	String javaScript;
    	FileWriter jsFileWriter;
        WebView appView;

         // Create javascript file for version number
         try
         {
             appView = (WebView)findViewById(R.id.infoView);

             javaScript = "var appver=\"" + getVersion() + "\";\nvar lang=\"" + getLang() + "\";\nwindow.InApp=1;\nloadLangStrings();";

        	 String fileName = getCachePath() + "/cache/Info/content/scripts/lang.js";
  	       
        	 jsFileWriter = new FileWriter(fileName);
	
        	 jsFileWriter.write(javaScript);
             jsFileWriter.flush();
             jsFileWriter.close();
    							
    		 appView.getSettings().setUseWideViewPort(true);

    		 int iWebkitScale = (int) (((float) curwidth / 320) * 100.0);

    		 appView.setInitialScale(iWebkitScale);

    		 appView.getSettings().setSupportZoom(false);			
    		 
             
            //Make sure the button is set up correctly if come back from a child without it running
			Button infoButton;
			
			infoButton = (Button)findViewById(R.id.InfoButton);
			infoButton.setVisibility(View.VISIBLE);
			
    		TextView txtView1 = (TextView)findViewById(R.id.TitleText);
			txtView1.setText("Info");
			
			infoButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						WebView appView;
						Button infoButton;
						String url1;
						
						appView = (WebView)(findViewById(R.id.infoView));
						infoButton = (Button)findViewById(R.id.InfoButton);
						// Spaces in the button label become underscores before the comparisons
						// with "Race" below.
						url1 = convertSpaces((String) infoButton.getText());

				    	if (TimingType.equals("F1"))
				    	{
		                    if(url1.equals("Race"))
		                    {
		                    	setupMainScreen();
		                    }
		                    else
		                    {
		                        appView.loadUrl("javascript:backAction()");
		                        appView.loadUrl("javascript:scroll(0, 0);");
		                    }
				    	}
		                else
		                {
		                	//MGP
		                	myDebug(TAG, "infoButtonClicked");

		                    if(url1.equals("Race"))
		                    {
		                    	setupMainScreen();
		                    }
		                    else if ( galleryOn )
		                    {
		                    	appView.clearHistory(); 
		                    	
                            	String sInitialPage = "Info.htm";
                            	
    			                if (TimingType.equals("F1"))
    			                {
    			                	sInitialPage = "Info2.htm";
    			                }

                            	appView.loadUrl("file:/" + appPath + "/" + getTimingDir() +"/cache/Info/content/" + sInitialPage);
		                    	
	                            appView.loadUrl("file:/" + appPath + "/" + getTimingDir() +"/cache/Info/content/gallery.htm");
		                    }
		                    else
		                    {
		                        appView.goBack();
		                    }
		                }
					}
				});
		} 
    	catch (Exception ex1) 
    	{
    		Log.v("F1_2011", ex1.getMessage());
    		myDebug(TAG, "Very bad. Shouldn't respond like that!");
        	  return;
        }

    	try
    	{
            // Create javascript interface for the infobase
        	appView.getSettings().setJavaScriptEnabled(true);
        	appView.addJavascriptInterface(new InfobaseJavaScriptInterface(), "infobase");
        	
        	String sInitialPage = "Info.htm";
        	if (TimingType.equals("F1"))
        	{
        		sInitialPage = "Info2.htm";
        	}

        	appView.loadUrl("file:/" + appPath + "/" + getTimingDir() +"/cache/Info/content/" + sInitialPage);

        	appView.setWebViewClient(new WebViewClient() 
        	{
				//Only the local infobase pages run scripts, so no other page reaches the interface.
				public void onPageStarted(WebView view1, String url, Bitmap favicon)
				{
					view1.getSettings().setJavaScriptEnabled(url.startsWith("file:"));
				}

				public void onPageFinished(WebView view1, String url)
				{
                    TextView titleText;
                    
					titleText = (TextView) findViewById(R.id.TitleText);

					if (titleText != null && TimingType.equals("MGP"))
					{
                   		// On MGP the button shows Race on the top-level Info page. Deeper pages
                   		// look at the previous history entry: a local file gives Race, anything
                   		// else gives Back. When there is no previous entry, the lookup fails and
                   		// the catch falls back to Race.
                   		if(!titleText.getText().toString().equals("Info") && !titleText.getText().toString().equals("Infobase")) 
                   		{
                   			Button infoButton = (Button) findViewById(R.id.InfoButton);
                   			
                   			WebHistoryItem webItem = view1.copyBackForwardList().getItemAtIndex(view1.copyBackForwardList().getCurrentIndex()-1);

	                        try
	                        {
                   				if (webItem.getUrl().contains("file:///"))
                   				{
                   					infoButton.setText("Race");
                   				}
                   				else
                   				{
                   					infoButton.setText("Back");
                   				}
	                        }
                   			catch (Exception e)
                   			{
                   				infoButton.setText("Race");
                   			}
                    	}
						else
						{
                        	((Button) findViewById(R.id.InfoButton)).setText("Race");
                        }
                    }
				}
        	});

	        appView.setWebChromeClient(new WebChromeClient()
	        {
				// Confirms every script alert at once, so page alerts never show a dialog.
				public boolean onJsAlert(WebView appView, String url, String message, final JsResult result)
				{
					result.confirm();
					return true;
				}

				public void onProgressChanged(WebView view, int newProgress)
				{
					myDebug(TAG, "Infobase Progress changed");

					try
					{
						infobaseDialog.setProgress(newProgress);
					}
					catch(Exception e1) 
					{
						e1.printStackTrace();
					}
					
					// At 100 the dialog is dismissed and the field nulled, so later progress
					// events fall into the catch above.
					if (newProgress == 100)
					{
						try
						{
							dialogHandler.dismissDialog(infobaseDialog, dialogHandler.eDialogType.eDIALOG_INFOBASE_LOADING);
                            infobaseDialog = null;
						}
						catch(Exception e)
						{
				    		myDebug(TAG, "Browser Progress change failed - changing page ???");
						}
					}
				}
	        });
    	}
    	catch (Exception ex1) 
    	{
    	}
	}

	/**
	 * Adds to assetCount without resetting it, so callers zero it first. Names containing a dot
	 * count as files and the rest are searched as subdirectories. Two files plus a subdirectory
	 * holding three files give 5.
	 */
	private void countAssets(String dpath, String dir)
	{
		AssetManager am = getResources().getAssets();
		String[] assets = null;

		String path = "";

		if (dpath != "") 
		{    
		    path = dpath + "/" + dir;
		} 
		else 
		{
		    path = dir;
		}

		try 
		{
		    assets = am.list(path);
		} 
		catch (IOException ex) { }

		for (int i = 0; i < assets.length; i++) 
		{
		    //Names with a dot are files, the rest are directories
		    if (assets[i].contains(".")) 
		    {
		    	assetCount++;
		    } 
		    else
		    {
		    	countAssets(path, assets[i]);
		    }
		}	
	}

	/**
	 * Counts real files on disk under appPath instead of bundled assets; a missing or unreadable
	 * directory adds nothing.
	 */
	private void countFiles(String dpath, String dir)
	{
		String path = "";

		if (dpath != "") 
		{    
		    path = dpath + "/" + dir;
		} 
		else 
		{
		    path = dir;
		}

		File thisdirectory = new File(this.appPath + "/" + path);
		String[] assets = thisdirectory.list();
		if (assets == null)
		{
			return;
		}

		for (int i = 0; i < assets.length; i++) 
		{
			boolean bExists;
		    File thisAsset = new File(this.appPath  + "/" + path + "/" + assets[i]);
		    bExists = thisAsset.exists();

		    if (bExists)
		    {
		    	boolean bIsDir;

		    	bIsDir = thisAsset.isDirectory();
		    	
		    	if (bIsDir)
		    	{
		    		countFiles(path, assets[i]);
		    	}
		    	else
		    	{
		    		assetCount++;
		    	}
		    }
		}	
	}

	/**
	 * If the directory already existed and force is false, the whole subtree is skipped. Progress
	 * is recomputed after every entry with integer division: 45 files copied of 180 counted gives
	 * 25. countAssets must have set assetCount before this runs.
	 */
	private void copyAssets(String dpath, String dir, Boolean force)
	{
		AssetManager am = getResources().getAssets();

		String path;
		if (dpath != "") 
		{    
		    path = dpath + "/" + dir;
		} 
		else 
		{
		    path = dir;
		}
		
		File thisdirectory = new File(this.appPath + "/" + path);
		
        if(thisdirectory.mkdirs())
        {
        	myDebug("Make Directory","Directory " + this.appPath  + "/" + path + " created.");
        } 
        else
        {
        	myDebug("Make Directory","Directory " + this.appPath  + "/" + path + " probably already there?");
                        
            if (!force)
            {
                return;
            }
        }
        
	    try 
	    {
		    String[] assets = am.list(path);

		    for (int i = 0; i < assets.length; i++) 
		    {
				if (assets[i].contains(".")) 
		        {
			    	curAsset++;
			    	  	
			        copyResource(am, path + "/" + assets[i], AssetManager.ACCESS_UNKNOWN);
			    }
		        else 
		        {
			        copyAssets(path, assets[i], force);
			    }

		        copyProgress = (curAsset * 100) / assetCount;
		    }
		} catch (IOException ex) 
		{
		    Log.e("error", "I/O Exception", ex);
		}
		catch (Exception ex)
		{
		    Log.e("error", "Exception", ex);
		}
	}

	/**
	 * A failure in copy sets copyFailed, which stops SetupThread from writing the version file.
	 */
	private void copyResource(AssetManager am, String sAssetPath, int iMode) 
	{
		InputStream src = null;
		
		myDebug("File copy", sAssetPath);
		
		try 
		{
		    src = am.open(sAssetPath, iMode);
		} catch (IOException e1) 
		{
		    e1.printStackTrace();
		}
		
		File dest = new File(this.appPath + "/" + sAssetPath);
		try 
		{
		    copy(src, dest);
		    myDebug(TAG, "Copies File to:" + this.appPath + "/" + sAssetPath);
		} catch (IOException e) 
		{
			copyFailed = true;
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns no more data. The finally closes both streams
	 * even when a read or write throws.
	 */
	void copy(InputStream in, File dst) throws IOException 
	{
		OutputStream out = new FileOutputStream(dst);

		byte[] buf = new byte[1024];
		int len;
		
		try
		{
			while ((len = in.read(buf)) > 0) 
			{
			    out.write(buf, 0, len);
			}
		}
		finally
		{
			in.close();
			out.close();
		}
	}

	/**
	 * "Back to Race" becomes "Back_to_Race".
	 */
	private String convertSpaces(String s)
	{
		return s.replace(" ", "_");
	}

    /**
     * Disables scripts, loads a blank bundled page and drops the chrome client, so progress
     * callbacks from the old page no longer touch dialogs.
     */
    private void killBrowser(int iResID)
    {
		try
		{
			WebView appView;
			
			appView = (WebView)(findViewById(iResID));
	        
	    	if (appView != null)
	    	{
				appView.getSettings().setJavaScriptEnabled(false);
				appView.loadUrl("file:///android_asset/blank.htm");
				appView.setWebChromeClient(null);
	    	}
	    	else
	    	{
	    		myDebug(TAG, "Failed to kill browser, resource not found");
	    	}
		}
		catch(Exception e) 
		{
			myDebug(TAG, "Kill browser failed");
	    }
    }

    /**
     * Reloads the gallery page and stretches the web view and table to the new width; the button
     * bar is shown only when curOrientation is 0.
     */
    private void resetGallery()
    {
    	WebView appView;
    	
        try
        {
        	appView = (WebView)findViewById(R.id.infoView);
			myInfoView = findViewById(R.id.TableLayout01);

	    	appView.reload();

	    	setDimAndOri();

	        buttonBar = (RelativeLayout)findViewById(R.id.buttonBar);
	    	
	    	appView.setMinimumWidth(curwidth);
			myInfoView.setMinimumWidth(curwidth);

	    	if (curOrientation == 0)
	    	{
	    		buttonBar.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
	    		buttonBar.setVisibility(View.INVISIBLE);
	    	}

	    	myDebug(TAG, "Requested new layout for gallery");
        }
        catch(Exception e)
        {
        }
    }	
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog retDialog = null;
    	
    	retDialog = dialogHandler.onCreateDialog(this, id);
    	
        return(retDialog);
    }
	     
    /**
     * Starts the clearing thread and then refreshes the dialog from copyProgress once a second
     * until it reaches 99.
     */
    public void resetCache()
    {
    	dialogHandler.showNewJavaDialog("Clearing Local Store. Please wait...", dialogHandler.eDialogType.eDIALOG_CLEARING_CACHE);
    	
    	ClearCacheThread ct = new ClearCacheThread();
    	Thread t = new Thread(ct);
    	t.setName("ClearCacheThread");
    	t.start();

    	copyProgress = 0;
    	dialogHandler.setDialogProgress(resetCacheDialog,copyProgress);
    	
    	//Keep the progress dialog refreshed
    	updateResetCacheDialog();
    }
    
    private void updateResetCacheDialog()
    {
            dialogHandler.setDialogProgress(resetCacheDialog, copyProgress);
            
            if (copyProgress < 99)
            {
                    new Handler().postDelayed(new Runnable()
                    {
                            public void run()
                            {
                                    updateResetCacheDialog();
                            }

                    }, 1000);
            }
    }
       
    /**
     * Deletes the on-disk cache and, if the directory is gone afterwards, recounts and
     * force-copies the bundled cache assets. It then asks native code to re-initialise the cache
     * and dismisses the dialog. The counters are reset before counting so progress starts at 0.
     */
    private class ClearCacheThread implements Runnable 
    {
        public void run() 
        {
           	boolean r;
            
        	//Delete and then copy cache
        	assetCount = 0;
        	
        	countFiles("", getTimingDir() + "/cache");

    		File df = new File(appPath + "/" + getTimingDir() + "/cache");
    		
    		r = deleteDirectory(df);

    		if (r == false && df.exists())
    		{
    			myDebug(TAG, "Could not delete the cache");
    		}
    		else
    		{
				assetCount = 0;
				curAsset = 0;
				    		
    			countAssets("", getTimingDir() + "/cache");
	    		copyAssets("", getTimingDir() + "/cache", true);
    		}
    		
    		reinitCache();

            dialogHandler.dismissDialog(resetCacheDialog, dialogHandler.eDialogType.eDIALOG_CLEARING_CACHE);
        }
    }
    
    private class InfobaseDownloadThread implements Runnable 
    {
        public void run() 
        {
        	UpdateInfoBase(1);
        }
    }
    
    private class InfobaseUpdateThread implements Runnable 
    {
        public void run() 
        {
        	UpdateInfoBase(0);
        	
        	setupComplete = true;
        }
    }
    
    /**
     * Forces a full asset copy and then, if no file failed, writes the version file that lets
     * later launches skip copying. copyFilesDone is set either way, so startup continues even
     * after a failed copy.
     */
    private class SetupThread implements Runnable 
    {
        public void run() 
        {
			String sPackageName = getPackageName();
			PackageInfo info = null;
			PackageManager pm = getPackageManager();
		  	 
		  	try 
		  	{
		  		info = pm.getPackageInfo(sPackageName, 0);
		  	}
		  	catch (PackageManager.NameNotFoundException e1) 
		  	{
		  		e1.printStackTrace();
		  		myDebug(TAG, "Package Info Not Found");
		  	}
		  	
		  	String ver = info.versionName;
		  	
	        File verfile = new File(appPath + "/Core" + ver + ".ver");
	        
	        boolean force = true;
	        
	        try
	        {
	        	// Shows 1% before counting starts.
	        	dialogHandler.setDialogProgress(copyfilesDialog, 1);
	        }
	        catch (Exception e) {}
	        
	        countAssets("", getTimingDir());
	        copyAssets("", getTimingDir(), force);
	        
	        //Mark the install files as copied for this version, unless one failed to copy
	        try
	        {
	        	if (!copyFailed)
	        	{
	        		Writer wr = new BufferedWriter(new FileWriter(verfile));
	        		wr.write("Verfile");
	        		wr.close();
	        	}
	        }
	        catch (IOException e)
	        {
	        	myDebug(TAG, "Bad");
	        }
	        
	        copyFilesDone = true;
        }
    }
    
    /**
     * Deletes depth-first. The result is only whether the top directory itself was deleted, so it
     * is false for a path that did not exist or a directory that is not yet empty.
     */
    private static boolean deleteDirectory(File path) 
    {
	    if( path.exists() ) 
	    {
	      File[] files = path.listFiles();
	      for(int i=0; i<files.length; i++)
	      {
	         if(files[i].isDirectory()) 
	         {
	           deleteDirectory(files[i]);
	         }
	         else
	         {
	           files[i].delete();
	         }
	      }
	    }
	    
	    return( path.delete() );
    }
    
    public static void myDebug(String tag, String d)
    {
    	if (myDebugOn)
    	{
    		Log.v(tag, d);
    	}
    }
    
    public String getVersion()
    {
		PackageManager pm = getPackageManager();
		String sPackageName = getPackageName();
		PackageInfo info = null;
	  	 
	  	try 
	  	{
	  		info = pm.getPackageInfo(sPackageName, 0);
	  	}
	  	catch (PackageManager.NameNotFoundException e1) 
	  	{
	  		e1.printStackTrace();
	  	}
	  	
	  	return(info.versionName);
    }
    
    /**
     * Two-letter ISO codes from the default locale, such as "en" for the language and "GB" for the
     * region.
     */
    public String getLang()
    {
    	Locale locale = Locale.getDefault();
    	String sLang = locale.getLanguage();
    	
    	return(sLang);
    }
    
    public String getRegion()
    {
    	Locale locale = Locale.getDefault();
    	String sRegion = locale.getCountry();
    	
    	return(sRegion);
    }
    
    /**
     * Bridge called by setup.htm scripts. Calls from page scripts do not arrive on the UI thread,
     * which is why screen work below is posted to myMainView. List methods return comma-separated
     * text, such as "TrackA,TrackB,TrackC" for three tracks.
     */
    final class SetupJavaScriptInterface
    {
    	public String getTracksList()
    	{
    		int nt;
    		String tl = "";
    		String tn;
    		
    		//Build the track list as a comma separated list
    		
    		nt = getCTrackCount();
    		
    		for (int f=0; f < nt; f++)
    		{
    			if (tl == "")
    			{
    				tn = getCTrackName(f);
    				
    				tl += tn;
    			}
    			else
    			{
    				tl += ",";
    				
    				tn = getCTrackName(f);
    				
    				tl += tn;
    			}
    		}
    		
    		return(tl);
    	}

    	public String getTrackStateList()
    	{
    		int nt;
    		String tl = "";
    		String tn;
    		
    		//Build the track state list as a comma separated list
    		
    		nt = getCTrackCount();
    		
    		for (int f=0; f < nt; f++)
    		{
    			if (tl == "")
    			{
    				tn = getCRaceInfoRaceStateText(f);
    				
    				tl += tn;
    			}
    			else
    			{
    				tl += ",";
    				
    				tn = getCRaceInfoRaceStateText(f);
    				
    				tl += tn;
    			}
    		}
    		
    		return(tl);
    	}
    	
    	public String getCurTrackName()
    	{
    		String sTrackName;
    		int i;
    		
    		i = getCurTrackIndex();
    		
    		sTrackName = getCTrackName(i);
    		
    		return(sTrackName);
    	}

    	public int getCurTrackIndex()
    	{
    		int i;
    		
    		i = getCCurTrackIndex();
    		
    		return(i);
    	}

    	/**
    	 * The count comes from the named track, while each text is fetched by session index alone.
    	 */
    	public String getSessionList(String track)
    	{
    		int nt;
    		String tl = "";
    		String tn;
    		
    		myDebug(TAG, "TrackName = " + track);
    		
    		//Build the session list as a comma separated list

    		nt = getSessionCount(track);
    		
    		myDebug(TAG, "Session Count= " + nt);
    		
    		for (int f=0; f < nt; f++)
    		{
    			if (tl == "")
    			{
    				tn = getCRaceInfoSessionStateText(f);
    				
    				tl += tn;
    			}
    			else
    			{
    				tl += ",";
    				
    				tn = getCRaceInfoSessionStateText(f);
    				
    				tl += tn;
    			}
    		}
    		
    		return(tl);
    	}

    	public int getCurSessionIndex()
    	{
    		int i;
    		
    		i = getCCurSessionIndex();
    		
    		return(i);
    	}

    	public void updateProgress(int p)
    	{
    		if (setupDialog != null)
    		{
    			setupDialog.setProgress(p);
    		}
    	}
    	
    	public void cancelProgress()
    	{
    		dialogHandler.dismissDialog(setupDialog, dialogHandler.eDialogType.eDIALOG_SETUP_LOADING);
            setupDialog = null;
    	}
    	
    	/**
    	 * Applies the chosen track and session, then compares the native track name before and
    	 * after. A different name means a new track, so the session goes back to the first and a
    	 * new start time is set. The display preferences are then stored.
    	 */
    	public void setSettings(
    			int track,
    			int session,
    			int time,
    			int hide,
    			int fade,
    			int show,
    			int overlay,
    			int highQualTex,
    			int speedUnits,
    			int cornerLabels)
    	{
    		myDebug(TAG, "About to set Settings with track:" + track);
    		
    		String sCurTrackName = getCCurTrackName();
    		
    		setCCurSessionRaceSession(track, session);
    		
    		String sNewTrackName = getCCurTrackName();
    		
    		//Has the track changed - if yes then reset the session and its start time
    		if (sNewTrackName.equals(sCurTrackName))
    		{
    			//nothing to do
    		}
    		else
    		{
    			//set the session to be the first session, and reset the start time
	    		setCCurSessionRaceSession(track, 0);
	    		setNewRaceSessionStartTime(track, session);
    		}
    		
    		setPrefSettings( hide,
    				fade,
    				show,
    				overlay,
    				highQualTex,
    				speedUnits,
    				cornerLabels);
    		
    		StringBuilder sb = new StringBuilder("Settings Changed; ");
    		
    		sb.append(hide);
    		sb.append(" fade: ");
    		sb.append(fade);
    		sb.append("show: ");
    		sb.append(show);
    		sb.append(" overlay: ");
    		sb.append(overlay);
    		sb.append(" high tex: ");
    		sb.append(highQualTex);
    		sb.append(" speed: ");
    		sb.append(speedUnits);
    		sb.append(" corners: ");
    		sb.append(cornerLabels);
    		
    		String sLogText = sb.toString();
    		
    		myDebug(TAG, sLogText);
    	}
    	
    	public int getPrefHideSetting()
    	{
    		int i;
    		
    		i = getCPrefHideSetting();
    		
    		return(i);
    	}
    	
    	public int getPrefFadeSetting()
    	{
    		int i;
    		
    		i = getCPrefFadeSetting();
    		
    		return(i);
    	}
    	
    	public int getPrefShowSetting()
    	{
    		int i;
    		
    		i = getCPrefShowTipsSetting();
    		
    		return(i);
    	}
    	
    	public int getPrefOverlaySetting()
    	{
    		int i;
    		
    		i = getCPrefOverlaySetting();
    		
    		return(i);
    	}

    	public int getPrefHighQualTexSetting()
    	{
    		int i;
    		
    		i = getCPrefHighQualTexSetting();
    		
    		return(i);
    	}
    	
    	public int getPrefSpeedUnitsSetting()
    	{
    		int i;
    		
    		i = getCPrefSpeedUnitsSetting();
    		
    		return(i);
    	}
    	
    	public int getPrefCornerLabelsSetting()
    	{
    		int i;
    		
    		i = getCPrefCornerLabelsSetting();
    		
    		return(i);
    	}

    	/**
    	 * The native value is multiplied by 1000 before it reaches the page, so 12.5 becomes
    	 * 12500.
    	 */
    	public double getStartDate()
    	{
    		double d;
    		
    		d = getCCurStartDate();

    		return(d * 1000.0);
    	}
    	
    	public void confirmClearStore()
    	{
    		dialogHandler.showNewJavaDialog("Are you sure you want to clear the local data store?", dialogHandler.eDialogType.eDIALOG_CLEAR_CACHE_CONFIRM);
    	}
    	
    	/**
    	 * A status of 1 means logged in; any other value gives "User: Not logged in". A logged-in
    	 * status with an empty name gives "User: ??? logged in".
    	 */
    	public String getLoginStatusText()
    	{
    		String sLoginStatusText = "User: ";
    		
    		if (getCPrefLoginStatus() == 1)
    		{
    			String sUsername = getCPrefLoggedInUsername();
    			
    			if (sUsername.length() == 0)
    			{
    				myDebug(TAG, "!! User login status set to logged in but no username found !!");
    				sLoginStatusText += "??? logged in";
    			}
    			else
    			{
    				sLoginStatusText += sUsername + " logged in";
    			}
    		}
    		else
    		{
    			sLoginStatusText += "Not logged in";
    		}
    		
    		return(sLoginStatusText);
    	}
    	
    	/**
    	 * Returns -1 when login is disabled, telling the page to hide its login and manage
    	 * buttons; otherwise it returns the native status.
    	 */
    	public int getLoginStatus()
    	{
    		int iLoginStatus;
    		
    		if( getCLoginDisabled() )
    		{
    			//indicate we don't want a login or manage button
    			iLoginStatus = -1; 
    		}
    		else
    		{
    			iLoginStatus = getCPrefLoginStatus();
    		}
    		
    		return iLoginStatus;
    	}
    	
    	/**
    	 * Prompts for login when one is needed; otherwise it treats the call as a logout. The
    	 * username is read before updateAppForLoginStatus clears it, so the message still names
    	 * the user.
    	 */
    	public void loginLogout()
    	{
    		boolean bLoginRequired;
    		
    		timing 	t = getTimingObject();
    		
    	   	accountManager account = new accountManager();
   			
    	   	bLoginRequired = account.getUserNeedsToLogin();

   			if (bLoginRequired)
   			{
   				t.myMainView.post(new Runnable()
				{
					@Override
					public void run() 
					{
				    	   	accountManager account = new accountManager();
			   				account.promptUserLogin();
		    		}
				});
   			}
   			else
   			{
   				final String sUser = t.getCPrefLoggedInUsername();
   				
    	   		t.myMainView.post(new Runnable() 
    	   		{
				    @Override
				    public void run()
				    {
	    	   			dialogHandler.showNewJavaDialog(sUser + " successfully logged out.", dialogHandler.eDialogType.eDIALOG_GENERIC);
				    }
    	   		});
					
    	   		updateAppForLoginStatus(null, null);
			}
    	}
    	
    	public void manageAccount()
    	{
    		timing 	t = getTimingObject();
    		
    		t.myMainView.post(new Runnable() 
    		{
			    @Override
			    public void run()
			    {
	    	   		accountManager account = new accountManager();
    	   			
	    	   		account.showManageAccount();
			    }
    		});
    	}
    	
    	public String getVersion()
    	{
    		timing t = getTimingObject();
    		
    		return (t.getVersion());
    	}

    }

    /**
     * Bridge called by infobase page scripts. setTitle acts only on MGP and setTitle2 only on F1;
     * both update the views by posting to the title view.
     */
    final class InfobaseJavaScriptInterface 
    {
        public void setGalleryOn(String url)
        {
        	galleryOn = true;
        	
        	myDebug(TAG, " @@~~~~~ Gallery Is ON! : " + url);
        }

        public void setGalleryOff()
        {
        	galleryOn = false;
        	
        	myDebug(TAG, " @@~~~~~ Gallery Is OFF!");
        }

    	//Sets the page title (not used on F1)
		public void setTitle(final String sTitle)
		{
			if (TimingType.equals("F1"))
			{
				return;
			}

			final TextView titleText = (TextView) findViewById(R.id.TitleText);
			
	 		titleText.post(new Runnable() 
			{
			    public void run() 
			    {
    				TextView titleText = (TextView) findViewById(R.id.TitleText);
    				
    				titleText.setText(sTitle);
    				
    				myDebug(TAG, "Set infobase title to " + titleText);
			    }
			});
		}

		//Sets the page title and the back button text (not used on MGP)
		public void setTitle2(final String sTitle, String sBackAction, final int iDoingBack)
		{
        	if (TimingType.equals("MGP"))
        	{
        		return;
        	}

			final TextView titleText = (TextView) findViewById(R.id.TitleText);

			titleText.post(new Runnable() 
			{
			    public void run() 
			    {
                    final Button backButton =  (Button) findViewById(R.id.InfoButton);
                    
                    // -1 always shows Race and 0 shows Back; 1 shows Race only when the title is
                    // "Info" and otherwise leaves the label unchanged.
                    if (iDoingBack == -1)
                    {
                    	backButton.setText("Race");
                    }
                    else if (iDoingBack == 0)
                    {
                    	backButton.setText("Back");
                    }
                    else if (iDoingBack == 1)
                    {
                    	if( sTitle.equals("Info") )
                    	{
                    		backButton.setText("Race");
                    	}
                    }
                    
                    TextView titleText = (TextView) findViewById(R.id.TitleText);
    				titleText.setText(sTitle);
    				
    				myDebug(TAG, "Set infobase title to " + titleText);
			    }
			});
		}
    }

	public void run()
	{

	}

	/**
	 * Implemented in the native library loaded in init; calling any of these before that load
	 * throws.
	 */
	public native void UpdateInfoBase(int iMode);

	public native void addDialogForMsgCalls(int iDialogID, AlertDialog dialog);

	public native void allowDownloadRacepack();

	public native void allowGoLive();

	public native void cancelDownload();

	public native void clearStore();

	public native void declineDownloadRacepack();

	public native void dismissedSessionFinishedAlert();

	public native void dismissedSessionLiveAlert();

	public native void dismissedSessionModelNotRunAlert();

	public native void doubleTouchScreen(float x1, float y1, float x2, float y2, int action);

	public native void endApp();

	public native String getAppPath();

	public native String getBrandTagForRegion();

	public native int getCAppPassType();

	public native String getCBuyAppExternalURL();

	public native int getCCurSessionIndex();

	public native double getCCurStartDate();

	public native int getCCurTrackIndex();

	public native String getCCurTrackName();

	public native boolean getCDeviceSupportsMultiTouch();

	public native boolean getCHaveCheckedForInfoUpdates();

	public native String getCHexEncMD5Hash(String sInput);

	public native String getCImagePath(String sFilename, String sFolder);

	public native String getCLicenseKey();

	public native boolean getCLoginDisabled();

	public native int getCPrefCornerLabelsSetting();

	public native int getCPrefFadeSetting();

	public native int getCPrefHideSetting();

	public native int getCPrefHighQualTexSetting();

	public native String getCPrefLoggedInUsername();

	public native int getCPrefLoginStatus();

	public native int getCPrefOverlaySetting();

	public native int getCPrefShowTipsSetting();

	public native int getCPrefSpeedUnitsSetting();

	public native String getCRaceInfoRaceStateText(int iTrack);

	public native String getCRaceInfoSessionStateText(int iSession);

	public native String getCResetPasswordURL();

	public native String getCSaltedUDIDHash(String sUdid);

	public native String getCServerAccountEditURL();

	public native String getCServerCheckLoginURL();

	public native String getCServerSignupURL();

	public native String getCSupportEmail();

	public native int getCTrackCount();

	public native String getCTrackName(int iTrack);

	public native String getCTranslation(String sText);

	public native String getCUDID();

	public native String getCUserAgent();

	public native boolean getCUserNeedsLogin();

	public native String getCachePath();

	public native int getCheckIfOld();

	public native String getLeagueName();

	public native String getNewsArticlePath(String sUrl);

	public native String getPathBase();

	public native boolean getPiracyFlag();

	public native String getSeasonName();

	public native int getSessionCount(String sTrack);

	public native String getSessionName(String sTrack, int iSession);

	public native String getSysMessage();

	public native int getTermsAgreed();

	public native void openNews();

	public native void reinitCache();

	public native void resetSessionStatus();

	public native void savePrefs();

	public native void setActiveSessionRaceSession();

	public native void setCCurSessionRaceSession(int iTrack, int iSession);

	public native void setCDeviceSupportsMultiTouch(boolean bSupported);

	public native void setCInfobaseUpdateJavaCallbackParams();

	public native void setCLicenseKey(String sKey);

	public native void setCOSVer(String sVersion);

	public native void setCPrefLoginStatus(int iStatus);

	public native boolean setDataPaths(String sAppPath, String sCachePath);

	public native void setNewRaceSessionStartTime(int iTrack, int iSession);

	public native void setPiracyFlag(boolean bPirated);

	public native void setPrefSettings(int hide, int fade, int show, int overlay, int highQualTex, int speedUnits, int cornerLabels);

	public native void setScreen(int iScreen);

	public native void setTermsAgreed();

	public native void setTermsNotAgreed();

	public native boolean setUUID(String sUdid);

	public native boolean setVersion(String sVersion);

	public native void setupSession();

	public native void setupView();

	public native void startSession();

	public native void stopSession();

	public native void touchScreen(float x, float y, int action);

	public native void updateAppForLoginStatus(String sUsername, String sToken);
}
