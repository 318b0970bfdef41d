package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.AppConfig;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;

import java.util.Map;

public class SwitchEnvCommand implements Command {
	final String COMMAND_NAME = "/switch_env";

	public String getName(){
		return COMMAND_NAME;
	}

	public String getJSInterface(){
		return "window.sphybrid.switchEnv = function(host, path){ location.href=\"sphybrid://"+getName()
				+ "#host=\" + encodeURIComponent(host) + \"&path=\" + encodeURIComponent(path); };";
	}

	public void execute(WebGameFrameworkActivity context,
			Map<String, String> args) {

		 String host = args.get("host");
		 String path = args.get("path");
		 // Both keys are required; if either is missing, nothing is stored and the server is not
		 // switched.
		 if (host == null || path == null) {
			 return;
		 }
		 // The parts are joined with a single slash and no trimming, so host "h" and path "p" give
		 // "h/p", while host "h/" gives "h//p".
		 String customUrl = host+"/"+path;
		 AppConfig.setCustomServerUrl(customUrl);
		 context.storeCustomUrl(customUrl);
		 context.switchServer();
	}

}
