/*
 * Runs the game's main activity. On creation it drops duplicate launches, checks for OpenGL ES
 * 2.0, sets up cookies and a black root frame holding a splash screen, then opens a boot-mode
 * selector; its result boots the game through DotBootController. Lifecycle callbacks are passed on
 * to the platform, tracking, proxy and analytics helpers, and they notify the page in the game
 * WebView through injected JavaScript. Other classes share the live instance through
 * getAppController and the public static gameViewController. Incoming intents are reduced to a
 * notification status and a URL-scheme query, which the page can read and clear later.
 */
package jp.obtarel.dot;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;

import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.GameSplashScreen;
import com.ralnevan.android.sphybrid.GameViewController;
import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.utils.ScreenUtils;
import com.ralnevan.android.sphybrid.widgets.WGFViewRect;

import java.util.List;
import java.util.Locale;

import jp.obtarel.cproxy.CProxyManager;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformTrackingReceiver;

import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Dot extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {
    private static final String         TAG = "Dot";
    // Static, so a query from a URL-scheme launch outlives a single instance. It is created lazily
    // by handleIntentFromProxyActivity and stays null until an intent with extras arrives.
    private static UrlschemeInfo        urlschemeInfo = null;

	public static final boolean INTERNAL_BUILD = true ;
	public static final int TITLE_VIEW_TIME = 3000 ;

	private static final String SHOWING_SETTINGS_KEY = "Showing settings";
	private static final int BOOT_MODE_SELECTOR_REQUEST_CODE = 8007;
	private static final int WEB_BROWSER_REQUEST_CODE = 8008;

	// Assigned in onCreate before any early finish. It is read back through getAppController and
	// by onResume when loading screen URLs.
	private static Dot appController = null ;
	// Shared by the WebView helpers here, which check it for null before use. onDestroy destroys
	// and clears it unless the duplicate-launch flag is set.
	public static GameViewController gameViewController = null;

	public ViewGroup rootView = null;
	public GameSplashScreen gameSplash = null;

	// Registered for USER_PRESENT only when onResume finds the screen locked. On receipt it
	// unregisters itself and resumes the engine.
	private UnLockReceiver receiver = new UnLockReceiver();
	private final Handler handler = new Handler();
	// Lets handleIntent run from onCreate only after the platform accepts this activity as its
	// notification listener.
	private boolean started = false;
	private Cocos2dxHandler mHandler = null;
	private boolean isPaused = false;
	// Set from outside through setWasSentToOS. handleIntent reads it to label a notification
	// launch as background or notrunning.
	private boolean wasSentToOS = false;
	private RemoteNotificationInfo notificationInfo = null;
	// True only after the phone listener reports CALL_STATE_IDLE. Ringing, off-hook and every
	// onPause set it false.
	private boolean callState = false;
	private PhoneStateListener listener = null;

	// Pairs a view rectangle with a scale factor. The constructor allocates the rectangle, so
	// viewRect is non-null on a new instance.
	public static class AutofitFrame {
		public WGFViewRect		viewRect;
		public float 			viewScale;

		public AutofitFrame() {
			viewRect = new WGFViewRect();
		}
	}

	static {
		// Runs once when the class loads, before any activity method, so the native methods
		// declared below can bind. The platform library loads before the game library.
		PlatformProxy.loadLibrary();
		System.loadLibrary("game");
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		if ( Log.isShowDebugLog() ) Log.i(TAG, "onCreate called");

		super.onCreate(savedInstanceState);

		// used to detect phone call state
		TelephonyManager telephonyManager =
				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Kept in a field so onDestroy can pass the same object with LISTEN_NONE to stop
		// call-state updates.
		listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state)
				{
				// not in call / ended call
				case TelephonyManager.CALL_STATE_IDLE :
				{
					callState = true;
				}
				break;

				// initiating, talking / offhook
				case TelephonyManager.CALL_STATE_OFFHOOK :

				// in a call and there is another incoming call / ringing
				case TelephonyManager.CALL_STATE_RINGING :
				{
					// Off-hook falls through to ringing, so both states mark the phone as busy.
					callState = false;
				}
				break;

				default :
					// do nothing
				break;
				}
			}
		};
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

		// This is set before any early finish below; a duplicate copy puts the live instance back.
		Dot previousController = appController;
		appController = this ;

		// Crash reporting is turned on only when the flag allows it, using an app ID read from the
		// app's meta-data.
		if(DotCrittercism.useCrittercism) {

			DotCrittercism.enable(getApplicationContext(), MetaDataUtils.getAppMetaData(this).getString("crittercismAppID"));
		}

		DotCrittercism.enterFunction();
        mHandler = new Cocos2dxHandler(this);
        // Must come before the setContentView call further down, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // for plugin-tracking
        // for Receiver of AirPush
		PlatformTrackingReceiver.onCreate(this);

        // if this onCreate is triggered by LocalNotification from receiver.
        if ( LocalNotificationReceiver.fromOnCreate(this)) {
        	// A launch taken over by the local-notification receiver ends here, before the
        	// duplicate check and all view setup.
        	DotCrittercism.Log.i(TAG, "Finish LocalNotificationReceiver.fromOnCreate");
        	finish();
        	return;
        }

        // Runs before the duplicate check, so a URL-scheme query or OAuth callback is recorded in
        // the static urlschemeInfo even if this copy finishes right after.
        handleIntentFromProxyActivity(getIntent());

		// Check whether this activity has already been created.
		ActivityManager mActiviyManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processList = mActiviyManager.getRunningAppProcesses();
		String packageName = getPackageName();
		// Only the first process entry whose name equals the package is examined. If the stored
		// PID matches and this activity is not the task root, this is a second copy; otherwise the
		// PID is recorded and the loop stops.
		for ( ActivityManager.RunningAppProcessInfo process : processList ) {
			if ( !packageName.equals(process.processName) )
				continue;
			// Example: the first launch stored dotProcessID 4321 and this process is also 4321, so
			// a copy opened on top of another task finishes. After a process restart the PID
			// differs, so the new PID is stored and startup continues.
			if ( DotBootController.dotProcessID == process.pid && !isTaskRoot())  {
				DotCrittercism.Log.i(TAG, "Don't create an activity, when it've already created.");
				finish();
				appController = previousController;
				// Makes onDestroy skip the shared teardown for this copy, so the running instance
				// keeps its controller and platform state. onDestroy then clears the flag.
				DotBootController.dualBootProtectionFlag  = true;
				return;
			}

			DotBootController.dotProcessID = process.pid;
			break;
		}

		// Login state is reset only after the duplicate check, so a discarded copy leaves the
		// running session's flags untouched.
		PlatformProxyUtil.loginSuccess = false;
		PlatformProxyUtil.Logined = false; //onCreate初期化のみ
		PlatformProxyUtil.LoginCallbackId = 0;

		// Devices below GLES 2.0 finish here, before AppConfig or any view is set up.
		if (!detectOpenGLES20()) {
			DotCrittercism.Log.i("activity", "don't support gles2.0");
			finish();
			return;
		}

		AppConfig.init(this);

		// hardware acceleration for WebView
		if (AppConfig.useHardwareAccelerated()) {
			Window w = getWindow();
			w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					   WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		ScreenUtils.init(this);
		// The sync manager must exist before onResume and onPause call startSync and sync on it.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();

		// The application context stays valid after this activity is destroyed.
		PlatformBridge.context = this.getApplicationContext();
		PersistentCookie.context = this.getApplicationContext();

		rootView = new FrameLayout(this);
		rootView.setBackgroundColor(Color.BLACK);
		setContentView(rootView);
		// The splash is sized from the autofit frame and added to the root with GL hidden.
		// hideAndUnloadGameSplash reverses this.
		gameSplash = new GameSplashScreen(this, DotBootController.createAutofitLayoutParams(DotBootController.getAutofitFrame()));
		gameSplash.loadBackground("game_splash.png");
		gameSplash.showProgressView();
		showGameSplash();

		// The game boots only after the selector returns OK with a valid mode index in
		// onActivityResult.
		showBootModeSelector();

		if (!started ) {
			// If the platform refuses this activity as its remote-notification listener, no
			// notification info is recorded from the launch intent.
			final boolean ret = PlatformProxy.setRemoteNotificationListener(this);
			if (ret ) {
				handleIntent(getIntent());
				started = true;
			}
		}

		// Receives the bundle that onSaveInstanceState filled through FacebookBridge.saveSession.
		FacebookBridge.initFacebookBridge(this, savedInstanceState);
		GASDKBridge.initializeGa(this);
		DotCrittercism.exitFunction();
	}

	// Called from onCreate and again whenever a selector result is cancelled or out of range, so
	// the user is asked until a valid mode is picked.
	private void showBootModeSelector() {
		DotCrittercism.enterFunction();

		Intent selector = new Intent(this, BootModeSelector.class);
		startActivityForResult(selector, BOOT_MODE_SELECTOR_REQUEST_CODE);
	}

	// The URL travels under the requiredURL extra. A cancelled result returns early; an OK result
	// only reaches the Facebook hand-off at the end of onActivityResult.
	public void showWebBrowser(String url) {
		DotCrittercism.enterFunction();

		Intent selector = new Intent(this, WebBrowser.class);
		selector.putExtra("requiredURL", url);
		startActivityForResult(selector, WEB_BROWSER_REQUEST_CODE);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FacebookBridge.saveSession(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DotCrittercism.enterFunction();

        // The platform gets first claim on every result. A result it handles skips the selector,
        // browser, GPG and Facebook handling below.
        if ( PlatformProxy.handleActivityResult(requestCode, resultCode, data)) {
			return ;
		}

		switch(requestCode) {
		case BOOT_MODE_SELECTOR_REQUEST_CODE:
			if (resultCode != Activity.RESULT_OK ) {
				showBootModeSelector();
				return;
			}

			{
		    	// Trace: an OK result with bootMode 2 and a three-entry bootModes array boots
		    	// entry 2. Null data or a missing extra leaves -1, and index 3 is past the end, so
		    	// both reopen the selector.
		    	int choosedBootMode = -1;
				if ( data != null ) {
					choosedBootMode = data.getIntExtra("bootMode", -1);
				}

				// Looked up by name at run time. A missing resource makes getIdentifier return 0,
				// and getStringArray then throws.
				int bootModesId = getResources().getIdentifier("bootModes", "array", getPackageName());
				String[] bootModeArray = getResources().getStringArray(bootModesId);

				if ( choosedBootMode < 0 || bootModeArray.length <= choosedBootMode ) {
					showBootModeSelector();
					return;
				}

				AppConfig.setBootMode(bootModeArray[choosedBootMode]);
				DotBootController.bootGame(this);
			}
			break;

		case WEB_BROWSER_REQUEST_CODE:
			if (resultCode != Activity.RESULT_OK ) {
				return;
			}
			break;
		// Unknown request codes go to the base class and to the GPG bridge; only this branch
		// forwards to GPG.
		default:
			super.onActivityResult(requestCode, resultCode, data);
			GPGSDKBridge.onActivityResultGPG(this, requestCode, resultCode, data);
			break;
		}
		// Reached after the boot, OK-browser and default cases, but not after the early returns
		// above.
		if(FacebookBridge.getmSession() != null) {
			FacebookBridge.getmSession().onActivityResult(this, requestCode, resultCode, data);
		}

    }

    @Override
    protected void onPause() {
		DotCrittercism.Log.i(TAG, "onPause called");
		// Flushes cookies to storage before the activity can be killed in the background.
		CookieSyncManager.getInstance().sync();

		PlatformProxyUtil.pause(this);

		PlatformTrackingReceiver.onPause(this);
		DotLoginSession.cancel();

		// Hides the splash progress while paused; onResume shows it again.
		if ( gameSplash != null )
			gameSplash.hideProgressView();

		// Cookies are saved only once a game view exists.
		if ( gameViewController != null ) {
			PersistentCookie.saveCookies();
		}
		// Cleared on every pause, so getCallState reads false until the phone listener next
		// reports idle.
		callState = false;

		// call androidApplicationBackground callback
		safeInvokeJS("if (typeof kickmotor !== 'undefined') { if(kickmotor.nativefn.androidApplicationBackground) kickmotor.nativefn.androidApplicationBackground(); }");

		DotBootController.onPause();

		// A receiver still waiting for the unlock would resume the engine while paused; onResume
		// registers it again while the screen is locked.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		super.onPause();
		// Turns true only after every pause step above has run. onResume clears it as its very
		// last step.
		isPaused = true;
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is offered to the local-notification receiver first, then recorded by
		// handleIntent, which also replaces the activity's stored intent.
		LocalNotificationReceiver.fromOnNewIntent(this, intent);
		handleIntent(intent);
	}

	public boolean getCallState(){
		return callState;
	}

	// Returns the WebView's 0 to 100 load progress, or -1 when the platform is not initialized or
	// no game view exists, so callers can tell "no view" from 0.
	public int getWebViewProgress() {
		if(PlatformProxy.isInitialized()) {
			if(Dot.gameViewController != null) {
				return Dot.gameViewController.getWebView().getProgress();
			}
		}
		return -1;
	}

    @Override
    protected void onResume() {
		DotCrittercism.Log.i(TAG, "onResume called");

		super.onResume();

		CookieSyncManager.getInstance().startSync();
		PlatformTrackingReceiver.onResume(this);

		PlatformProxyUtil.resume(this);

		// The balance button is refreshed only when both the platform and the game view exist.
		if(PlatformProxy.isInitialized()){
			if(Dot.gameViewController != null) {
				Dot.gameViewController.updateBalanceButton();
			}
		}

		if ( gameSplash != null )
			gameSplash.showProgressView();

		// call onApplicationForeground callback
		safeInvokeJS("if (typeof kickmotor !== 'undefined') { if(kickmotor.nativefn.androidApplicationForeground) kickmotor.nativefn.androidApplicationForeground(); else $.nativefn.onApplicationForeground(); }");

		KeyguardManager keyguard = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		// With the keyguard up, the engine stays paused until USER_PRESENT arrives and
		// UnLockReceiver resumes it. Otherwise it resumes here at once.
		if ( keyguard.inKeyguardRestrictedInputMode() ) {
			DotCrittercism.Log.i(TAG, "Screen locked.");
			String action = "android.intent.action.USER_PRESENT";
			IntentFilter intentFilter = new IntentFilter(action);
			registerReceiver(receiver, intentFilter);
		} else {
			DotBootController.resumeCocos2dx();
		}

		DotBootController.onResume();
		PlatformProxy.facebookPublishInstallAsync(getApplicationContext(), AppConfig.getFacebookAppId());

		if(FacebookBridge.getmSession() != null) {
			FacebookBridge.getmSession().addCallback(FacebookBridge.sessionStatusCallback);
		}
		// Screen URLs are loaded at most once: the first time the tracker is usable while the list
		// is still null.
		if ( GASDKBridge.canUseGaTracker() ) {
			if ( AppConfig.screenUrls == null ) {
				AppConfig.loadScreenUrls(appController);
			}
		}
		isPaused = false;
    }

	@Override
	public void onStart() {
		DotCrittercism.Log.i(TAG, "onStart called");
		super.onStart();

		// Paired with lingerStop in onStop and shutdown in onDestroy.
		CProxyManager.start();

		PlatformProxyUtil.excutePlatformLogin(this);

		GASDKBridge.activityStart(this);

		GPGSDKBridge.onStartGPG(this);
	}

	@Override
	public void onStop() {
		DotCrittercism.Log.i(TAG, "onStop called");

		CookieSyncManager.getInstance().stopSync();

		PlatformProxyUtil.stop(this);

		PlatformTrackingReceiver.onStop(this);

		CProxyManager.lingerStop();

		GASDKBridge.activityStop(this);

		GPGSDKBridge.onStopGPG();

    	super.onStop();
	}

	@Override
	public void onRestart() {
		DotCrittercism.Log.i(TAG, "onRestart called");

		super.onRestart();
		PlatformTrackingReceiver.onRestart(this);

		// restart the platform only after the tutorial or when login may start from the client
		if (DotBootController.isTutorialDone() || AppConfig.canStartLoginFromClient()) {
			PlatformProxyUtil.restart(this);
		}
	}

    @Override
    protected void onDestroy()
    {
		DotCrittercism.Log.i(TAG, "onDestroy called");
		DotCrittercism.enterFunction();
		((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);

		// A copy finished by the duplicate check only resets the flag. A normal destroy clears
		// login state, destroys the shared game view and shuts down the platform, tracking and
		// proxy.
		if ( !DotBootController.dualBootProtectionFlag ) {
			PlatformProxyUtil.loginSuccess = false;
			if (gameViewController != null) {
				gameViewController.destroy();
				gameViewController = null;
			}
    		DotBootController.onDestroy();

    		PlatformProxyUtil.destroy(this);
			PlatformTrackingReceiver.onDestroy(this);

			CProxyManager.shutdown();
		} else {
			DotBootController.dualBootProtectionFlag = false;
		}

        super.onDestroy();
    }

    @Override
	public void onLowMemory() {
		DotCrittercism.Log.i(TAG, "onLowMemory called");
		DotCrittercism.enterFunction();
		super.onLowMemory();
		// The native cache purge runs after the base class has handled low memory.
		purgeCachedData();
	}

    @Override
	public void onBackPressed() {
		DotCrittercism.enterFunction();
		// super.onBackPressed is never called, so the back key never closes the activity. Without
		// a game WebView the key is ignored.
		if ( gameViewController == null || gameViewController.getWebView() == null )
			return ;

		// On a game-server page the page handles back itself through onBackKey. On any other page
		// the WebView steps back through its history if it can.
		if ( doesWebViewShowGamePage() ) {
			// Call Kickmotor JavaScript callback
			safeInvokeJS("if ($ && $.nativefn && $.nativefn.onBackKey) { $.nativefn.onBackKey(); }");
		} else {
			if ( gameViewController.getWebView().canGoBack() ) {
				gameViewController.getWebView().goBack();
			}
		}
    }

	@Override
	public void showDialog(String pTitle, String pMessage) {
		// Dialogs requested by the engine are only logged, never shown.
		DotCrittercism.Log.w(TAG, "Not supported: showDialog " + pTitle + " " + pMessage);
	}

	@Override
	public void showEditTextDialog(final String pTitle, final String pContent, final int pInputMode, final int pInputFlag, final int pReturnType, final int pMaxLength) {
	    // Posted to the handler created on the UI thread in onCreate, so the dialog is built there
	    // rather than on the calling thread.
	    final Message msg = new Message();
        msg.what = Cocos2dxHandler.HANDLER_SHOW_EDITBOX_DIALOG;
        msg.obj = new Cocos2dxHandler.EditBoxMessage(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);
        mHandler.sendMessage(msg);
	}

	@Override
	public void runOnGLThread(final Runnable pRunnable) {
		DotBootController.runOnGLThread(pRunnable);
	}

	// kill parameterによって、actualなfinishとtaskmoveを使い分けてます。
	public void exitApplication(boolean doConfirm, final boolean kill) {
		DotCrittercism.enterFunction();

		// With confirmation, nothing happens until Yes is pressed; No just dismisses the dialog.
		// kill=true finishes the activity, while kill=false moves the whole task to the back and
		// keeps it alive.
		if ( doConfirm ) {
			// Strings are looked up by name at run time from the app's resources.
			String exit_app_title = getResources().getString(getResources().getIdentifier("exit_app_title", "string", getPackageName()));
			String yes_button = getResources().getString(getResources().getIdentifier("yes_button", "string", getPackageName()));
			String no_button = getResources().getString(getResources().getIdentifier("no_button", "string", getPackageName()));
			String exit_app_message = getResources().getString(getResources().getIdentifier("exit_app_message", "string", getPackageName()));
			new AlertDialog.Builder(this).
			setTitle(exit_app_title).
			setMessage(exit_app_message).
			setCancelable(false).
			setPositiveButton(yes_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if ( kill ) {
						finish();
					} else {
						moveTaskToBack(true);
					}
				}
			})
			.setNegativeButton(no_button, null).show();
		} else {
			if ( kill ) {
				finish();
			} else {
				moveTaskToBack(true);
			}
		}
	}

	private boolean doesWebViewShowGamePage() {
		DotCrittercism.enterFunction();

		String url = gameViewController.getWebView().getUrl();
		// A page counts as a game page when its URL starts with the game-server URL built from an
		// empty path. A null URL, as before any page loads, counts as not a game page.
		return url != null ? url.startsWith(AppConfig.makeGameServerURL(""))
						   : false;
	}

	// Runs script by loading a javascript: URL. It skips the script silently while no game WebView
	// exists, so lifecycle callbacks can call it before boot.
	private void safeInvokeJS(String js) {
		if ( gameViewController != null && gameViewController.getWebView() != null )
			gameViewController.getWebView().loadUrl("javascript:" + js);
	}

	private boolean detectOpenGLES20() {
		DotCrittercism.enterFunction();

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means 2.0, and
        // 3.0 (0x30000) also passes.
        return (info.reqGlEsVersion >= 0x20000);
    }

	public void openExternalURL(final String requestURL) {
		DotCrittercism.enterFunction();
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(requestURL));
		startActivity(i);
	}

	public void canOpenExternalURL(final String requestURL, int callbackId) {
		DotCrittercism.enterFunction();

		boolean canOpen = false;
		try {
			PackageManager pm = getPackageManager();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestURL));

			// resolveActivity returns null when no installed activity can view the URL. Any
			// exception, such as from a null URL, is logged and reported as false.
			ComponentName cn = intent.resolveActivity(pm);
			canOpen = cn != null;
		} catch (Exception e) {
			DotCrittercism.Log.d(TAG, e.toString());
		}

		String args = canOpen ?
				"{canOpen:true}" : "{canOpen:false}";
		// The answer goes back to the page through the callback id the page supplied.
		PlatformProxyUtil.callCallbackWebView(args, callbackId);
	}

	public void checkInstalled(String packageName1, String packageName2, int callbackId) {
		DotCrittercism.enterFunction();

		boolean packageName1Installed = checkInstalledOne(packageName1);
		boolean packageName2Installed = checkInstalledOne(packageName2);

		// Example: names a.b and c.d, with only the first installed, give {"a.b":true,
		// "c.d":false}. Locale.US keeps the output independent of the device locale.
		String args = String.format(Locale.US, "{\"%s\":%b, \"%s\":%b}",
									packageName1, packageName1Installed, packageName2, packageName2Installed);
		PlatformProxyUtil.callCallbackWebView(args, callbackId);
	}

	private boolean checkInstalledOne(String packageName) {
		DotCrittercism.enterFunction();

		// Null or empty names count as not installed without asking the package manager.
		if ( ( packageName == null ) || packageName.isEmpty() ) {
			return false;
		}

		try {
			getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void intentShare(String text, String packageName) {
		DotCrittercism.enterFunction();

		Intent intent = new Intent(Intent.ACTION_SEND);
		// Without a package, the chooser lists every app that accepts plain-text sends; with one,
		// it is limited to that app.
		if ( ( packageName != null ) && !packageName.isEmpty() ) {
			intent.setPackage(packageName);
		}
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "Share with"));
	}

	private void handleIntent(Intent intent) {
		if ( intent == null )
			return ;

		// Later getIntent calls return this intent.
		setIntent(intent);
		final Bundle extras = intent.getExtras();
		if ( extras == null ) {
			if ( Log.isShowDebugLog() ) {
				Log.i(TAG, "Intent extras is empty");
			}
		} else {
			if ( Log.isShowDebugLog() ) {
				String message = extras.getString("message");
				Log.i(TAG, "message" + message);
			}
			// remember whether the app was in the background or not running when launched from the notification
			notificationInfo = new RemoteNotificationInfo();
			if (this.wasSentToOS) {
				notificationInfo.status = "background";
			} else {
				notificationInfo.status = "notrunning";
			}
			// Only the "extras" string inside the bundle is kept. It becomes null when that key is
			// absent, replacing the empty default.
			notificationInfo.extras = extras.getString("extras");
		}
	}

	private void handleIntentFromProxyActivity(Intent intent) {
		if ( intent == null )
			return ;

		final Bundle extras = intent.getExtras();
		if ( extras == null ) {
			if ( Log.isShowDebugLog() ) {
				Log.i(TAG, "Intent extras of Proxy Activity is empty");
			}
		} else {
			// Any proxy intent with extras is offered to TwitterBridge first. Its getquery value
			// then overwrites any earlier query, and becomes null if the key is absent.
			TwitterBridge.receiveOAuthCallback(intent);

			if(urlschemeInfo == null) {
				urlschemeInfo = new UrlschemeInfo();
			}
			urlschemeInfo.query = extras.getString("getquery");
		}
	}

	public GameViewController getGameViewController() { return gameViewController; }
	public void showGLBrodge(boolean flag) { showGL(flag); }
	public void showGameSplash() {
		showGL(false);
		rootView.addView(gameSplash.getView());
	}
	// Reverses showGameSplash: it removes and unloads the splash, restores the animation interval,
	// then shows GL.
	public void hideAndUnloadGameSplash() {
		rootView.removeView(gameSplash.getView());
		gameSplash.unloadBackground();
		DotBootController.setAnimationInterval();
		showGL(true);
	}
	public boolean isPaused() { return isPaused; }
	public void setWasSentToOS(boolean newBool) { wasSentToOS = newBool; }
	static public Dot getAppController() { return appController; }

    private static native void purgeCachedData();
    private static native void showGL(boolean flag);
    public static native void setContentPath(String internalTimestampedPath, String cdnPath);
    // Passes the local content directory and the server static-content URL to native code in one
    // call.
    public static void setContentDirectoryPath()
    {
    	String contentPath = AppConfig.getClientContentDirectoryPath();
    	String contentUrl = AppConfig.getServerStaticContentUrl() ;
    	setContentPath(contentPath, contentUrl);
    }

    private class UnLockReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		try {
    			// Unregisters first, so a later unlock broadcast cannot resume the engine again.
    			// The empty catch covers a receiver that onPause has already unregistered.
    			unregisterReceiver(receiver);
    		} catch (Exception e) {
    		}

    		DotBootController.resumeCocos2dx();

    	}
    }

	// Filled by handleIntent and returned by getRemoteNotificationInfo until
	// clearRemoteNotificationInfo drops it.
	public class RemoteNotificationInfo {
		String status = "";
		String extras = "";
	}
	public RemoteNotificationInfo getRemoteNotificationInfo() {
		return notificationInfo;
	}

	public UrlschemeInfo getUrlschemeInfo() {
		return urlschemeInfo;
	}

	public void clearRemoteNotificationInfo() {
		notificationInfo = null;
	}

	public class UrlschemeInfo {
		String query = "";
		/**
		 * The same key that handleIntentFromProxyActivity reads as a literal string.
		 */
		static final String queryAccessKey = "getquery";
	}
}
