/*
 * Hands install broadcasts and app launches to the Tapjoy library classes. configure switches
 * library logging and reads an app id and a secret, treating blank values as missing.
 * onReceiveInstallIntent forwards the intent to a new TapjoyReferralTracker. onAppLaunch calls
 * requestTapjoyConnect with the stored id and secret.
 */
package com.ralnevan.android.ads.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger.MessageType;
import com.ralnevan.android.ads.util.Util;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyReferralTracker;

import java.util.Locale;

/**
 * Reporter for TapJoy.
 */
public final class TapJoyReporter implements IAdvertiser, IInstallReporter, ILaunchReporter {
    private static final String TAG = "TapJoyReporter";

    private boolean mLoggingEnabled = false;
    private String mAppId;
    private String mSecretKey;

    @Override
    public boolean configure(Context appContext,
            boolean enableLoggingIfAvailable,
            boolean enableDebugModeIfAvailable) {
        // Logging is set first, so it applies even if configure then fails.
        TapjoyLog.enableLogging(enableLoggingIfAvailable);
        mLoggingEnabled = enableLoggingIfAvailable;

        mAppId = Util.getString(appContext, "_ad_TapJoyAppId");
        mSecretKey = Util.getString(appContext, "_ad_TapJoySecret");

        // Blank strings count as missing; for example "  " trims to length 0.
        boolean missingAppId = (mAppId == null || mAppId.trim().length() == 0);
        boolean missingKey = (mSecretKey == null || mSecretKey.trim().length() == 0);

        // Both checks run before any return, so one call logs every missing value, not only the
        // first.
        if (missingAppId) {
            AtlLogImpl.getInstance().log(MessageType.ConfigProblem, TAG,
                    "App ID is missing from resources");
        }

        if (missingKey) {
            AtlLogImpl.getInstance().log(MessageType.ConfigProblem, TAG,
                    "Secret key is missing from resources");
        }

        // Log configuration data
        if (missingAppId || missingKey) {
            // On failure nothing is logged beyond the problem messages above.
            return false;
        } else {
            AtlLogImpl.getInstance().log(MessageType.ConfigData, TAG,
                    String.format(Locale.getDefault(), "App ID: %s", mAppId));
            // The secret itself is never written to the log
            AtlLogImpl.getInstance().log(MessageType.ConfigData, TAG,
                    String.format(Locale.getDefault(), "Secret: %s", "****"));
            return true;
        }
    }

    @Override
    public void onReceiveInstallIntent(Context appContext,
            Intent intent, AtlData atlData) {
        AtlLogImpl.getInstance().log(MessageType.Event, TAG, "Pass intent to referral tracker.");
        // The receiver is created and called directly rather than registered, with the same
        // context and intent this reporter received.
        BroadcastReceiver tjRef = new TapjoyReferralTracker();
        tjRef.onReceive(appContext, intent);
    }

    @Override
    public void onAppLaunch(Context appContext, AtlData atlData) {
        AtlLogImpl.getInstance().log(MessageType.Event, TAG, "Request connect.");
        // Uses the application context and the id and secret set by configure, which may be null
        // or blank if configure failed.
        TapjoyConnect.requestTapjoyConnect(appContext.getApplicationContext(), mAppId, mSecretKey);
    }

    //** IAdvertiser Interface **//

    @Override
    public boolean isLoggingEnabled() {
        return mLoggingEnabled;
    }

    @Override
    public String getInfoString(boolean includeVersion) {
        // The version number is fixed in this string, not read from the library.
        return includeVersion ? String.format(Locale.getDefault(),
                "TapJoy (%s)", "8.2.2")
                : "TapJoy";
    }
}
