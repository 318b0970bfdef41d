/*
 * Supplies the conversion URL for a retriable asynchronous launch reporter. configure reads an app
 * key from resources. constructPostUrl later combines into one HTTP URL the device identifiers,
 * build and locale data, the decoded install referrer, the app version, that key and an
 * attribution ID. The superclass calls customDataId, tag and constructPostUrl; this class only
 * provides their values. configure has to run first, because mAppKey stays null until it does.
 */
package com.ralnevan.android.ads.reporter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.util.DeviceDetails;
import com.ralnevan.android.ads.util.Util;

import java.util.Locale;

public final class CCServerReporter extends RetriableAsyncLaunchReporter
{

    private static final String TAG = "CCServerReporter";
    private static final String CUSTOM_DATA_ID = "CCServerReporter";
    private static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"); 
    private static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
    /**
     * Set by configure; it stays null before that call or when the resource is missing.
     */
    private String mAppKey = null;
    
    @Override
    protected String customDataId()
    {
        return CUSTOM_DATA_ID;
    }

    @Override
    protected String tag()
    {
        return TAG;
    }

    @Override
    protected String constructPostUrl(final Context context, final AtlData atlData)
    {
        final String deviceId = DeviceDetails.getTelephonyDeviceId(context, "");
        final String androidId = DeviceDetails.getAndroidId(context);
        final String macAddress = DeviceDetails.getMacAddress(context);
        final String misc = "";
        // The user agent is read from the settings of a newly created WebView; a null value is
        // sent as the empty misc string.
        final String userAgent = new WebView(context).getSettings().getUserAgentString();
        
        // Uri.Builder encodes each query value, and the parameters appear in the order they are
        // appended.
        final String url = new Uri.Builder().scheme("http")
            .authority("ad.ralnevan.com")
            .path("conversion")
            .appendQueryParameter("imei", deviceId)
            .appendQueryParameter("android_id", androidId == null ? misc : androidId)
            .appendQueryParameter("mac", macAddress)
            .appendQueryParameter("os_name", "Android")
            .appendQueryParameter("os_version", Build.VERSION.RELEASE)
            .appendQueryParameter("device_model", Build.MODEL)
            .appendQueryParameter("device_ua", userAgent == null ? misc : userAgent)
            .appendQueryParameter("locale_country", Locale.getDefault().getCountry())
            .appendQueryParameter("locale_lang", Locale.getDefault().getLanguage())
            .appendQueryParameter("referrer", atlData.getDecodedInstallReferrer())
            .appendQueryParameter("app_version", Util.getAppVersion(context))
            .appendQueryParameter("app_key", mAppKey)
            .appendQueryParameter("atl_ver", "2.3")
            .appendQueryParameter("fb_attribution_id", getFacebookAttributionId(context.getContentResolver()))
            .build()
            .toString();

        return url;
    }

    @Override
    public boolean isLoggingEnabled()
    {
        return false;
    }

    @Override
    public String getInfoString(final boolean isSDKVersionRequested)
    {
        final String infoString;
    
        if(isSDKVersionRequested) {
            // The dated label is returned only when an SDK version is requested; otherwise only
            // the name is returned.
            infoString = "CCServer (2013-06-24)";
        }
        else {
            infoString = "CCServer";
        }
        
        return infoString;
    }

    @Override
    public boolean configure(final Context context, final boolean isLoggingRequired, final boolean isDebugMode)
    {
        boolean isConfigured = false;
        
        // The key comes from a string resource named "_ad_CCServerAppKey"; a null result leaves
        // the reporter unconfigured.
        mAppKey = Util.getString(context, "_ad_CCServerAppKey"); 
        
        if (mAppKey == null)
        {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "App key is missing from resources");
        }
        else
        {
            isConfigured = true;
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, String.format(Locale.getDefault(), "App Key: %s", mAppKey));
        }
        
        return isConfigured;
    }

    /**
     * Returns null when the content provider is absent or has no rows, and "" when the first row's
     * aid column is null; only the first row is read.
     */
    private static String getFacebookAttributionId(final ContentResolver contentResolver)
    {
        String attributionId = null;

        final String[] projection = { ATTRIBUTION_ID_COLUMN_NAME };
        Cursor cursor = contentResolver.query(ATTRIBUTION_ID_CONTENT_URI, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst())
        {
            attributionId = cursor.getString(cursor.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
            if (attributionId == null)
            {
                attributionId = "";
            }
        }
        // The cursor is closed on every path where one was returned, including an empty cursor
        // that never moved to a row.
        if (cursor != null)
        {
            cursor.close();
        }

        return attributionId;
    }
}
