/* Stand-in for the platform SDK (com.ralnevan.global.android): sign-in, billing and social are not rebuilt. */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

public class People {
	public interface IGetUserCallback {
		void onComplete(SimpleAPIStatus status, Error error, User user);
	}

	public interface IGetCurrentUserCallback {
		void onComplete(SimpleAPIStatus status, Error error, User user);
	}

	public static void getUser(String id, IGetUserCallback callback) {
		Error error = Error.checkInitialized();
		if (error == null && (id == null || id.length() == 0)) {
			error = new Error(Error.INVALID_PARAMETER, "user id is empty");
		}
		if (error != null) {
			callback.onComplete(SimpleAPIStatus.error, error, null);
		} else {
			callback.onComplete(SimpleAPIStatus.success, null, new User(id));
		}
	}

	public static void getCurrentUser(IGetCurrentUserCallback callback) {
		Error error = Error.checkInitialized();
		if (error == null && Auth.getCurrentUserId() == null) {
			error = new Error(Error.NOT_LOGGED_IN, "no user is signed in");
		}
		if (error != null) {
			callback.onComplete(SimpleAPIStatus.error, error, null);
		} else {
			callback.onComplete(SimpleAPIStatus.success, null, new User(Auth.getCurrentUserId()));
		}
	}
}
