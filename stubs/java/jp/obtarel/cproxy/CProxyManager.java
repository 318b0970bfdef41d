/* Stand-in for the animation engine (jp.obtarel.dot, cocos2d-x): the engine is not rebuilt. */
package jp.obtarel.cproxy;

import android.content.Context;

/** The engine's local content proxy: keeps its settings and whether it runs. */
public class CProxyManager {
	private static String wwwBaseURL;
	private static boolean running;

	public static void initialize(Context context, String contentDirectoryPath, String wwwBaseURLValue,
			boolean useCache, String remoteBaseURL, String a, String b, String apiEndpoint, String c) {
		wwwBaseURL = wwwBaseURLValue;
	}

	public static void start() {
		running = wwwBaseURL != null;
	}

	public static boolean isRunning() {
		return running;
	}

	public static void lingerStop() {
		running = false;
	}

	public static void shutdown() {
		running = false;
		wwwBaseURL = null;
	}
}
