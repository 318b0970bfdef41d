/* Stand-in for the share helper com.ralnevan.android.postmessagesns, which can't be had: each call starts
 * the intent that its caller's comment names. */
package com.ralnevan.android.postmessagesns;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PostMessageSNS {
	private static final String LINE_PACKAGE = "jp.naver.line.android";

	/** Facebook's share page for the URL. */
	public static void postMessage2Facebook(String title, String message, String url, String appId, Activity activity) {
		view(activity, "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url) + "&t=" + Uri.encode(title));
	}

	/** LINE when it is installed, else its store page. */
	public static void postMessage2LINE(String message, String url, Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo(LINE_PACKAGE, 0);
			view(activity, "line://msg/text/" + Uri.encode(message + " " + url));
		} catch (PackageManager.NameNotFoundException e) {
			view(activity, "market://details?id=" + LINE_PACKAGE);
		}
	}

	/** Twitter's tweet page in the default browser. */
	public static void postMessage2Twitter(String message, String url, Activity activity) {
		view(activity, "https://twitter.com/intent/tweet?text=" + Uri.encode(message) + "&url=" + Uri.encode(url));
	}

	/** A mail with the title as subject. */
	public static void postMessage2Mail(String title, String message, String url, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
		activity.startActivity(intent);
	}

	private static void view(Activity activity, String uri) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}
}
