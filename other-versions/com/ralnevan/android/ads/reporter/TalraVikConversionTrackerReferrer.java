/*
 * Subclass of ConversionTrackerReferrer that, in onPreExecute, sets the inherited mUserAgent field
 * to the user agent of a newly created WebView and logs under the reporter's tag.
 */
package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.webkit.WebView;

import com.talravik.android.ad.conversion.ConversionTrackerReferrer;
import com.ralnevan.android.ads.log.AtlLogImpl;

/**
 * Custom ConversionTrackerReferrer for TalraVik.
 * Uses the default WebView user-agent for the conversion request.
 */
class TalraVikConversionTrackerReferrer extends ConversionTrackerReferrer {
    /**
     * Kept because onPreExecute needs a context to build the WebView.
     */
    private Context mContext = null;

    public TalraVikConversionTrackerReferrer(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        AtlLogImpl.getInstance().atld(TalravikReporter.TAG, "Pre-execute TalraVik");
        mUserAgent = new WebView(mContext).getSettings().getUserAgentString();
    }
}
