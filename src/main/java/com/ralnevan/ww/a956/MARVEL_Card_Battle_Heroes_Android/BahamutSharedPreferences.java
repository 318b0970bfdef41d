package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Only lint warnings are suppressed; every access in this class uses MODE_PRIVATE.
 */
@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
public class BahamutSharedPreferences {
	/**
	 * The resource name of SharedPreferences.
	 */
	public static final String REF_DAT="bahamut.dat";
	/**
	 * The key of the resource of referring url.
	 */
	public static final String REFERRER="referrer";

	private static String TAG = BahamutSharedPreferences.class.getSimpleName();
	/**
	 * The referring url obtaining method.
	 */
	public static String getReferrer(Context context) {
		SharedPreferences pref = context.getSharedPreferences(REF_DAT, Context.MODE_PRIVATE);
		String strReferrer = pref.getString(REFERRER, "");
		// If there is a referring url, delete it after reading.
		if (strReferrer.length() > 0) {
			SharedPreferences.Editor editor = pref.edit();
			editor.remove(REFERRER);
			// commit() writes synchronously, so the removal is on disk before the value is
			// returned.
			editor.commit();
		} else {
			strReferrer = null;
		}
		return strReferrer;
	}
	/**
	 * Method to set referring url
	 * @param context
	 * @param referrer The url of referring.
	 */
	public static void setReferrer(Context context, String referrer){
		SharedPreferences pref = context.getSharedPreferences(REF_DAT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
	    editor.putString(REFERRER, referrer);
	    editor.commit();
	}
}
