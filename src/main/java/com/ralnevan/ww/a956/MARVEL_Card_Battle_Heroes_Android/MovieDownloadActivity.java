/*
 * Makes sure a movie file exists in shared storage and then hands its local path to MovieActivity.
 * onCreate reads url, size and stoppable from the intent and starts DownloadFileAsync. The task
 * skips the network when a file of at least the expected size is already there. Otherwise it
 * signals the UI thread to build the progress screen and reports percentages while it copies.
 * onPostExecute either plays the file through animateFinishThis or shows a Retry/Abort dialog, and
 * Retry starts a fresh task with the same fields.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("NewApi")
public class MovieDownloadActivity extends Activity {

	private BGMAcy bgmAcy = null;
	ImageView download_image;

	private TextView prgBarPersent;
	private TextView prgBarCount;
	private ProgressBar prgBar;
	private final String BASE_DIR = "woh/";
	private final String VIDEO_DIR = "movies/";

	DownloadFileAsync dloadFAsync;
	String url = "";
	/**
	 * The expected byte count as a decimal string; it is parsed in doInBackground, so a null or
	 * non-numeric value ends in the network error dialog.
	 */
	String size = "0";
	String stoppable = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (bgmAcy == null) {
				bgmAcy = new BGMAcy(getApplicationContext());
			}

			try {
				url = getIntent().getStringExtra("url");
				size = getIntent().getStringExtra("size");
				stoppable = getIntent().getStringExtra("stoppable");
			} catch (Exception e) {
			}
			if (url == null || url.length() == 0) {
				finish();
			} else {
				startDownload(url);
			}
	}

	public void startDownload(String url) {
		// The task reads the URL at index 0 and the expected size at index 1.
		String[] param = { url, this.size };
		dloadFAsync = new DownloadFileAsync();
		dloadFAsync.execute(param);
	}

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialog;

	private void displayDownloadUI() {
			setContentView(R.layout.ultimate_bgm_download);
			clearAllResources();
			prgBarPersent = (TextView) findViewById(R.id.progressbar_persent);
			prgBarCount = (TextView) findViewById(R.id.progressbar_count);

			prgBar = (ProgressBar) findViewById(R.id.progressbar_horizontal);
			prgBar.setProgress(0);
			prgBar.setMax(100); // Progress Dialog Max Value
			prgBar.setIndeterminate(false);

			// These policies only log, except that a leaked SQLite object kills the process. The
			// VM policy is process-wide, so it stays in force after this activity closes.
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build();
				StrictMode.setThreadPolicy(policy);

				StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects().penaltyLog()
						.penaltyDeath().build();
				StrictMode.setVmPolicy(vmPolicy);
			}

			startCardAnimation();
			startCommentAnimation();
	}

	/**
	 * Shows the five texts once in turn. comment1 is set at once, and the run at count 0 only
	 * starts the timer. Runs 5 s apart then set comment2, 3, 4, 5 and comment1 again at 25 s. The
	 * run at 30 s, with count 6, changes nothing and stops posting.
	 */
	private void startCommentAnimation() {
		final Handler handler = new Handler();
		final TextView bgmComment = (TextView) findViewById(R.id.bgm_coment);

		bgmComment.setText(R.string.bgm_comment1);
		handler.post(new Runnable() {
			private int count = 0;

			public void run() {
				switch (count) {
				case 1:
					bgmComment.setText(R.string.bgm_comment2);
					break;
				case 2:
					bgmComment.setText(R.string.bgm_comment3);
					break;
				case 3:
					bgmComment.setText(R.string.bgm_comment4);
					break;
				case 4:
					bgmComment.setText(R.string.bgm_comment5);
					break;
				case 5:
					bgmComment.setText(R.string.bgm_comment1);
					break;
				default:
					break;
				}
				if (count <= 5) {
					count++;
					handler.postDelayed(this, 5000);
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			// Not cancelable, so the back key can't dismiss it.
			mProgressDialog.setCancelable(false);
			return mProgressDialog;
		default:
			return null;
		}
	}

	private File getBaseDirectory() {
		// Resolves to a "woh" folder inside the public Movies directory; getVideoDirectory adds
		// "movies" below it.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()
				+ File.separator + BASE_DIR);
	}

	protected File getVideoDirectory() {
		return new File(getBaseDirectory().getAbsolutePath() + File.separator + VIDEO_DIR);
	}

	class DownloadFileAsync extends AsyncTask<String, String, String> {
		boolean show = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			int total = 0;
			String fpath = null;
			String fname = "";
			File fileWithinMyDir = null;
			try {
				// With fewer than two params fpath stays null, which onPostExecute treats as a
				// failure.
				if (aurl != null && aurl.length > 1) {
					String path = aurl[0];
					int size = Integer.parseInt(aurl[1]);

					// The local name is the last URL segment, so two URLs ending in the same
					// segment share one file.
					fname = getFileName(path);
					File mydir = getVideoDirectory();
					if (!mydir.exists()) {
						mydir.mkdirs();
					}
					fileWithinMyDir = new File(mydir, fname);
					fpath = fileWithinMyDir.getAbsolutePath();
					// Download only when the file is missing or incomplete
					if (!fileWithinMyDir.exists()
							|| fileWithinMyDir.length() < size) {
						// The empty string is a signal, not a percentage; onProgressUpdate turns
						// it into displayDownloadUI on the UI thread.
						publishProgress("");
						URL url = new URL(path);
						URLConnection conexion = url.openConnection();
						conexion.connect();
						// The length comes from this first connection and is -1 when unknown. The
						// bytes are read through a separate stream opened by url.openStream.
						int leng = conexion.getContentLength();

						InputStream input = new BufferedInputStream(url
								.openStream());
						try {

							FileOutputStream output = new FileOutputStream(
									fileWithinMyDir);
							try {

								byte data[] = new byte[1024];
								while ((count = input.read(data)) != -1) {
									total += count;
									// no progress is shown when the server gives no length
									if (leng > 0) {
										// Widened to long so total * 100 can't overflow int on
										// large files. For example, 512000 of 1024000 bytes gives
										// 51200000 / 1024000 = 50.
										int downloadCount = (int) ((long) total * 100 / leng);
										publishProgress((downloadCount) + "");
									}
									output.write(data, 0, count);
								}

								output.flush();
							} finally {
								output.close();
							}
							show = true;
						} finally {
							input.close();
						}
					}
				}
			} catch (Exception e) {
				// Any parse, network or file failure gives null. A partial file stays on disk
				// shorter than a correct size, so the next attempt downloads it again.
				fpath = null;
			}
			return fpath;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Non-empty values only ever come from the percentage branch of doInBackground, so
			// parseInt sees digits.
			if (progress[0].length() == 0) {
				displayDownloadUI();
			} else {
				prgBar.setProgress(Integer.parseInt(progress[0]));
				prgBarPersent.setText("Downloading movie..."
						+ Integer.parseInt(progress[0]) + "%");
			}
		}

		@Override
		protected void onPostExecute(String path) {
			if (path == null) {
	        	cancel(true);
				onError(R.string.bgm_network_error);
			} else {
				animateFinishThis(path);
			}
		}
	}

	public void onError(int id) {
		new AlertDialog.Builder(this)
				.setMessage(id)
				.setCancelable(false)
				.setNegativeButton("Abort",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								animateFinishThis(null);
							}
						})
				.setPositiveButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// A new task is built because an AsyncTask instance can execute
								// only once. It reuses the url and size read in onCreate.
								String[] param = { url, size };
								dloadFAsync = new DownloadFileAsync();
								dloadFAsync.execute(param);
							}
						}).show();
	}

	public void animateFinishThis(String fpath) {
		overridePendingTransition(R.anim.ultimate_fadein, R.anim.ultimate_fadeout);
		finish();
		// A null or empty path only fades and finishes, which is how Abort exits. Otherwise the
		// stoppable string is passed on unchanged, and MovieActivity closes at once if it isn't
		// numeric.
		if (fpath != null && fpath.length() > 0) {
			Intent intent = new Intent(getApplicationContext(), MovieActivity.class);
		    Bundle b = new Bundle();
		    b.putBoolean("PLAY_FROM_WEBVIEW", true);
		    b.putString("url", fpath);
		    b.putString("stoppable", stoppable);
		    intent.putExtras(b);
			startActivity(intent);
		}
	}

	public void animateFinish() {
		overridePendingTransition(R.anim.ultimate_fadein, R.anim.ultimate_fadeout);
		finish();
	}

	public String getFileName(String wholePath) {
		int start = wholePath.lastIndexOf('/');
		int end = wholePath.length();
		return wholePath.substring(start + 1, end);

	}

	void startCardAnimation() {
		ImageView image = (ImageView) findViewById(R.id.ultimate_card_animation);
		image.setBackgroundResource(R.drawable.ultimate_animation);
		// The cast needs the ultimate_animation drawable to be an AnimationDrawable.
		AnimationDrawable animetion = (AnimationDrawable) image.getBackground();
		animetion.start();
	}

	public void clearAllResources() {
		// Only requests garbage collection. It runs when the download screen is built and again in
		// onDestroy.
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearAllResources();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
