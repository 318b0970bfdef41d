/*
 * Checks the downloaded background-music files and, when they fail the size or checksum test,
 * offers to download them again. When the BGM switch is on, it deletes the private "woh" directory
 * and shows a yes/no prompt. Yes swaps in the progress layout, checks free space and runs
 * DownloadFileAsync. That task fetches each URL in order into "woh" and reports a percentage of
 * the expected total size. State crosses lifecycle events through BGMConstant.PlayerMag flags: the
 * pause flag is set in onPause and onStop and read on resume and completion, and the BgmSumSize
 * flag stays true until a download finishes, so onDestroy removes incomplete files.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("NewApi")
public class BGMDownloadActivity extends Activity {

	private static final String TAG = "BGMDownloadActivity";
	/**
	 * Private and never assigned elsewhere in this class; it only picks between the dialog and
	 * toast paths of onErrorNegative.
	 */
	private boolean DEBUG = false;
	private Button noBtn;
	private Button yesBtn;
	private Button bgm_close;
	private CheckBox bgm_cb;
	private ProgressDialog mProgressDialog;
	private ProgressBar prgBar;
	private TextView prgBarPersent;
	private TextView prgBarCount;
	DownloadFileAsync dloadFAsync;
	private long lenghtOfFile = 0;
	private BGMAcy bgmAcy = null;
	/**
	 * rows, total and current are written by the background task and read across retries; total is
	 * not reset when a retry task is created.
	 */
	private int rows = 0;
	private long total = 0;
	private int current = 0;
	ImageView download_image;
	/**
	 * Mirror of the stored pause flag, refreshed in onResume and onProgressUpdate; onPostExecute
	 * reads it to decide whether to close the screen.
	 */
	boolean bgmDownloadPauseFlag = false;
	/**
	 * True when the stored music fails either check, meaning a download is needed.
	 */
	boolean checkflag = false;
	boolean inputError = false;

	private Long bgmSizeSum;
	private Long internalSize;

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (bgmAcy == null) {
			bgmAcy = new BGMAcy(getApplicationContext());
		}
		// Example: size check passes and checksum fails gives !(true && false) = true, so the
		// download prompt is shown.
		checkflag = !(bgmAcy.bgmCheckSize() && bgmAcy.bgmCheckSum()) ? true
				: false;
		// A fresh launch clears the pause flag; otherwise a stale true from an earlier session
		// would make onResume close this screen.
		BGMConstant.PlayerMag.setBgmDownloadPauseFlag(getApplicationContext(),
				false);
		// BgmSumSize marks the files as incomplete, and stays true until onPostExecute clears it.
		if (checkflag)
			BGMConstant.PlayerMag.setBgmSumSize(getApplicationContext(), true);
		else
			BGMConstant.PlayerMag.setBgmSumSize(getApplicationContext(), false);
		// finish() does not end onCreate, so the block below still runs; the try repeats the
		// checkflag test for that reason.
		if (!checkflag || !BGMConstant.PlayerMag.getBgmSwitch(getApplicationContext())) {
			finish();
		} else {
			deleteBgm();
			BGMConstant.PlayerMag.setBgmOnOffSwitch(getApplicationContext(), true);
		}
		try {
			if (checkflag) {
				clearAllResources();
				setContentView(R.layout.ultimate_bgm_main);
				yesBtn = (Button) findViewById(R.id.yes);
				yesBtn.setBackgroundResource(R.drawable.ultimate_bgm_yes_btn);
				noBtn = (Button) findViewById(R.id.no);
				noBtn.setBackgroundResource(R.drawable.ultimate_bgm_no_btn);

				bgm_cb = (CheckBox) findViewById(R.id.bgm_cb);
				bgm_close = (Button) findViewById(R.id.close_btn);

				yesBtn.setEnabled(true);
				noBtn.setEnabled(true);
				bgm_close.setEnabled(true);

				// The checkbox shows the inverse of the stored switch: checked means the switch is
				// off.
				if (BGMConstant.PlayerMag.getBgmSwitch(getApplicationContext())) {
					bgm_cb.setChecked(false);
				} else {
					bgm_cb.setChecked(true);
				}

				yesBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each button leaves only itself enabled, so a second button cannot start
						// a competing action while the first one runs.
						yesBtn.setEnabled(true);
						noBtn.setEnabled(false);
						bgm_close.setEnabled(false);
						startDownload();
					}
				});

				noBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						yesBtn.setEnabled(false);
						noBtn.setEnabled(true);
						bgm_close.setEnabled(false);
						animateFinish();
					}
				});

				bgm_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						yesBtn.setEnabled(false);
						noBtn.setEnabled(false);
						bgm_close.setEnabled(true);
						animateFinish();
					}
				});

				bgm_cb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the stored switch and sets the box to its inverse, keeping the
						// two in step regardless of the box's own click toggle.
						if (BGMConstant.PlayerMag.getBgmSwitch(getApplicationContext())) {
							BGMConstant.PlayerMag.setBgmSwitch(getApplicationContext(),false);
							bgm_cb.setChecked(true);
						} else {
							BGMConstant.PlayerMag.setBgmSwitch(getApplicationContext(),true);
							bgm_cb.setChecked(false);
						}
					}

				});
			} else {
				finish();
			}
		} catch (Exception e) {
			// Any setup failure keeps the files marked incomplete, so onDestroy deletes them.
			BGMConstant.PlayerMag.setBgmSumSize(getApplicationContext(), true);
		}
	}
	
	private void startDownload() {
		// Drawable callbacks of the prompt layout are cleared before it is replaced, so the old
		// views are not kept alive by their backgrounds.
		unbindDrawables(findViewById(R.id.header));
		unbindDrawables(findViewById(R.id.close_btn));
		unbindDrawables(findViewById(R.id.yes));
		unbindDrawables(findViewById(R.id.no));
		unbindDrawables(findViewById(R.id.relativelayout));
		clearAllResources();
		setContentView(R.layout.ultimate_bgm_download);
		prgBarPersent = (TextView) findViewById(R.id.progressbar_persent);
		prgBarCount = (TextView) findViewById(R.id.progressbar_count);
		prgBar = (ProgressBar) findViewById(R.id.progressbar_horizontal);
		prgBar.setProgress(0);
		prgBar.setMax(100);
		prgBar.setIndeterminate(false);

		String[] url;
		try {
			// An exception from any of the three BGMAcy calls ends with error 400 before a task
			// exists; a null URL list gives 401.
			bgmSizeSum = bgmAcy.getBgmSizeSum();
			internalSize = bgmAcy.getAvailableInternalMemorySize();
			url = bgmAcy.getBgmDownloadUrls();
		} catch (Exception e) {
			onErrorNegative(R.string.bgm_unknow_error_400);
			return;
		}

		if (url == null) {
			onErrorNegative(R.string.bgm_unknow_error_401);
		} else {
			// Both Longs are unboxed for the comparison. Example: 50,000,000 bytes needed and
			// 30,000,000 free gives the no-space error, and nothing is downloaded.
			if (bgmSizeSum > internalSize) {
				if (dloadFAsync != null)
					dloadFAsync.cancel(false);
				onErrorNegative(R.string.bgm_nospace_error);
				return;
			}

			// On API 10 and later, the thread policy logs disk and network use on the main thread,
			// and the VM policy kills the process on a leaked SQLite object.
			if (Build.VERSION.SDK_INT > 9) {
		         StrictMode.ThreadPolicy policy = 
		            new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		            StrictMode.setThreadPolicy(policy);
		            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
		         }
			
		startCardAnimation();
		startCommentAnimation();

		// The same array goes to the constructor as paths and to execute as aurl: doInBackground
		// counts with aurl and fetches from paths.
		dloadFAsync = new DownloadFileAsync(url);
		dloadFAsync.execute(url);

		}
		
	}

	public void deleteBgm() {
		// cancel(false) does not interrupt the worker; the loop sees isCancelled() only before it
		// starts the next file.
		if (dloadFAsync != null)
			dloadFAsync.cancel(false);

		// getDir returns the directory, creating it if needed, so it exists again after being
		// deleted.
		File mydir = getApplicationContext().getDir("woh", Context.MODE_PRIVATE);
		DeleteRecursive(mydir);
	}

	/**
	 * Children are deleted before their directory, because File.delete() fails on a non-empty
	 * directory.
	 */
	void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);
		}
		fileOrDirectory.delete();
	}

	private void startCommentAnimation() {
		final Handler handler = new Handler();
		final TextView bgmComment = (TextView) findViewById(R.id.bgm_coment);
		bgmComment.setText(R.string.bgm_comment1);
		// The first run happens at once with count 0, which matches no case, so comment1 stays.
		// The text then changes every 5000 ms: comment2 at 5 s, comment3 at 10 s, comment4 at 15
		// s, comment5 at 20 s and comment1 at 25 s. The run at 30 s sees count 6, changes nothing
		// and does not repost, so the rotation stops.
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
				}

				if (count <= 5) {
					count++;
					handler.postDelayed(this, 5000);
				}
			}
		});
	}

	/**
	 * Only id 0 yields a dialog, and it cannot be dismissed with the back key; other ids return
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			return mProgressDialog;
		default:
			return null;
		}
	}

	/**
	 * Waits 3500 ms, then closes with a fade; this is used after a completed download and on the
	 * Abort paths.
	 */
	public void animateFinishThis() {
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				overridePendingTransition(R.anim.ultimate_fadein,
						R.anim.ultimate_fadeout);
			}
		}, 3500);
	}
	public void bgmDownloadOkConfirm(){
		BGMConstant.PlayerMag.setBgmConfirmOk(getApplicationContext(), false);
		Toast.makeText(BGMDownloadActivity.this, "Download over !!!!!!!!",
				Toast.LENGTH_LONG).show();
	}

	public void animateFinish() {
		finish();
		overridePendingTransition(R.anim.ultimate_fadein, R.anim.ultimate_fadeout);
	}

	/**
	 * Takes the text after the last '/', or the whole string when there is none because
	 * lastIndexOf returns -1. Example: "music/a/track.m4a" gives "track.m4a".
	 */
	public String getFileName(String wholePath) {
		int start = wholePath.lastIndexOf('/');
		int end = wholePath.length();
		return wholePath.substring(start + 1, end);
	}

	void startCardAnimation() {

		// The background resource must be an AnimationDrawable, or the cast below throws.
		ImageView image = (ImageView) findViewById(R.id.ultimate_card_animation);
		image.setBackgroundResource(R.drawable.ultimate_animation);
		AnimationDrawable animetion = (AnimationDrawable) image.getBackground();
		animetion.start();
	}

	public void clearAllResources() {
		// Both calls only request a collection; neither forces one.
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Recurses into children before removeAllViews, because their backgrounds cannot be reached
	 * once they are detached.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	public void onError(int message) {
		// Used for the offline case: Abort closes after the delay, and Retry keeps the download
		// going.
		new AlertDialog.Builder(this).setMessage(message)
				.setCancelable(false)
				.setNegativeButton("Abort", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								animateFinishThis();
							}
						})
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// An AsyncTask instance can execute only once, so Retry builds a
								// new task over the same paths.
								dialog.cancel();
								// the cancelled task stopped at the failed file; a new one goes on from there
								dloadFAsync = new DownloadFileAsync(dloadFAsync.paths);
								dloadFAsync.execute(dloadFAsync.paths);
							}
						}).show();
	}

	public void onErrorNegative(int message) {
		// With DEBUG false, the user gets a blocking dialog whose only button closes the activity
		// at once; with DEBUG true, a toast shows and the activity closes after 3500 ms.
		if (!DEBUG) {
			new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
					.setNegativeButton("Abort", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							}).show();
		} else {
			Toast.makeText(BGMDownloadActivity.this, message, Toast.LENGTH_LONG)
					.show();
			animateFinishThis();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is still true when no download completed, so the partly filled "woh" directory
		// is removed.
		if (BGMConstant.PlayerMag.getBgmSumSize(getApplicationContext()))
			deleteBgm();
		clearAllResources();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause and onStop both set this stored flag, and nothing here clears it until the next
		// onCreate.
		BGMConstant.PlayerMag.setBgmDownloadPauseFlag(getApplicationContext(), true);
		}


	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		bgmDownloadPauseFlag = BGMConstant.PlayerMag.getBgmDownloadPauseFlag(getApplicationContext());
		// onPostExecute skips closing while paused, so a return to a finished download (BgmSumSize
		// false) closes here instead.
		if (bgmDownloadPauseFlag && !BGMConstant.PlayerMag.getBgmSumSize(getApplicationContext()))
			animateFinishThis();
		
		
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		BGMConstant.PlayerMag.setBgmDownloadPauseFlag(getApplicationContext(), true);
		
	}

	/**
	 * Downloads the URLs one after another into "woh" and publishes a percent string on the UI
	 * thread after each read.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		String[] paths;
		/**
		 * The current file name; the IOException path uses it to delete the partial file.
		 */
		String fpath;
		boolean show = false;

		public DownloadFileAsync(String[] paths) {
			this.paths = paths;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {

			// rows, current and total are activity fields shared with the UI thread. current
			// advances only after a file succeeds; a failed file stops the task and is reported.
			rows = aurl.length;
			inputError = false;

			while (current < rows && !isCancelled()) {
				try {
					System.out.println("Current:  " + current + "\t\tRows: "
							+ rows);
					fpath = getFileName(paths[current]);
					URL url = new URL(paths[current]);
					// This connection supplies only the content length; url.openStream() below
					// opens a second connection for the body.
					URLConnection conexion = url.openConnection();
					conexion.connect();

					lenghtOfFile = conexion.getContentLength();
					InputStream input = new BufferedInputStream(url.openStream());
					try {
						File mydir = getApplicationContext().getDir("woh",Context.MODE_PRIVATE);
						File fileWithinMyDir = new File(mydir, fpath);

						// An existing file counts as already downloaded: nothing is read, and its
						// size is not added to total.
						if (!fileWithinMyDir.exists()) {
					
							FileOutputStream output = new FileOutputStream(fileWithinMyDir);
							try {

								byte data[] = new byte[1024];
								int count;
								boolean first = true;
								while ((count = input.read(data)) != -1) {
									total += count;

									// total is a long, so total * 100 does not overflow. Example:
									// 12,500,000 of 50,000,000 bytes gives 1,250,000,000 /
									// 50,000,000 = "25". The > 0 test avoids division by zero.
									if (bgmSizeSum > 0)
										publishProgress("" + (int) ((total * 100) / bgmSizeSum));

									if (first) {
										// overwrite the start of the first chunk with an M4A "ftyp" header
										if (data.length > 20) {
											data[0] = 0x00;
											data[1] = 0x00;
											data[2] = 0x00;
											data[3] = 0x1c;
											data[4] = 0x66;
											data[5] = 0x74;
											data[6] = 0x79;
											data[7] = 0x70;
											data[8] = 0x4d;
											data[9] = 0x34;
											data[10] = 0x41;
											data[11] = 0x20;
											data[12] = 0x00;
											data[13] = 0x00;
											data[14] = 0x00;
											data[15] = 0x00;
											data[16] = 0x4d;
											data[17] = 0x34;
											data[18] = 0x41;
											data[19] = 0x20;
										}
										first = false;
									}
									// Only count bytes are written, because the last read may fill
									// the buffer only partly.
									output.write(data, 0, count);
								}
								output.flush();
							} finally {
								output.close();
							}
						}
						show = true;
					} finally {
						input.close();
					}
					// Reached only after both streams close without an IOException.
					current++;
				} catch (IOException e) {
					inputError = true;
					// the partial file would be skipped as done on a retry
					new File(getApplicationContext().getDir("woh", Context.MODE_PRIVATE), fpath).delete();
					// This update reaches onProgressUpdate before the result, and cancel(true)
					// there makes AsyncTask call onCancelled instead of onPostExecute. The files
					// therefore stay marked incomplete.
					publishProgress("0");
					break;
					}

			}
			return null;

		}

		protected void onProgressUpdate(String... progress) {
			// Connectivity is checked first, so being offline shows the retryable network error
			// even when inputError is set.
			if (!bgmAcy.isOnline()) {
				onError(R.string.bgm_network_error);
				cancel(true);
			} else if (inputError) {
				onErrorNegative(R.string.bgm_unknow_error_403);
				cancel(true);
			} else {
				prgBar.setProgress(Integer.parseInt(progress[0]));
				prgBarPersent.setText("Download soundtrack..."
						+ Integer.parseInt(progress[0]) + "%");
				// Keeps the field current so that onPostExecute knows whether the activity was
				// paused.
				bgmDownloadPauseFlag = BGMConstant.PlayerMag.getBgmDownloadPauseFlag(getApplicationContext());
			}
		}

		@Override
		protected void onPostExecute(String unused) {
			// Clearing the flag keeps the files from being deleted in onDestroy.
			BGMConstant.PlayerMag.setBgmSumSize(getApplicationContext(), false);
			if (!bgmDownloadPauseFlag)
				animateFinishThis();
		}

	}

	public void startBGMPlayer() {
		// Creates the BGMAcy helper only on first use, then hands playback to it.
		if (bgmAcy == null) {
			bgmAcy = new BGMAcy(getApplicationContext());
		}
		bgmAcy.playBGMWithAction();
	}

	/**
	 * Empty, so the back key does nothing; only the buttons and dialogs leave this screen.
	 */
	@Override
	public void onBackPressed() {
	}

}
