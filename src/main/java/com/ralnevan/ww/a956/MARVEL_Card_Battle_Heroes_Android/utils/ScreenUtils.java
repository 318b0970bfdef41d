/*
 * Caches display metrics and an estimated status bar height taken from an activity, and scales
 * named view rectangles to the screen. init must run before the width and height getters, which
 * dereference sDisplayMetrics; getStatusBarHeight returns 0 until then.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFViewRect;

import java.util.HashMap;
import java.util.Iterator;

public class ScreenUtils {

    private static DisplayMetrics sDisplayMetrics;
    private static int statusBarHeight;

    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;

    public static void init(Activity activity) {
        sDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(sDisplayMetrics);
        // Low, medium and high density use fixed pixel heights. Any other density scales the
        // medium value, so density 2.0 gives round(25 × 2.0) = 50 and 3.0 gives 75.
        switch(sDisplayMetrics.densityDpi){
            case DisplayMetrics.DENSITY_LOW: statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT; break;
            case DisplayMetrics.DENSITY_MEDIUM: statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT; break;
            case DisplayMetrics.DENSITY_HIGH: statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT; break;
            default: statusBarHeight = Math.round(MEDIUM_DPI_STATUS_BAR_HEIGHT * sDisplayMetrics.density);
        }
    }

    public static int getScreenWidth() { return sDisplayMetrics.widthPixels; }
    public static int getScreenHeight() { return sDisplayMetrics.heightPixels; }
    public static int getStatusBarHeight() { return statusBarHeight; }

    /**
     * Returns a new map with the same keys, each value produced by convertWVGAtoScreenSize. A null
     * value in rects throws a NullPointerException.
     */
    public static HashMap<String, WGFViewRect> convertRectsToScreenSize(HashMap<String, WGFViewRect> rects) {
        HashMap<String, WGFViewRect> newRects = new HashMap<String, WGFViewRect>();
        Iterator<String> it = rects.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            WGFViewRect convertedRect = rects.get(key).convertWVGAtoScreenSize();
            newRects.put(key, convertedRect);
        }

        return newRects;
    }
}
