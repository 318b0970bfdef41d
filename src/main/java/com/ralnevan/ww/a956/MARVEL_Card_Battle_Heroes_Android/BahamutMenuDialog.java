/*
 * Shows the game's menu page in a dialog over the game: a WebView inside a ScrollView, loaded once
 * from the game top URL plus "menu" with the session id. Callback intercepts every navigation the
 * page makes. Keyword URLs change BGM settings or log out, URLs outside the menu go to the game
 * controller and close the dialog, and reauthorize URLs run the registered /reauthorize command.
 * Focus changes start or stop the page's date timer and push the stored BGM settings into the
 * page.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.CommandExecutor;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.CommandExecutorImpl;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.ReauthorizeCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.UnsupportedCommandException;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.GAuth;

public class BahamutMenuDialog extends Dialog implements android.view.View.OnClickListener{

	private WebView wvCenter;
	private GameViewController gameController;
	private WebGameFrameworkActivity activity;
	private String mUrl;
	
	private SharedPreferences pref;
	private static final String PREF_KEY_MENU_VERSION = "menu_version";
	/**
	 * Set when the view is built, not when the page finishes. setLoaded(false) lets loadWebView
	 * build it again.
	 */
	private boolean isLoaded = false;
	/**
	 * Set by Callback: false on navigation, page start or error, and true on page finish.
	 */
	private boolean isLoadSuccess = false;
	private static final String MENU_URL = "menu";
	

	@SuppressLint("NewApi")
	public BahamutMenuDialog(Context context, GameViewController gameController, WebGameFrameworkActivity activity) {
		
		super(context, R.style.Ralnevan_WebView_Opaque);
		 this.activity = activity;
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(120, 0, 0, 0 ))); //Semi-transparent black
		 this.gameController = gameController;
		 this.mUrl = AppConfig.getGameTopURL() + MENU_URL;
		 // Touching outside the dialog closes it, but the back key does not (see onBackPressed).
		 setCanceledOnTouchOutside(true); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!isLoaded)
			loadWebView();
	}

	public void loadWebView(){
		
		if(!isLoaded){
			Display display = activity.getWindowManager().getDefaultDisplay(); 
			int height = display.getHeight(); 

			setContentView(R.layout.dialog_menu);

			ScrollView scrollView = (ScrollView) super.findViewById(R.id.ScrollView);
			// Limits the scroll area to 80% of the display height; for example, an 800 px display
			// gives 640 px.
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,(int) (height * 0.8) ));
			scrollView.setScrollContainer(true);
			
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
						return false;
				}
			});	
			
			
			wvCenter = (WebView) findViewById(R.id.web_view_center);
			wvCenter.setWebViewClient(new Callback());
			wvCenter.requestFocus(View.FOCUS_DOWN);
			
			wvCenter.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					// Drags are consumed here so the WebView does not act on them. Taps and other
					// actions pass through.
					if (event.getAction() == MotionEvent.ACTION_MOVE ) {
						return true; //Consume move events.
					}
					return false;
				}
			});
	
			/**
	         * Disables hardware acceleration on listed devices that have it turned off
	         */
	        DeviceList.initialize(activity.getApplicationContext());
	        if(DeviceList.getEntry().listedDevice && !DeviceList.getEntry().hardwareAccelerationEnabled)
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	                wvCenter.setLayerType( WebView.LAYER_TYPE_SOFTWARE, null);
			
			WebSettings webSettings = wvCenter.getSettings();
			wvCenter.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			wvCenter.getSettings().setUseWideViewPort(false);
			
			pref = activity.getSharedPreferences(PREF_KEY_MENU_VERSION,0);
			// Defaults to 0 when nothing is stored, so the first run with a non-zero menu version
			// loads without the cache.
			int beforeMenuVersion = pref.getInt(PREF_KEY_MENU_VERSION , 0 );
			// The new version is written back before loading, so only the first load after a
			// version change bypasses the cache; later loads of the same version may use it.
			if(activity.getMenuVersion() != beforeMenuVersion){
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt(PREF_KEY_MENU_VERSION, activity.getMenuVersion());
				editor.commit();			
				wvCenter.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}else{
				wvCenter.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			
			
			
			
			
			webSettings.setJavaScriptEnabled(true); 
			
			WebChromeClient webChromeClient = null;
			webChromeClient = new WebChromeClient();	
			// The session id goes in the query string. The extra headers from
			// makeSecurityHeaderForWebview are sent with this load, but reload() sends none.
			String url = mUrl + "?session_id=" + GAuth.getInstance().getSessionId();
			wvCenter.loadUrl(url, AppConfig.makeSecurityHeaderForWebview(url));
			wvCenter.setWebChromeClient(webChromeClient);
			// This Callback replaces the one set earlier, and each instance builds and registers
			// its own command executor.
			wvCenter.setWebViewClient(new Callback());		    
			wvCenter.setVerticalScrollBarEnabled(false);
			wvCenter.requestFocus(View.FOCUS_DOWN);	
			isLoaded = true;
		}
	}
	
	public boolean isLoaded(){
		// True only when the view was built and the last page finished with no later start,
		// navigation or error.
		return isLoadSuccess && isLoaded;
	}
	
	public void stopTimer(){
		// Stops the page's date timer, the counterpart of the get_date_start call made after each
		// finished page.
		wvCenter.loadUrl("javascript:get_date_stop();");  
	}
	
	public void reload(){
		wvCenter.loadUrl(mUrl + "?session_id=" + GAuth.getInstance().getSessionId());	
		
	}

	private class Callback extends WebViewClient{
		
		/**
		 * Initialized before the constructor body runs, so registerCommand receives a non-null
		 * executor.
		 */
		protected CommandExecutor commandExecutor = new CommandExecutorImpl(activity);
		
		public Callback() {
			this.registerCommand(this.commandExecutor);
		}
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every branch returns true, so the WebView never follows a link itself. Keywords are
			// matched with indexOf > 0, so a match at index 0 does not count, and the first
			// matching branch wins. A URL that contains "/menu" and none of the keywords is
			// dropped.
			isLoadSuccess = false;
			if(url.indexOf("woh_logout") > 0){
				gameController.logoutProcess();
			}
			else if(url.indexOf("change_bgm_on") > 0){
				BGMConstant.PlayerMag.setBgmPlayerSwitch(gameController.getGVCContext(), BGMConstant.PlayerMag.REPLAY);
				BGMConstant.PlayerMag.setBgmOnOffSwitch(gameController.getGVCContext(), true);
				gameController.startBGMPlayer();
			}	
			else if(url.indexOf("change_bgm_off") > 0){
				BGMConstant.PlayerMag.setBgmPlayerSwitch(gameController.getGVCContext(), BGMConstant.PlayerMag.PAUSE);
				BGMConstant.PlayerMag.setBgmOnOffSwitch(gameController.getGVCContext(), false);
				gameController.startBGMPlayer();
			}	
			else if(url.indexOf("change_bgmdl_off") > 0){
				BGMConstant.PlayerMag.setBgmSwitch(gameController.getGVCContext(), false);
			}	
			else if(url.indexOf("change_bgmdl_on") > 0){
				BGMConstant.PlayerMag.setBgmSwitch(gameController.getGVCContext(), true);
			}	
			
			else if(url.indexOf("/menu") < 0){			
				gameController.resetMenuButton();
				gameController.loadURL(url);
			    dismiss();
			}
			else if(url.indexOf("_reauthorize") > 0) {
				try {
					gameController.resetMenuButton();
					dismiss();
					gameController.getFooterView().reloadMenuDialog();
					// Strips the game server prefix from the activity's reload URL. For example,
					// the server URL followed by "deck" gives "deck", so the command receives
					// "/reauthorize#url=deck".
					String subUrl = activity.getReloadUrl().substring(AppConfig.getGameServerURL().length());
			        commandExecutor.execute("/reauthorize#url=" + subUrl);
				} catch (UnsupportedCommandException e) {
					e.printStackTrace();
				}
			}

			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			isLoadSuccess = false;
			// A reauthorize URL on the game server sends the command with url=mypage. A failure to
			// run it is ignored.
			if(url.indexOf(AppConfig.getGameServer() + "_reauthorize") != -1 || url == null || "".equals(url.trim())) {
				try {
					gameController.resetMenuButton();
					dismiss();
					gameController.getFooterView().reloadMenuDialog();
					commandExecutor.execute("/reauthorize#url=mypage");
				} catch (UnsupportedCommandException e) {}
			}
		}
	
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}
		
		@Override
		public void onPageFinished(WebView view, String url){
			wvCenter.loadUrl("javascript:get_date_start();");
			// Starts the page's date timer and marks the load as successful for isLoaded().
			isLoadSuccess = true;
		}  
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			isLoadSuccess = false;
		}
		
		protected void registerCommand(CommandExecutor commandExecutor) {
			commandExecutor.register("/reauthorize", new ReauthorizeCommand());
		}
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// On gaining focus, the page fetches its date and restarts its timer, then gets the stored
		// settings: toggleBgm with the on/off switch, toggleBgmDl with the download switch, and
		// notifySoundFilesExist with the inverse of getBgmSumSize. Losing focus stops the timer.
		if (hasFocus) {
			wvCenter.loadUrl("javascript:get_date();");  
			wvCenter.loadUrl("javascript:get_date_start();");  


			if (!BGMConstant.PlayerMag.getBgmOnOffSwitch(gameController.getGVCContext())) {
				wvCenter.loadUrl("javascript:toggleBgm(false);");
			}
			else {
				wvCenter.loadUrl("javascript:toggleBgm(true);");
			}
			if (BGMConstant.PlayerMag.getBgmSwitch(gameController.getGVCContext())) {
				wvCenter.loadUrl("javascript:toggleBgmDl(true);");
			}
			else {
				wvCenter.loadUrl("javascript:toggleBgmDl(false);");
			}
			if (!BGMConstant.PlayerMag.getBgmSumSize(gameController.getGVCContext())) {
				wvCenter.loadUrl("javascript:notifySoundFilesExist(true);");
			}
			else {
				wvCenter.loadUrl("javascript:notifySoundFilesExist(false);");
			}
		}
		else {
			wvCenter.loadUrl("javascript:get_date_stop();");  
		}
	}
	

	@Override
	public void onClick(View v) {
		
		// The switch has only a default case, so every click dismisses the dialog and then resets
		// the menu button.
		switch(v.getId()){
			
			default:
				break;
		}
		
		dismiss();
		gameController.resetMenuButton();
	}
	
	@Override
	public void onBackPressed() {
		// Swallows the back key so it does not close the dialog.
		return;
	}
	
	public void setLoaded(boolean isLoaded){
		this.isLoaded = isLoaded;
	}
}
