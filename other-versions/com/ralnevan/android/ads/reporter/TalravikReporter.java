/*
 * Sends a conversion request from onCreate and records the result as custom data. configure needs
 * no resources and only logs the package name. onCreate starts a TalraVikConversionTrackerReferrer
 * with the raw install referrer. A background thread then waits for its result and stores success
 * or failure through CustomDataUtil. Install intents and the other lifecycle callbacks do nothing.
 */
package com.ralnevan.android.ads.reporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talravik.android.ad.conversion.ConversionTrackerReferrer;
import com.ralnevan.android.ads.AtlData;
import com.ralnevan.android.ads.log.AtlLogImpl;
import com.ralnevan.android.ads.log.IAtlLogger.MessageType;
import com.ralnevan.android.ads.util.CustomDataUtil;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

public final class TalravikReporter implements IAdvertiser, IInstallReporter, ILifecycleReporter {
    private static final String CUSTOM_DATA_ID = "TalravikReporter";
    /**
     * Package-visible so that TalraVikConversionTrackerReferrer logs under the same tag.
     */
    static final String TAG = CUSTOM_DATA_ID;

    @Override
    public boolean configure(Context appContext,
            boolean enableLoggingIfAvailable,
            boolean enableDebugModeIfAvailable) {
        // Log configuration data
        AtlLogImpl.getInstance().log(MessageType.ConfigData, TAG,
                String.format(Locale.getDefault(), "App ID: %s", appContext.getPackageName()));
        // Always succeeds; both flags are ignored.
        return true;
    }

    @Override
    public void onReceiveInstallIntent(Context context, Intent intent, AtlData atlData) { }

    @Override
    public void onCreate(final Activity activty, final AtlData atlData) { 
        AtlLogImpl.getInstance().log(MessageType.Event, TAG,
                "Execute TalraVik");

        // Started here, on the calling (UI) thread; the raw referrer, not the decoded one, is sent
        // as the single argument.
        final ConversionTrackerReferrer ctr = new TalraVikConversionTrackerReferrer(activty);
        // The argument array has exactly one element, the raw referrer as AtlData returns it.
        ctr.execute(new String[]{atlData.getRawInstallReferrer()});
        // get() blocks until the conversion request completes or fails, so it waits on a thread of
        // its own.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String response = (String) ctr.get();

                    // Success means the response is exactly "OK". A null response or any other
                    // string, such as "ok", counts as failure, and that failure is still stored.
                    boolean success = "OK".equals(response);
                    AtlLogImpl.getInstance().atld(TAG, "TalraVik completed with success: " + success);
                    // Runs on the background thread and uses the activity passed to onCreate as
                    // the context for storing.
                    CustomDataUtil.storeDataForResult(activty, atlData, TAG, success);
                } catch (ExecutionException exc) {
                    // On either exception nothing is stored, so no result is recorded for that
                    // run.
                    AtlLogImpl.getInstance().log(
                            MessageType.GeneralError, TAG,
                            "Execution exception while executing TalraVik.",
                            exc);
                } catch (InterruptedException itexc) {
                    AtlLogImpl.getInstance().log(
                            MessageType.GeneralError, TAG,
                            "Interrupted exception while executing TalraVik.",
                            itexc);
                }
            }
        }).start();
    }
    
    @Override
    public boolean isLoggingEnabled() {
        // Logging cannot be turned on for this reporter.
        return false;
    }

    @Override
    public String getInfoString(boolean includeVersion) {
        return includeVersion ? "TalraVik (2013-06-26)" : "TalraVik";
    }

    @Override
    public void onStart(Activity activty, AtlData atlData) { }

    @Override
    public void onRestart(Activity activty, AtlData atlData) { }

    @Override
    public void onResume(Activity activty, AtlData atlData) { }

    @Override
    public void onPause(Activity activty, AtlData atlData) { }

    @Override
    public void onStop(Activity activty, AtlData atlData) { }

    @Override
    public void onDestroy(Activity activty, AtlData atlData) { }
}
