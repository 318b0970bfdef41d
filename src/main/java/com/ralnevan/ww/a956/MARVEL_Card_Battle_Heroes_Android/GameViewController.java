/*
 * Hosts the game's web pages in a WebView and drives the native chrome around it: header, optional
 * footer, dimming view, spinner, balance button and a touch-eating mask, all stacked in one
 * absolute-layout frame. The web view client reports page start, override and finish events to the
 * webPage* methods. Those methods route special URLs to native actions (device POST, external
 * browser, social dialog, movie player, store or app launch) and decide from URL substrings
 * whether the bars, spinner and balance button show. The tutorial flag starts true, and the layout
 * sizes stay zero until layoutWidgets runs.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.JavaScriptInterface;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.AddViewerIdToUrl;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.GAuth;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.HttpsUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ScreenUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.WebUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFViewRect;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameViewController {

	private static String TAG = "DashboardViewController";
	private final WebGameFrameworkActivity activity;
	private WGFWebView webView;
	private WGFWebViewClient webViewClient;

	private String userID;
	private BGMAcy bgmAcy = null;

	private ProgressDialog progressDialog;
	private Kickmotor kickmotor;

	// headerview, footwerview チュートリアルシーン判別の為の変数
	private boolean flagTutorial;
	/**
	 * Set to false while a flash scene is showing, so taps in the bar areas do not bring the
	 * header and footer back over it.
	 */
	private boolean bTouchFooter;

	private BalanceButton balanceButton;
	private BahamutHeaderView headerView;

	private BahamutFooterView footerView;
	private View hideView;

	private WGFAbsoluteLayout progressView;
	private ProgressBar progressBar;
	private WGFAbsoluteLayout frameView;
	private WGFAbsoluteLayout maskView;

	private Context ctx;

	/**
	 * Both base heights are measured against an 800 px reference height; layoutWidgets scales them
	 * to the real screen.
	 */
	private int HeaderBaseHeight = 100 /* ヘッダービューの大きさ(高さ) */;
	private int FooterBaseHeight = 350;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	/**
	 * Each of these is matched as a substring anywhere in the URL, not as a prefix.
	 */
	private final String URL_DEVICE_REGIST = "device_regist/result";
	private final String URL_TWITTER_LINK = "twitter_link";
	private final String URL_FACEBOOK_LINK = "facebook_link";
	private final String URL_BROWSER = "browser:";
	private final String URL_PRIVACY = "privacy_link";
	private final String URL_NATIVE_CALL = "marvel_native_call";

	/**
	 * Portrait dimensions stored by layoutWidgets; they stay 0 until it has run, which puts any
	 * earlier balance-button rect near the origin.
	 */
	private int height = 0;
	private int width = 0;
	/**
	 * Static, so every instance shares the last density read; it is forced to 1 when the activity
	 * reports 0, so the balance button's density offset is never zero.
	 */
	private static float density = 0;

	public GameViewController(WebGameFrameworkActivity activity, Kickmotor kickmotor) {
		this.activity = activity;
		this.kickmotor = kickmotor;

		this.frameView = new WGFAbsoluteLayout(activity);

		// dynamic creation of webview
		this.webView = new WGFWebView(activity);
		this.webView.setWebChromeClient(new WebChromeClient());
		this.webViewClient = new WGFWebViewClient(activity, kickmotor);

		this.webView.setWebViewClient(webViewClient);
		// The cache is cleared and expired cookies dropped on every construction, so each
		// controller starts without cached pages.
		this.webView.clearCache(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();
		CookieSyncManager.getInstance().startSync();

		if (this.bgmAcy == null) {
			this.bgmAcy = new BGMAcy(activity.getApplicationContext());
		}

		WebSettings webSettings = this.webView.getSettings();
		String userAgent = webSettings.getUserAgentString();
		// The server can read the app version from the user agent, which ends with " app_version:"
		// plus the client's version.
		userAgent += " app_version:" + webViewClient.getVersion();
		webSettings.setUserAgentString(userAgent);

		density = WebGameFrameworkActivity.getdensity();

		if (density == 0) {
			density = 1;
		}

		Log.v(TAG, " webSettings.getUserAgentString() " + webSettings.getUserAgentString());
		// webview add
		frameView.addView(webView);

		Display display = activity.getWindowManager().getDefaultDisplay();
		hideView = new View(activity);
		hideView.setBackgroundColor(Color.argb(0x78, 0, 0, 0));
		hideView.setLayoutParams(new ViewGroup.LayoutParams(display.getWidth(), display.getHeight()));
		hideView.setVisibility(View.INVISIBLE);
		frameView.addView(hideView);

		this.headerView = this.createHeaderView();
		this.headerView.bringToFront();
		frameView.addView(this.headerView);

		if (AppConfig.isFooterVisible()) {
			this.footerView = this.createFooterView();
			frameView.addView(this.footerView);
		}

		this.progressView = new WGFAbsoluteLayout(activity);
		frameView.addView(this.progressView);
		progressBar = new android.widget.ProgressBar(activity, null, android.R.attr.progressBarStyleLargeInverse);
		progressView.addView(progressBar);
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				0x66000000, 0x66000000 });
		gradient.setCornerRadius(4.0f);
		progressView.setBackgroundDrawable(gradient);

		// Layout is deferred to the frame's message queue so it runs after the constructor has
		// returned and the views are in place.
		frameView.post(new Runnable() {
			@Override
			public void run() {
				layoutWidgets();
			}
		});

		// flags tutorial scene
		this.flagTutorial = true;
		this.bTouchFooter = true;

		// foucsable touchmode
		webView.requestFocus(View.FOCUS_DOWN);

		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Taps only bring the bars back outside the tutorial and outside flash scenes, and
				// only on finger-up.
				if (flagTutorial == false && bTouchFooter == true) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						int screenHeight = ScreenUtils.getScreenHeight();
						// This uses the unscaled base heights, not the scaled ones from
						// layoutWidgets. For example, with a 1920 px screen a tap counts when y <
						// 100 or y > 1570.
						if ((event.getY() < HeaderBaseHeight || event.getY() > screenHeight - FooterBaseHeight)) {
							// タッチ位置がヘッダ、フッダのエリア内だった場合のみ表示する
							Log.v(TAG, "showHeaderFooter");
							showHeaderFooter();
						}
					}
				}
				// Returning false lets the WebView still handle the touch normally.
				return false;
			}
		});

		maskView = new WGFAbsoluteLayout(activity);
		maskView.setBackgroundColor(0x99000000);// semitransparent black color.
		// Intercept touch events for the mask view.
		maskView.setOnTouchListener(new View.OnTouchListener() {
			// Do nothing, and eat the touch event.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every event stops taps from reaching any view underneath while the
				// mask is shown.
				return true;
			}
		});
	}

	protected WGFWebViewClient createWebViewClient() {
		return new WGFWebViewClient(activity, kickmotor);
	}

	protected BahamutHeaderView createHeaderView() {
		return new BahamutHeaderView(activity, this);
	}

	protected BahamutFooterView createFooterView() {
		return new BahamutFooterView(activity, this);
	}

	/* flag遷移時のバックアイコンの為の関数 */
	public void showBack() {
		headerView.showBack();
	}

	@SuppressLint("NewApi")
	public void layoutWidgets() {

		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = 0;
		int height = 0;

		// portrait size: the shorter side is the width
		if (display.getHeight() < display.getWidth()) {
			width = display.getHeight();
			height = display.getWidth();
		} else {
			width = display.getWidth();
			height = display.getHeight();
		}

		Rect bodyRect = new Rect();
		final Window window = activity.getWindow();

		window.getDecorView().getWindowVisibleDisplayFrame(bodyRect);

		// The part of the height not in the visible frame, such as the status bar. With height
		// 1920 and a visible frame of 1824, bodyHeight is 96 and the frame becomes 1080x1824.
		int bodyHeight = height - bodyRect.height();

		// Scale factor against the 800 px reference height. At height 1600, rate is 2, so the
		// header is 200 and the footer 700 (0 when the footer is disabled).
		float rate = (height / 800f);
		int HH = (int) (HeaderBaseHeight * rate);
		int FH = !AppConfig.isFooterVisible() ? 0 : (int) (FooterBaseHeight * rate);

		this.height = height;
		this.width = width;

		this.frameView.setFrameRect(0, 0, width, height - bodyHeight);
		this.webView.setLayoutParams(kickmotor.getAutofitLayoutParams());

		this.headerView.setFrameRect(0, 0, width, HH);
		this.headerView.layoutSubviews();

		int progressViewSize = 60;
		// Centres a 60 px square; at width 1080 its left edge is (1080-60)/2 = 510.
		int progressViewLeft = (width - progressViewSize) / 2;
		int progressViewTop = (height - bodyHeight - progressViewSize) / 2;
		this.progressView.setFrameRect(progressViewLeft, progressViewTop, progressViewSize, progressViewSize);
		// The spinner is inset by 4 px on each side, leaving 52x52 inside the 60 px box.
		int ps = 4;
		progressBar.setLayoutParams(new WGFAbsoluteLayout.LayoutParams(ps, ps, progressViewSize - ps * 2,
				progressViewSize - ps * 2));

		if (this.footerView != null) {
			this.footerView.setFrameRect(0, height - FH, width, FH);
			this.footerView.layoutSubviews();
			Log.d("CHO", footerView.toString());
		}
	}

	public void show() {
		// setContentView is only called once; later calls just make the frame visible again.
		if (frameView.getParent() == null) {
			activity.setContentView(this.frameView);
		}
		this.frameView.setVisibility(View.VISIBLE);
	}

	/**
	 * return webview
	 * 
	 * @return
	 */
	public WGFWebView getWebView() {
		return this.webView;
	}

	public void showProgressView() {
		progressBar.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.VISIBLE);
	}

	public void hideProgressView() {
		progressBar.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.INVISIBLE);

	}

	public GameViewController loadGameTop() {
		loadURL(AppConfig.getGameTopURL());

		return this;
	}

	public GameViewController loadGameTopWithSessionID() {
		loadURL(AppConfig.getGameTopURL());

		return this;
	}

	public GameViewController loadGamePath(String path) {
		loadURL(AppConfig.getGameTopURL() + path);
		return this;
	}

	public void setEnterButtonEnabled(boolean enable) {
	}

	public String getCurrentUrl() {
		return this.webView.getUrl();
	}

	public void loadURL(String url) {

		// Marks a load as started; webPageFinished clears it after deciding whether to send the
		// verifier.
		AppConfig.setSendFlag(TAG, true);

		// Reauthorize URLs, and URLs built from a null path, are never recorded as the activity's
		// reload URL.
		if ((url.indexOf(AppConfig.getGameServer() + "_reauthorize")) == -1
				&& (url.indexOf(AppConfig.getGameServer() + "null")) == -1) {
			activity.setReloadUrl(url);
		}

		if (this.webView != null) {
			// Only game-server hosts get the viewer id added and the security headers, which are
			// built from markedUrl, the URL recorded by webPageStarted.
			if (isGameServerUrl(url)) {
				this.webView.loadUrl(WebUtils.editUrl(url,new AddViewerIdToUrl(userID)),
						AppConfig.makeSecurityHeaderForWebview(markedUrl));
			} else {
				this.webView.loadUrl(url);
			}
		}

		// OP動画再生
		try {
			PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			// On builds with versionCode above 13, the opening-movie page is not shown; loading is
			// stopped and the native movie plays instead. A failed package lookup skips this
			// silently.
			if (pinfo.versionCode > 13 && url.indexOf("show_op_flash") != -1) {
				this.webView.stopLoading();
				playMovie();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	private boolean isGameServerUrl(String url) {
		// A URL without a host, such as a data: URL, is never treated as a game-server URL. Hosts
		// are compared case-insensitively.
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		return host.equalsIgnoreCase(Uri.parse(AppConfig.getGameServerURL()).getHost())
				|| host.equalsIgnoreCase(Uri.parse(AppConfig.getGameTopURL()).getHost());
	}

	public void startBGMPlayer() {
		activity.startBGMPlayer();
	}

	public Context getGVCContext() {
		return activity.getApplicationContext();
	}

	/**
	 * create JavaScript interface
	 * 
	 * @return JavaScript interface
	 */
	public JavaScriptInterface newJavaScriptInterface() {
		return new JavaScriptInterface(activity);
	}

	/**
	 * @return the webViewClient
	 */
	public WGFWebViewClient getWebViewClient() {
		return webViewClient;
	}

	/**
	 * @return the frameView
	 */
	public WGFAbsoluteLayout getFrameView() {
		return frameView;
	}

	public void showBalanceButton(final WGFViewRect viewRect) {
		// The first call fetches the button asynchronously and adds it to the frame when the
		// callback arrives. Later calls reuse it, re-showing and repositioning it.
		if (this.balanceButton == null) {
			Service.getBalanceButton(this.activity, viewRect.width, viewRect.height,
					new Service.IGetBalanceButtonCallback() {
						@Override
						public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error,
								BalanceButton balanceButton) {
							GameViewController.this.balanceButton = balanceButton;
							GameViewController.this.balanceButton.setLayoutParams(viewRect.getLayoutParams());
							GameViewController.this.frameView.addView(GameViewController.this.balanceButton);
						}
					});
		} else {
			balanceButton.setVisibility(View.VISIBLE);
			balanceButton.setLayoutParams(viewRect.getLayoutParams());
		}
	}

	public void showBalanceButton() {
		// Default spot near the bottom-right. For example, width 1080, height 1920 and density 3
		// give a 170x60 rect at x 880, y 1590.
		final WGFViewRect viewRect = new WGFViewRect(width - 200, height - (110 * density), 170, 60);

		if (this.balanceButton == null) {
			Service.getBalanceButton(this.activity, viewRect.width, viewRect.height,
					new Service.IGetBalanceButtonCallback() {
						@Override
						public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error,
								BalanceButton balanceButton) {
							GameViewController.this.balanceButton = balanceButton;
							GameViewController.this.balanceButton.setLayoutParams(viewRect.getLayoutParams());
							GameViewController.this.frameView.addView(GameViewController.this.balanceButton);
						}
					});
		} else {
			balanceButton.setVisibility(View.VISIBLE);
			balanceButton.setLayoutParams(viewRect.getLayoutParams());
		}
	}

	public void hideBalanceButton() {
		if (this.balanceButton != null) {
			// The button is removed and dropped rather than hidden, so the next show fetches a new
			// one.
			this.frameView.removeView(this.balanceButton);
			this.balanceButton = null;
		}
	}

	public void updateBalanceButton() {
		if (this.balanceButton != null) {
			this.balanceButton.update();
		}
	}

	/**
	 * MASK_VIEW : add mask view over all other ui elements
	 */
	public void addMaskView() {
		// Guarded so the mask is never added twice; it is appended last and so covers every child
		// present at that moment.
		if (this.frameView.indexOfChild(maskView) == -1) {
			this.frameView.addView(this.maskView);
		}
	}

	/**
	 * MASK_VIEW : remove mask view
	 */
	public void removeMaskView() {
		if (this.frameView.indexOfChild(maskView) != -1) {
			this.frameView.removeView(this.maskView);
		}
	}

	public void openCommunityUI() {
		Service.showCommunityUI(this.activity);
	}

	public void onDestroy() {
		try {
			webView.stopLoading();
			// Clients are detached before destroy so no callbacks reach this controller during
			// teardown. The field is then null, and loadURL checks for that.
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.destroy();
			webView = null;
		} catch (Exception e) {

		}
	}

	public void onStart() {

	}

	public void onPause() {

	}

	/**
	 * ローカルプッシュ通知の登録
	 */
	public void registerLocalNotifiaction(String requestUrl) {
		final String registerUrl = AppConfig.getGameServerURL() + requestUrl;

		final AsyncHttpClient client = HttpsUtils.createAsyncHttpClient();
		@SuppressWarnings("unchecked")
		HashMap<String, String> authHeader = (HashMap<String, String>)AppConfig.makeSecurityHeaderForWebview(registerUrl);
		authHeader.put("Authorization", GAuth.getInstance().createAuthorizationHeader("GET", registerUrl, null));
		for (Map.Entry<String, String> entry : authHeader.entrySet()) {
			final String key = entry.getKey();
			final String val = entry.getValue();

			client.addHeader(key, val);
		}
		// A persistent cookie store lets the request carry the cookies stored for this app.
		client.setCookieStore(new PersistentCookieStore(activity));
		client.get(activity, registerUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// Expects a JSON array of objects with title, interval_time in seconds, and
					// type. A parse error stops the remaining entries, but alarms already set are
					// kept.
					JSONArray array = new JSONArray(content);

					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						String title = json.getString("title");
						long intervalTime = json.getLong("interval_time");
						int type = json.getInt("type");

						AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

						Intent intent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
						intent.putExtra("title", title);
						intent.putExtra("type", type);

						// The request code is the type and FLAG_UPDATE_CURRENT is used, so entries
						// sharing a type replace each other's alarm and the last one wins.
						PendingIntent pending = PendingIntent.getBroadcast(activity, type, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);

						// Seconds become milliseconds from now; an interval_time of 3600 fires the
						// broadcast one hour later, waking the device if needed.
						am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalTime * 1000, pending);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	public void onResume() {

		// When a scheme path is pending it is loaded against the game server on every resume.
		String strURL = BahamutScheme.getScheme(activity);
		if (strURL != null) {
			loadURL(AppConfig.getGameServerURL() + strURL);
		}
	}

	public void onStop() {
		// Local notifications are re-registered from the server each time the activity stops.
		registerLocalNotifiaction("nexus/register_local_push");
	}

	public void onRestart() {
	}

	/**
	 * Latched: once checkUri accepts a URL, later page starts skip the check and keep markedUrl
	 * until webPageFinished resets the latch.
	 */
	private boolean matchUri = false;
	private String markedUrl = "";

	public void webPageStarted(WebView view, final String url) {
		if (!matchUri) {
			boolean matched = AppConfig.checkUri(url);
			matchUri = matched;
			markedUrl = url;
		}

		// All four movie parameters must be present before the URL is parsed as an opening-movie
		// request.
		if (url.indexOf("open_movie=") > -1 && url.indexOf("finish_url=") > -1 && url.indexOf("size=") > -1
				&& url.indexOf("stoppable=") > -1) {
			checkOPMovie(url);
		}

		Log.v(TAG, "webPageStarted:" + url);
		isHeaderFooter(url);

	}

	public boolean webPageShouldOverrideUrlLoading(WebView view, String url) {
		// Checks run in this order, so a URL holding several markers is handled by the first
		// match. The method always returns true, so the WebView never loads a URL by itself; plain
		// URLs go through loadURL.
		if (url.indexOf(URL_NATIVE_CALL) > -1) {
			handleNativeCall(url);
		}
		// device_regist/result
		else if (url.indexOf(URL_DEVICE_REGIST) > -1) {
			// 現在表示しているコンテンツを非表示にする
			view.stopLoading();

			// The unique id's bytes, in the platform default charset, become the POST body sent to
			// the same URL.
			String UdidAuth = BahamutUniqueId.getUniqueId(activity);
			// サーバにポスト
			view.postUrl(url, UdidAuth.getBytes());
		} else if (url.indexOf(URL_TWITTER_LINK) <= -1 && url.indexOf(URL_FACEBOOK_LINK) <= -1
				&& url.indexOf(URL_PRIVACY) <= -1) {
			// ソーシャル系データ以外
			// browser処理
			if (url.indexOf(URL_BROWSER) > -1) {

				// ビューを停止する
				view.stopLoading();

				// URLを作成する
				String strUrl = url.substring(url.indexOf(URL_BROWSER) + URL_BROWSER.length());

				Uri uri = Uri.parse(strUrl);

				// Intent生成
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				// ブラウザー起動
				getActivity().startActivity(intent);
			} else {
				loadURL(url);
			}
		} else {

			// ソーシャル系データ表示

			view.stopLoading();

			// Twitter, Facebook and privacy links open in a native dialog instead of the web view.
			BahamutSnsDialog snsDialog = new BahamutSnsDialog(activity, this, url, this.activity);

			if (!snsDialog.isShowing()) {
				snsDialog.show();
			}
		}
		return true;

	}

	public void webPageFinished(WebView view, String url) {

		// Sends the verifier for the marked URL only when a matched URL was seen and AppConfig
		// reports nothing sent for this tag. Both flags are then reset for the next load.
		if (matchUri && !AppConfig.isSent(TAG)) {
			AppConfig.sendVerifier(markedUrl);
		}
		matchUri = false;
		AppConfig.setSendFlag(TAG, false);

		Log.v(TAG, "webPageFinished:" + url);
		// チュートリアル判断
		isTutorial(url);

		// BalanceButton判断
		isBalanceButton(url);
		// 「パーチェスページ」表示時は、スピナー非表示にしない
		if (progressDialog != null && url.indexOf("_purchase") < 0) {
			hideSpinner();
		}

		// クエストライフ切れ時はHeader,Bottom表示
		if (url.indexOf("quest/life_empty") > -1) {
			headerView.visibleShow();
			// menu url以外はFooterを出す。
			if (url.indexOf("/menu") < 0) {
				if (footerView != null) {
					footerView.visibleShow();
				}
			}

		}

		// URLをSharedPreferenceに保存
		pref = activity.getApplicationContext().getSharedPreferences("CURRENT_URL_PREF",
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the last finished URL is stored before this method
		// returns.
		editor = pref.edit();
		editor.putString("CURRENT_URL_KEY", url);
		editor.commit();

		boolean isGameStart = BGMConstant.PlayerMag.getGameStart(getGVCContext());

		// Strips the scheme and query so the bare host and path can be compared with the game
		// server value.
		String s = url.replace("https://", "");
		// オプション除外
		int range = s.indexOf("?");
		if (range != -1) {
			s = s.substring(0, range);
		}

		// Landing on the game top page while the game-start flag is set keeps the flag and does
		// not start BGM. Any other page starts BGM and clears the flag.
		if (s.equals(AppConfig.getGameServer()) && isGameStart)
		{
			BGMConstant.PlayerMag.setGameStart(getGVCContext(), true);
		} else {
			startBGMPlayer();
			if (isGameStart)
			{
				BGMConstant.PlayerMag.setGameStart(getGVCContext(), false);
			}

		}

	}

	public void webPageReceivedError(WebView view, String url) {

		view.stopLoading();
		// error.html呼び出し
		// チュートリアル時のエラー表示判断
		if (flagTutorial) {
			// Tutorial pages get their own error page.
			view.loadUrl(AppConfig.getHtmlErrorTutrialPath());
		} else {
			view.loadUrl(AppConfig.getHtmlErrorPath());
		}

	}

	/*
	 * ヘッダー・フッター表示の判断
	 * 
	 * @param url
	 */
	public void isHeaderFooter(String url) {

		// Stays 0 when the lookup fails, which disables the opening-movie exception below.
		int versionNumber = 0;

		// バージョンコード取得
		try {
			PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionNumber = pinfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// During the tutorial the bars are left alone; only flash-parameter pages get a spinner.
		if (flagTutorial) {
			if (url.indexOf("flashParam=&") > -1) {
				showSpinner(" loading");
			}
		} else {
			// Payment pages leave the bars exactly as they were.
			if ((url.indexOf("gacha/charge") > -1) || (url.indexOf("gacha/campaign") > -1)
					|| (url.indexOf("shop/pay") > -1)) {
				return;
			}

			// OP動画スキップ処理→ローディング表示のみ
			if ((url.indexOf("gacha/exec_flash") > -1) || (url.indexOf("flash_raid_battle") > -1)
					|| (url.indexOf("smart_phone_flash") > -1) || (url.indexOf("boss_play_swf") > -1)
					|| (url.indexOf("battle/flash") > -1)) {

				// Skipped here because loadURL already stops this page and plays the native movie
				// on these builds.
				if (url.indexOf("show_op_flash") > -1 && versionNumber > 13) {
					return;
				}

				bTouchFooter = false;
				headerView.animationHide();
				if (footerView != null) {
					footerView.animationHide();
				}
				hideBalanceButton();

				showSpinner(" loading");

				return;
			}
			// Any other page shows both bars and lets taps restore them again.
			bTouchFooter = true;
			headerView.animationShow();
			if (footerView != null) {
				footerView.animationShow();
			}

		}
	}

	/*
	 * チュートリアルシーン判断処理
	 * 
	 * @param url
	 */
	public void isTutorial(String url) {
		// チュートリアル開始判断
		if (flagTutorial) {
			if (url.indexOf("tutorial") > -1 || url.indexOf("html/tutorialError.html") > -1
					|| url.indexOf("data:text/html") > -1 || url.indexOf("_reauthorize") > -1
					|| url.indexOf("bonus_event") > -1) {
				flagTutorial = true;
				headerView.animationHide();
				if (footerView != null) {
					footerView.animationHide();
				}
			} else {
				flagTutorial = false;
				headerView.animationShow();
				if (footerView != null) {
					footerView.animationShow();
				}
			}
		}
	}

	/*
	 * BalanceButton処理
	 * 
	 * @param url
	 */
	public void isBalanceButton(String url) {
		if (url.indexOf(AppConfig.getGameServer() + "gacha") > -1
				|| url.indexOf(AppConfig.getGameServer() + "shop") > -1
				|| url.indexOf(AppConfig.getGameServer() + "_purchase") > -1) {
			if (url.indexOf("smart_phone_flash") > -1 || url.indexOf("advise") > -1
					|| url.indexOf(AppConfig.getGameServer() + "gacha/exec_flash") > -1) {
				hideBalanceButton();
			} else {
				// The result page hides first, which drops the button, so a fresh one is fetched
				// with a current balance.
				if (url.indexOf(AppConfig.getGameServer() + "shop/result") > -1) {
					hideBalanceButton();
					showBalanceButton(new WGFViewRect(width - 200, height - (110 * density), 170, 60));
				} else {
					showBalanceButton(new WGFViewRect(width - 200, height - (110 * density), 170, 60));
				}

			}
			Log.e("width", String.valueOf(width));
			Log.e("height", String.valueOf(height));

		} else {
			hideBalanceButton();
		}
	}

	public void showSpinner(String strMessage) {

		// Only one dialog exists at a time; while it is up, further calls are ignored and keep the
		// first message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);

			progressDialog.setMessage(strMessage);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();

		}
	}

	public void hideSpinner() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/*
	 * HeaderView,footerviewを表示処理。
	 */
	public void showHeaderFooter() {
		// Re-applies the per-URL rules to the current page, so bars come back only where that page
		// allows them.
		String strTempUrl = webView.getUrl();
		isHeaderFooter(strTempUrl);
	}

	/*
	 * HeaderView,footerviewを非表示処理。
	 */
	public void hideHeaderFooter() {
		headerView.animationHide();
		if (footerView != null) {
			footerView.animationHide();
			footerView.bgmHide();
		}
	}

	public String getUrl() {
		String strUrl = webView.getUrl();
		// Callers get an empty string rather than null before any page has loaded.
		if (strUrl == null) {
			strUrl = "";
		}
		return strUrl;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserID() {
		return this.userID;
	}

	public WebGameFrameworkActivity getActivity() {
		return activity;
	}

	public boolean getFlagTutorial() {
		return flagTutorial;
	}

	public void iniBGMSoundSwitchImage() {

	}

	public boolean isBgmSizeSumOk() {

		return getActivity().isBgmSizeSumOk();
	}

	public void playMovie() {
		getActivity().playMovie();
	}

	public BahamutFooterView getFooterView() {
		return footerView;
	}

	public BahamutHeaderView getHeaderView() {
		return headerView;
	}

	public void logoutProcess() {
		if (webViewClient != null) {
			webViewClient.logoutProcess();
		}
	}

	/*
	 * menuボタンの押下イベントをリセットする為
	 */
	public void resetMenuButton() {
		if (footerView != null) {
			footerView.resetMenuBotton();
		}
	}

	public View getHideView() {
		return hideView;
	}

	/**
	 * Toggled so that, after the movie launches and finishUrl loads, the next open_movie page
	 * start is skipped once and the toggle is cleared.
	 */
	private boolean opMoviePlayed = false;
	/**
	 * Request code for the movie activity; handleNativeCall reuses it for the store intent.
	 */
	public static final int MOVIE_CODE = 25011990;

	private void checkOPMovie(String url) {

		if (this.opMoviePlayed == true) {
			opMoviePlayed = false;
		} else {
			String mname = "";
			String msize = "";
			String stoppable = "";
			String finishUrl = "";

			try {
				String[] parts = url.split("open_movie=");
				parts = parts[1].split("&");
				mname = parts[0];
				// With fewer than four pieces nothing is launched. Out-of-range indexes, such as a
				// URL ending right after open_movie=, fall into the empty catch.
				if (parts.length >= 4) {
					msize = parts[1].replace("size=", "");
					stoppable = parts[2].replace("stoppable=", "");
					finishUrl = parts[3].replace("finish_url=", "");

					finishUrl = "https://" + AppConfig.getGameServer() + finishUrl;

					Intent movieIntent = new Intent(this.activity, MovieDownloadActivity.class);
					String mv_url = "https://" + AppConfig.getGameServer() + mname;
					
                    movieIntent.putExtra("url", mv_url);
                    movieIntent.putExtra("size", msize);
                    movieIntent.putExtra("finish_url", finishUrl);
                    movieIntent.putExtra("stoppable", stoppable);
					activity.startActivityForResult(movieIntent, GameViewController.MOVIE_CODE);

					// skip the next open_movie request
					this.opMoviePlayed = true;

					loadURL(finishUrl);
				}
			} catch (Exception e) {
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private void handleNativeCall(String url) {
		try {
			// e.g. https://game.example/?action=marvel_native_call/launch_app/<package>
			String[] parts = url.split(URL_NATIVE_CALL + "/");
			// The protocol is the first segment after the marker, and the parameter is only the
			// single segment that follows it.
			parts = parts[1].split("/");

			String protocol = parts[0];
			String param    = parts[1];
			
			if (protocol.toLowerCase().startsWith("market")) {
				try {
		            // Tries the market scheme first; when no activity handles it, the same package
		            // id is opened as an https store page.
		            activity.startActivityForResult( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + param ) ),MOVIE_CODE );
		        } catch ( ActivityNotFoundException e ) {
		        	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+param)));
		        } catch ( Exception e ) {
		        
		        }
				
			} else if (protocol.toLowerCase().startsWith("launch_app")) {
				// If the package has no launch intent, startActivity fails and the outer catch
				// ignores the call.
				Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(param);
				activity.startActivity(launchIntent);
				
			} else if (protocol.toLowerCase().startsWith("open_browser")) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(param))); 
			}
		} catch (Exception e) {
			
		}
	}
}
