package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;

import java.util.Map;

/**
 * Defines window.sphybrid.openFriendPicker; the URL it loads carries no parameters.
 */
public class OpenFriendPickerCommand implements Command {
	@Override
	public String getName() {
		return "/open_friend_picker";
	}

	@Override
	public String getJSInterface() {
		return "window.sphybrid.openFriendPicker = function(){ location.href=\"" +
				CommandExecutor.SCHEME + "://" +
				getName() + "\"; };";
	}

	@Override
	public void execute(WebGameFrameworkActivity activity, Map<String, String> param) {
	}
}
