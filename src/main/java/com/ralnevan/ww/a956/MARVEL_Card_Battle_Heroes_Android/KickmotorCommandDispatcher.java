/*
 * Routes newline-separated commands from the WebView to the native engine and sends queued
 * callbacks back to the page as a javascript: URL. Parsing runs on the Handler's thread, native
 * calls are queued on the GL thread, and page loads are posted to the WebView's own thread. Both
 * public view fields must be set before any command or callback flush.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.os.Handler;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Map;

import jp.obtarel.dot.DotWebViewClient;
import jp.obtarel.dot.PlatformBridge;
import jp.obtarel.dot.TranslucentGLSurfaceView;

public class KickmotorCommandDispatcher implements PlatformBridge.Evaluator {
	/**
	 * Joined into one script and cleared by callCallbacks on each timer tick.
	 */
	private ArrayList<String> callbacks = new ArrayList<String>();
    /**
     * Bound to the looper of the thread that builds the dispatcher.
     */
    private Handler handler = new Handler();
    public TranslucentGLSurfaceView glSurfaceView;
    public WebView webView;

    public void dispatchCommands(final String commandsString) {
        handler.post(new Runnable() {
            public void run() {
                // Every line must contain "{"; the name is the text before the first brace, e.g.
                // "setIsEnableTouchEvent{"isEnable":true}" gives "setIsEnableTouchEvent".
                String[] commands = commandsString.split("\n");
                for (String command : commands) {
                    String name = command.substring(0, command.indexOf("{"));
                    if (!dispatchJavaCommand(name, command)) {
                        dispatchNativeCommand(command);
                    }
                }
            }
        });
    }

	public void callCallbacks() {
		if (callbacks.size() != 0) {
			StringBuilder sb = new StringBuilder();
			// The guard makes the whole block a no-op while $ or $.nativefn is undefined;
			// callbacks are appended verbatim inside one with-block.
			sb
					.append("javascript:if(typeof $ !== 'undefined' && typeof $.nativefn !== 'undefined')with($.nativefn){");
			for (String callback : callbacks) {
				sb.append(callback);
			}
			// Cleared before evaluation, so the next tick starts with an empty list.
			callbacks.clear();
			sb.append('}');
			this.evalInWebView(sb.toString());
		}
	}

	@Override
	public void evalInWebView(final String expr) {
		webView.post(new Runnable() {
			public void run() {
				webView.loadUrl(expr);
			}
		});
	}

	public void destroyAllAnimations()
	{
		// The "*" layer targets every layer in a single destroyLayer step.
		dispatchNativeCommand("processAnimation{\"stream\":[" +
				"{\"exec\":\"destroyLayer\",\"layer\":\"*\"}" +
				"]}");
	}
	
	private boolean dispatchJavaCommand(String name, String command) {
		// The touch flag is applied to the GL view and the same command is still forwarded to
		// native code.
		if (name.equals("setIsEnableTouchEvent")) {
			boolean isEnable = Boolean.parseBoolean(parseArgs(command).get("isEnable"));
			glSurfaceView.setIsEnableTouchEvent(isEnable);
			dispatchNativeCommand(command);
			return true;
		} else {
			return false;
		}
	}
	
	private void dispatchNativeCommand(final String command) {
		glSurfaceView.queueEvent(new Runnable() {
			public void run() {
				DotWebViewClient.callFromJavaScript(command);
			}
		});
	}
	
	private Map<String, String> parseArgs(String command) {
		return DotWebViewClient.getArgsAsMap(command);
	}

}
