/*
 * Lets page JavaScript open the native bank dialog: the injected script navigates to a sphybrid
 * URL built from the command name, and execute handles it.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;

import java.util.Map;

public class ShowBankUICommand implements Command {
	public String getName(){
		return "/show_bank_ui";
	}
	public String getJSInterface(){
		return "window.sphybrid.showBankUI = function(){ location.href=\"sphybrid://"+getName()+"\"; };";
	}
	public void execute(WebGameFrameworkActivity context,
			Map<String, String> args) {

		// The args map is not read.
		Service.openBankDialog(context);
	}
}
