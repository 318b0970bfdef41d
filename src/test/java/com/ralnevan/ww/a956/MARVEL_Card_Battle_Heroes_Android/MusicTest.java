/*
 * Exercises the background-music path under Robolectric. Launching the game opens the download
 * screen, and pressing Yes fetches every listed track into the private "woh" directory. The size
 * and checksum checks then pass, and the player service picks a track from the stored current
 * page. setUp gives every test ample free storage and makes every data source decode, so any test
 * that needs a full disk or no network overrides those shadows itself. messageOf reads the text of
 * the alert being shown, and mediaOf reaches the service's private MediaPlayer.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicTest extends AppTestBase {
	/**
	 * Application context used for preferences, the private "woh" directory, strings and system
	 * services in every test.
	 */
	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// a phone with free storage that can decode the stored music
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// Every source reports a 60000 ms duration and a preparation delay of 0, so prepare
		// completes at once and playback can be asserted straight after a start command.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** The start opens the download screen; Yes stores every listed file, which both checks then accept. */
	private BGMDownloadActivity openDownloadScreen() throws Exception {
		// Launching through AppTestBase must leave BGMDownloadActivity as the next started
		// activity. Its own Intent is replayed so the screen gets exactly what the game sent.
		WebGameFrameworkActivity main = launch().get();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(BGMDownloadActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(BGMDownloadActivity.class, started).setup().get();
	}

	@Test
	public void downloadedSoundtrackPassesTheChecksAndPlaysByPage() throws Exception {
		BGMDownloadActivity screen = openDownloadScreen();
		((Button) screen.findViewById(R.id.yes)).performClick();
		// The download runs off the main thread, so this polls until getBgmSumSize turns false,
		// which is the point where the test treats every file as stored.
		assertTrue(waitUntil(() -> !BGMConstant.PlayerMag.getBgmSumSize(ctx)));
		assertEquals(100, ((ProgressBar) screen.findViewById(R.id.progressbar_horizontal)).getProgress());
		BGMAcy acy = new BGMAcy(ctx);
		// Each track is stored under its own name in the private "woh" directory; the main track
		// accounts for 5000 of the 12000 bytes the list adds up to.
		assertEquals(5000, new File(ctx.getDir("woh", Context.MODE_PRIVATE), "bgm_main.dat").length());
		assertTrue(acy.bgmCheckSize());
		assertTrue(acy.bgmCheckSum());

		// A quest page stored as the current URL makes the service choose the battle track when it
		// starts.
		ctx.getSharedPreferences("CURRENT_URL_PREF", 0).edit().putString("CURRENT_URL_KEY", SERVER + "quest/list").commit();
		ServiceController<BGMPlayer> player = Robolectric.buildService(BGMPlayer.class).create();
		// Each startCommand delivers onStartCommand with a new start id, and the service acts on
		// the switch value stored at that moment.
		player.startCommand(0, 1);
		assertEquals("bgm_battle.dat", BGMConstant.PlayerMag.getbgmLastPlaying(ctx));
		MediaPlayer media = mediaOf(player.get());
		assertTrue(media.isPlaying());

		// The switch must be stored before the command is sent; sending the command first would
		// leave the player playing.
		BGMConstant.PlayerMag.setBgmPlayerSwitch(ctx, BGMConstant.PlayerMag.PAUSE);
		player.startCommand(0, 2);
		assertFalse(media.isPlaying());
		BGMConstant.PlayerMag.setBgmPlayerSwitch(ctx, BGMConstant.PlayerMag.REPLAY);
		player.startCommand(0, 3);
		assertTrue(media.isPlaying());

		// The stop goes through the application context, so the stopped service is read from the
		// application shadow and checked by package.
		BGMConstant.PlayerMag.stopBgmService(ctx);
		assertEquals(ctx.getPackageName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getPackage());
	}

	@Test
	public void downloadStopsWithoutSpaceAndReportsALostNetwork() throws Exception {
		// One free block is too little for the 12000 bytes, so the download stops with the
		// no-space alert before any file is written.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
		BGMDownloadActivity screen = openDownloadScreen();
		((Button) screen.findViewById(R.id.yes)).performClick();
		assertEquals(ctx.getString(R.string.bgm_nospace_error), messageOf(ShadowAlertDialog.getLatestAlertDialog()));
		assertFalse(new File(ctx.getDir("woh", Context.MODE_PRIVATE), "bgm_main.dat").exists());

		// Space is restored before a fresh screen is built, so the only failure left is the
		// network.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		screen = Robolectric.buildActivity(BGMDownloadActivity.class).setup().get();
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored before Retry; a null active network
		// makes the download report the network error.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		((Button) screen.findViewById(R.id.yes)).performClick();
		assertTrue(waitUntil(() -> ctx.getString(R.string.bgm_network_error)
				.equals(messageOf(ShadowAlertDialog.getLatestAlertDialog()))));

		// back online, Retry downloads the rest
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The network must be back before the positive button is pressed, or the retried download
		// fails again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitUntil(() -> !BGMConstant.PlayerMag.getBgmSumSize(ctx)));
		assertTrue(new BGMAcy(ctx).bgmCheckSize());
	}

	@Test
	public void aFileThatCannotBeFetchedEndsTheDownloadWithAnError() throws Exception {
		BGMDownloadActivity screen = Robolectric.buildActivity(BGMDownloadActivity.class).setup().get();
		// A file the server does not serve; the download must end with the 403 error message and
		// be cancelled.
		String[] urls = { SERVER + "bgm/files/bgm_gone.dat" };
		// The task is stored in the screen's own field so the screen can cancel it on error, which
		// isCancelled confirms.
		screen.dloadFAsync = screen.new DownloadFileAsync(urls);
		screen.dloadFAsync.execute(urls);
		assertTrue(waitUntil(() -> ctx.getString(R.string.bgm_unknow_error_403)
				.equals(messageOf(ShadowAlertDialog.getLatestAlertDialog()))));
		assertTrue(screen.dloadFAsync.isCancelled());
	}

	private static String messageOf(AlertDialog dialog) {
		// A null dialog yields null instead of throwing, so waitUntil keeps polling until an alert
		// appears.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static MediaPlayer mediaOf(BGMPlayer player) throws Exception {
		// Reads the private field by reflection; renaming mediaPlayer in BGMPlayer breaks this
		// helper.
		java.lang.reflect.Field f = BGMPlayer.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (MediaPlayer) f.get(player);
	}
}
