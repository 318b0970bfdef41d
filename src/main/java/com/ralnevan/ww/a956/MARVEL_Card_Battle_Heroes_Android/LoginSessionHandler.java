/*
 * Runs a two-step login against the game server with an async HTTP client backed by a persistent
 * cookie store. First a signed POST fetches a request token. Auth then authorizes that token into
 * a verifier, and a second POST sends the verifier, the token and many device and build fields to
 * create the session. state records which step is in flight, so checkNetworkTimeoutTask knows
 * whether to cancel and offer only an exit dialog. The caller hears results only through
 * OnCreateSessionComplete, and on success the client's cookies are copied into the WebView
 * CookieManager and the "sid" cookie is handed to GAuth.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Auth;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.GAuth;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.HttpsUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSessionHandler {
	private static String TAG = "LoginSessionHandler";
	private WebGameFrameworkActivity activity;
	private AsyncHttpClient client;
	private PersistentCookieStore cookieStore;
	private static int NETWORK_TIMEOUT_MSEC = 30 * 1000;

	public enum ConnectionState {
		NONE, AUTHORIZING, SENDING_VERIFIER
	};

	/**
	 * NONE after construction and cancelRequests, AUTHORIZING during the token step, and
	 * SENDING_VERIFIER during the session POST.
	 */
	private ConnectionState state;

	// 認証中に呼ばれた場合、通信を中断して終了ダイアログを表示する
	private final Runnable checkNetworkTimeoutTask = new Runnable() {
		@Override
		public void run() {
			// Acts only while a login step is in flight; the dialog cannot be dismissed, and its
			// single button finishes the activity.
			if (state == ConnectionState.AUTHORIZING
					|| state == ConnectionState.SENDING_VERIFIER) {
				client.cancelRequests(activity, true);
				new AlertDialog.Builder(activity)
						.setMessage("Unable to connect to service. Please check your network connection settings.")
						.setCancelable(false)
						.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								activity.finish();
							}
						}).show();
			}
		}
	};

	public static interface OnCreateSessionComplete {
		void onSuccess();

		void onError(WGFError wgfError);
	}

	/**
	 * Leaves client, cookie store and activity null, so only the other constructor gives an
	 * instance that can send requests.
	 */
	public LoginSessionHandler() {
		Log.e(TAG, "Start");
	}

	public LoginSessionHandler(WebGameFrameworkActivity webgameActivity) {
		this.activity = webgameActivity;
		client = HttpsUtils.createAsyncHttpClient();
		// Cookies persist through the activity context and are shared with the client, so
		// syncCookiesWithWebview later reads what the server set.
		cookieStore = new PersistentCookieStore(webgameActivity);
		client.setCookieStore(cookieStore);
		state = ConnectionState.NONE;
	}

	public void cancelRequests() {
		client.cancelRequests(activity, true);
		state = ConnectionState.NONE;
	}

	public PersistentCookieStore getCookieStore() {
		return cookieStore;
	}

	public void createSession(final Map<String, String> paramMap, final OnCreateSessionComplete onComplete) {

		state = ConnectionState.AUTHORIZING;

		// AppConfig is initialised lazily when the request token URL is still missing.
		if (AppConfig.getRequestTokenURL() == null) {
			AppConfig.init(activity);
		}

		RequestParams params = null;

		// A null map becomes empty params, while GAuth still receives paramMap as it stands.
		if (paramMap != null) {
			params = new RequestParams(paramMap);
		} else {
			params = new RequestParams();
		}

		Log.v(TAG, "Postbody" + params.toString());
		// Reads the current sid from WebView cookies into GAuth before the Authorization header is
		// built.
		setSessionId();
		String token = GAuth.getInstance().createAuthorizationHeader("POST",
				AppConfig.getRequestTokenURL(), paramMap);
		client.addHeader("Authorization", token);

		client.post(AppConfig.getRequestTokenURL(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.d(TAG, "request token success");
						// The header would otherwise stay on the client for later requests, so
						// both callbacks clear it first.
						client.addHeader("Authorization", "");
						try {
							final JSONObject json = new JSONObject(response);
							// optString yields an empty string when the field is absent, and
							// authorization is still attempted with it.
							final String token = json.optString("oauth_token");

							Auth.authorizeToken(token,
									new Auth.IAuthorizeTokenCallback() {

										@Override
										public void onComplete(
												SimpleAPIStatus status,
												com.ralnevan.global.android.lang.Error e,
												String verifier) {
											// Only a success status goes on to the verifier step;
											// any other status reaches the caller as a WGFError
											// built from e.
											switch (status) {
											case success:
												Log.i(TAG,
														"authorizeToken Success:"
																+ verifier);
												sendVerifier(verifier, token,
														onComplete);
												break;
											default:
												Log.e(TAG,
														"authorizeToken Error:"
																+ e.toString());
												onComplete.onError(new WGFError(
														e));
												break;
											}
										}
									});

						} catch (JSONException e) {

							e.printStackTrace();
							onComplete.onError(new WGFError(500, "failed to get request token"));
						}
					}

					@Override
					public void onFailure(Throwable error, String response) {
						client.addHeader("Authorization", "");
						String msg = "unknown error occured";
						// ConnectException is tested first because it is itself an IOException,
						// and so would otherwise get the network message.
						if (error instanceof ConnectException) {
							msg = "game server is unavailable temporary";
						} else if (error instanceof IOException) {
							msg = "network connection is unavailable";
						}
						onComplete.onError(new WGFError(500, msg));
					}

				});
	}

	/**
	 * Turns null into an empty string, so these request fields are never null.
	 */
	private String objectToString(Object o) {
		if (o != null) {
			return String.valueOf(o);
		} else {
			return "";
		}
	}

	@SuppressLint("NewApi")
	private void sendVerifier(final String verifier, final String token,
			final OnCreateSessionComplete onComplete) {

		state = ConnectionState.SENDING_VERIFIER;

		String sdkVersion = Ralnevan.getInstance().getSDKVersion();

		// GET DEVICE MANAGER
		TelephonyManager teleman = (TelephonyManager) activity
				.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String strAndroidId = teleman.getDeviceId();

		// GET WIFI MANAGER
		WifiManager manager = (WifiManager) activity.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = manager.getConnectionInfo();
		String mac_address = wifiinfo.getMacAddress();

		// The device id falls back from the telephony id to the MAC address, then to Build.DEVICE,
		// when each is null or empty.
		if (strAndroidId == null || strAndroidId.equals("")) {
			if (mac_address == null || mac_address.equals("")) {
				strAndroidId = Build.DEVICE;
			} else {
				strAndroidId = mac_address;
			}
		}

		String strAndroidId_md5 = "";
		try {
			// If hashing throws, device_id is sent as an empty string.
			strAndroidId_md5 = MD5.crypt(strAndroidId);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("verifier", verifier);
		params.put("oauth_token", token);
		params.put("device_id", strAndroidId_md5);
		params.put("device_name", Build.DEVICE);
		params.put("sdk_version", sdkVersion);
		params.put("client_type", "native-android");
		params.put("app_version", activity.getGameViewController()
				.getWebViewClient().getVersion());
		params.put("platform_os_version", Build.VERSION.RELEASE);
		// Any exception in this block skips the remaining fields, but the session POST below is
		// still sent.
		try {

			// SensorManager マネージャを取得
			SensorManager sm = (SensorManager) activity
					.getSystemService(activity.SENSOR_SERVICE);
			// センサーのリストを取得する
			final List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
			String strsensor = "";
			for (Sensor sensor : sensors) {
				// Sensor names are joined with no separator.
				strsensor = strsensor + objectToString(sensor.getName());

			}
			params.put("sensor", objectToString(strsensor));
			String str = Build.PRODUCT;
			params.put("product", objectToString(str));
			str = Build.USER;
			params.put("user", objectToString(str));
			str = Build.TAGS;
			params.put("tags", objectToString(str));
			str = Build.DEVICE;
			params.put("device", objectToString(str));
			str = Build.TYPE;
			params.put("type", objectToString(str));
			str = Build.HOST;
			params.put("host", objectToString(str));
			str = Build.MANUFACTURER;
			params.put("manufacturer", objectToString(str));
			str = Build.ID;
			params.put("id", objectToString(str));
			str = Build.FINGERPRINT;
			params.put("fingerprint", objectToString(str));
			str = Build.BRAND;
			params.put("brand", objectToString(str));
			str = Build.BOARD;
			params.put("board", objectToString(str));
			str = Build.VERSION.RELEASE;
			params.put("version_release", objectToString(str));
			str = Build.VERSION.INCREMENTAL;
			params.put("version_incremental", objectToString(str));

			// 取得に失敗した項目は送らずに続行する
			try {
				// A new random UUID is made on every call.
				UUID uuid = UUID.randomUUID();
				str = uuid.toString();
				params.put("uuid", objectToString(str));
				String androidId = Settings.Secure.getString(activity
						.getApplicationContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
				params.put("androidId", objectToString(androidId));

				// 端末識別
				if (android.os.Build.VERSION.SDK_INT > 9) {
					str = android.os.Build.SERIAL;
					params.put("serialId", objectToString(str));
				} else {
					params.put("serialId",	objectToString(android.os.Build.VERSION.SDK_INT));

				}
			} catch (Exception E) {
			}

			// A throwaway WebView is built only to read the default user agent and is destroyed at
			// once, so this must run on a thread allowed to create WebViews.
			WebView oWebView = new WebView(activity);
			String ua = oWebView.getSettings().getUserAgentString();
			oWebView.destroy();
			params.put("useragent", objectToString(ua));

			params.put("country", Locale.getDefault().getCountry());
			// Put without objectToString, so a null MAC address is passed as is.
			params.put("mac_address", mac_address);
			params.put("time_zone", TimeZone.getDefault().getID());
		} catch (Exception e) {
		}

		// ここまで追加パラメータ

		client.post(AppConfig.getCreateSessionURL(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							final JSONObject json = new JSONObject(response);
							// A missing "success" field reads as false and is reported as an
							// error.
							boolean success = json.optBoolean("success");
							if (success) {
								// set cookie to webview
								syncCookiesWithWebview();
								setSessionId();

								// update current menu version
								if (json.has("menu_version")) {
									// A menu_version that is not an int throws JSONException and
									// reports an error even though success was true.
									activity.setMenuVersion(json
											.getInt("menu_version"));
								}

								onComplete.onSuccess();
							} else {
								onComplete.onError(new WGFError(500,
										"failed to get access token"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onComplete.onError(new WGFError(500, "failed to get access token"));
						}
					}

					@Override
					public void onFailure(Throwable error, String response) {
						String msg = "unknown error occured";
						if (error instanceof ConnectException) {
							msg = "game server is unavailable temporary";
						} else if (error instanceof IOException) {
							msg = "network connection is unavailable";
						}
						onComplete.onError(new WGFError(500, msg));
					}
				});
	}

	// 画面サイズ情報の取得
	public static String getSccreenWidth(Activity activity) {
		// Returns the default display width as a decimal string.
		WindowManager wm = (WindowManager) activity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		String ScreenWidth = String.valueOf(disp.getWidth());
		return ScreenWidth;
	}

	public static String getSccreenHeight(Activity activity) {
		// Returns the default display height as a decimal string.
		WindowManager wm = (WindowManager) activity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		String ScreenHeight = String.valueOf(disp.getHeight());
		return ScreenHeight;
	}

	/**
	 * デバイスIDを取得する。<br>
	 * IMEIを返す。取得できない場合はMACアドレスを返す。
	 * 
	 * @return デバイスID
	 */
	public static String getDeviceID(Activity activity) {
		String imei = null;
		TelephonyManager tMgr = (TelephonyManager) activity
				.getSystemService(activity.TELEPHONY_SERVICE);
		imei = tMgr.getDeviceId();

		// Only null triggers the fallback to the MAC address and then to a fixed placeholder
		// string; an empty id is returned unchanged.
		if (imei == null) {
			WifiManager wMgr = (WifiManager) activity
					.getSystemService(activity.WIFI_SERVICE);
			String macAdres = wMgr.getConnectionInfo().getMacAddress();

			if (macAdres != null) {
				imei = macAdres;
			} else {
				imei = "DEAD-BEEF";
			}
		}

		return imei;

	}

	private void syncCookiesWithWebview() {
		Log.v(TAG, "syncCookiesWithWebview");
		List<Cookie> cookies = getCookieStore().getCookies();
		// Each cookie is rewritten as "name=value; domain=d" plus a GMT expiry when one exists,
		// set under its own domain, then synced once after the loop.
		if (!cookies.isEmpty()) {
			for (int i = 0; i < cookies.size(); i++) {
				// format cookies
				Cookie c = cookies.get(i);
				String cookieValue = c.getName() + "=" + c.getValue()
						+ "; domain=" + c.getDomain();
				Date cookieExpires = c.getExpiryDate();
				if (cookieExpires != null) {
					cookieValue += "; expires=" + cookieExpires.toGMTString();
				}

				// sync to webview
				Log.v(TAG, "cookie: " + cookieValue);
				CookieManager.getInstance().setCookie(c.getDomain(),
						cookieValue);
			}

			CookieSyncManager.getInstance().sync();
		}
	}

	private void setSessionId() {

		String webviewCookies = CookieManager.getInstance().getCookie(
				AppConfig.getGameTopURL());

		if (webviewCookies != null) {
			// Splits on ";" and then "="; only exact key=value pairs count, so a value holding "="
			// is skipped. The key is trimmed but the value is not, e.g. "a=1; sid=xyz" yields
			// "xyz", and the first sid wins.
			String[] cookies = webviewCookies.split(";");
			for (String cookie : cookies) {
				String[] kv = cookie.split("=");
				if (kv.length == 2) {
					if (kv[0].trim().equals("sid")) {
						GAuth.getInstance().setSessionId(kv[1]);
						break;
					}
				}
			}
		}
	}

	public void clearCookies() {
		// Clears only WebView cookies; the persistent store used by the HTTP client keeps its own.
		CookieManager.getInstance().removeAllCookie();
	}
}
