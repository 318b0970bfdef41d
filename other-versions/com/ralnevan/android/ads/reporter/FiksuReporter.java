/*
 * Forwards install and launch events to the Fiksu tracking library. configure only logs the
 * package name and always succeeds. onReceiveInstallIntent hands the install broadcast intent to a
 * new InstallTracking receiver. onAppLaunch initializes the tracking manager with the application
 * object.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.fiksu.asotracking.InstallTracking;
import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger;

import java.util.Locale;

public final class FiksuReporter
    implements IAdvertiser,
               IInstallReporter,
               ILaunchReporter
{
    
    private static final String TAG = "FiksuReporter";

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
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.ConfigData, TAG, String.format(Locale.getDefault(), "App ID: %s", context.getPackageName()));
        
        // No resources are read, so configuration cannot fail here.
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
            // The dated label is returned only when an SDK version is requested; otherwise only
            // the name is returned.
            infoString = "Fiksu (2012-08-15)";
        }
        else {
            infoString = "Fiksu";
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
        // Always false, whatever logging was requested in configure.
        return false;
    }

    
    /*
     * Methods from IInstallReporter
     */
    /*
     * (non-Javadoc)
     * @see com.ralnevan.android.ads.reporter.IInstallReporter#onReceiveInstallIntent(android.content.Context, android.content.Intent, com.ralnevan.android.ads.AtlData)
     */
    @Override
    public void onReceiveInstallIntent(final Context context, final Intent intent, final AtlData atlData)
    {
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Pass intent to install tracking receiver.");
        // A new receiver is created for each intent, so this class keeps no state between calls.
        final InstallTracking installTracking = new InstallTracking();
        installTracking.onReceive(context, intent);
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
        AtlLogImpl.getInstance().log(IAtlLogger.MessageType.Event, TAG, "Initialize tracking manager.");
        // The application context is cast to Application, which the library's initialize method
        // requires.
        FiksuTrackingManager.initialize((Application) context.getApplicationContext());
    }

}
