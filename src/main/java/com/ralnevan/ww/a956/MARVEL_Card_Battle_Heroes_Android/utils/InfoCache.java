/*
 * A lazily created, process-wide map of string keys to string values. The instance getter and
 * every access are synchronized, so all threads share one map.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the life of the process, such as the signed-in "userId".
 */
public class InfoCache {
	/**
	 * Created by the first getInstance call and never replaced.
	 */
	private static InfoCache _singleton = null;
	private Map<String, String> map = new HashMap<String, String>();

	public static synchronized InfoCache getInstance() {
		if (_singleton == null) {
			_singleton = new InfoCache();
		}
		return _singleton;
	}

	/**
	 * Returns null for a key that was never put or has been removed; CommandsTest expects "userId"
	 * to be null after logout.
	 */
	public synchronized String get(String key) {
		return map.get(key);
	}

	public synchronized void put(String key, String value) {
		map.put(key, value);
	}

	public synchronized void remove(String key) {
		map.remove(key);
	}
}
