/*
 * Drives the page's sphybrid commands end to end. Each test starts the game on mypage, feeds a
 * command URL to the client's shouldOverrideUrlLoading and idles the looper. It then checks what
 * was loaded, which dialog appeared, what the server received or what was stored. Purchase, logout
 * and server-switch tests wait on the GameServer's request log; tearDown resets the paid answer
 * and the custom server URL, which are static and would otherwise leak into later tests.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.JavaScriptInterface;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.InfoCache;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFAbsoluteLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		startGame();
		loadPage(activity, SERVER + "mypage");
	}

	@After
	public void tearDown() {
		Debit.answerPaidForTest(false);
		AppConfig.setCustomServerUrl(null);
	}

	private void run(String url) {
		// This is the same entry point the web view uses for navigation, so the command runs as if
		// the page had followed a link.
		gvc.getWebViewClient().shouldOverrideUrlLoading(webView, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastLoaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when no alert was shown, so contains checks fail instead of
		// throwing.
		return dialog == null ? "" : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	/**
	 * A fresh recording view captures every javascript: load. All API functions must be defined,
	 * and the onSPHybridReady event must be the last load, after them.
	 */
	@Test
	public void finishedPageGetsTheJavaScriptApiAndTheReadyEvent() {
		RecordingWebView page = new RecordingWebView(activity);
		gvc.getWebViewClient().onPageStarted(page, SERVER + "quest", null);
		gvc.getWebViewClient().onPageFinished(page, SERVER + "quest");
		String all = String.join("\n", page.loads);
		assertTrue(all.contains("javascript:window.sphybrid = {};"));
		assertTrue(all.contains("window.sphybrid.getAppVersion = function(){ return \"1.4\"; };"));
		assertTrue(all.contains("sphybrid:///switch_env#host=\" + encodeURIComponent(host) + \"&path=\""));
		for (String api : new String[] { "reauthorize", "purchaseItem", "showBankUI", "showBalanceButton", "openFriendPicker",
				"enterButton", "reportGameEvent", "openUserProfile", "executeLogout", "getRemoteNotificationsEnabled",
				"setRemoteNotificationsEnabled", "switchEnv" }) {
			assertTrue(api, all.contains("window.sphybrid." + api + " = "));
		}
		assertTrue(page.loads.get(page.loads.size() - 1).contains("onSPHybridReady"));
	}

	/**
	 * Session requests are counted first because the server is shared across tests. reauthorize
	 * must add exactly one request and then load the asked page with viewer_id appended.
	 */
	@Test
	public void reauthorizeSignsInAgainAndLoadsTheAskedPage() throws Exception {
		int sessions = server.requestsTo("/auth/session").size();
		run("sphybrid:///reauthorize#url=quest");
		assertTrue(waitUntil(() -> lastLoaded().startsWith(SERVER + "quest?viewer_id=")));
		assertEquals(sessions + 1, server.requestsTo("/auth/session").size());
	}

	/**
	 * Billing starts unpaid, so the pump must see no close request. Once paid, the _purchase URL
	 * closes the transaction and loads finish_url with its id. Reusing the closed transaction
	 * gives the error page and the server's message, and a purchase without qty also ends on the
	 * error page.
	 */
	@Test
	public void purchaseItemCreatesTheTransactionAndBillingDecides() throws Exception {
		int closes = server.requestsTo("/purchase/close_transaction/" + server.lastTransactionId).size();
		run("sphybrid:///purchase_item#item_id=card_pack&qty=2&cbid=0");
		assertTrue(waitUntil(() -> server.requestsTo("/purchase/create_transaction").size() > 0));
		java.util.List<gameserver.GameServer.Request> creates = server.requestsTo("/purchase/create_transaction");
		assertEquals("card_pack", creates.get(creates.size() - 1).params.get("item_id"));
		assertEquals("2", creates.get(creates.size() - 1).params.get("qty"));
		final String unpaid = server.lastTransactionId;
		// A condition that is never true just runs the looper for 300 ms.
		waitUntil(() -> false, 300);
		assertEquals(0, server.requestsTo("/purchase/close_transaction/" + unpaid).size());

		Debit.answerPaidForTest(true);
		// The shop page is reported through onLoadResource before each _purchase URL, as the web
		// view would report it.
		gvc.getWebViewClient().onLoadResource(webView, SERVER + "shop");
		run(SERVER + "_purchase?transactionId=" + unpaid + "&item_id=card_pack&finish_url=shop/result");
		assertTrue(waitUntil(() -> lastLoaded().startsWith(SERVER + "shop/result?transaction_id=" + unpaid)));

		gvc.getWebViewClient().onLoadResource(webView, SERVER + "shop");
		run(SERVER + "_purchase?transactionId=" + unpaid + "&item_id=card_pack&finish_url=shop/result");
		assertTrue(waitUntil(() -> "file:///android_asset/sphybrid/us/html/Error.html".equals(lastLoaded())));
		assertTrue(dialogText().contains("unknown or closed transaction"));

		run("sphybrid:///purchase_item#item_id=card_pack&qty=1&cbid=1");
		// A purchase_item command without finish_url loads the path "null" followed by the newly
		// created transaction id.
		assertTrue(waitUntil(() -> lastLoaded().startsWith(SERVER + "null?transaction_id=" + server.lastTransactionId)));

		run("sphybrid:///purchase_item#item_id=card_pack&cbid=2");
		assertTrue(waitUntil(() -> "file:///android_asset/sphybrid/us/html/Error.html".equals(lastLoaded())));
	}

	/**
	 * The balance button takes its position and size from the fragment. report_game_event decodes
	 * %20 before reportCustomEvent logs the name.
	 */
	@Test
	public void bankBalanceButtonFriendPickerEnterButtonAndGameEvents() {
		run("sphybrid:///show_bank_ui");
		assertTrue(dialogText().startsWith("Bank"));
		run("sphybrid:///show_balance_button#left=10&top=20&width=100&height=40");
		BalanceButton button = balanceButton(gvc);
		assertEquals(10, ((WGFAbsoluteLayout.LayoutParams) button.getLayoutParams()).left);
		assertEquals(40, button.getLayoutParams().height);
		run("sphybrid:///open_friend_picker");
		run("sphybrid:///set_enter_button_enabled#enabled=true");
		run("sphybrid:///report_game_event#eventName=quest%20clear");
		// get(0) relies on reportCustomEvent being the first log under the activity's tag in this
		// test.
		assertTrue(ShadowLog.getLogsForTag("WebGameFrameworkActivity").get(0).msg.contains("quest clear"));
	}

	/**
	 * "undefined" as userId falls back to the signed-in id in InfoCache. Confirming logout
	 * finishes the activity and clears that id. After that, the profile command shows no dialog,
	 * and a second logout answers "You are not logged out".
	 */
	@Test
	public void profileAndLogout() throws Exception {
		String userId = InfoCache.getInstance().get("userId");
		run("sphybrid:///open_user_profile#userId=undefined");
		assertTrue(dialogText().contains("user " + userId));

		run("sphybrid:///execute_logout");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Goodbye", String.valueOf(shadowOf(confirm).getTitle()));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitUntil(() -> activity.isFinishing()));
		assertNull(InfoCache.getInstance().get("userId"));

		// Cleared so that the null check below sees only dialogs raised from here on.
		ShadowAlertDialog.reset();
		run("sphybrid:///open_user_profile#userId=undefined");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		run("sphybrid:///execute_logout");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitUntil(() -> dialogText().contains("You are not logged out")));
	}

	/**
	 * get answers through dispatchCompleteEvent with the cbid and the flag given twice; set
	 * answers with the cbid only. The next get reflects the value just set, and the last call sets
	 * the flag back to true.
	 */
	@Test
	public void remoteNotificationsAnswerTheFlagLastSet() {
		run("sphybrid:///get_remote_notifications_enabled#cbid=3");
		assertTrue(lastLoaded().endsWith("dispatchCompleteEvent('3',null,'null',true,true);"));
		run("sphybrid:///set_remote_notifications_enabled#enable=false&cbid=4");
		assertTrue(lastLoaded().endsWith("dispatchCompleteEvent(\"4\",null,\"null\");"));
		run("sphybrid:///get_remote_notifications_enabled#cbid=5");
		assertTrue(lastLoaded().endsWith("dispatchCompleteEvent('5',null,'null',false,false);"));
		run("sphybrid:///set_remote_notifications_enabled#enable=true&cbid=6");
	}

	/**
	 * switch_env without a fragment stores nothing. With host and path, the joined "host/path" is
	 * stored and the app signs in again there, loading the staging top with viewer_id.
	 */
	@Test
	public void switchEnvSignsInOnTheStagingServerAndKeepsIt() throws Exception {
		run("sphybrid:///switch_env");
		assertNull(activity.getSharedPreferences("CUSTOM_URL_PREF", 0).getString("CUSTOM_URL_KEY", null));
		run("sphybrid:///switch_env#host=localhost:18443&path=staging/");
		assertTrue(waitUntil(() -> lastLoaded().startsWith(SERVER + "staging/?viewer_id=")));
		assertEquals("localhost:18443/staging/",
				activity.getSharedPreferences("CUSTOM_URL_PREF", 0).getString("CUSTOM_URL_KEY", null));
	}

	/**
	 * Calls the interface that page script reaches directly. idleFor moves the looper clock 2 s
	 * ahead so that delayed visibility work runs before the header is checked; playMovie must
	 * start MovieActivity.
	 */
	@Test
	public void javaScriptInterfaceHidesAndShowsTheBarsAndPlaysTheMovie() {
		JavaScriptInterface js = gvc.getWebViewClient().getJavaScriptInterface();
		js.menuHide();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.INVISIBLE, gvc.getHeaderView().getChildAt(0).getVisibility());
		js.menuShow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, gvc.getHeaderView().getChildAt(0).getVisibility());
		js.playMovie();
		assertEquals(MovieActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
