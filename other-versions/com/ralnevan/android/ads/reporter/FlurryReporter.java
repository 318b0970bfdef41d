/*
 * Drives Flurry analytics sessions. configure sets Flurry's logging flags and log level from
 * isLoggingRequired, remembers that choice, and reads the app ID from resources. onStartSession
 * and onStopSession then open and close a Flurry session using that ID. configure must come first
 * so that mAppId is set, and start and stop calls are meant to be paired.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;
import com.ralnevan.android.ads.util.Util;

import java.util.Locale;

public final class FlurryReporter
    implements ISessionReporter
{
	
    private static final String TAG = "FlurryReporter";
    
    /**
     * Holds the last isLoggingRequired value passed to configure; it is false before configure
     * runs.
     */
    private boolean mLoggingEnabled;
    /**
     * Null until configure runs, and it stays null if the resource is missing.
     */
    private String  mAppId;
    
    
    public FlurryReporter()
    {
        mLoggingEnabled = false;
    }
    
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
        boolean isConfigured = false;

        FlurryAgent.setLogEnabled(isLoggingRequired);
        FlurryAgent.setLogEvents(isLoggingRequired);

        // Uses verbose logging when logging is requested and info level otherwise.
        if(isLoggingRequired) {
            FlurryAgent.setLogLevel(Log.VERBOSE);
        }
        else {
            FlurryAgent.setLogLevel(Log.INFO);
        }
        
        mLoggingEnabled = isLoggingRequired;

        // App ID is required
        mAppId = Util.getString(context, "_ad_FlurryAppId");
        if(mAppId == null)
            AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigProblem, TAG, "App ID is missing from resources");
        else {
        	isConfigured = true;
        	AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, String.format(Locale.getDefault(), "App ID: %s", mAppId));
        }
        
        // Returns false only when the app ID resource is missing; the logging settings above are
        // applied either way.
        return isConfigured;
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
            final String sdkVersion  = "SDK 3.2.0.b2";
            // The SDK version is a fixed string, while the agent number comes from the library at
            // run time.
            final int    agentNumber = FlurryAgent.getAgentVersion();
            
            infoString = String.format(Locale.getDefault(), "Flurry (%s, Agent version %d)", sdkVersion, agentNumber);
        }
        else {
            infoString = "Flurry";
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
        return mLoggingEnabled;
    }

    
    /*
     * Methods from ISessionReporter
     */
    /*
     * (non-Javadoc)
     * @see com.ralnevan.android.ads.reporter.ISessionReporter#onStartSession(android.content.Context, com.ralnevan.android.ads.AtlData)
     */
    @Override
    public void onStartSession(final Context context, final AtlData atlData)
    {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Start session");
        // Uses the mAppId stored by configure.
        FlurryAgent.onStartSession(context, mAppId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ralnevan.android.ads.reporter.ISessionReporter#onStopSession(android.content.Context, com.ralnevan.android.ads.AtlData)
     */
    @Override
    public void onStopSession(final Context context, final AtlData atlData)
    {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Stop session");
        FlurryAgent.onEndSession(context);
    }

}
