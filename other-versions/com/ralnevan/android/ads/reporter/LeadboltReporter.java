/*
 * Reports app launches through LBTracker. configure turns the library's logging on or off and
 * reads an app id, a secret and an optional group from string resources. onAppLaunch later builds
 * a tracker from those three fields and loads it. The fields are set only by configure, so it must
 * run first. A launch whose context is not an Activity only logs an error and sends nothing.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger.MessageType;
import com.ralnevan.android.ads.util.Util;
import com.trx.android.LBLog;
import com.trx.android.LBTracker;

import java.util.Locale;

/**
 * Reporter for LeadBolt.
 */
public final class LeadboltReporter implements IAdvertiser, ILaunchReporter {
    private static final String TAG = "LeadboltReporter";

    /**
     * Mirrors the last value passed to enableLogging; isLoggingEnabled reads it back.
     */
    private boolean mLoggingEnabled = false;
    private String mTrackAppId;
    private String mTrackSecretKey;
    /**
     * Null when the group resource is absent or blank; it is passed to LBTracker as is.
     */
    private String mTrackGroup;

    @Override
    public boolean configure(Context appContext,
            boolean enableLoggingIfAvailable,
            boolean enableDebugModeIfAvailable) {
        enableLogging(enableLoggingIfAvailable);

        mTrackAppId = Util.getString(appContext, "_ad_LeadBoltAppId");
        mTrackSecretKey = Util.getString(appContext, "_ad_LeadBoltSecret");
        // Group (optional)
        mTrackGroup = Util.getString(appContext, "_ad_LeadBoltGroup");
        // A blank group such as "  " is treated like a missing one. The tracker then gets null
        // rather than whitespace, and the log shows n/a.
        if (mTrackGroup != null && mTrackGroup.trim().length() == 0)
            mTrackGroup = null;

        // Log configuration data
        if (mTrackAppId == null || mTrackSecretKey == null) {
            // Only the id and the secret are required, and only null fails this check; an empty
            // string for either one still passes.
            AtlLogImpl.getInstance().log(MessageType.ConfigProblem, TAG,
                    "App Id and/or secret key missing from resources");
            return false;
        } else {
            AtlLogImpl.getInstance().log(MessageType.ConfigData, TAG,
                    String.format(Locale.getDefault(), "App ID: %s", mTrackAppId));
            // The secret itself is never written to the log
            AtlLogImpl.getInstance().log(MessageType.ConfigData, TAG,
                    String.format(Locale.getDefault(), "Secret Key: %s", "****"));
            // The group is optional, so a null group still leads to true and is logged as n/a.
            AtlLogImpl.getInstance().log(MessageType.ConfigData, TAG,
                    String.format(Locale.getDefault(),
                            "Group: %s", (mTrackGroup == null) ? "n/a" : mTrackGroup));
            return true;
        }
    }

    @Override
    public void onAppLaunch(Context appContext, AtlData atlData) {
        // appContext must be an Activity, because LBTracker takes one; any other context takes the
        // error branch.
        Activity a = appContext instanceof Activity ? (Activity) appContext : null;
        if (a == null) {
            AtlLogImpl.getInstance().log(MessageType.GeneralError, TAG,
                    "Cannot cast to Activity from this context!");
        } else {
            AtlLogImpl.getInstance().log(MessageType.Event, TAG, "Load tracker to send ping.");
            // A new tracker is built on every launch from the fields set by configure; these are
            // null if configure found no values.
            LBTracker leadboltTracker = new LBTracker(
                    a, mTrackAppId, mTrackSecretKey, mTrackGroup);
            leadboltTracker.loadTracker();
        }
    }

    //** IAdvertiser Interface **//

    @Override
    public boolean isLoggingEnabled() {
        return mLoggingEnabled;
    }

    private void enableLogging(boolean enable) {
        // Sets the library's global log switch and the local flag together, so the two stay in
        // step.
        LBLog.enableLog(enable);
        mLoggingEnabled = enable;
    }

    @Override
    public String getInfoString(boolean includeVersion) {
        // With includeVersion true, the two parts are joined by a dot inside parentheses after the
        // name; otherwise only the name is returned.
        return includeVersion
                ? String.format(Locale.getDefault(),
                        "Leadbolt (%s.%s)",
                        "2", "03")
                : "Leadbolt";
    }
}
