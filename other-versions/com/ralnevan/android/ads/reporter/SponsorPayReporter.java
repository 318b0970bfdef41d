/*
 * Registers a conversion through SponsorPayAdvertiser on launch, unless a flag in shared
 * preferences shows that an earlier ping already succeeded. configure only reads and logs the app
 * id. onAppLaunch checks the flag first and registers only when it is false. This class reads that
 * flag but never writes it.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger.MessageType;
import com.ralnevan.android.ads.util.Util;
import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;

import java.util.Locale;

/**
 * Reporter for SponsorPay.
 */
public final class SponsorPayReporter implements IAdvertiser, ILaunchReporter {
    private static final String TAG = "SponsorPayReporter";

    /**
     * Name of the preferences file that holds the success flag; the key read from that file is the
     * same string.
     */
    private static final String SPONSORPAY_PREFERENCES_FILE_NAME = "SponsorPayAdvertiserState";
    private static final String SPONSORPAY_GOT_SUCCESSFUL_RESPONSE_KEY = SPONSORPAY_PREFERENCES_FILE_NAME;

    private String mAppId;

    @Override
    public boolean configure(Context appContext,
            boolean enableLoggingIfAvailable,
            boolean enableDebugModeIfAvailable) {
        // No log level is set here, and neither flag passed to configure is used.
        mAppId = Util.getString(appContext, "_ad_SponsorPayAppId");

        if (mAppId == null) {
            AtlLogImpl.getInstance().log(MessageType.ConfigProblem, TAG,
                    "App ID is missing from resources");
            return false;
        }

        AtlLogImpl.getInstance().log(MessageType.ConfigData, TAG,
                String.format(Locale.getDefault(), "App ID: %s", mAppId));
        return true;
    }

    @Override
    public void onAppLaunch(Context appContext, AtlData atlData) {
        // Do *not* ping if a successful response was previously handled
        if (successfulPingWasPreviouslySent(appContext.getApplicationContext())) {
            AtlLogImpl.getInstance().log(MessageType.GeneralDebug, TAG,
                    "Ping was previously sent successfully. Not re-pinging.");
        } else {
            AtlLogImpl.getInstance().log(MessageType.Event, TAG, "Register conversion.");
            // mAppId comes from configure and is null here if configure found no id.
            SponsorPayAdvertiser.register(appContext.getApplicationContext(), mAppId);
        }
    }

    /**
     * Returns false when the file or the key does not exist, so a first launch always leads to
     * registration.
     */
    private boolean successfulPingWasPreviouslySent(Context appContext) {
        SharedPreferences sponsorpayAdvertiserSettings = appContext
                .getSharedPreferences(SPONSORPAY_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);

        return sponsorpayAdvertiserSettings.getBoolean(
                SPONSORPAY_GOT_SUCCESSFUL_RESPONSE_KEY, false);
    }

    //** IAdvertiser Interface **//

    @Override
    public boolean isLoggingEnabled() {
        // There is nothing to toggle, so this always returns false.
        return false;
    }

    @Override
    public String getInfoString(boolean includeVersion) {
        // The version comes from the SDK's release constant.
        return includeVersion
                ? String.format(Locale.getDefault(), "SponsorPay (%s)",
                        SponsorPay.RELEASE_VERSION_STRING)
                        : "SponsorPay";
    }
}
