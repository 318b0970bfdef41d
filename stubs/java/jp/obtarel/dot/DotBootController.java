/* Stand-in for the animation engine (jp.obtarel.dot, cocos2d-x): the engine is not rebuilt. */
package jp.obtarel.dot;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ScreenUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFAbsoluteLayout;

/** Fits the game's 480x800 design frame into the screen. */
public class DotBootController {
	private static final int DESIGN_WIDTH = 480;
	private static final int DESIGN_HEIGHT = 800;

	public static Dot.AutofitFrame getAutofitFrame(boolean isFullscreen) {
		int width = ScreenUtils.getScreenWidth();
		int height = ScreenUtils.getScreenHeight();
		Dot.AutofitFrame frame = new Dot.AutofitFrame();
		frame.viewScale = Math.min((float) width / DESIGN_WIDTH, (float) height / DESIGN_HEIGHT);
		if (isFullscreen) {
			frame.viewRect.setFrame(0, 0, width, height);
		} else {
			int w = (int) (DESIGN_WIDTH * frame.viewScale);
			int h = (int) (DESIGN_HEIGHT * frame.viewScale);
			frame.viewRect.setFrame((width - w) / 2, (height - h) / 2, w, h);
		}
		return frame;
	}

	public static WGFAbsoluteLayout.LayoutParams createAutofitLayoutParams(Dot.AutofitFrame frame) {
		return frame.viewRect.getLayoutParams();
	}
}
