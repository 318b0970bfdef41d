/* Stand-in for the platform SDK (com.ralnevan.global.android): sign-in, billing and social are not rebuilt. */
package com.ralnevan.global.android;

import android.app.Activity;
import android.content.Context;

public class Ralnevan {
	private static final String SDK_VERSION = "stand-in-1.0";
	private static Ralnevan instance;

	private final Context context;

	private Ralnevan(Activity activity) {
		this.context = activity.getApplicationContext();
	}

	public static void initialize(Activity activity, ServerMode serverMode, String appId, String appVersion,
			String consumerKey, String consumerSecret) {
		instance = new Ralnevan(activity);
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	public static Ralnevan getInstance() {
		return instance;
	}

	public String getSDKVersion() {
		return SDK_VERSION;
	}

	public Context getContext() {
		return context;
	}
}
