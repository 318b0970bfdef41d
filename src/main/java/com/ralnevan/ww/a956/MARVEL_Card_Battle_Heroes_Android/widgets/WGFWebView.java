/*
 * A WebView set up for embedded pages: JavaScript on, overlaid vertical scrollbar only, no wide
 * viewport, and a black background. Every page load goes through the overridden loadUrl, including
 * scripts sent by invokeJS as javascript: URLs. That override adds headers from
 * AppConfig.makeSecurityHeaderForWebview and, on devices whose brand is samsung, first clears the
 * view.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.AppConfig;

public class WGFWebView extends WebView{

    private static String TAG = "WGFWebView";
    
    private SharedPreferences.Editor editor;

    private SharedPreferences pref;
	private Context ctx;
    
    @SuppressLint("NewApi")
    public WGFWebView(Context context){
        super(context);      
        ctx = context;
        setVerticalScrollbarOverlay(true);
        setHorizontalScrollbarOverlay(true);  
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setPluginsEnabled(true);
        getSettings().setUseWideViewPort(false);
        setBackgroundColor(Color.parseColor("#000000"));
        if((android.os.Build.VERSION.SDK_INT) > 11){
        	if((android.os.Build.VERSION.SDK_INT) < 17){
        	}
        }
        
        // Takes focus once at creation; the listener below takes it back on later touches.
        requestFocus(View.FOCUS_DOWN);
        
        // Keep the view focused on touch so it receives keyboard input
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                // Returning false lets the WebView still handle the touch as usual after the focus
                // request.
                return false;
            }
        });
    }
    
    /**
     * Runs a script in the current page by loading it as a javascript: URL, so it also goes
     * through the loadUrl override.
     */
    public void invokeJS(String script)
    {
        Log.v(TAG, "invoking script " + script);
        loadUrl("javascript:" + script);
    }
    
    @Override
    public void loadUrl(String url) {
        String deviceBrand = Build.BRAND;
    	// The brand check is exact and case-sensitive.
    	if( "samsung".equals(deviceBrand) ) {
    		this.clearView();
    	} 
    	// Headers are built for each URL, javascript: URLs from invokeJS included.
    	super.loadUrl(url, AppConfig.makeSecurityHeaderForWebview(url));
    }

	
}
