/*
 * Drives the game's web view client directly to check how each page path changes the screen and
 * what takes the user out of the game. setUp starts the game through AppTestBase, keeps its
 * WGFWebViewClient and clears started activities, so each nextStarted call sees only what the test
 * itself triggered. Tests then call loadPage, onPageStarted, shouldOverrideUrlLoading or
 * onReceivedError. They inspect the loaded URLs, started intents and services, the latest dialog
 * and the stored preferences. headerShows advances the main looper before reading; footerShows
 * reads at once.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;


import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestBase {
	/**
	 * Client of the started game, shared by the tests that do not rebuild the activity.
	 */
	private WGFWebViewClient client;

	@Before
	public void setUp() throws Exception {
		startGame();
		client = gvc.getWebViewClient();
		// Activities started during start-up are dropped; otherwise the first nextStarted would
		// return one of them.
		shadowOf(activity).clearNextStartedActivities();
	}

	private boolean headerShows() {
		// Gives changes posted to the main looper two seconds to run before the header's first
		// child is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return gvc.getHeaderView().getChildAt(0).getVisibility() == View.VISIBLE;
	}

	private boolean footerShows() {
		// The footer's second child is the bar whose visibility counts; the header uses its first
		// child.
		return gvc.getFooterView().getChildAt(1).getVisibility() == View.VISIBLE;
	}

	private String lastLoaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void gamePagesShowTheBarsAndShopPagesTheBalanceButton() throws Exception {
		// A game page shows both bars and is also saved as the current URL, which the music player
		// later reads to pick a track.
		loadPage(activity, SERVER + "mypage");
		assertTrue(headerShows());
		assertTrue(footerShows());
		assertEquals(SERVER + "mypage", RuntimeEnvironment.getApplication()
				.getSharedPreferences("CURRENT_URL_PREF", 0).getString("CURRENT_URL_KEY", null));
		assertNull(balanceButton(gvc));

		// Shop pages such as gacha/top and shop/result add the balance button. The gacha
		// exec_flash page removes it, opens a ProgressDialog and hides both bars.
		loadPage(activity, SERVER + "gacha/top");
		assertNotNull(balanceButton(gvc));
		loadPage(activity, SERVER + "gacha/exec_flash?id=3");
		assertNull(balanceButton(gvc));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(headerShows());
		assertFalse(footerShows());

		loadPage(activity, SERVER + "shop/result");
		assertNotNull(balanceButton(gvc));
		// life_empty shows the header without any looper idling and drops the balance button.
		loadPage(activity, SERVER + "quest/life_empty");
		assertTrue(gvc.getHeaderView().getChildAt(0).getVisibility() == View.VISIBLE);
		assertNull(balanceButton(gvc));
	}

	@Test
	public void tutorialKeepsTheBarsHiddenAndErrorsPickTheirPage() throws Exception {
		// Replaces the activity, controller and web view fields from setUp with a fresh game, so
		// the helpers read the new one.
		activity = Robolectric.buildActivity(WebGameFrameworkActivity.class).setup().get();
		gvc = activity.getGameViewController();
		webView = gvc.getWebView();
		loadPage(activity, SERVER + "tutorial/step1");
		assertFalse(headerShows());
		// The same error code gives the tutorial error page while a tutorial page is current, and
		// AppConfig's general error page once a game page is current.
		gvc.getWebViewClient().onReceivedError(webView, -2, "offline", SERVER + "tutorial/step2");
		assertEquals("file:///android_asset/sphybrid/us/html/tutorialError.html", lastLoaded());

		loadPage(activity, SERVER + "mypage");
		assertTrue(headerShows());
		gvc.getWebViewClient().onReceivedError(webView, -2, "offline", SERVER + "quest");
		assertEquals(AppConfig.getHtmlErrorPath(), lastLoaded());
	}

	@Test
	public void gameTopKeepsTheGameStartMusicFlagAndOtherPagesClearIt() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The game top, a URL holding viewer_id, keeps the start flag set; any other page clears
		// it and starts BGMPlayer.
		BGMConstant.PlayerMag.setGameStart(ctx, true);
		loadPage(activity, SERVER + "?viewer_id=1");
		assertTrue(BGMConstant.PlayerMag.getGameStart(ctx));
		loadPage(activity, SERVER + "mypage");
		assertFalse(BGMConstant.PlayerMag.getGameStart(ctx));
		assertEquals(BGMPlayer.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void nativeCallsAndLinksLeaveTheGame() throws Exception {
		// Each native-call action maps to one intent. market opens the store page for the given
		// id, launch_app starts this package's launcher, and open_browser views whatever follows
		// it. A browser: prefix in the path opens the rest in a browser, and mailto becomes
		// ACTION_SENDTO.
		client.shouldOverrideUrlLoading(webView, SERVER + "?action=marvel_native_call/market/com.example.game");
		assertEquals("market://details?id=com.example.game", nextStarted().getDataString());
		client.shouldOverrideUrlLoading(webView, SERVER + "?action=marvel_native_call/launch_app/" + activity.getPackageName());
		assertEquals(WebGameFrameworkActivity.class.getName(), nextStarted().getComponent().getClassName());
		client.shouldOverrideUrlLoading(webView, SERVER + "?action=marvel_native_call/open_browser/geo:0,0");
		assertEquals("geo:0,0", nextStarted().getDataString());
		client.shouldOverrideUrlLoading(webView, SERVER + "news/browser:https://example.com/news");
		assertEquals("https://example.com/news", nextStarted().getDataString());
		client.shouldOverrideUrlLoading(webView, "mailto:support@example.com");
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());

		// Slot 0 keeps the URL posted, slot 1 the body and slot 2 the last loadUrl. The web view
		// records calls instead of loading anything.
		final String[] posted = new String[3];
		WebView view = new WebView(activity) {
			@Override
			public void postUrl(String url, byte[] postData) {
				posted[0] = url;
				posted[1] = new String(postData);
			}

			@Override
			public void loadUrl(String url) {
				posted[2] = url;
			}
		};
		// device_regist/result is turned into a POST to the same URL. Its body begins with
		// device_id as the MD5 of the device id and carries the app version.
		client.shouldOverrideUrlLoading(view, SERVER + "device_regist/result");
		assertEquals(SERVER + "device_regist/result", posted[0]);
		assertTrue(posted[1].startsWith("device_id=" + MD5.crypt(DEVICE_ID) + "&"));
		assertTrue(posted[1].contains("&app_version=1.4&"));

		// With no active network, even a plain game page is replaced by the gacha error asset.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		client.shouldOverrideUrlLoading(view, SERVER + "quest");
		assertEquals("file:///android_asset/sphybrid/us/html/gachaError.html", posted[2]);
	}

	@Test
	public void snsLinksOpenTheDialogAndShareLinksTheApps() throws Exception {
		client.shouldOverrideUrlLoading(webView, SERVER + "privacy_link://" + SERVER + "privacy");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BahamutSnsDialog);
		WebView snsView = dialog.findViewById(R.id.web_view_center);
		assertEquals(SERVER + "privacy", shadowOf(snsView).getLastLoadedUrl());
		assertNotNull(shadowOf(snsView).getLastAdditionalHttpHeaders().get(AppConfig.X_DENA_AUTH));
		// its first page may start and finish before the dialog's window has focus
		shadowOf(snsView).getWebViewClient().onPageStarted(snsView, SERVER + "privacy", null);
		shadowOf(snsView).getWebViewClient().onPageFinished(snsView, SERVER + "privacy");

		// Share pages are read from wohsnstype. twitter opens a tweet intent with the text and
		// url, line opens a store page, and mail becomes ACTION_SENDTO.
		client.onPageStarted(webView, SERVER + "share?wohsnstype=twitter&message=hello&url=game", null);
		assertTrue(nextStarted().getDataString().startsWith("https://twitter.com/intent/tweet?text=hello&url=game"));
		client.onPageStarted(webView, SERVER + "share?wohsnstype=line&message=hello&url=game", null);
		assertEquals("market://details?id=jp.naver.line.android", nextStarted().getDataString());
		client.onPageStarted(webView, SERVER + "share?wohsnstype=mail&title=t&message=hello&url=game", null);
		assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
	}

	@Test
	public void cardDownloadSavesTheImage() throws Exception {
		// An "&dl=1" suffix starts ImageDownloadService with the URL minus the suffix.
		// onHandleIntent is run on this thread so the saved file can be checked at once.
		client.shouldOverrideUrlLoading(webView, SERVER + "card/hero_01.png&dl=1");
		Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(SERVER + "card/hero_01.png", intent.getStringExtra("image_url"));
		ImageDownloadService service = Robolectric.buildService(ImageDownloadService.class, intent).create().get();
		service.onHandleIntent(intent);
		// A single 1024-byte file named with the Card_ prefix must land in the public Pictures
		// directory.
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("Card_"));
		assertEquals(1024, saved[0].length());
	}

	@Test
	public void moviePageDownloadsThenPlaysAndTheOpeningPlaysTheBundledMovie() throws Exception {
		// open_movie starts MovieDownloadActivity with the movie path resolved against the server,
		// while the page itself still loads. size and the downloaded length must agree at 4096.
		client.onPageStarted(webView, SERVER + "mypage?open_movie=movie/op.mp4&size=4096&stoppable=1&finish_url=mypage", null);
		Intent download = nextStarted();
		assertEquals(SERVER + "movie/op.mp4", download.getStringExtra("url"));
		assertTrue(lastLoaded().startsWith(SERVER + "mypage"));
		final MovieDownloadActivity downloader = Robolectric.buildActivity(MovieDownloadActivity.class, download).setup().get();
		final Intent[] play = new Intent[1];
		// The lambda cannot assign a local, so the started intent is kept in a one-slot array
		// while the download thread finishes.
		assertTrue(waitUntil(() -> (play[0] = shadowOf(downloader).getNextStartedActivity()) != null));
		assertEquals(MovieActivity.class.getName(), play[0].getComponent().getClassName());
		assertEquals(4096, new File(play[0].getStringExtra("url")).length());
		assertTrue(play[0].getStringExtra("url").endsWith("/woh/movies/op.mp4"));
		MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, play[0]).setup().get();
		ShadowVideoView video = shadowOf(movie.videoView);
		assertEquals(play[0].getStringExtra("url"), video.getVideoURIString());

		// show_op_flash=1 starts MovieActivity on the raw opening resource bundled with the app
		// instead of a downloaded file.
		gvc.loadURL(SERVER + "battle?show_op_flash=1");
		Intent opening = nextStarted();
		assertEquals(MovieActivity.class.getName(), opening.getComponent().getClassName());
		movie = Robolectric.buildActivity(MovieActivity.class, opening).setup().get();
		assertEquals("android.resource://" + activity.getPackageName() + "/" + R.raw.opening,
				shadowOf(movie.videoView).getVideoURIString());
	}
}
