/*
 * Holds one screen rectangle under the key "BottomRight", built as a WGFViewRect from 300, 650,
 * 170, 60. The constructor converts it once with ScreenUtils.convertRectsToScreenSize, and getRect
 * returns the converted rectangle.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ScreenUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFViewRect;

import java.util.HashMap;

public class BahamutBalanceButton {
    private static String KEY_BOTTOM_RIGHT = "BottomRight";
	
    public BahamutBalanceButton(){
    	final HashMap<String, WGFViewRect> LAYOUT_RECTS = 
    			  new HashMap<String, WGFViewRect>() {{
    			    put(KEY_BOTTOM_RIGHT, new WGFViewRect(300, 650, 170, 60));  
    			  }};
    			  
    			  mRects = ScreenUtils.convertRectsToScreenSize(LAYOUT_RECTS);
    }
    
   private HashMap<String, WGFViewRect> mRects;
   
    public WGFViewRect getRect(){
    	return mRects.get(KEY_BOTTOM_RIGHT);
    }
}
