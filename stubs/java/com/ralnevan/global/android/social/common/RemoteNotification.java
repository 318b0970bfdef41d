/* Stand-in for the platform SDK (com.ralnevan.global.android): sign-in, billing and social are not rebuilt. */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

/** Keeps the remote-notification flag that was set last. */
public class RemoteNotification {
	private static boolean enabled = true;

	public interface IGetRemoteNotificationsEnabledCallback {
		void onComplete(SimpleAPIStatus status, Error error, boolean enabled);
	}

	public interface ISetRemoteNotificationsEnabledCallback {
		void onComplete(SimpleAPIStatus status, Error error);
	}

	public static void getRemoteNotificationsEnabled(IGetRemoteNotificationsEnabledCallback callback) {
		Error error = Error.checkInitialized();
		callback.onComplete(error == null ? SimpleAPIStatus.success : SimpleAPIStatus.error, error, error == null && enabled);
	}

	public static void setRemoteNotificationsEnabled(boolean enable, ISetRemoteNotificationsEnabledCallback callback) {
		Error error = Error.checkInitialized();
		if (error == null) {
			enabled = enable;
		}
		callback.onComplete(error == null ? SimpleAPIStatus.success : SimpleAPIStatus.error, error);
	}
}
