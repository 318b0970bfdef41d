/*
 * Connects the app to the IMAdTracker library. configure sets the library's log levels, reads an
 * app id from resources and initialises the tracker. After that, onAppLaunch reports a download
 * goal and onReceiveInstallIntent passes on the install referrer. configure is the only place that
 * initialises the tracker, so it has to run before the other two calls. The logging flag it sets
 * is what isLoggingEnabled later returns.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.content.Intent;

import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.inmobi.commons.IMCommonUtil;
import com.inmobi.commons.internal.Log;
import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger.MessageType;
import com.ralnevan.android.ads.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public final class InMobiReporter implements IAdvertiser, IInstallReporter, ILaunchReporter {
    private static final String TAG = "InMobiReporter";

    private boolean mLoggingEnabled = false;

    @Override
    public boolean configure(Context appContext,
            boolean enableLoggingIfAvailable,
            boolean enableDebugModeIfAvailable) {
        // Logging is switched before the id lookup, so the chosen level takes effect even when
        // configure then returns false.
        enableLogging(enableLoggingIfAvailable);

        String appId = Util.getString(appContext, "_ad_InMobiAppId");

        // When the lookup returns null, configure reports failure and leaves the tracker
        // uninitialised; no fallback id is tried.
        if (appId == null) {
            AtlLogImpl.getInstance().log(MessageType.ConfigProblem, TAG,
                    "App Id missing from resources");
            return false;
        }

        AtlLogImpl.getInstance().log(MessageType.ConfigData, TAG,
                String.format(Locale.getDefault(), "App ID: %s", appId));

        // The application context is passed rather than the given one, so the tracker is not
        // handed a shorter-lived context such as an Activity.
        IMAdTracker.getInstance().init(appContext.getApplicationContext(), appId);
        return true;
    }

    @Override
    public void onAppLaunch(Context appContext, AtlData atlData) {
        AtlLogImpl.getInstance().log(MessageType.Event, TAG, "Report app download goal.");
        IMAdTracker.getInstance().reportAppDownloadGoal();
    }

    //** IAdvertiser Interface **//

    @Override
    public boolean isLoggingEnabled() {
        return mLoggingEnabled;
    }

    private void enableLogging(boolean enable) {
        // The internal and public log levels of the library are set together: true maps both to
        // DEBUG and false maps both to NONE.
        Log.setInternalLogLevel(enable ? Log.INTERNAL_LOG_LEVEL.DEBUG : Log.INTERNAL_LOG_LEVEL.NONE);
        IMCommonUtil.setLogLevel(enable ? IMCommonUtil.LOG_LEVEL.DEBUG : IMCommonUtil.LOG_LEVEL.NONE);
        mLoggingEnabled = enable;
    }

    @Override
    public String getInfoString(boolean includeVersion) {
        // With includeVersion true the result is "InMobi (X)", where X is the string from
        // IMCommonUtil.getReleaseVersion(); otherwise it is just the bare name.
        return includeVersion ? String.format(Locale.getDefault(),
                "InMobi (%s)", IMCommonUtil.getReleaseVersion())
                : "InMobi";
    }

    //** IInstallReporter Interface **//

    @Override
    public void onReceiveInstallIntent(Context appContext, Intent intent, AtlData atlData) {
        try {
            AtlLogImpl.getInstance().log(MessageType.Event, TAG, "Set referrer.");
            // The decoded referrer is URL-encoded again as UTF-8 before the tracker gets it. The
            // checked UnsupportedEncodingException is caught and logged rather than thrown, and in
            // that case no referrer is set.
            IMAdTracker.getInstance().setReferrer(appContext,
                    URLEncoder.encode(atlData.getDecodedInstallReferrer(), "utf-8"));
        } catch (UnsupportedEncodingException exc) {
            AtlLogImpl.getInstance().log(MessageType.GeneralError, TAG,
                    "Error setting referrer for SDK", exc);
        }
    }
}
