/*
 * Presses the bars that GameViewController places around the page and checks where each button
 * leads. The game is started on mypage with the looper run 2 s ahead, so work posted with a delay
 * has run. Buttons are addressed by child index, so reordering a bar changes what these tests
 * press. The menu button opens BahamutMenuDialog over a cover view; its links change the music
 * switches in BGMConstant.PlayerMag, ask to log out, or load a game page in the main view and
 * close the menu.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.GAuth;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HeaderFooterTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		startGame();
		loadPage(activity, SERVER + "mypage");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Returns the URL last loaded into the main web view once the click's work has run.
	 */
	private String click(View button) {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	/**
	 * Every bar child must have a background. Child 1 goes back, 3 opens the top page with
	 * viewer_id, 4 and 5 open mypage and gacha, and 6 shows the Community dialog.
	 */
	@Test
	public void headerButtonsNavigate() {
		BahamutHeaderView header = gvc.getHeaderView();
		for (ViewGroup bar : new ViewGroup[] { header, gvc.getFooterView() }) {
			for (int i = 0; i < bar.getChildCount(); i++) {
				assertNotNull(bar.getChildAt(i).getBackground());
			}
		}
		// Makes the view report history, so the back button's goBack call can be counted.
		shadowOf(webView).setCanGoBack(true);
		click(header.getChildAt(1));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(click(header.getChildAt(3)).startsWith(SERVER + "?viewer_id="));
		assertTrue(click(header.getChildAt(4)).startsWith(SERVER + "mypage?"));
		assertTrue(click(header.getChildAt(5)).startsWith(SERVER + "gacha?"));
		click(header.getChildAt(6));
		assertEquals("Community", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	/**
	 * Footer children 2 to 5 open deck, quest, card and friend. Child 1 opens the menu over a
	 * visible cover view, and the menu's web view loads with the current session id.
	 */
	@Test
	public void footerButtonsAndTheMenuDialog() {
		BahamutFooterView footer = gvc.getFooterView();
		assertTrue(click(footer.getChildAt(2)).startsWith(SERVER + "deck?"));
		assertTrue(click(footer.getChildAt(3)).startsWith(SERVER + "quest?"));
		assertTrue(click(footer.getChildAt(4)).startsWith(SERVER + "card?"));
		assertTrue(click(footer.getChildAt(5)).startsWith(SERVER + "friend?"));

		click(footer.getChildAt(1));
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof BahamutMenuDialog && menu.isShowing());
		assertEquals(View.VISIBLE, gvc.getHideView().getVisibility());
		WebView menuView = menu.findViewById(R.id.web_view_center);
		assertEquals(SERVER + "menu?session_id=" + GAuth.getInstance().getSessionId(), shadowOf(menuView).getLastLoadedUrl());
		// the first menu of a new menu version skips the cache
		assertEquals(WebSettings.LOAD_NO_CACHE, menuView.getSettings().getCacheMode());

		Context ctx = activity.getApplicationContext();
		WebViewClient links = shadowOf(menuView).getWebViewClient();
		// Links go straight to the menu view's client. change_bgm_off turns music off and sets the
		// player to PAUSE, change_bgm_on sets REPLAY, and the bgmdl pair toggles the download
		// switch.
		links.shouldOverrideUrlLoading(menuView, SERVER + "menu/change_bgm_off");
		assertFalse(BGMConstant.PlayerMag.getBgmOnOffSwitch(ctx));
		assertEquals(BGMConstant.PlayerMag.PAUSE, BGMConstant.PlayerMag.getBgmPlayerSwitch(ctx));
		links.shouldOverrideUrlLoading(menuView, SERVER + "menu/change_bgm_on");
		assertTrue(BGMConstant.PlayerMag.getBgmOnOffSwitch(ctx));
		assertEquals(BGMConstant.PlayerMag.REPLAY, BGMConstant.PlayerMag.getBgmPlayerSwitch(ctx));
		links.shouldOverrideUrlLoading(menuView, SERVER + "menu/change_bgmdl_off");
		assertFalse(BGMConstant.PlayerMag.getBgmSwitch(ctx));
		links.shouldOverrideUrlLoading(menuView, SERVER + "menu/change_bgmdl_on");
		assertTrue(BGMConstant.PlayerMag.getBgmSwitch(ctx));
		links.shouldOverrideUrlLoading(menuView, SERVER + "menu/woh_logout");
		assertEquals("Goodbye", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		// Any other game link loads in the main view with a query added, closes the menu and hides
		// the cover again.
		links.shouldOverrideUrlLoading(menuView, SERVER + "present");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(SERVER + "present?"));
		assertFalse(menu.isShowing());
		assertEquals(View.INVISIBLE, gvc.getHideView().getVisibility());
	}

	/**
	 * A long press on the menu button hides the buttons of both bars once the delayed work has
	 * run.
	 */
	@Test
	public void longPressOnMenuHidesTheBars() {
		gvc.getFooterView().getChildAt(1).performLongClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.INVISIBLE, gvc.getHeaderView().getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, gvc.getFooterView().getChildAt(1).getVisibility());
	}
}
