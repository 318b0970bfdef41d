/*
 * Checks how Kickmotor wires the engine to the page after a real launch. Console messages prefixed
 * "nativefn:" become engine commands, page starts clear animations, and the user agent, content
 * path and cookies carry the app's values. The second test follows the client check: loading a
 * page sends its URI and an MD5 token to /top/client_check. The server's answer then replaces the
 * list that AppConfig.checkUri matches against.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFWebView;

import gameserver.GameServer;

import java.util.List;

import jp.obtarel.dot.Dot;
import jp.obtarel.dot.DotWebViewClient;
import jp.obtarel.dot.TranslucentGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest extends AppTestBase {

	@Test
	public void pageMessagesReachTheEngineAndPageStartsClearItsAnimations() throws Exception {
		WebGameFrameworkActivity activity = launch().get();
		WGFWebView webView = activity.getGameViewController().getWebView();
		TranslucentGLSurfaceView gl = null;
		// The TranslucentGLSurfaceView child of the frame is the engine surface added by
		// setupCocos.
		for (int i = 0; i < activity.getGameViewController().getFrameView().getChildCount(); i++) {
			if (activity.getGameViewController().getFrameView().getChildAt(i) instanceof TranslucentGLSurfaceView) {
				gl = (TranslucentGLSurfaceView) activity.getGameViewController().getFrameView().getChildAt(i);
			}
		}
		MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
		// Touch stays off until the page enables it, so the surface does not consume the event.
		assertFalse(gl.onTouchEvent(touch));

		DotWebViewClient.commands.clear();
		// One console message can carry several commands, one per line; each is recorded without
		// the prefix, in order.
		shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
				"nativefn:setIsEnableTouchEvent{\"isEnable\":true}\nplaySound{\"id\":\"se_01\"}", "page", 1,
				ConsoleMessage.MessageLevel.LOG));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("setIsEnableTouchEvent{\"isEnable\":true}", DotWebViewClient.commands.get(0));
		assertEquals("playSound{\"id\":\"se_01\"}", DotWebViewClient.commands.get(1));
		assertTrue(gl.onTouchEvent(touch));

		DotWebViewClient.commands.clear();
		activity.getGameViewController().getWebViewClient().onPageStarted(webView, SERVER + "quest", null);
		// A page start must send, as its first command, a processAnimation stream that begins with
		// destroyLayer.
		assertTrue(DotWebViewClient.commands.get(0).startsWith("processAnimation{\"stream\":[{\"exec\":\"destroyLayer\""));

		assertEquals("contents", Dot.contentPath);
		// The user agent carries the app version and a JSON block, and that block must end with
		// cproxy set to true.
		assertTrue(webView.getSettings().getUserAgentString().contains(" app_version:1.4 _android={\"version\":35,\"scale\":"));
		assertTrue(webView.getSettings().getUserAgentString().endsWith(",\"cproxy\":true}"));
		String cookies = CookieManager.getInstance().getCookie(SERVER);
		// These cookies come from putCookies during onCreate.
		assertTrue(cookies.contains("deviceId=" + DEVICE_ID));
		assertTrue(cookies.contains("ci_appversion=335"));
	}

	@Test
	public void matchedPageIsSentToTheClientCheckWhoseAnswerBecomesTheChecklist() throws Exception {
		WebGameFrameworkActivity activity = launch().get();
		// Runs the client callbacks for the session's first page before the client checks are
		// counted.
		loadPage(activity, shadowOf(activity.getGameViewController().getWebView()).getLastLoadedUrl());
		int checks = server.requestsTo("/top/client_check").size();
		assertTrue(AppConfig.checkUri(SERVER + "shop/item"));

		loadPage(activity, SERVER + "mypage");
		// The check answer arrives asynchronously, so the test waits until shop/item no longer
		// matches.
		assertTrue(waitUntil(() -> !AppConfig.checkUri(SERVER + "shop/item")));
		List<GameServer.Request> sent = server.requestsTo("/top/client_check");
		assertEquals(checks + 1, sent.size());
		assertEquals(SERVER + "mypage", sent.get(checks).params.get("URI"));
		// The token is the MD5 of the path without the server prefix.
		assertEquals(MD5.crypt("mypage"), sent.get(checks).header("token"));
		// These URL forms must match the list the server returned.
		assertTrue(AppConfig.checkUri(SERVER + "quest/2?x=1"));
		assertTrue(AppConfig.checkUri(SERVER + "/mypage/"));
	}
}
