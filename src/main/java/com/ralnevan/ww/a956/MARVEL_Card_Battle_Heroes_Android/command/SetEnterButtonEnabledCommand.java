/*
 * Links a JS `enabled` property setter to the native enter button, so assigning
 * `sphybrid.enterButton.enabled` navigates to this command, and `execute` toggles the button
 * through the game view controller.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;

import java.util.Map;

public class SetEnterButtonEnabledCommand implements Command {

	@Override
	public String getName() {
		return "/set_enter_button_enabled";
	}
	
	@Override
	public String getJSInterface() {
		return "window.sphybrid.enterButton = document.createElement('div');"
		+ "window.sphybrid.enterButton.__defineSetter__(\"enabled\", function(value){"
		+ "  location.href=\"sphybrid://" + getName() + "#enabled=\" + value; });";
	}

	@Override
	public void execute(WebGameFrameworkActivity activity, Map<String, String> params) {
		// Only the exact string "true" enables the button, so "TRUE" or "1" disable it; a missing
		// parameter throws `NullPointerException`.
		boolean enabled = params.get("enabled").equals("true");
		activity.getGameViewController().setEnterButtonEnabled(enabled);
	}
}
