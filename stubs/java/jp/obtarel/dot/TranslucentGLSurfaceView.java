/* Stand-in for the animation engine (jp.obtarel.dot, cocos2d-x): the engine is not rebuilt. */
package jp.obtarel.dot;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import org.cocos2dx.lib.Cocos2dxRenderer;

/** The engine's surface over the page, with no GL thread: queued events run at once. */
public class TranslucentGLSurfaceView extends GLSurfaceView {
	private Cocos2dxRenderer renderer;
	private boolean isEnableTouchEvent;

	public TranslucentGLSurfaceView(Context context) {
		super(context);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		this.renderer = renderer;
	}

	public void setIsEnableTouchEvent(boolean isEnable) {
		isEnableTouchEvent = isEnable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isEnableTouchEvent;
	}

	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}

	/** No GL thread to resume or pause. */
	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}
}
