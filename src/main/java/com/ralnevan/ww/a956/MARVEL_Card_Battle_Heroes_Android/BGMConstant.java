/*
 * Stores the app's background-music and startup flags in app-private SharedPreferences and stops
 * the music service. Each setting has its own preference file, named by a *_PREF constant, that
 * holds one entry under the matching *_EDIT key. Every getter reads with a fixed default, so a
 * fresh install sees a defined value. Every setter writes with commit(), which saves synchronously
 * on the calling thread, so a get right after a set returns the new value. The only in-memory
 * state is one shared Intent used to stop the service.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

/**
 * Declares no methods itself; callers reach everything through the nested PlayerMag class by
 * static access.
 */
public interface BGMConstant {

	public static class PlayerMag {

		/**
		 * PLAY, PAUSE and REPLAY are the int states saved by setBgmPlayerSwitch, and PLAY is also
		 * the default when nothing has been saved.
		 */
		public final static int PLAY = 1;
		
		public final static int PAUSE = 2;

		public final static int REPLAY = 3;

		/**
		 * Each PREF/EDIT pair names a preferences file and the single key inside it, so settings
		 * never share a file.
		 */
		public static final String KEY_SOUND_PREF = "KEY_SOUND_PREF";
		public static final String KEY_SOUND_EDIT = "KEY_SOUND_EDIT";
		
		public static final String KEY_ONOFF_PREF = "KEY_ONOFF_PREF";
		public static final String KEY_ONOFF_EDIT = "KEY_ONOFF_EDIT";
		
		public static final String KEY_BGM_SWITCH_PREF = "KEY_BGM_SWITCH_PREF";
		public static final String KEY_BGM_SWITCH_EDIT = "KEY_BGM_SWITCH_EDIT";

		public static final String KEY_MOVIE_PREF = "KEY_MOVIE_PREF";
		public static final String KEY_MOVIE_EDIT= "KEY_MOVIE_EDIT";
		
		public static final String KEY_BGM_GAMESTART_PREF = "KEY_BGM_GAMESTART_PREF";
		public static final String KEY_BGM_GAMESTART_EDIT = "KEY_BGM_GAMESTART_EDIT";

		public static final String KEY_BGM_CHECKSUMSIZE_PREF = "KEY_BGM_CHECKSUMSIZE_PREF";
		public static final String KEY_BGM_CHECKSUMSIZE_EDIT = "KEY_BGM_CHECKSUMSIZE_EDIT";

		public static final String KEY_BGM_DOWNLOADPAUSE_PREF = "KEY_BGM_DOWNLOADPAUSE_PREF";
		public static final String KEY_BGM_DOWNLOADPAUSE_EDIT = "KEY_BGM_DOWNLOADPAUSE_EDIT";

		public static final String KEY_BGM_DOWNLOADOVER_PREF = "KEY_BGM_DOWNLOADOVER_PREF";
		public static final String KEY_BGM_DOWNLOADOVER_EDIT = "KEY_BGM_DOWNLOADOVER_EDIT";
		
		public static final String KEY_BGM_LASTPLAYING_PREF = "KEY_BGM_LASTPLAYING_PREF";
		public static final String KEY_BGM_LASTPLAYING_EDIT = "KEY_BGM_LASTPLAYING_EDIT";

		/**
		 * Built once when the class loads and reused by stopBgmService, which sets its package on
		 * every call, so the same object is mutated each time.
		 */
		private static Intent intentBGM = new Intent(BGMPlayer.BGM_SERVICE);

		/**
		 * Returns PLAY when no value has ever been saved; any stored int comes back unchanged,
		 * even one outside PLAY, PAUSE and REPLAY.
		 */
		public static int getBgmPlayerSwitch(Context context) {
			SharedPreferences bgmSoundPref = context.getSharedPreferences(
					KEY_SOUND_PREF, Context.MODE_PRIVATE);
			int switchValue = bgmSoundPref.getInt(KEY_SOUND_EDIT, PLAY);
			return switchValue;
		}

		/**
		 * The boolean result of commit() is ignored, so a failed write goes unnoticed and the next
		 * read returns the old value.
		 */
		public static void setBgmPlayerSwitch(Context context, int switchValue) {
			SharedPreferences bgmSoundPref = context.getSharedPreferences(
					KEY_SOUND_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor bgmEditor = bgmSoundPref.edit();
			bgmEditor.putInt(KEY_SOUND_EDIT, switchValue);
			bgmEditor.commit();
		}

		/**
		 * Defaults to false, so this flag reads as off until something stores true.
		 */
		public static boolean getBgmOnOffSwitch(Context context) {
			SharedPreferences bgmSoundPref = context.getSharedPreferences(
					KEY_ONOFF_PREF, Context.MODE_PRIVATE);
			boolean switchValue = bgmSoundPref.getBoolean(KEY_ONOFF_EDIT, false);
			return switchValue;
		}

		public static void setBgmOnOffSwitch(Context context, boolean flag) {
			SharedPreferences bgmSoundPref = context.getSharedPreferences(
					KEY_ONOFF_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor bgmEditor = bgmSoundPref.edit();
			bgmEditor.putBoolean(KEY_ONOFF_EDIT, flag);
			bgmEditor.commit();
		}
		
		/**
		 * Unlike the other boolean flags here, this one defaults to true when nothing is saved.
		 */
		public static boolean getBgmSwitch(Context context) {
			SharedPreferences bgmSwitchPref = context.getSharedPreferences(
					KEY_BGM_SWITCH_PREF, Context.MODE_PRIVATE);
			boolean goon = bgmSwitchPref.getBoolean(KEY_BGM_SWITCH_EDIT, true);
			return goon;
		}
		
		public static void setBgmSwitch(Context context, boolean flag) {
			SharedPreferences bgmSwitchPref = context.getSharedPreferences(
					KEY_BGM_SWITCH_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor bgmSwitchEditor = bgmSwitchPref.edit();
			bgmSwitchEditor.putBoolean(KEY_BGM_SWITCH_EDIT, flag);
			bgmSwitchEditor.commit();
		}
		/**
		 * Asks AudioManager whether any music stream is active on the device, not only this app's,
		 * and returns false when the audio service is unavailable.
		 */
		public static boolean isMediaPlaying(Context context) {
			AudioManager manager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			if (manager == null) {
				return false;
			}
			return manager.isMusicActive();
		}
		
		/**
		 * Reads false until setGameStart(context, true) has been committed.
		 */
		public static boolean getGameStart(Context context) {
			SharedPreferences bgmSwitchPref = context.getSharedPreferences(
					KEY_BGM_GAMESTART_PREF, Context.MODE_PRIVATE);
			boolean finished = bgmSwitchPref.getBoolean(KEY_BGM_GAMESTART_EDIT, false);
			return finished;
		}
		public static void setGameStart(Context context, boolean flag) {
			SharedPreferences bgmSwitchPref = context.getSharedPreferences(
					KEY_BGM_GAMESTART_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor bgmSwitchEditor = bgmSwitchPref.edit();
			bgmSwitchEditor.putBoolean(KEY_BGM_GAMESTART_EDIT, flag);
			bgmSwitchEditor.commit();
		}
		
		/**
		 * Defaults to false; it shares its naming pattern with the other flags but lives in its
		 * own CHECKSUMSIZE file.
		 */
		public static boolean getBgmSumSize(Context context) {
			SharedPreferences bgmSwitchPref = context.getSharedPreferences(
					KEY_BGM_CHECKSUMSIZE_PREF, Context.MODE_PRIVATE);
			boolean finished = bgmSwitchPref.getBoolean(KEY_BGM_CHECKSUMSIZE_EDIT, false);
			return finished;
		}
		
		public static void setBgmSumSize(Context context, boolean flag) {
			SharedPreferences bgmSwitchPref = context.getSharedPreferences(
					KEY_BGM_CHECKSUMSIZE_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor bgmSwitchEditor = bgmSwitchPref.edit();
			bgmSwitchEditor.putBoolean(KEY_BGM_CHECKSUMSIZE_EDIT, flag);
			bgmSwitchEditor.commit();
		}
		
		/**
		 * Defaults to false, so a download is treated as not paused until the flag is set.
		 */
		public static boolean getBgmDownloadPauseFlag(Context context) {
			SharedPreferences bgmSwitchPref = context.getSharedPreferences(
					KEY_BGM_DOWNLOADPAUSE_PREF, Context.MODE_PRIVATE);
			boolean finished = bgmSwitchPref.getBoolean(KEY_BGM_DOWNLOADPAUSE_EDIT, false);
			return finished;
		}
		
		public static void setBgmDownloadPauseFlag(Context context, boolean flag) {
			SharedPreferences bgmSwitchPref = context.getSharedPreferences(
					KEY_BGM_DOWNLOADPAUSE_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor bgmSwitchEditor = bgmSwitchPref.edit();
			bgmSwitchEditor.putBoolean(KEY_BGM_DOWNLOADPAUSE_EDIT, flag);
			bgmSwitchEditor.commit();
		}
		
		/**
		 * Reads the DOWNLOADOVER flag, which is false until setBgmConfirmOk stores true.
		 */
		public static boolean isBgmConfirmOk(Context context) {
			SharedPreferences bgmSwitchPref = context.getSharedPreferences(
					KEY_BGM_DOWNLOADOVER_PREF, Context.MODE_PRIVATE);
			boolean finished = bgmSwitchPref.getBoolean(KEY_BGM_DOWNLOADOVER_EDIT, false);
			return finished;
		}
		
		public static void setBgmConfirmOk(Context context, boolean flag) {
			SharedPreferences bgmSwitchPref = context.getSharedPreferences(
					KEY_BGM_DOWNLOADOVER_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor bgmSwitchEditor = bgmSwitchPref.edit();
			bgmSwitchEditor.putBoolean(KEY_BGM_DOWNLOADOVER_EDIT, flag);
			bgmSwitchEditor.commit();
		}
		
		/**
		 * Returns the empty string when no track name has been saved, so callers need to treat ""
		 * as "nothing recorded".
		 */
		public static String getbgmLastPlaying(Context context) {
			SharedPreferences bgmSwitchPref = context.getSharedPreferences(
					KEY_BGM_LASTPLAYING_PREF, Context.MODE_PRIVATE);
			String music = bgmSwitchPref.getString(KEY_BGM_LASTPLAYING_EDIT, "");
			return music;
		}
		
		/**
		 * Replaces any earlier saved name, since the file holds only this one key.
		 */
		public static void setbgmLastPlaying(Context context, String music) {
			SharedPreferences bgmSwitchPref = context.getSharedPreferences(
					KEY_BGM_LASTPLAYING_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor bgmSwitchEditor = bgmSwitchPref.edit();
			bgmSwitchEditor.putString(KEY_BGM_LASTPLAYING_EDIT, music);
			bgmSwitchEditor.commit();
		}

		
		/**
		 * setPackage limits the intent to this app's own package before stopService runs, and the
		 * package stays set on the shared intent afterward.
		 */
		public static void stopBgmService(Context context) {
			context.stopService(intentBGM.setPackage(context.getPackageName()));			
		}
		
		/**
		 * Defaults to false, so the movie reads as not yet played on first run.
		 */
		public static boolean isMoviePlayed(Context context) {
			SharedPreferences moviePref = context.getSharedPreferences(
					KEY_MOVIE_PREF, Context.MODE_PRIVATE);
			boolean finished = moviePref.getBoolean(KEY_MOVIE_EDIT, false);
			return finished;
		}
		
		/**
		 * Committed synchronously like the other setters, so isMoviePlayed sees the new value
		 * right away.
		 */
		public static void setMoviePlayed(Context context, boolean flag) {
			SharedPreferences moviePref = context.getSharedPreferences(
					KEY_MOVIE_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor movieEditor = moviePref.edit();
			movieEditor.putBoolean(KEY_MOVIE_EDIT, flag);
			movieEditor.commit();
		}
	}

}
