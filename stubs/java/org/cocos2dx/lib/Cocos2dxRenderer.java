/* Stand-in for the animation engine (jp.obtarel.dot, cocos2d-x): the engine is not rebuilt. */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
	public interface OnTimerCallback {
		void onTimeOut();
	}

	public Cocos2dxRenderer(boolean isTranslucent) {
	}

	public static void setAnimationIntervalFromJava(double interval) {
	}

	public static void setWebViewInterval(long interval) {
	}

	public static void setWebViewCallback(OnTimerCallback callback) {
	}
}
