/*
 * Connects an activity to native Cocos2d-x rendering, a local content proxy (CProxyManager) and a
 * WebView that scripts the game. The setup calls put the application context and one shared
 * KickmotorCommandDispatcher into PlatformBridge and start the proxy. They also make the WebView's
 * chrome client turn "nativefn:" console messages or alerts into dispatcher commands, and add a
 * translucent GL view to a frame the caller supplies. setupWebView and setupCocos fill in the
 * dispatcher's webView and glSurfaceView, so both must run before any command arrives. The
 * lifecycle hooks then pass resume, pause, start, stop and destroy on to Cocos2dxHelper, the GL
 * view and the proxy.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ClientInfo;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.Log;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.obtarel.cproxy.CProxyManager;
import jp.obtarel.dot.Dot;
import jp.obtarel.dot.DotBootController;
import jp.obtarel.dot.PlatformBridge;
import jp.obtarel.dot.TranslucentGLSurfaceView;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class Kickmotor implements Cocos2dxHelper.Cocos2dxHelperListener
{
	private Activity activity;
	private GLSurfaceView glSurfaceView;
	/**
	 * Read each time the autofit frame is computed, so a change after setup affects later layout
	 * params and any user agent built afterwards.
	 */
	public boolean isFullscreen;
	/**
	 * One dispatcher is shared by the WebView chrome client, the Cocos timer callback and
	 * PlatformBridge.
	 */
	private KickmotorCommandDispatcher commandDispatcher;

	public Kickmotor(Activity activity) {
		this.activity = activity;
		commandDispatcher = new KickmotorCommandDispatcher();
	}
	
	/**
	 * Must run before scripts send commands, because PlatformBridge.evaluator is set only here.
	 */
	public void setupConfig()
	{
		ScreenUtils.init(activity);
		PlatformBridge.context = activity.getApplicationContext();
		PlatformBridge.evaluator = commandDispatcher;
		Dot.setContentPath(AppConfig.getClientContentDirectoryPath(), AppConfig.getServerStaticContentUrl());
		
	}
	
	public Dot.AutofitFrame getAutofitFrame()
	{
		return DotBootController.getAutofitFrame(isFullscreen);	
	}

	public ViewGroup.LayoutParams getAutofitLayoutParams()
	{
		return DotBootController.createAutofitLayoutParams(getAutofitFrame());
	}
	
	public void setupCProxy()
	{
		String remoteBaseURL = AppConfig.getGameServerURL();
		// The static content base is the game server URL with the static content path appended.
		String wwwBaseURL = remoteBaseURL + AppConfig.getServerStaticContentUrl();
		CProxyManager.initialize(activity.getApplicationContext(), 
		                         AppConfig.getClientContentDirectoryPath(), 
		                         wwwBaseURL,
		                         true, 
		                         remoteBaseURL, 
		                         "", 
		                         "", 
		                         AppConfig.getApiEndpoint(), 
		                         "");
		// Started here and started again in onStart; onStop only lingers it, and onDestroy shuts
		// it down.
		CProxyManager.start();
	}
	
	public void setupWebView(WebView webview)
	{
		webview.setWebChromeClient(new WebChromeClient(){
			// Matches only when the prefix sits at index 0, and passes on what follows it, e.g.
			// "nativefn:foo{}" dispatches "foo{}"; a null message or any other text returns false.
			private boolean dispatchIfPossible(String msg) {
				if (msg != null && msg.indexOf("nativefn:") == 0) {
					commandDispatcher.dispatchCommands(msg.substring("nativefn:".length()));
					return true;
				} else {
					return false;
				}
			}
			// Always returns true, so the message is consumed; messages that are not commands are
			// logged with their line and source.
			public boolean onConsoleMessage(ConsoleMessage cm) {
				if (!dispatchIfPossible(cm.message())) {
					Log.d(this.toString(), cm.message() + " line "
							+ cm.lineNumber() + " of " + cm.sourceId());
				}
				return true;
			}
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
				// An empty or null alert is cancelled with no dialog, and a command alert is
				// cancelled after dispatch; returning false for any other alert lets the WebView
				// show its default dialog.
				if (message == null || message.isEmpty()) {
					result.cancel();
					return true;
				} else if (dispatchIfPossible(message)) {
					result.cancel();
					return true;
				} else {
					return false;
				}
            }
        });	
		
		WebSettings webSettings = webview.getSettings();
		// Appends a JSON fragment to the stock user agent, e.g. SDK 19, scale 1.5 and a running
		// proxy give "... _android={"version":19,"scale":1.50000,"cproxy":true}"; Locale.US keeps
		// the decimal point a period, and cproxy reflects whether setupCProxy ran first.
		String ua = String.format(Locale.US, "%s _android={\"version\":%d,\"scale\":%.5f,\"cproxy\":%b}",
			webSettings.getUserAgentString(),
			android.os.Build.VERSION.SDK_INT,
            getAutofitFrame().viewScale,
            CProxyManager.isRunning());
		webSettings.setUserAgentString(ua);
		// A private "localstorage" app directory serves as the WebView database path.
		String localStoragePath = activity.getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(localStoragePath);
        // Until this assignment the dispatcher cannot evaluate script in the page.
        commandDispatcher.webView = webview;
	}
	
	public void putCookies()
	{
		// Client info plus a fixed app version become one cookie each, with key and value trimmed
		// and path=/ set, all on the game server domain.
		HashMap<String, String> clientData = new HashMap<String, String>();
		ClientInfo.putClientInfo(clientData, activity);
		clientData.put("ci_appversion", "335");
		for (Map.Entry<String, String> e : clientData.entrySet()) {
			String cookie = String.format(Locale.US, "%s=%s; path=/;", e.getKey().trim(), e.getValue().trim());
			CookieManager.getInstance().setCookie(AppConfig.getGameServerDomain(), cookie);
		}
	}

	public void setupCocos(ViewGroup frameView, int index)
	{
		// Both clocks run at 30 per second; the integer division 1000 / 30 gives a 33 ms WebView
		// timer.
		Cocos2dxRenderer.setAnimationIntervalFromJava(1.0 / 30);
		Cocos2dxRenderer.setWebViewInterval(1000 / 30);
        Cocos2dxRenderer.setWebViewCallback(new Cocos2dxRenderer.OnTimerCallback() {
            @Override
            public void onTimeOut()
            {
                // Every timer tick flushes the queued script callbacks into the page.
                commandDispatcher.callCallbacks();
            }
        });
        TranslucentGLSurfaceView view = new TranslucentGLSurfaceView(activity);
		glSurfaceView = view;
		view.setLayoutParams(getAutofitLayoutParams());
        view.setCocos2dxRenderer(new Cocos2dxRenderer(false));
        // index sets where the GL view sits among the frame's children, and so its drawing order.
        frameView.addView(view, index);
		// Registers this object as the helper listener, so runOnGLThread reaches the view created
		// above.
		Cocos2dxHelper.init(activity, this);
		commandDispatcher.glSurfaceView = view;
	}

	public void destroyAllAnimations()
	{
		commandDispatcher.destroyAllAnimations();
	}
	
	public void onResume()
	{
		Cocos2dxHelper.onResume();
		Cocos2dxHelper.reloadEffects();
		// Requires setupCocos to have run, because glSurfaceView is assigned only there.
		glSurfaceView.onResume();
	}

	public void onPause()
	{
		Cocos2dxHelper.onPause();
		glSurfaceView.onPause();
	}
	
	public void onStart()
	{
		CProxyManager.start();
	}

	public void onStop()
	{
		CProxyManager.lingerStop();
	}

	public void onRestart()
	{
	}

	public void onDestroy()
	{
		Cocos2dxHelper.end();
		CProxyManager.shutdown();
	}

	/**
	 * Dialog requests from the engine are ignored.
	 */
	@Override
	public void showDialog(String pTitle, String pMessage) {
	}

	@Override
	public void showEditTextDialog(String pTitle, String pMessage, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength) {
	}

	@Override
	public void runOnGLThread(Runnable pRunnable) {
		glSurfaceView.queueEvent(pRunnable);
	}
}
