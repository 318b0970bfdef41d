/*
 * Asks the user to confirm, then logs out in two stages. First it POSTs to the logout URL with a
 * GAuth Authorization header. Only if the JSON reply has success true does it run the SDK logout,
 * which clears the cached userId and finishes the activity. Any failure is shown in a dialog that
 * can only be closed with OK. execute stores the activity that the later callbacks read, so it
 * must run before tryLogout, sdkLogout or notifyError.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.AppConfig;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.GAuth;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.HttpsUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.InfoCache;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExecuteLogoutCommand implements Command {
	private String TAG = "ExecuteLogoutCommand";
	private WebGameFrameworkActivity activity = null;
	/**
	 * One client per command instance, and a header added to it stays on the client, which is why
	 * both response handlers overwrite the Authorization value.
	 */
	private AsyncHttpClient client = HttpsUtils.createAsyncHttpClient();
	
	@Override
	public String getName() {
		return "/execute_logout";
	}

	@Override
	public String getJSInterface() {
		return "window.sphybrid.executeLogout = function(){ location.href=\"" +
				CommandExecutor.SCHEME + "://" +
				getName() + "\"; };";
	}

	@Override
	public void execute(WebGameFrameworkActivity activity, Map<String, String> param) {
		this.activity = activity;
		
		// Store a self-managed PersistentCookie.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(activity);
		client.setCookieStore(myCookieStore);

		// Nothing is sent until Yes is pressed; No only closes the dialog.
		new AlertDialog.Builder(activity)
			.setTitle("Goodbye")
			.setMessage("Would you like to logout and quit?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					tryLogout();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			})
			.show();
	}

	/**
	 * The POST body is empty; the request carries the GAuth header and the cookies from the store
	 * set in execute.
	 */
	private void tryLogout() {
		RequestParams params = new RequestParams();
		
		String gauthHeader = GAuth.getInstance().createAuthorizationHeader(
				"POST", AppConfig.getLogoutURL(), null);
		
		client.addHeader("Authorization", gauthHeader);
		client.post(AppConfig.getLogoutURL(), params, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {
            	// Blanked before parsing so this request's signature is not reused on the next
            	// call.
            	client.addHeader("Authorization", "");
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    // optBoolean yields false for a missing or non-boolean success key, so such
                    // replies are treated as a server error.
                    boolean success = jsonobject.optBoolean("success");
                    if(!success) {
                    	notifyError("Server returned error. You are not logged out.");
                    } else {
                    	Log.i(TAG, "server log out success.");
                    	sdkLogout();
                    }
                } catch (JSONException e) {
                	// An unparseable body goes down the failure path with an empty message, so the
                	// error dialog shows no text.
                	onFailure(e, "");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String response) {
            	client.addHeader("Authorization", "");
				Log.e(TAG, throwable.toString());
            	notifyError(response);
            }
        });
	}
	
    private void sdkLogout() {
    	Service.executeLogout(activity, new Service.IExecuteLogoutCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error) {
				switch (status) {
				case success:
					InfoCache.getInstance().remove("userId");				
					Log.i(TAG, "Execute Logout Success.");
					// The activity is finished only after both the server logout and the SDK
					// logout have succeeded.
					activity.finish();
					break;
				case error:
					Log.i(TAG, "executeLogout error: " + error.getDescription());
					notifyError(error.getDescription());
					break;
				// Other statuses do nothing and leave the user on the current screen.
				default:
					break;
				}
			}
    	});
	}
	
    private void notifyError(String message) {
    	new AlertDialog.Builder(activity)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
			})
			.show();
    }
}
