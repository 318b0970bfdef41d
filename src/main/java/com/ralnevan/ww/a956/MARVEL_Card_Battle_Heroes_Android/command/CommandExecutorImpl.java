/*
 * Runs the Command registered under a URL's path. It passes along the activity given at
 * construction and the key=value pairs parsed from the URL fragment. Registration and lookup share
 * one HashMap keyed by path, so the key given to register must equal Uri.getPath() of incoming
 * URLs, e.g. "/execute_logout".
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import android.net.Uri;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommandExecutorImpl implements CommandExecutor {
	private Map<String,Command> map = new HashMap<String,Command>();
    private WebGameFrameworkActivity activity;
    
    public CommandExecutorImpl(WebGameFrameworkActivity activity) {
        this.activity = activity;
    }

	public void register(String path, Command command) {
		// Registering the same path again replaces the earlier command.
		map.put(path, command);
	}

	public void execute(String url) throws UnsupportedCommandException {
		Uri uri = Uri.parse(url);
		
		String path = uri.getPath();
		Map<String,String> params = parseFragment(uri.getEncodedFragment());
		
		// An unknown or null path matches nothing and throws with the full URL.
		Command command = map.get(path);
		if(command == null) {
			throw new UnsupportedCommandException(url);
		}
		
		command.execute(activity, params);
	}

	public Map<String,String> parseFragment(String fragment) {
		Map<String, String> hash = new HashMap<String, String>();
		if(fragment != null && fragment.length() > 0)
		{
			String[] pairStrings = fragment.split("&");
			for(String s : pairStrings)
			{
				// A pair with no '=' or with more than one is dropped: "a=b=c" splits into three
				// parts and "a=" into one. A repeated key keeps its last value.
				String[] array = s.split("=");
				if(array.length == 2)
				{
					hash.put(Uri.decode(array[0]), Uri.decode(array[1]));
				}
			}
		}
		return hash;
	}

	@Override
	public String getJSInterfaces() {
		StringBuilder jsInterfaces = new StringBuilder();
		
		// Stubs are joined with no separator, in HashMap order, which is unspecified.
		Iterator<String> it = map.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			jsInterfaces.append(map.get(key).getJSInterface());
		}
		return jsInterfaces.toString();
	}
}
