/* Stand-in for the platform SDK (com.ralnevan.global.android): sign-in, billing and social are not rebuilt. */
package com.ralnevan.global.android.social.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.security.MessageDigest;
import java.util.Random;

/**
 * Signs in the device's local account (created on first use and kept in preferences) and answers
 * a verifier made from the account and the request token.
 */
public class Auth {
	private static final String PREF = "ralnevan_account";
	private static final String KEY_USER_ID = "user_id";
	private static String currentUserId;

	public interface IAuthorizeTokenCallback {
		void onComplete(SimpleAPIStatus status, Error error, String verifier);
	}

	public static void authorizeToken(String token, IAuthorizeTokenCallback callback) {
		Error error = Error.checkInitialized();
		if (error == null && (token == null || token.length() == 0)) {
			error = new Error(Error.INVALID_PARAMETER, "request token is empty");
		}
		if (error != null) {
			callback.onComplete(SimpleAPIStatus.error, error, null);
			return;
		}
		currentUserId = accountId();
		callback.onComplete(SimpleAPIStatus.success, null, sha1(currentUserId + ":" + token));
	}

	static String getCurrentUserId() {
		return currentUserId;
	}

	static void signOut() {
		currentUserId = null;
	}

	private static String accountId() {
		SharedPreferences pref = Ralnevan.getInstance().getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
		String id = pref.getString(KEY_USER_ID, null);
		if (id == null) {
			id = String.valueOf(10000000 + new Random().nextInt(90000000));
			pref.edit().putString(KEY_USER_ID, id).commit();
		}
		return id;
	}

	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
