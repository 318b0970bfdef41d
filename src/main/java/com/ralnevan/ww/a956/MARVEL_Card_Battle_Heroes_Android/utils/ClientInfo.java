/*
 * Collects app and device identifiers (package name, version name, ANDROID_ID, telephony device ID
 * and model) into static fields. It exposes them either as a query string through a singleton
 * created lazily, or by writing them into a caller's map. Both paths overwrite the same static
 * fields, so whichever ran last decides what getInfoString reports. The singleton is built once,
 * on the first getClientInfoString call, with that call's Context.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import java.util.HashMap;

public class ClientInfo{

	private static ClientInfo _singleton = null;

	private static String appid,appVersion,udid,deviceId,device;

    public static String getClientInfoString(Context context){
    	if(_singleton==null){
    		_singleton = new ClientInfo(context);
    	}
		return _singleton.getInfoString();
	}

    /**
     * Re-reads every value on each call, refreshing the shared statics, then puts five keys into
     * tmap. If the package lookup fails, appVersion keeps its previous value, which is null the
     * first time.
     */
    public static void putClientInfo(HashMap<String,String> tmap,Context context){
        PackageManager packageManager = context.getPackageManager();
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    	appid = context.getPackageName();
		try {
			PackageInfo pi = packageManager.getPackageInfo(appid, 0);
			appVersion = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		udid = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		deviceId = tManager.getDeviceId();
		device = Build.MODEL;

		tmap.put("appid", appid);
		tmap.put("appVersion", appVersion);
		tmap.put("udid", udid);
		tmap.put("deviceId", deviceId);
		tmap.put("device", device);

	}


	private ClientInfo(Context context){

		PackageManager packageManager = context.getPackageManager();
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    	appid = context.getPackageName();
		try {
			PackageInfo pi = packageManager.getPackageInfo(appid, 0);
			appVersion = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		udid = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		deviceId = tManager.getDeviceId();
		device = Build.MODEL;

	}

	private String getInfoString(){
		String infoString;
    	// Values are concatenated without URL encoding, and a null field appears as the text
    	// "null".
    	infoString = "appid="+appid+"&appVersion="+appVersion+"&udid="+udid+"&deviceId="+deviceId+"&device="+device;
    	return infoString;
	}

}
