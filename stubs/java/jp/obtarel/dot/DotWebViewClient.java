/* Stand-in for the animation engine (jp.obtarel.dot, cocos2d-x): the engine is not rebuilt. */
package jp.obtarel.dot;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Takes the page's engine commands, "name{json}", into the engine's queue. */
public class DotWebViewClient {
	public static final List<String> commands = new ArrayList<String>();

	public static void callFromJavaScript(String command) {
		getArgsAsMap(command);
		synchronized (commands) {
			commands.add(command);
		}
	}

	public static Map<String, String> getArgsAsMap(String command) {
		Map<String, String> args = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(command.substring(command.indexOf('{')));
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				args.put(key, json.get(key).toString());
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException("bad engine command: " + command, e);
		}
		return args;
	}
}
