/*
 * Contract for one bridged action: its URL path name, the JavaScript stub it injects into the
 * page, and its handler.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;

import java.util.Map;

public interface Command {
	String getName();
	String getJSInterface();
	void execute(WebGameFrameworkActivity activity, Map<String, String> param);
}
