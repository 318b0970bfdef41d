/*
 * Renews the login session when the page calls `sphybrid.reauthorize`, then loads a target page in
 * the game view. `execute` works out the redirect URL and shows a cancelable progress dialog. It
 * then asks the activity's `LoginSessionHandler` for a new session, tagged with client info and
 * type "reauthorize". On success the redirect URL is loaded. On error, after a one-second delay,
 * `BahamutDummyActvity` is started with type 1 and the current activity finishes.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.AppConfig;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.BahamutDummyActvity;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.LoginSessionHandler;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WGFError;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ClientInfo;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class ReauthorizeCommand implements Command {
	private static String TAG = "ReauthorizeCommand";

	/**
	 * Static, so it is shared by all instances: it is set before the session request and cleared
	 * in both outcomes, and any request arriving in between is ignored.
	 */
	public static boolean showflg = false;
	@Override
	public String getName() {
		return "/reauthorize";
	}

	@Override
	public String getJSInterface() {
		return "window.sphybrid.reauthorize = function(redirectURL){"
		+ "  location.href=\"sphybrid://" + getName() + "#url=\" + encodeURIComponent(redirectURL); "
		+ "};";
	}

	@Override
	public void execute(final WebGameFrameworkActivity activity,
			Map<String, String> params) {
		// target URL
				String suburl = params.get("url");
				final String redirectURL;
				// In the page, `encodeURIComponent(null)` yields the string "null", so that and a
				// missing `url` both fall back to the game top page; otherwise the value is
				// appended to the server URL, e.g. "/home" gives `<gameServer>/home`.
				if (suburl == null || "null".equals(suburl)) {
					redirectURL = AppConfig.getGameTopURL();
				} else {
					redirectURL = AppConfig.getGameServerURL()+suburl;
				}
		Log.d(TAG, "redirectURL = " + redirectURL);
		if(!showflg){
		showflg = true;
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setCancelable(true);
		dialog.setMessage("reauthorizing...");
		dialog.show();
		HashMap<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("client", ClientInfo.getClientInfoString(activity));
		infoMap.put("type", "reauthorize");

		activity.getLoginSessionHandler().createSession(infoMap,
				new LoginSessionHandler.OnCreateSessionComplete() {
					@Override
					public void onSuccess() {
						dialog.dismiss();
						showflg = false;
						activity.getGameViewController().loadURL(redirectURL);
					}

					@Override
					public void onError(WGFError error) {
						dialog.dismiss();
						showflg = false;
						// The `Handler` posts to the looper of the thread running `onError`, and
						// the activity switch happens there after 1000 ms.
						Handler hdl = new Handler();
						hdl.postDelayed(new Runnable() {
							public void run() {
								Intent i = new Intent(activity.getApplication(),
										BahamutDummyActvity.class);
								Log.v(TAG,
										"run AppConfig.nServer"
												+ AppConfig.nServer);
								i.putExtra("type", 1);
								Log.e("",
										String.valueOf(AppConfig.nServer));
								activity.startActivity(i);
								activity.finish();
							}
						}, 1000);
					}

				});
			}
	}

}
