/*
 * Plays one video full screen and closes itself when the video ends. onCreate chooses the source:
 * a bundled resource by default, or the "url" extra when extras exist. The completion listener
 * and, when allowed, the touch listener both end the activity through animateFinishThis. onPause
 * and onResume share stopPosition so that playback goes on where it stopped.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

@SuppressLint("NewApi")
public class MovieActivity extends Activity {
	VideoView videoView;
	private static final String TAG = "MovieActivity";
	private boolean isFromWebView = false;
	int stopPosition;
	boolean stoppable = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.ultimate_movie);
			videoView = (VideoView) findViewById(R.id.videoView);
			// Bundled default movie resource
			String path = "android.resource://" + this.getPackageName() + "/2131034113";
			try {
				Bundle b = getIntent().getExtras();
				if (b != null) {
					this.isFromWebView = b.getBoolean("PLAY_FROM_WEBVIEW", false);
					path = b.getString("url");
					// A missing or non-numeric "stoppable" makes parseInt throw, so the catch
					// closes the activity before anything plays. Only the value 1 enables
					// tap-to-stop.
					stoppable = (Integer.parseInt(b.getString("stoppable")) == 1); 
				}
			} catch (Exception e) {
				finish();
				return;
			}
	        videoView.setVideoURI(Uri.parse(path));
			videoView.start();
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					animateFinishThis();
				}
			});
			videoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (isFromWebView && stoppable ) {
						animateFinishThis();
					}
					// Returning false leaves the touch unconsumed, so the VideoView still gets it.
					return false;
				}
			});
	}

	@Override
	public void onPause() {
		if (videoView != null) {
			stopPosition = videoView.getCurrentPosition();
			videoView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (videoView != null) {
			// onResume also runs right after onCreate, while stopPosition is still 0, so the first
			// seek goes to the start.
			videoView.seekTo(stopPosition);
			videoView.start();
		}
		super.onResume();
	}

	public void animateFinishThis() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key is consumed without calling super. The video can only be left when it ends
		// or, if allowed, by a tap.
		return;
	}
}
