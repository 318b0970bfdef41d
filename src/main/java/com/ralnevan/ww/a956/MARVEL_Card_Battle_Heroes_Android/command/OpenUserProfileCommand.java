/*
 * Opens the SDK's profile screen for a user named by the page, or for the cached current user when
 * none is given. The injected stub passes its argument as the userId fragment parameter. execute
 * resolves it to a User through People.getUser and, on success, hands it to
 * Service.openUserProfile.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.InfoCache;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.Log;

import java.util.Map;

public class OpenUserProfileCommand implements Command {
    	private String TAG = "OpenUserProfileCommand";

    	public OpenUserProfileCommand() {
    	}

	@Override
	public String getName() {
		return "/open_user_profile";
	}

	@Override
	public String getJSInterface() {
		return "window.sphybrid.openUserProfile = function(value){ location.href=\"" +
				CommandExecutor.SCHEME + "://" +
				getName() + "#userId=\" + value; };";
	}

	@Override
	public void execute(final WebGameFrameworkActivity activity, Map<String, String> param) {
		
		String userId = param.get("userId");
		// Calling openUserProfile() with no argument puts the text "undefined" in the URL
		// (#userId=undefined), while "#userId=" is dropped by parseFragment and arrives as null;
		// these cases and an empty value all fall back to the cached id.
		if (userId == null || userId.compareTo("undefined") == 0 || userId.length() == 0) {
			userId = InfoCache.getInstance().get("userId");
		}
		
		People.getUser(userId, new People.IGetUserCallback() {

			@Override
			public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, User user) {
				switch(status)
				{
					case success:
						Service.openUserProfile(activity, user);
						break;
					case error:
						Log.i(TAG, "openUserProfile error: " + error.getDescription());
						break;
					// Other statuses are ignored, and an error is only logged, so the page gets no
					// feedback either way.
					default:
						break;
				}
			}
		 });
	}
}
