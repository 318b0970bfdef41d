/*
 * Reports app launches as a conversion goal through MMAdView. configure sets the SDK's log level
 * and reads the goal id from resources. onAppLaunch then starts the conversion tracker with that
 * id, so configure must run first.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMAdViewSDK;
import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger.MessageType;
import com.ralnevan.android.ads.util.Util;

import java.util.Locale;

/**
 * Reporter for Millennial Media.
 */
public final class MillennialReporter implements ILaunchReporter {
    private static final String TAG = "MillennialReporter";

    /**
     * Holds what enableLogging last set; isLoggingEnabled returns it.
     */
    private boolean mLoggingEnabled = false;
    private String mGoalId;

    @Override
    public boolean configure(Context appContext,
            boolean enableLoggingIfAvailable,
            boolean enableDebugModeIfAvailable) {
        enableLogging(enableLoggingIfAvailable);

        mGoalId = Util.getString(appContext, "_ad_MillennialGoalId");
        // Log configuration data
        if (mGoalId == null) {
            AtlLogImpl.getInstance().log(MessageType.ConfigProblem, TAG,
                    "Goal ID is missing from resources");
            return false;
        }

        AtlLogImpl.getInstance().log(MessageType.ConfigData, TAG,
                String.format(Locale.getDefault(), "Goal ID: %s", mGoalId));
        return true;
    }

    @Override
    public void onAppLaunch(Context appContext,
            AtlData atlData) {
        AtlLogImpl.getInstance().log(MessageType.Event, TAG,
                "Start conversion tracker.");
        // Uses the goal id stored by configure as is; it is null if configure found no id.
        MMAdView.startConversionTrackerWithGoalId(appContext, mGoalId);
    }

    // //** IAdvertiser Interface **//

    @Override
    public boolean isLoggingEnabled() {
        return mLoggingEnabled;
    }

    private void enableLogging(boolean enable) {
        // The SDK's static log level applies process-wide: 2 when logging is enabled, 0 when it is
        // disabled.
        MMAdViewSDK.logLevel = enable ? 2 : 0;
        mLoggingEnabled = enable;
    }

    @Override
    public String getInfoString(boolean includeVersion) {
        // The version string is fixed here, not read from the SDK.
        return includeVersion
                ? String.format(Locale.getDefault(), "Millennial (%s)",
                        "4.2.6-11.07.12.a")
                : "Millennial";
    }
}
