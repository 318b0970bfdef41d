/*
 * Sends a PHPublisherOpenRequest on each launch and logs the outcome through delegate callbacks.
 * configure reads a token and a secret from resources and copies them into the static PHConfig
 * fields, which every request in the process shares. onAppLaunch depends on those fields being
 * set. The reporter is its own request delegate, so requestSucceeded or requestFailed receives the
 * result of the request sent from onAppLaunch.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger.MessageType;
import com.ralnevan.android.ads.util.Util;
import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.common.PHSDKVersion;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;

import java.util.Locale;

import org.json.JSONObject;

public final class PlayhavenReporter implements IAdvertiser, ILaunchReporter, PHAPIRequest.Delegate {
    private static final String TAG = "PlayhavenReporter";

    private String mAppToken;
    private String mAppSecret;

    @Override
    public boolean configure(Context appContext,
            boolean enableLoggingIfAvailable,
            boolean enableDebugModeIfAvailable) {

        // Token (required)
        mAppToken = Util.getString(appContext, "_ad_PlayhavenToken");
        // Secret (required)
        mAppSecret = Util.getString(appContext, "_ad_PlayhavenSecret");

        // Both values are required. If either is null, PHConfig is left untouched and any values
        // set earlier stay in place.
        if (mAppToken == null || mAppSecret == null) {
            AtlLogImpl.getInstance().log(MessageType.ConfigProblem, TAG,
                    "App token and/or secret missing from resources");
            return false;
        }

        AtlLogImpl.getInstance().log(MessageType.ConfigData, TAG,
                String.format(Locale.getDefault(), "Token: %s", mAppToken));
        // The secret itself is never written to the log
        AtlLogImpl.getInstance().log(MessageType.ConfigData, TAG,
                String.format(Locale.getDefault(), "Secret: %s", "****"));

        // Written to the global config only after both null checks pass.
        PHConfig.token = mAppToken;
        PHConfig.secret = mAppSecret;
        return true;
    }

    @Override
    public void onAppLaunch(Context appContext, AtlData atlData) {
        AtlLogImpl.getInstance().log(MessageType.Event, TAG, "Send request.");
        // Passing this makes the reporter the delegate that receives the response.
        PHPublisherOpenRequest request =
                new PHPublisherOpenRequest(appContext, this);
        request.send();
    }

    //** Playhaven Interface **//

    @Override
    public void requestSucceeded(PHAPIRequest request, JSONObject responseData) {
        // The response data is ignored; only the fact of success is logged.
        AtlLogImpl.getInstance().log(MessageType.RequestResponseStatus, TAG, "Success!");
    }

    @Override
    public void requestFailed(PHAPIRequest request, Exception exception) {
        // Only the exception's message is logged, and that message may be null.
        AtlLogImpl.getInstance().log(MessageType.RequestResponseError, TAG,
                exception.getMessage());
    }

    //** IAdvertiser Interface **//

    @Override
    public boolean isLoggingEnabled() {
        // No logging control is exposed for this library, so the configure flags have no effect
        // here.
        return false;
    }

    @Override
    public String getInfoString(boolean includeVersion) {
        return includeVersion
                ? String.format(Locale.getDefault(),
                        "Playhaven (%s)", PHSDKVersion.getCurrentVersion())
                : "Playhaven";
    }
}
