/* Stand-in for the platform SDK (com.ralnevan.global.android): sign-in, billing and social are not rebuilt.
 * Its screens are plain dialogs that say what they stand in for. */
package com.ralnevan.global.android.social.common;

import android.app.Activity;
import android.app.AlertDialog;

import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

public class Service {
	public interface IExecuteLogoutCallback {
		void onComplete(SimpleAPIStatus status, Error error);
	}

	public interface IGetBalanceButtonCallback {
		void onComplete(SimpleAPIStatus status, Error error, BalanceButton balanceButton);
	}

	public static void executeLogout(Activity activity, IExecuteLogoutCallback callback) {
		Error error = Error.checkInitialized();
		if (error == null && Auth.getCurrentUserId() == null) {
			error = new Error(Error.NOT_LOGGED_IN, "no user is signed in");
		}
		if (error != null) {
			callback.onComplete(SimpleAPIStatus.error, error);
		} else {
			Auth.signOut();
			callback.onComplete(SimpleAPIStatus.success, null);
		}
	}

	public static void openBankDialog(Activity activity) {
		show(activity, "Bank", "Platform bank (stand-in): purchases are not available here.");
	}

	public static void showCommunityUI(Activity activity) {
		show(activity, "Community", "Platform community (stand-in).");
	}

	public static void openUserProfile(Activity activity, User user) {
		show(activity, "Profile", user.getNickname() + " (user " + user.getId() + ")");
	}

	public static void getBalanceButton(Activity activity, int width, int height, IGetBalanceButtonCallback callback) {
		Error error = Error.checkInitialized();
		if (error != null) {
			callback.onComplete(SimpleAPIStatus.error, error, null);
		} else {
			callback.onComplete(SimpleAPIStatus.success, null, new BalanceButton(activity));
		}
	}

	private static void show(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}
}
