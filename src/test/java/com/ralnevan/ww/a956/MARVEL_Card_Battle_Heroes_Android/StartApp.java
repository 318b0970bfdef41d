/*
 * Runs as one test that asserts nothing. It launches the game through AppTestBase and prints the
 * loaded URL, its extra headers, the session cookie and the user agent. It then loads that URL
 * again through loadPage and prints whether the loading dialog, bars, balance button and latest
 * dialog show. Last, it renders the frame view into target/screen.png. Native graphics mode is set
 * so drawing yields real pixels, and any drawing failure is printed instead of failing the run.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The README's start command (mvn -Pstart test): launches the manifest's MAIN/LAUNCHER activity against
 * the stand-in game server and prints what the screen holds. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		WebGameFrameworkActivity activity = launch().get();
		GameViewController gvc = activity.getGameViewController();
		WGFWebView webView = gvc.getWebView();
		ShadowWebView shadow = shadowOf(webView);
		String url = shadow.getLastLoadedUrl();
		System.out.println("== Android web-game shell, started against " + SERVER);
		System.out.println("web view loaded: " + url);
		Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
		// Headers are null when the last load sent none, so they are printed only when present.
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				System.out.println("  header " + h.getKey() + ": " + h.getValue());
			}
		}
		System.out.println("session cookie: " + CookieManager.getInstance().getCookie(AppConfig.getGameTopURL()));
		System.out.println("user agent: " + webView.getSettings().getUserAgentString());
		// Nothing is replayed if the web view loaded no URL at start.
		if (url != null) {
			loadPage(activity, url);
		}
		System.out.println("loading dialog showing: " + activity.getDialog().isShowing());
		System.out.println("header shows: " + (gvc.getHeaderView().getChildAt(0).getVisibility() == View.VISIBLE));
		System.out.println("footer shows: " + (gvc.getFooterView().getChildAt(1).getVisibility() == View.VISIBLE));
		System.out.println("balance button shows: " + (balanceButton(gvc) != null && balanceButton(gvc).getVisibility() == View.VISIBLE));
		System.out.println("open dialog: " + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		try {
			View root = gvc.getFrameView();
			// createBitmap rejects a zero width or height, so a view that was never laid out still
			// gets a 1 by 1 bitmap.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			// the bars slide in from their first drawn frame: draw, let them finish, draw again
			// a picture drawn outside a frame gets no animation time: show the bars where they slide to
			for (ViewGroup bar : new ViewGroup[] { gvc.getHeaderView(), gvc.getFooterView() }) {
				// Clearing each child's animation leaves the bars at their final place for the
				// single draw below.
				for (int i = 0; i < bar.getChildCount(); i++) {
					bar.getChildAt(i).clearAnimation();
				}
			}
			root.draw(new Canvas(bitmap));
			// The path is relative to the working directory, so the file lands in that directory's
			// target folder.
			File png = new File("target/screen.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("picture of the screen: " + png.getPath());
		} catch (Throwable e) {
			System.out.println("no picture of the screen here: " + e);
		}
	}
}
