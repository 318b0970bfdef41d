/*
 * Turns remote notifications on or off at the page's request and reports the result to a JS
 * callback. `execute` covers the game view with a mask, shows a progress dialog and records the
 * callback id. It then calls `RemoteNotification.setRemoteNotificationsEnabled`. Its completion
 * goes through `notifySuccess` or `notifyError` to `notifyComplete`, which removes the mask and
 * dialog and dispatches the page's completion event. `execute` must run first, because it sets
 * `activity` and `mDialog`.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import android.app.ProgressDialog;

import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.RemoteNotification;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WGFError;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.Log;

import java.util.Map;

import org.json.JSONObject;

public class SetRemoteNotificationsEnabledCommand implements Command {

	private static String TAG = "SetRemoteNotificationsEnabledCommand";


	/**
	 * Sent to the page as `errorCode` whenever the remote-notification call reports an error.
	 */
	public static int ERROR_CODE_SET_REMOTE_NOTIFICATIONS_ENABLED_FAILED = 1002;

	private WebGameFrameworkActivity activity;

	/**
	 * Read by `notifyComplete`; it is restored from the captured `cbid` in each completion, so the
	 * answer goes to the call that caused it.
	 */
	private String callbackId;
	
	private ProgressDialog mDialog;
	
	@Override
	public String getName() {
		return "/set_remote_notifications_enabled";
	}

	@Override
	public String getJSInterface() {
		// Works like the purchase bridge but with its own event name and dispatcher, so
		// completions of the two commands never reach each other's listeners; a falsy `errorCode`
		// gives the callback `error` `null`.
		return "(function(){"
		+ "window.sphybrid.setRemoteNotificationsEnabledCallback = document.createElement('div');"
	    + "window.sphybrid.setRemoteNotificationsEnabled = function(enable, callback){" 
	    + "    var callbackId = window.sphybrid.callbackRegistry.length;"
	    + "    window.sphybrid.callbackRegistry[callbackId] = callback;"
	    + "    location.href=\"sphybrid://" + getName() + "#enable=\" + enable + \"&cbid=\" + callbackId;"  
	    + "  };"
	    + "window.sphybrid.setRemoteNotificationsEnabledCallback.addEventListener("
	    + "  'onSetRemoteNotificationsEnabledComplete', function(event) {"
		+ "    window.sphybrid.callbackRegistry[event.callbackId].call(this, event.error);"
		+ "  }, false);"
		+ "window.sphybrid.setRemoteNotificationsEnabledCallback.dispatchCompleteEvent = "
		+ "  function(callbackId, errorCode, description){"
		+ "    var onCompleteEvent = document.createEvent(\"Event\");"
		+ "    onCompleteEvent.initEvent(\"onSetRemoteNotificationsEnabledComplete\", true, true);"
		+ "    onCompleteEvent.callbackId = callbackId;"
		+ "    if(errorCode){"
		+ "      onCompleteEvent.error = {};"
		+ "      onCompleteEvent.error.errorCode = errorCode;"
		+ "      onCompleteEvent.error.description = description;"
		+ "    } else {"
		+ "      onCompleteEvent.error = null;"
		+ "    }"
		+ "    window.sphybrid.setRemoteNotificationsEnabledCallback.dispatchEvent(onCompleteEvent);"
		+ "  }; "
		+ "})();";
	}

	@Override
	public void execute(WebGameFrameworkActivity activity, Map<String, String> params) {
		this.activity = activity;
		
		// The mask added here and the dialog are both removed only in `notifyComplete`, so every
		// completion path must go through it.
		activity.getGameViewController().addMaskView();
		if (mDialog == null) {
			mDialog = new ProgressDialog(activity);
			mDialog.setCancelable(false);
		}
		mDialog.setMessage("setting remote notification enabled...");
		mDialog.show();
		// each answer puts back its own call's id, as a later call may have replaced it meanwhile
		final String cbid = params.get("cbid");
		this.callbackId = cbid;
		Log.i(TAG, "callbackId: " + this.callbackId);
		// `parseBoolean` gives `false` for a missing value or anything but "true" in any letter
		// case, so an absent `enable` turns notifications off.
		boolean enable = Boolean.parseBoolean(params.get("enable"));
		Log.d(TAG, "execute SetRemoteNotificationsEnabledCommand");
		RemoteNotification.setRemoteNotificationsEnabled(enable, new RemoteNotification.ISetRemoteNotificationsEnabledCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error) {
				callbackId = cbid;
				// Only the success and error statuses answer the page; any other status leaves the
				// mask and dialog up.
				switch (status) {
				case success:
					Log.i(TAG, "Set Notification Enabled: Success");
					notifySuccess();
					break;
				case error:
					Log.i(TAG, "Set Notification Enabled: Error " + error.getDescription());
					notifyError(new WGFError(ERROR_CODE_SET_REMOTE_NOTIFICATIONS_ENABLED_FAILED, error.getDescription()));
					break;
				}
			}
		});
	}

	public void notifySuccess() {
		// Passing the literal `null` makes the page's callback receive `error` as `null`, which
		// signals success.
		String errorCode = "null";
		String description = "null";
		notifyComplete(errorCode, description);
	}

	public void notifyError(WGFError error) {
		notifyComplete(String.valueOf(error.getCode()), error.getDescription());
	}

	/**
	 * `errorCode` is spliced in unquoted, as a JS number or `null`, while `description` is
	 * JSON-quoted, with a `null` description becoming the string "null".
	 */
	private void notifyComplete(String errorCode, String description) {
		mDialog.dismiss();
		activity.getGameViewController().removeMaskView();
		activity.getGameViewController().getWebView().invokeJS(
			"if(window.sphybrid && window.sphybrid.setRemoteNotificationsEnabledCallback) "
					+ " window.sphybrid.setRemoteNotificationsEnabledCallback.dispatchCompleteEvent("
					+ toJSString(this.callbackId)
					+ ","
					+ errorCode
					+ "," + JSONObject.quote(String.valueOf(description)) + ");");
	}

	private static String toJSString(String value) {
		return value == null ? "null" : JSONObject.quote(value);
	}

}
