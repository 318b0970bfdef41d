/*
 * Declares the dispatcher that runs registered commands for URLs on the sphybrid scheme and
 * gathers every command's JavaScript stub.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import java.util.Map;

public interface CommandExecutor {
	String SCHEME = "sphybrid";

	void register(String name, Command command);

	void execute(String url) throws UnsupportedCommandException;

	String getJSInterfaces();
	Map<String, String> parseFragment(String fragment);
}
