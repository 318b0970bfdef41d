/*
 * Reports app launches and install referrals to the W3i advertiser SDK, and tells observers how
 * each launch report ended. configure is expected to run first: it sets SDK logging and reads the
 * numeric app id from resources, and onAppLaunch later hands that id and logging flag to a new
 * W3iConnect. When the SDK calls back, observers receive a map with the reporter name and a
 * success or failed status, and the outcome is stored through CustomDataUtil. Install intents go
 * unchanged to the SDK's ReferralReceiver.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger.MessageType;
import com.ralnevan.android.ads.util.CustomDataUtil;
import com.ralnevan.android.ads.util.Util;
import com.w3i.advertiser.ReferralReceiver;
import com.w3i.advertiser.Version;
import com.w3i.advertiser.W3iAdvertiser;
import com.w3i.advertiser.W3iConnect;
import com.w3i.common.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;

/**
 * Notifies W3i of app launch and download complete for referred traffic.
 *
 */
public class W3iReporter  extends Observable implements IInstallReporter, ILaunchReporter{

    private static final String TAG = "W3iReporter";

    private static final String CUSTOM_DATA_ID = "W3iReporter";

    /**
     * Null until configure reads a valid numeric resource; onAppLaunch passes it to appWasRun as
     * it stands.
     */
    private Integer mAppId;
    /**
     * Written only through enableLogging, and passed to each W3iConnect built in onAppLaunch.
     */
    private boolean mSDKLoggingEnabled = false;

    @Override
    public void onAppLaunch(final Context context, final AtlData atlData) {
        // Casting null yields null, so the error branch below is reached only when context itself
        // is null.
        Activity act = (Activity) context;

        if (null == act) {
            AtlLogImpl.getInstance().log(MessageType.GeneralError, TAG,
                    "W3i requires valid activity");
        } else {
            AtlLogImpl.getInstance().log(MessageType.Event, TAG,
                    "Notify that app was run.");
            // A new connection and listener are built on every launch, and each listener captures
            // this launch's context and atlData.
            W3iConnect w3iConnect = new W3iConnect(act, mSDKLoggingEnabled, new W3iAdvertiser() {
                @Override
                public void onActionComplete(final Boolean success) {
                    HashMap<String, Object> extra = new HashMap<String, Object>();
                    extra.put("name", "W3i");
                    extra.put("status", success? "success": "failed");
                    // java.util.Observable ignores notifyObservers unless setChanged was called
                    // first.
                    setChanged();
                    notifyObservers(extra);
                    AtlLogImpl.getInstance().atld(TAG, "W3i completed with success: " + success);
                    // The result is recorded under this reporter's tag, not a separate id.
                    CustomDataUtil.storeDataForResult(context, atlData, TAG, success);
                }
            });
            w3iConnect.appWasRun(mAppId);
        }
    }

    @Override
    public void onReceiveInstallIntent(final Context context, final Intent intent, final AtlData atlData) {
        AtlLogImpl.getInstance().log(MessageType.Event, TAG,
                "Pass intent to referral receiver.");
        new ReferralReceiver().onReceive(context, intent);
    }

    @Override
    public boolean configure(final Context context, final boolean loggingEnabled, final boolean debugMode) {
        boolean valid = true;

        // Logging is applied before the id check, so it takes effect even when configure returns
        // false.
        enableLogging(loggingEnabled);

        mAppId = Util.getInt(context, "_ad_W3iAppId");

        // A null id is treated as missing or non-numeric and makes configure return false.
        if (null == mAppId) {
            valid = false;
            AtlLogImpl.getInstance().log(MessageType.ConfigProblem, TAG,
                    "App Id missing from resources or invalid (non-numeric)");
        } else {
            AtlLogImpl.getInstance().log(MessageType.ConfigData, TAG,
                    String.format(Locale.getDefault(), "App ID: %d", mAppId));
        }

        return valid;
    }

    /*
     * Returns mSDKLoggingEnabled
     */
    @Override
    public boolean isLoggingEnabled() {
        return mSDKLoggingEnabled;
    }

    private void enableLogging(final boolean enabled){
        mSDKLoggingEnabled = enabled;
        // Also switches the W3i SDK's own logging, so both flags stay in step.
        Log.enableLogging(enabled);
    }

    @Override
    public String getInfoString(final boolean includeVersion) {
        // With the version included the result reads "W3i (" plus the SDK version plus ")";
        // otherwise just "W3i".
        return includeVersion ? String.format(Locale.getDefault(), "W3i (%s)",
                Version.getSdkVersion()) : "W3i";
    }
}
