/*
 * Supplies the pieces that a RetriableAsyncLaunchReporter subclass overrides: a conversion ping
 * URL, an id for custom data, and a log tag. configure stores the package name as the app id, and
 * constructPostUrl reads it. configure therefore has to run first, or the app parameter is built
 * from a null field. The URL also carries the device's Android id, the OS release and the
 * manufacturer plus model.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger.MessageType;
import com.ralnevan.android.ads.util.DeviceDetails;

import java.util.Locale;

/**
 * Reporter for Jumptap.
 */
public final class JumptapReporter extends RetriableAsyncLaunchReporter {
    private static final String EVENT_TYPE = "Download";
    private static final String CUSTOM_DATA_ID = "JumptapReporter";
    private static final String TAG = "JumptapReporter";

    /**
     * Publisher's package name is used as the app id in the ping URL.
     */
    private String mAppId;

    @Override
    public boolean configure(Context appContext,
            boolean enableLoggingIfAvailable,
            boolean enableDebugModeIfAvailable) {
        // No resource is needed, so this configure cannot fail and always returns true; both flags
        // are ignored.
        mAppId = appContext.getPackageName();

        AtlLogImpl.getInstance().log(MessageType.ConfigData, TAG,
                String.format(Locale.getDefault(), "App ID: %s", mAppId));
        return true;
    }

    // //** IAdvertiser Interface **//

    @Override
    public boolean isLoggingEnabled() {
        // There is no library logging to toggle here, so the flag stays false whatever configure
        // was passed.
        return false;
    }

    @Override
    public String getInfoString(boolean includeVersion) {
        return includeVersion ? "Jumptap (2013-06-24)" : "Jumptap";
    }

    @Override
    protected String constructPostUrl(Context c, AtlData d) {
        // Parameters are appended in order and encoded by Uri.Builder. For example, manufacturer
        // "Maker" and model "M1" become model=Maker%20M1.
        Uri.Builder urlBuilder = new Uri.Builder().scheme("http")
                .authority("a.jumptap.com").path("a/conversion");
        // hid carries the Android id from DeviceDetails, which identifies the device in the
        // conversion ping.
        urlBuilder.appendQueryParameter("hid", DeviceDetails.getAndroidId(c));
        urlBuilder.appendQueryParameter("app", mAppId);
        urlBuilder.appendQueryParameter("event", EVENT_TYPE);
        urlBuilder.appendQueryParameter("os-version", Build.VERSION.RELEASE);
        urlBuilder.appendQueryParameter("model", Build.MANUFACTURER + " " + Build.MODEL);
        return urlBuilder.build().toString();
    }

    @Override
    protected String customDataId() {
        return CUSTOM_DATA_ID;
    }

    @Override
    protected String tag() {
        return TAG;
    }
}
