/*
 * Plays one looping track from the private "woh" directory through a MediaPlayer. Each start
 * command asks BGMAcy which file should play and which is playing, then reads the stored player
 * switch to pause, resume or load a track. playMusic loads the file, records it as the last
 * playing track when playback starts, and stores its name under CURRENT_BGM_NAME_KEY. The name
 * "+CONTINUE.dat" stands for the last track played.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BGMPlayer extends Service {
	public static String BGM_SERVICE = "com.ralnevan.Android.MUSIC";
	private SharedPreferences pref_bgm_name;
	private SharedPreferences.Editor editor_bgm_name;
	private BGMAcy bgmAcy = null;
	private MediaPlayer mediaPlayer;

	public BGMPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	/**
	 * Matches this class's name against the class name of every running service.
	 */
	public boolean isBGMServiceRunning() {
        
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BGMPlayer.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
   
	@Override
	public void onCreate() {
		super.onCreate();
		// Each service creation starts with a new, idle player.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		if (bgmAcy == null) {
			bgmAcy = new BGMAcy(getApplicationContext());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// When BGMAcy throws, both names stay "", so they compare equal below.
		String TOBEPLAY = "";
		String ISPLAYING = "";
		try {
			TOBEPLAY = bgmAcy.bgmTobePlayWhat();
			ISPLAYING = bgmAcy.bgmPlayingWhat();
		} catch (Exception e) {
		}
		// PAUSE pauses, REPLAY resumes the current track or reloads it. Any other value plays
		// unless the name is "+CONTINUE.dat".
		int SWITCH = BGMConstant.PlayerMag.getBgmPlayerSwitch(getApplicationContext());
		
		if (SWITCH == BGMConstant.PlayerMag.PAUSE) {// BGM OFF
			mediaPlayer.pause();
		} else if (SWITCH == BGMConstant.PlayerMag.REPLAY) {// BGM ON
		// With REPLAY, playback resumes first, and playMusic reloads the file only when start
		// throws or nothing is playing. A different requested track is loaded at once.
		if(!"+CONTINUE.dat".equals(TOBEPLAY)){ 
			if (TOBEPLAY.equals(ISPLAYING)) {
					if (!mediaPlayer.isPlaying()) {
						try {
							mediaPlayer.start();
							if(!mediaPlayer.isPlaying()){
							playMusic();	}						
						} catch (Exception e) {
							playMusic();

						}
					}
				} else {
					playMusic();
				}
			} else {
				try {
					mediaPlayer.start();
					if(!mediaPlayer.isPlaying()){
						playMusic();	}	
				} catch (Exception e) {
					playMusic();
				}
			}
		} else if (!"+CONTINUE.dat".equals(TOBEPLAY)) {
			// Outside PAUSE and REPLAY, a requested track that is already playing is left alone.
			if (TOBEPLAY.equals(ISPLAYING)) {
				if (!mediaPlayer.isPlaying()) {
					playMusic();
				}
			} else {
				playMusic();
			}
		}
		// Returns the Service default restart mode.
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void playMusic() {

		File mydir = getApplicationContext().getDir("woh",Context.MODE_PRIVATE);
		String bgmName;
		try {
			bgmName = bgmAcy.bgmTobePlayWhat();
		} catch (Exception e1) {
			bgmName = "";
			e1.printStackTrace();
		}
		// The stored last-played name replaces the marker, so the previous track is reloaded.
		if ("+CONTINUE.dat".equals(bgmName)) {
			bgmName = BGMConstant.PlayerMag.getbgmLastPlaying(getApplicationContext());
		}
		try {
			File bgmWithinMyDir = new File(mydir, bgmName);
			FileInputStream fis_bgm = new FileInputStream(bgmWithinMyDir);
			try {
				// reset returns the player to the idle state that setDataSource requires, whatever
				// it was doing.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(fis_bgm.getFD());
				mediaPlayer.prepare();
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			} finally {
				// The stream can be closed once setDataSource has taken the descriptor and prepare
				// has run.
				fis_bgm.close();
			}
			// The last-played name changes only when playback really started; an IOException is
			// swallowed and leaves it unchanged.
			if (mediaPlayer.isPlaying())
				BGMConstant.PlayerMag.setbgmLastPlaying(getApplicationContext(),
						bgmName);
		} catch (IOException e) {
		}
		// The requested name is stored even when loading failed.
		pref_bgm_name = getApplicationContext().getSharedPreferences("CURRENT_BGM_NAME_PREF", MODE_PRIVATE);
		editor_bgm_name = pref_bgm_name.edit();
		editor_bgm_name.putString("CURRENT_BGM_NAME_KEY", bgmName);
		editor_bgm_name.commit();		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

}
