/*
 * Lets page JavaScript ask whether remote notifications are enabled and get the answer through a
 * callback. The injected stub stores the caller's function in window.sphybrid.callbackRegistry and
 * navigates to the command URL with its index as cbid. execute then shows a mask and a progress
 * dialog before querying RemoteNotification. When the SDK answers, notifyComplete hides both and
 * calls dispatchCompleteEvent in the page. That fires a DOM event whose listener looks up the
 * stored callback by id and calls it. The activity, callbackId and dialog are instance state
 * shared by every call to this instance.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import android.app.ProgressDialog;

import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.RemoteNotification;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WGFError;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.Log;

import java.util.Map;

public class GetRemoteNotificationsEnabledCommand implements Command{
    private static String TAG = "GetRemoteNotificationsEnabledCommand";
    /**
     * Sent as errorCode when the SDK reports an error.
     */
    public static int ERROR_CODE_GET_REMOTE_NOTIFICATIONS_ENABLED_FAILED = 1001;
    private WebGameFrameworkActivity activity;
    private String callbackId;
    private ProgressDialog mDialog;

    @Override
    public String getName() {
        return "/get_remote_notifications_enabled";
    }

    @Override
    public String getJSInterface() {

        StringBuilder sb = new StringBuilder();
        sb.append("(function(){");
        // A detached div that serves only as the target of the completion event.
        sb.append("window.sphybrid.getRemoteNotificationsEnabledCallback = document.createElement('div');");
        sb.append("window.sphybrid.getRemoteNotificationsEnabled = function(callback){");
        // The id is the registry's current length, so ids count 0, 1, 2, ... and this script never
        // removes entries.
        sb.append("    var callbackId = window.sphybrid.callbackRegistry.length;");
        sb.append("    window.sphybrid.callbackRegistry[callbackId] = callback;");
        sb.append("    location.href=\"" + CommandExecutor.SCHEME + "://");
        sb.append(getName());
        sb.append("#cbid=\" + callbackId;");
        sb.append("  };");

        sb.append("window.sphybrid.getRemoteNotificationsEnabledCallback.addEventListener(");
        sb.append("  'onGetRemoteNotificationsEnabledComplete', function(event) {");
        // Arguments are (error, ralnevanEnabled, deviceEnabled); error is null on success.
        sb.append("    window.sphybrid.callbackRegistry[event.callbackId].call(");
        sb.append("      this, event.error, event.ralnevanEnabled, event.deviceEnabled);");
        sb.append("  }, false);");
        sb.append("window.sphybrid.getRemoteNotificationsEnabledCallback.dispatchCompleteEvent = ");
        sb.append("  function(callbackId, errorCode, description, ralnevanEnabled, deviceEnabled){");
        // Construct the event object
        sb.append("    var onCompleteEvent = document.createEvent(\"Event\");");
        sb.append("    onCompleteEvent.initEvent(\"onGetRemoteNotificationsEnabledComplete\", true, true);");
        sb.append("    onCompleteEvent.callbackId = callbackId;");
        // errorCode arrives as the bare literal null on success and as a number such as 1001 on
        // error, so this truthiness test picks the branch; a code of 0 would take the success
        // branch.
        sb.append("    if(errorCode){");
        sb.append("      onCompleteEvent.error = {};");
        sb.append("      onCompleteEvent.error.errorCode = errorCode;");
        sb.append("      onCompleteEvent.error.description = description;");
        sb.append("    } else {");
        sb.append("      onCompleteEvent.error = null;");
        sb.append("      onCompleteEvent.ralnevanEnabled = ralnevanEnabled;");
        sb.append("      onCompleteEvent.deviceEnabled = deviceEnabled;");
        sb.append("    }");
        sb.append("    window.sphybrid.getRemoteNotificationsEnabledCallback.dispatchEvent(onCompleteEvent);");
        sb.append("  }; ");

        // Closing tag for beginning of command
        sb.append("})();");

        return sb.toString();
    }

    @Override
    public void execute(final WebGameFrameworkActivity activity, Map<String, String> param) {
        this.activity = activity;
        
        activity.getGameViewController().addMaskView();
        // Created once and reused, so repeated calls show the same dialog with its message set
        // again.
        if( mDialog == null){
            mDialog = new ProgressDialog(activity);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage("getting remote notification enabled...");
        mDialog.show();

        // Null when the fragment has no cbid; it then reaches JavaScript as null. Each answer
        // puts back its own call's id, as a later call may have replaced it meanwhile.
        final String cbid = param.get("cbid");
        callbackId = cbid;
        Log.d(TAG, "execute GetRemoteNotificationsEnabledCommand");
        RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotification.IGetRemoteNotificationsEnabledCallback(){

            @Override
            public void onComplete(SimpleAPIStatus simpleAPIStatus,
                                   com.ralnevan.global.android.lang.Error error,
                                   boolean ralnevanEnabled) {

                callbackId = cbid;
                switch(simpleAPIStatus)
                {
                    case success:
                        // The SDK callback supplies only ralnevanEnabled, so it fills both flags.
                        Log.i(TAG, "Get Notification Enabled: "+ralnevanEnabled+", "+ralnevanEnabled);
                        notifySuccess(ralnevanEnabled,ralnevanEnabled);
                        break;
                    case error:
                        notifyError(new WGFError(ERROR_CODE_GET_REMOTE_NOTIFICATIONS_ENABLED_FAILED, error.getDescription()));
                        break;
                    // Other statuses send nothing to JavaScript, and the mask and progress dialog
                    // stay shown.
                    default:
                        break;
                }
            }
        });

    }

    /**
     * The text "null" becomes the bare JavaScript null as errorCode, so the page takes its success
     * branch; the description becomes the quoted text 'null', which that branch ignores.
     */
    public void notifySuccess(boolean ralnevanEnabled, boolean deviceEnabled){
        String errorCode = "null";
        String description = "null";
        notifyComplete(errorCode, description, ralnevanEnabled, deviceEnabled);
    }

    /*
     * Notify JavaScript a WGF error has occurred.
     */
    public void notifyError(WGFError error){
        // Both flags are false here, and the page's error branch ignores them.
        notifyComplete(String.valueOf(error.getCode()),error.getDescription(),false,false);
    }

    /**
     * Needs execute to have run first, since execute sets activity and creates mDialog.
     */
    private void notifyComplete(String errorCode, String description, boolean ralnevanEnabled, boolean deviceEnabled){
        // Remove progress dialog when command has completed
        mDialog.dismiss();

        // Escape for use inside a single-quoted JS string literal
        String safeDescription = description == null ? null
                : description.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");

        activity.getGameViewController().removeMaskView();
        // errorCode and the booleans are inserted bare, while callbackId and the description are
        // quoted, e.g. dispatchCompleteEvent('2',1001,'desc',false,false); the string id '2' still
        // finds registry entry 2 through JavaScript property lookup.
        activity.getGameViewController().getWebView().invokeJS("if(window.sphybrid && window.sphybrid.getRemoteNotificationsEnabledCallback) " +
                " window.sphybrid.getRemoteNotificationsEnabledCallback.dispatchCompleteEvent(" +
                toJSStringLiteral(callbackId) + "," +
                errorCode + ",'" +
                safeDescription+"'," +
                ralnevanEnabled+"," +
                deviceEnabled+");");

    }

    /**
     * Unlike the description escaping, this also escapes double quotes, and it turns null into the
     * bare literal null rather than a quoted string.
     */
    private static String toJSStringLiteral(String value) {
        if (value == null) {
            return "null";
        }
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r") + "'";
    }
}
