/*
 * Forwards a named event from the page to `activity.reportCustomEvent`; the name is URI-encoded in
 * JS, and it is `null` here when the fragment lacks `eventName`.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;

import java.util.Map;

public class ReportGameEventCommand implements Command {

	@Override
	public String getName() {
		return "/report_game_event";
	}

	@Override
	public String getJSInterface() {
		return "window.sphybrid.reportGameEvent = function(eventName){"
		+ "  location.href=\"sphybrid://" + getName() + "#eventName=\" + encodeURIComponent(eventName); "
		+ "};";
	}

	@Override
	public void execute(WebGameFrameworkActivity activity,
			Map<String, String> params) {
		String eventName = params.get("eventName");
		activity.reportCustomEvent(eventName);
	}

}
