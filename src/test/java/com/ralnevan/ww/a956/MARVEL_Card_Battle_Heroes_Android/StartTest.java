package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.InfoCache;

import gameserver.GameServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void launcherSignsInAndLoadsTheGameTop() throws Exception {
		WebGameFrameworkActivity activity = launch().get();
		GameViewController gvc = activity.getGameViewController();
		ShadowWebView web = shadowOf(gvc.getWebView());

		String userId = InfoCache.getInstance().get("userId");
		assertNotNull(userId);
		assertEquals(SERVER + "?viewer_id=" + userId, web.getLastLoadedUrl());
		Map<String, String> headers = web.getLastAdditionalHttpHeaders();
		assertEquals("1.4", headers.get("X-DENA-VERSION"));
		String time = headers.get("time");
		assertEquals(MD5.crypt(time + AppConfig.X_DENA_PRIVATE_KEY + headers.get("token")), headers.get("X-DENA-AUTH"));

		List<GameServer.Request> sessions = server.requestsTo("/auth/session");
		GameServer.Request session = sessions.get(sessions.size() - 1);
		assertEquals(MD5.crypt(DEVICE_ID), session.params.get("device_id"));
		assertEquals("native-android", session.params.get("client_type"));
		assertTrue(server.requestsTo("/auth/request_token").get(0).header("Authorization").startsWith("GAuth "));
		assertTrue(CookieManager.getInstance().getCookie(AppConfig.getGameTopURL()).contains("sid="));
		assertEquals(GameServer.MENU_VERSION, activity.getMenuVersion());

		loadPage(activity, web.getLastLoadedUrl());
		assertFalse(activity.getDialog().isShowing());
		assertEquals(View.VISIBLE, gvc.getHeaderView().getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, gvc.getFooterView().getChildAt(1).getVisibility());
	}
}
