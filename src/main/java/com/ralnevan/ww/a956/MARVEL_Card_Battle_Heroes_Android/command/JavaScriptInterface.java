/*
 * Methods that forward to the hosting activity. sendMessage hands a string to an optional
 * callback. The menu and movie methods cast the activity to WebGameFrameworkActivity and call it,
 * so they need an activity of that type.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import android.app.Activity;
import android.os.Handler;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;

public class JavaScriptInterface
{	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object.
	 */
	Handler mHandler = new Handler();
	protected Activity activity;	
	
	public JavaScriptInterface(Activity activity) {
		this.activity = activity;
	}
	
	public interface Callback {
		void onComplete(String value);
	}
	private Callback callback;
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	public void sendMessage(String message) {
		// With no callback set, the message is dropped.
		if(callback != null) {
			callback.onComplete(message);
		}
	}

	public void menuHide()
	{
        WebGameFrameworkActivity wgfa = (WebGameFrameworkActivity) activity;
        wgfa.hideHeaderFooter();
	}

    public void menuShow()
    {
        WebGameFrameworkActivity wgfa = (WebGameFrameworkActivity) activity;
        wgfa.showHeaderFooter();
    }

	public void playMovie()
	{
        WebGameFrameworkActivity wgfa = (WebGameFrameworkActivity) activity;
        wgfa.playMovie();
	}
}
