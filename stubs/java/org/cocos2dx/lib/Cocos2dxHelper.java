/* Stand-in for the animation engine (jp.obtarel.dot, cocos2d-x): the engine is not rebuilt. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
	public interface Cocos2dxHelperListener {
		void showDialog(String pTitle, String pMessage);

		void showEditTextDialog(String pTitle, String pMessage, int pInputMode, int pInputFlag, int pReturnType,
				int pMaxLength);

		void runOnGLThread(Runnable pRunnable);
	}

	public static void init(Activity activity, Cocos2dxHelperListener helperListener) {
	}

	public static void onResume() {
	}

	public static void reloadEffects() {
	}

	public static void onPause() {
	}

	public static void end() {
	}
}
