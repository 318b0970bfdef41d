/*
 * Shared set-up for the Robolectric tests. A GameServer is started once per test class, the phone
 * is given a device id, and the main activity is launched and pumped until its first page has
 * loaded. waitUntil drives the main looper, where the server's answers arrive, until a condition
 * holds or a deadline passes. loadPage and RecordingWebView let tests run web view client
 * callbacks by hand and see every URL loaded, including scripts.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFWebView;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the stand-in game server and the app as a phone with a device id would. */
public abstract class AppTestBase {
	/**
	 * EngineTest expects this id in the deviceId cookie.
	 */
	public static final String DEVICE_ID = "358240051111110";
	/**
	 * Base URL of the local GameServer; tests build every expected page URL from it.
	 */
	public static final String SERVER = "https://localhost:18443/";
	/**
	 * Static and started once per class, so request counts carry over between tests; tests compare
	 * counts before and after an action.
	 */
	protected static GameServer server;
	protected WebGameFrameworkActivity activity;
	protected GameViewController gvc;
	protected WGFWebView webView;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameServer.start();
	}

	public static void preparePhone() {
		Application app = RuntimeEnvironment.getApplication();
		// The phone-state permission and the device id let the app read a device id as it would on
		// a phone; ANDROID_ID is set too.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}

	/** Launches the main screen and waits until the session's first page is loaded into the web view. */
	public static ActivityController<WebGameFrameworkActivity> launch() throws Exception {
		preparePhone();
		// setup() takes the activity through creation to resume, which starts sign-in; the wait
		// then pumps the looper until the web view reports a loaded URL.
		final ActivityController<WebGameFrameworkActivity> controller =
				Robolectric.buildActivity(WebGameFrameworkActivity.class).setup();
		assertTrue("the session's first page did not load", waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(controller.get().getGameViewController().getWebView()).getLastLoadedUrl() != null;
			}
		}));
		return controller;
	}

	/** Launches the game and keeps its screen, controller and web view for the test. */
	protected void startGame() throws Exception {
		activity = launch().get();
		gvc = activity.getGameViewController();
		webView = gvc.getWebView();
	}

	/** The balance button in the game's frame, or null. */
	public static BalanceButton balanceButton(GameViewController gvc) {
		// Returns the first BalanceButton among the frame's direct children.
		for (int i = 0; i < gvc.getFrameView().getChildCount(); i++) {
			if (gvc.getFrameView().getChildAt(i) instanceof BalanceButton) {
				return (BalanceButton) gvc.getFrameView().getChildAt(i);
			}
		}
		return null;
	}

	/** Runs the main looper, where the HTTP answers arrive, until the condition holds (10 s at most, by the monotonic clock). */
	public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
		return waitUntil(condition, 10000);
	}

	public static boolean waitUntil(Callable<Boolean> condition, long millis) throws Exception {
		// end is now plus millis converted to nanoseconds, e.g. 10000 ms adds 10,000,000,000 ns.
		// Comparing the difference with zero stays correct even if nanoTime wraps around.
		long end = System.nanoTime() + millis * 1000000;
		while (System.nanoTime() - end < 0) {
			// Answers from the server thread are posted to the main looper, so it is idled before
			// each check. After the deadline the method returns false rather than throwing.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			// The pause gives the server thread time to answer between checks.
			Thread.sleep(20);
		}
		return false;
	}

	/** A web view that keeps every URL loaded into it, scripts included. */
	public static class RecordingWebView extends WGFWebView {
		public final List<String> loads = new ArrayList<String>();

		public RecordingWebView(Context context) {
			super(context);
		}

		@Override
		public void loadUrl(String url) {
			// Recorded before the real load, so scripts injected as javascript: URLs are kept as
			// well.
			loads.add(url);
			super.loadUrl(url);
		}
	}

	/** Drives a page load through the client, as the web view calls it. */
	public static void loadPage(WebGameFrameworkActivity activity, String url) {
		WGFWebView webView = activity.getGameViewController().getWebView();
		WGFWebViewClient client = activity.getGameViewController().getWebViewClient();
		// Started, then finished, then the looper is idled, so any work the client posts runs
		// before the test goes on.
		client.onPageStarted(webView, url, null);
		client.onPageFinished(webView, url);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
