/*
 * Places the native balance button at a rectangle given by the page: the JS side checks for a
 * four-element array and sends its values as `left`, `top`, `width` and `height`, and `execute`
 * parses them into a `WGFViewRect` for the game view controller.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFViewRect;

import java.util.Map;

public class ShowBalanceButtonCommand implements Command {

	@Override
	public String getName() {
		return "/show_balance_button";
	}
	
	@Override
	public String getJSInterface() {
		return 
		"window.sphybrid.showBalanceButton = function(rect){"
		+ " if(rect instanceof Array && rect.length == 4){"
		+ "   location.href=\"sphybrid://" + getName() + "#left=\" + rect[0]"
		+ " + \"&top=\" + rect[1] + \"&width=\" + rect[2] + \"&height=\" + rect[3]; }"
		+ "else{"
		+ "  console.log(\"error, invalid rect parameter\");"
		+ "  }};";
	}

	@Override
	public void execute(WebGameFrameworkActivity activity, Map<String, String> params) {
		// `parseInt` accepts only whole numbers, so a page value of 10.5 arrives as "10.5" and
		// throws `NumberFormatException`, as does a missing parameter.
		int left = Integer.parseInt(params.get("left"));
		int top = Integer.parseInt(params.get("top"));
		int width = Integer.parseInt(params.get("width"));
		int height = Integer.parseInt(params.get("height"));
		activity.getGameViewController().showBalanceButton(new WGFViewRect(left, top, width, height));
	}
}
