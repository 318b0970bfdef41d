/* Stand-in for the animation engine (jp.obtarel.dot, cocos2d-x): the engine is not rebuilt. */
package jp.obtarel.dot;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFViewRect;

public class Dot {
	public static String contentPath;
	public static String cdnPath;

	public static class AutofitFrame {
		public WGFViewRect viewRect;
		public float viewScale;

		public AutofitFrame() {
			viewRect = new WGFViewRect();
		}
	}

	/** Keeps the engine's content folder and the URL its static content comes from. */
	public static void setContentPath(String internalTimestampedPath, String cdnPathValue) {
		contentPath = internalTimestampedPath;
		cdnPath = cdnPathValue;
	}
}
