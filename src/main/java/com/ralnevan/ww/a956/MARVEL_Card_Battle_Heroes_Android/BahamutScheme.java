package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.content.Intent;

public class BahamutScheme {

	public static final String BAHAMUT_URL = "bahamut://";
    private static String TAG = "BahamutScheme";
    
	public static String getScheme(WebGameFrameworkActivity activity){

		Intent intent = activity.getIntent();

		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			String strURL = intent.getDataString();
			if(strURL.indexOf(BAHAMUT_URL) == 0) {
	    		return strURL.substring(BAHAMUT_URL.length());
			}
		}

		return null;
	}
}
