/* Stand-in for the animation engine (jp.obtarel.dot, cocos2d-x): the engine is not rebuilt. */
package jp.obtarel.dot;

import android.content.Context;

public class PlatformBridge {
	public static Context context;
	public static Evaluator evaluator;

	public interface Evaluator {
		void evalInWebView(String expr);
	}
}
