package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.InfoCache;

import gameserver.GameServer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void launcherSignsInAndLoadsTheGameTop() throws Exception {
		WebGameFrameworkActivity activity = launch().get();
		GameViewController gvc = activity.getGameViewController();
		ShadowWebView web = shadowOf(gvc.getWebView());

		// Sign-in caches the user id in InfoCache, and the game top is loaded with it as
		// viewer_id.
		String userId = InfoCache.getInstance().get("userId");
		assertNotNull(userId);
		assertEquals(SERVER + "?viewer_id=" + userId, web.getLastLoadedUrl());
		Map<String, String> headers = web.getLastAdditionalHttpHeaders();
		assertEquals("1.4", headers.get("X-DENA-VERSION"));
		String time = headers.get("time");
		// The auth header is recomputed from the time that was actually sent, since the time is
		// taken when the load is made.
		assertEquals(MD5.crypt(time + AppConfig.X_DENA_PRIVATE_KEY + headers.get("token")), headers.get("X-DENA-AUTH"));

		List<GameServer.Request> sessions = server.requestsTo("/auth/session");
		// The last recorded session request is checked, in case several were made.
		GameServer.Request session = sessions.get(sessions.size() - 1);
		assertEquals(MD5.crypt(DEVICE_ID), session.params.get("device_id"));
		assertEquals("native-android", session.params.get("client_type"));
		assertTrue(server.requestsTo("/auth/request_token").get(0).header("Authorization").startsWith("GAuth "));
		assertTrue(CookieManager.getInstance().getCookie(AppConfig.getGameTopURL()).contains("sid="));
		assertEquals(GameServer.MENU_VERSION, activity.getMenuVersion());

		// Finishing the first page closes the loading dialog and shows the header and footer bars.
		loadPage(activity, web.getLastLoadedUrl());
		assertFalse(activity.getDialog().isShowing());
		assertEquals(View.VISIBLE, gvc.getHeaderView().getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, gvc.getFooterView().getChildAt(1).getVisibility());
	}

	@Test
	public void sessionErrorShowsItsMessageWithExit() throws Exception {
		assertSessionError("localhost:18444/", "game server is unavailable temporary");
		// a server path that answers the request token with a page, not JSON
		assertSessionError("localhost:18443/page/", "failed to get request token");
	}

	/**
	 * Points AppConfig at the given server and builds a fresh game. It waits for an alert with the
	 * expected message, then presses its positive button and expects the activity to finish. The
	 * server is reset in finally so later tests are unaffected.
	 */
	private void assertSessionError(String server, String message) throws Exception {
		AppConfig.setCustomServerUrl(server);
		try {
			preparePhone();
			WebGameFrameworkActivity activity = Robolectric.buildActivity(WebGameFrameworkActivity.class).setup().get();
			assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
		} finally {
			AppConfig.setCustomServerUrl(null);
		}
	}

	@Test
	public void failedReauthorizeRestartsThroughTheTrampoline() throws Exception {
		WebGameFrameworkActivity activity = launch().get();
		shadowOf(activity).clearNextStartedActivities();
		// The server is switched and AppConfig re-initialized after launch, so only the
		// reauthorize below fails.
		AppConfig.setCustomServerUrl("localhost:18444/");
		try {
			AppConfig.init(activity);
			activity.getGameViewController().getWebViewClient().shouldOverrideUrlLoading(
					activity.getGameViewController().getWebView(), "sphybrid:///reauthorize#url=mypage");
			final Intent[] restart = new Intent[1];
			assertTrue(waitUntil(() -> {
				// Each poll runs 200 ms of posted main-looper work before looking for a started
				// activity.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return (restart[0] = shadowOf(activity).getNextStartedActivity()) != null;
			}));
			// The failed reauthorize restarts through the trampoline with type 1 and finishes the
			// game activity.
			assertEquals(BahamutDummyActvity.class.getName(), restart[0].getComponent().getClassName());
			assertEquals(1, restart[0].getIntExtra("type", 0));
			assertTrue(activity.isFinishing());
		} finally {
			AppConfig.setCustomServerUrl(null);
			AppConfig.init(activity);
		}

		// A private file is created so the test can see that a type 2 trampoline clears every file
		// on create.
		activity.openFileOutput("stale", 0).close();
		BahamutDummyActvity trampoline = Robolectric.buildActivity(BahamutDummyActvity.class,
				new Intent().putExtra("type", 2)).setup().get();
		assertEquals(0, trampoline.fileList().length);
		// After 600 ms the trampoline starts the game with the same type and finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent next = shadowOf(trampoline).getNextStartedActivity();
		assertEquals(WebGameFrameworkActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("type", 0));
		assertTrue(trampoline.isFinishing());
	}

	@Test
	public void bahamutLinkOpensItsPage() throws Exception {
		ActivityController<WebGameFrameworkActivity> controller = launch();
		// The link arrives as a new intent while resumed; its path is loaded on the game server
		// with viewer_id appended.
		controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bahamut://quest/list"))).resume();
		assertTrue(shadowOf(controller.get().getGameViewController().getWebView()).getLastLoadedUrl()
				.startsWith(SERVER + "quest/list?viewer_id="));
	}

	@Test
	public void stopRegistersLocalNotificationsThatTheReceiverShows() throws Exception {
		ActivityController<WebGameFrameworkActivity> controller = launch();
		Application app = RuntimeEnvironment.getApplication();
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Stopping sends a signed register_local_push request and schedules two alarms.
		controller.pause().stop();
		assertTrue(waitUntil(() -> alarms.getScheduledAlarms().size() == 2));
		List<GameServer.Request> pushes = server.requestsTo("/nexus/register_local_push");
		GameServer.Request push = pushes.get(pushes.size() - 1);
		assertTrue(push.header("Authorization").startsWith("GAuth "));
		assertTrue(push.header("X-DENA-AUTH") != null);

		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Each alarm's saved intent is broadcast by hand, and idling the looper lets the
			// receiver post notifications 1 and 2.
			app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		}
		shadowOf(Looper.getMainLooper()).idle();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals("Your energy is full!", notifications.getNotification(1).extras.getString(Notification.EXTRA_TEXT));
		assertEquals("A new event has begun!", notifications.getNotification(2).extras.getString(Notification.EXTRA_TEXT));
	}
}
