/*
 * onCreate applies a stored custom server URL, loads the app configuration and sets up the HTTPS,
 * auth and library layers. It then builds Kickmotor and the GameViewController, which share one
 * frame, and starts a sign-in session behind a progress dialog. When the session and current user
 * arrive, the user id goes into InfoCache and the controller, the game's top page loads and the
 * music download screen opens; a failed session ends in a dialog that finishes the activity.
 * Lifecycle calls are forwarded to both the controller and Kickmotor, and the public methods serve
 * the page's commands for bars, music, movie and server switching.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ClientInfo;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.GAuth;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.HttpsUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.InfoCache;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.Log;

import java.util.HashMap;

/**
 * The main screen: signs in with the game server, then shows the game's pages in the
 * GameViewController's frame, with the engine's surface over the page.
 */
public class WebGameFrameworkActivity extends Activity {
	private static final String TAG = "WebGameFrameworkActivity";
	private static final String CUSTOM_URL_PREF = "CUSTOM_URL_PREF";
	private static final String CUSTOM_URL_KEY = "CUSTOM_URL_KEY";
	/**
	 * Static, so getdensity works without an instance; it returns 0 until the first onCreate has
	 * run.
	 */
	private static float density = 0;

	private GameViewController gameViewController;
	private LoginSessionHandler loginSessionHandler;
	private Kickmotor kickmotor;
	private ProgressDialog dialog;
	private BGMAcy bgmAcy;
	private String reloadUrl;
	private int menuVersion;

	public static float getdensity() {
		return density;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		density = getResources().getDisplayMetrics().density;

		// A URL saved by storeCustomUrl on an earlier run is handed to AppConfig before init;
		// switchServer uses the same order.
		String customUrl = getSharedPreferences(CUSTOM_URL_PREF, MODE_PRIVATE).getString(CUSTOM_URL_KEY, null);
		if (customUrl != null) {
			AppConfig.setCustomServerUrl(customUrl);
		}
		AppConfig.init(this);
		// Finishing here leaves every field null; the null check in onDestroy covers this path.
		if (!AppConfig.hasAppConfigured(this)) {
			finish();
			return;
		}
		HttpsUtils.init(this);
		GAuth.initialize(AppConfig.getConsumerKey(), AppConfig.getConsumerSecret());
		CookieSyncManager.createInstance(this);
		String appVersion = "";
		try {
			// If the package lookup fails, the library is initialised with an empty version
			// string.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Ralnevan.initialize(this, AppConfig.getServerType(), AppConfig.getAppID(), appVersion,
				AppConfig.getConsumerKey(), AppConfig.getConsumerSecret());

		kickmotor = new Kickmotor(this);
		kickmotor.setupConfig();
		kickmotor.setupCProxy();
		// The controller is built from the configured Kickmotor, and the engine surface and web
		// view setup below need the controller's views. The surface goes in one past the web
		// view's index, e.g. a web view at child 0 puts the surface at 1, directly above it.
		gameViewController = new GameViewController(this, kickmotor);
		// the engine draws over the page, under the header and footer
		kickmotor.setupCocos(gameViewController.getFrameView(),
				gameViewController.getFrameView().indexOfChild(gameViewController.getWebView()) + 1);
		kickmotor.setupWebView(gameViewController.getWebView());
		// Sets the cookies that EngineTest reads back, such as deviceId, before any page is
		// loaded.
		kickmotor.putCookies();
		gameViewController.show();

		// Indeterminate dialog. The error path below dismisses it, and switchServer shows this
		// same instance again.
		dialog = ProgressDialog.show(this, null, getString(R.string.ralnevan_please_wait), true);
		loginSessionHandler = new LoginSessionHandler(this);
		createSession();
	}

	/**
	 * Sends the client description with type "login". On success the current user is fetched
	 * first, so setUserID runs before loadGameTop.
	 */
	private void createSession() {
		HashMap<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("client", ClientInfo.getClientInfoString(this));
		infoMap.put("type", "login");
		loginSessionHandler.createSession(infoMap, new LoginSessionHandler.OnCreateSessionComplete() {
			@Override
			public void onSuccess() {
				People.getCurrentUser(new People.IGetCurrentUserCallback() {
					@Override
					public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, User user) {
						// Only a successful lookup stores the id. On failure the top page and the
						// music screen still open, without a user id.
						if (status == SimpleAPIStatus.success) {
							InfoCache.getInstance().put("userId", user.getId());
							gameViewController.setUserID(user.getId());
						}
						gameViewController.loadGameTop();
						startActivity(new Intent(WebGameFrameworkActivity.this, BGMDownloadActivity.class));
					}
				});
			}

			@Override
			public void onError(WGFError wgfError) {
				// Not cancelable and with a single Exit button, so after a failed sign-in the only
				// way on is to leave.
				dialog.dismiss();
				new AlertDialog.Builder(WebGameFrameworkActivity.this)
						.setMessage(wgfError.getDescription())
						.setCancelable(false)
						.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						}).show();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the latest intent, since this running instance receives it
		// instead of a new one being created.
		setIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		gameViewController.onStart();
		kickmotor.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		gameViewController.onRestart();
		kickmotor.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume starts Kickmotor before the controller, and pause stops the controller before
		// Kickmotor, so each is the mirror of the other.
		kickmotor.onResume();
		gameViewController.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameViewController.onPause();
		kickmotor.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gameViewController.onStop();
		kickmotor.onStop();
	}

	@Override
	protected void onDestroy() {
		// gameViewController is null when onCreate returned early on a missing configuration.
		// Kickmotor is created after the same check, so one test covers both.
		if (gameViewController != null) {
			gameViewController.onDestroy();
			kickmotor.onDestroy();
		}
		super.onDestroy();
	}

	public GameViewController getGameViewController() {
		return gameViewController;
	}

	public ProgressDialog getDialog() {
		return dialog;
	}

	public String getReloadUrl() {
		return reloadUrl;
	}

	public void setReloadUrl(String reloadUrl) {
		this.reloadUrl = reloadUrl;
	}

	public LoginSessionHandler getLoginSessionHandler() {
		return loginSessionHandler;
	}

	public int getMenuVersion() {
		return menuVersion;
	}

	public void setMenuVersion(int menuVersion) {
		this.menuVersion = menuVersion;
	}

	public void startBGMPlayer() {
		getBgmAcy().playBGMWithAction();
	}

	/**
	 * True when all the music listed by the server fits the free internal storage.
	 */
	public boolean isBgmSizeSumOk() {
		try {
			// Any exception from either size lookup counts as not fitting.
			return getBgmAcy().getBgmSizeSum() <= getBgmAcy().getAvailableInternalMemorySize();
		} catch (Exception e) {
			return false;
		}
	}

	private BGMAcy getBgmAcy() {
		// Created on first use with the application context, so it does not hold on to this
		// activity.
		if (bgmAcy == null) {
			bgmAcy = new BGMAcy(getApplicationContext());
		}
		return bgmAcy;
	}

	/**
	 * Plays the bundled movie.
	 */
	public void playMovie() {
		startActivity(new Intent(this, MovieActivity.class));
	}

	public void hideHeaderFooter() {
		// Posted to the UI thread, so callers on other threads can use it.
		runOnUiThread(new Runnable() {
			public void run() {
				gameViewController.hideHeaderFooter();
			}
		});
	}

	public void showHeaderFooter() {
		runOnUiThread(new Runnable() {
			public void run() {
				gameViewController.showHeaderFooter();
			}
		});
	}

	public void reportCustomEvent(String eventName) {
		Log.i(TAG, "game event: " + eventName);
	}

	/**
	 * Kept for the next start, which adds it to the server list.
	 */
	public void storeCustomUrl(String customUrl) {
		// commit writes synchronously rather than in the background.
		getSharedPreferences(CUSTOM_URL_PREF, MODE_PRIVATE).edit().putString(CUSTOM_URL_KEY, customUrl).commit();
	}

	/**
	 * Reads the server list again, now with the custom server, and signs in there.
	 */
	public void switchServer() {
		// Re-running init applies the custom URL. Old cookies are cleared and the same progress
		// dialog is shown before the usual session flow, which on success loads the top page
		// again.
		AppConfig.init(this);
		loginSessionHandler.clearCookies();
		dialog.show();
		createSession();
	}
}
