/*
 * Adapts the static EvdaVexSDK to the advertiser and launch-reporter interfaces. configure reads
 * four integer keys from string resources, logs which of them look missing, initializes the SDK
 * with them and always reports success. onAppLaunch then asks the SDK to register the install
 * action, which runs on a background thread. The SDK keeps its state in static fields, so
 * configure must run before onAppLaunch or the SDK has no URL values to send.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;

import com.evdavex.EvdaVexSDK;
import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.util.Util;

import java.util.Locale;

public final class EvdaVexReporter
    implements IAdvertiser,
               ILaunchReporter
{
    private static final String TAG = "EvdaVexReporter";
   
    
    /*
     * Methods from IAdvertiser
     */
    
    /*
     * (non-Javadoc)
     * @see com.ralnevan.android.ads.reporter.IAdvertiser#configure(android.content.Context, boolean, boolean)
     */
    @Override
    public boolean configure(
                       final Context  context,
                       final boolean  isLoggingRequired,
                       final boolean  isDebugMode
                   )
    {
        
        // Retrieve the secret key
        int secretKeyA = 0;
        // Each key starts at 0, and 0 also serves as the marker for a missing value.
        int secretKeyB = 0;
        int secretKeyC = 0;
        int secretKeyD = 0;
        
        // A missing or non-numeric resource leaves the key at 0, because the NumberFormatException
        // is swallowed; Integer.parseInt also throws that exception for null.
        try {
            String secretKeyA_string = Util.getString(context, "_ad_EvdaVexSecretKeyA");
            secretKeyA = Integer.parseInt(secretKeyA_string);
        } catch(NumberFormatException e) { }
        
        try {
            String secretKeyB_string = Util.getString(context, "_ad_EvdaVexSecretKeyB");
            secretKeyB = Integer.parseInt(secretKeyB_string);
        } catch(NumberFormatException e) { }
        
        try {
            String secretKeyC_string = Util.getString(context, "_ad_EvdaVexSecretKeyC");
            secretKeyC = Integer.parseInt(secretKeyC_string);
        } catch(NumberFormatException e) { }
        
        try {
            String secretKeyD_string = Util.getString(context, "_ad_EvdaVexSecretKeyD");
            secretKeyD = Integer.parseInt(secretKeyD_string);
        } catch(NumberFormatException e) { }
        
        // Zero counts as missing, so a resource whose real value is "0" is reported as a problem,
        // although it is still passed to the SDK as given.
        if(secretKeyA == 0) {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "Secret key A appears to be missing or invalid in resources");
        }
        if(secretKeyB == 0) {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "Secret key B appears to be missing or invalid in resources");
        }
        if(secretKeyC == 0) {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "Secret key C appears to be missing or invalid in resources");
        }
        if(secretKeyD == 0) {
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "Secret key D appears to be missing or invalid in resources");
        }
        

        // Initialize the EvdaVex SDK
        EvdaVexSDK.initialize(context, secretKeyA, secretKeyB, secretKeyC, secretKeyD);

        // Log configuration (secret key values are not written to the log)
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, String.format(Locale.getDefault(), "App ID: %s", context.getPackageName()));

        // Each of these lines applies the same zero test and logs only whether the key is set.
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, String.format(Locale.getDefault(), "Secret Key A: %s", secretKeyA == 0 ? "missing" : "set"));
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, String.format(Locale.getDefault(), "Secret Key B: %s", secretKeyB == 0 ? "missing" : "set"));
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, String.format(Locale.getDefault(), "Secret Key C: %s", secretKeyC == 0 ? "missing" : "set"));
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, String.format(Locale.getDefault(), "Secret Key D: %s", secretKeyD == 0 ? "missing" : "set"));
        
        // Returns true even when keys are missing, so the reporter stays active with zero-valued
        // keys.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.ralnevan.android.ads.reporter.IAdvertiser#getInfoString(boolean)
     */
    @Override
    public String getInfoString(final boolean isSDKVersionRequested)
    {
        final String infoString;
        
        if(isSDKVersionRequested) {
            // The dated label appears only when an SDK version is requested.
            infoString = "EvdaVex (2012-08-16)";
        }
        else {
            infoString = "EvdaVex";
        }
        
        return infoString;

    }
    
    /*
     * (non-Javadoc)
     * @see com.ralnevan.android.ads.reporter.IAdvertiser#isLoggingEnabled()
     */
    @Override
    public boolean isLoggingEnabled()
    {
        // Always false, whatever isLoggingRequired was passed to configure.
        return false;
    }

    
    /*
     * Methods from ILaunchReporter
     */
    /*
     * (non-Javadoc)
     * @see com.ralnevan.android.ads.reporter.ILaunchReporter#onAppLaunch(android.content.Context, com.ralnevan.android.ads.AtlData)
     */
    @Override
    public void onAppLaunch(final Context context, final AtlData atlData)
    {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Register engagement.");
	    // Sends action ID 0 on every launch; nothing in this class or the SDK skips launches after
	    // the first one.
	    EvdaVexSDK.registerEngagement(EvdaVexSDK.ACTION_ID_INSTALL);
    }

}
