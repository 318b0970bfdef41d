/*
 * Reports an install engagement to a remote HTTP endpoint and signs it with MD5 check values.
 * initialize stores the context, reads the telephony device ID into UUID, sets the four integers,
 * and derives APP_ID and HASHED_ID_SECRET. registerEngagement then builds a GET URL from that
 * shared static state and sends it on a new thread. initialize must run before registerEngagement,
 * because the URL dereferences HASHED_ID_SECRET. Calling setAppSecrets later changes only the
 * per-action hash, not the HASHED_ID_SECRET that was already computed.
 */
package com.evdavex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralnevan.android.ads.log.AtlLogImpl;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class EvdaVexSDK {
	private static String SDK_VERSION = "2";
	private static Context context;
	/**
	 * Both hash helpers combine the four integers as ((A + B) * C) + D in int arithmetic;
	 * initialize overwrites the starting values through setAppSecrets.
	 */
	private static int mAppSecretA = 2442;
	private static int mAppSecretB = 9472;
	private static int mAppSecretC = 96;
	private static int mAppSecretD = 160327;
	private static String UUID;
	private static String APP_ID;
	private static String HASHED_ID_SECRET;
	public static final int ACTION_ID_INSTALL = 0;
	
	/**
	 * To use the EvdaVex SDK to track app installs, you must first initialize the SDK
	 * It is recommended that you initialize the SDK in onCreate() of your launch activity
	 * @param ctx - The activity you are calling this from (probably 'this')
	 * @param a - EvdaVex assigned part 1
	 * @param b - EvdaVex assigned part 2
	 * @param c - EvdaVex assigned part 3
	 * @param d - EvdaVex assigned part 4
	 */
	public static void initialize(Context ctx, int a, int b, int c, int d){
		context = ctx;
		TelephonyManager tmanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tmanager != null)UUID = tmanager.getDeviceId();
		// A missing or empty device ID becomes "na", so every such device produces the same hashed
		// values.
		if(UUID == null || UUID.length() == 0)UUID = "na";
		setAppSecrets(a,b,c,d);
		ApplicationInfo ai = null;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// APP_ID is the hex MD5 of the package name, not the name itself.
		APP_ID = md5(ai.packageName);
		// This runs after setAppSecrets, so the hash uses the integers passed to initialize rather
		// than the field defaults.
		HASHED_ID_SECRET = hashedUUIDandAppSecret();
	}
	
	public static void registerEngagement(final int actionId){
		Thread thr = new Thread(new Runnable(){
			public void run(){
				// Both hashes are upper-cased before they go into the query string, and no value
				// is URL-encoded.
				String url = "http://d1.evdavex.com/redeem_android.php?uuid=" + UUID + "&v=" + SDK_VERSION + "&appid=" + APP_ID + "&k=" + HASHED_ID_SECRET.toUpperCase() + "&actionid=" + actionId + "&actionidk=" + hashedActionIdAndSecret(actionId).toUpperCase();
				AtlLogImpl.getInstance().atld("ATL EvdaVex", "Hitting url: " + url);
				HttpResponse response = null;
		        try {
					// Network errors are only printed; the thread then ends with no retry and no
					// result for the caller.
					response = new DefaultHttpClient().execute(new HttpGet(url));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		        if(response != null && response.getStatusLine().getStatusCode() == 200)
		        	Log.i("EvdaVex", "Engagement Registered");
			}
		});
		thr.start();
	}
	
	public static void setAppSecrets(int a, int b, int c, int d){
		mAppSecretA = a;
		mAppSecretB = b;
		mAppSecretC = c;
		mAppSecretD = d;
	}
	
	private static String hashedUUIDandAppSecret() {
        // For example, with A=1, B=2, C=3 and D=4 the value is (1+2)*3+4 = 13, so the hashed input
        // is UUID followed by "13".
        int appsecret = ((mAppSecretA + mAppSecretB) * mAppSecretC) + mAppSecretD;
        String uuidappsecret = UUID + appsecret;
        String hashedUUID = md5(uuidappsecret);
        return hashedUUID;
    }
	
	private static String hashedActionIdAndSecret(int actionId) {
        int appsecret = ((mAppSecretA + mAppSecretB) * mAppSecretC) + mAppSecretD;
        // The leading "" forces string concatenation; for UUID "na", action 0 and a combined value
        // of 13, the input is "na013".
        String uuidappsecret = "" + UUID + actionId + appsecret;
        String hashedUUID = md5(uuidappsecret);
        return hashedUUID;
    }
	
	public static String md5(String s) {
        String digest = "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(s.getBytes(), 0, s.length());
            // BigInteger drops leading zeros, so the loop below left-pads the result to the full
            // 32 hex digits.
            digest = new BigInteger(1, m.digest()).toString(16);
            while(digest.length() < 32) digest = "0" + digest;
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the method returns the initial empty digest.
            e.printStackTrace();
        }
        return digest;
    }

}
