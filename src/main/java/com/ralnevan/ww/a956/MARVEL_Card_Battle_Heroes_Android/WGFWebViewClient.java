package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralnevan.android.postmessagesns.PostMessageSNS;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.CommandExecutor;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.CommandExecutorImpl;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.ExecuteLogoutCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.GetRemoteNotificationsEnabledCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.JavaScriptInterface;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.OpenFriendPickerCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.OpenUserProfileCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.PurchaseItemCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.ReauthorizeCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.ReportGameEventCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.SetEnterButtonEnabledCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.SetRemoteNotificationsEnabledCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.ShowBalanceButtonCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.ShowBankUICommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.SwitchEnvCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.UnsupportedCommandException;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WGFWebViewClient extends WebViewClient {
    private static String TAG = "WGFWebViewClient";

    protected CommandExecutor commandExecutor;

    private static final String SCHEME_SPHYBRID = "sphybrid://";
    private WebGameFrameworkActivity activity;
	private Kickmotor kickmotor;
    private GameViewController gameViewController;
    private JavaScriptInterface jsInterface;
    private boolean hasLaunchingLoggerDumped;
    /**
     * Read once in the constructor from the package info; it stays null if the package lookup
     * fails, and is handed to pages through sphybrid.getAppVersion.
     */
    private String appVersion;
    DownloadManager dl_manager;
    DownloadManager.Query query;
    
    //WebView
    private WGFWebView webView;
    
    //SNSタイプを渡すためのキー
    private final String SNS_TYPE_KEY = "wohsnstype";
    /**
     * The four share targets; a missing or unknown wohsnstype value falls through to a normal page
     * start.
     */
    private final String SNS_FACEBOOK_KEY = "facebook";
    private final String SNS_LINE_KEY = "line";
    private final String SNS_TWITTER_KEY = "twitter";
    private final String SNS_MAIL_KEY = "mail";
    
    //Purchaseの連打防止用フラグ
    private boolean purchaseFlg = true;

    /**
     * Commands are registered before anything can call execute, and the app version is loaded now
     * so the first onPageFinished can publish it.
     */
    public WGFWebViewClient(WebGameFrameworkActivity activity,
                            Kickmotor kickmotor) {
        this.activity = activity;
        this.kickmotor = kickmotor;
        this.commandExecutor = new CommandExecutorImpl(activity);
        registerCommand(commandExecutor);
        this.hasLaunchingLoggerDumped = false;
        loadAppVersion();
    }

    /**
     * Keys are the path part the executor matches; a subclass can override this to add or replace
     * commands, since the constructor calls it on the new executor.
     */
    protected void registerCommand(CommandExecutor commandExecutor) {
        commandExecutor.register("/reauthorize", new ReauthorizeCommand());
        commandExecutor.register("/purchase_item", new PurchaseItemCommand());
        commandExecutor.register("/show_bank_ui", new ShowBankUICommand());
        commandExecutor.register("/show_balance_button", new ShowBalanceButtonCommand());
        commandExecutor.register("/open_friend_picker", new OpenFriendPickerCommand());
        commandExecutor.register("/set_enter_button_enabled", new SetEnterButtonEnabledCommand());
        commandExecutor.register("/report_game_event", new ReportGameEventCommand());
        commandExecutor.register("/open_user_profile", new OpenUserProfileCommand());
        commandExecutor.register("/execute_logout", new ExecuteLogoutCommand());
        commandExecutor.register("/get_remote_notifications_enabled", new GetRemoteNotificationsEnabledCommand());
        commandExecutor.register("/set_remote_notifications_enabled", new SetRemoteNotificationsEnabledCommand());
        commandExecutor.register("/switch_env", new SwitchEnvCommand());
    }

    protected WebGameFrameworkActivity getActivity() {
        return activity;
    }

    /**
     * Fires a bubbling, cancelable onSPHybridReady event on the document; onPageFinished calls it
     * only after setupElements, so listeners find window.sphybrid already built.
     */
    private void dispatchSPHybridReady() {
        webView.invokeJS("(function(){" +
                           "\tvar finishLoadEvent = document.createEvent(\"Event\");" +
                           "\tfinishLoadEvent.initEvent(\"onSPHybridReady\", true, true);" +
                           "\tdocument.dispatchEvent(finishLoadEvent);" +
                        "})();");
    }
    
    //onLoadResource()が毎回終わったら、フラグを初期化
    public void onLoadResource(WebView view, String url) {
    	// Re-arms the purchase guard: once a purchase URL clears the flag, further purchase URLs
    	// are ignored until the WebView loads some resource again.
    	purchaseFlg = true;
        super.onLoadResource(view, url);
    }

    //Authentication Stuff
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                          String host, String realm) {
        //proceed()で認証情報を渡し、認証ダイアログを表示しない
        handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v(TAG, "onPageStarted");
        // Later invokeJS calls, such as the ready event and the enter button, use this captured
        // view, so they need a page start to have happened first.
        webView = (WGFWebView) view;
        //Loadingをスタートする、アニメーションと幕を降ろす
        if (url.equals(AppConfig.getHtmlErrorPath())) {
             // The error page only stops the loading animations; it gets no progress view and no
             // JavaScript interface.
             kickmotor.destroyAllAnimations();
        } else if (url.indexOf(AppConfig.getGameServer() + "_reauthorize") != -1) {
            //再認証処理時、エラーファイルを表示
            view.loadUrl("file:///android_asset/sphybrid/us/html/Error.html");
        } else {
            // Past the error page and reauthorize checks, the URL is either a purchase request, a
            // share request or an ordinary page.
            Log.v(TAG, "Pre URL: " + url);
            //購入処理判定(_purchaseの時購入フローに飛ばす、ただし連打の場合断る)
            if (url.indexOf("/_purchase?")!=-1){
            	// A purchase URL is never loaded: the load is stopped and the purchase command
            	// runs, and while the flag is false a repeat tap is dropped silently.
            	if (purchaseFlg){
            		purchaseFlg = false;
            		view.stopLoading();
            		purchaseProcess(url);
            	}
            }
        	else {
	            // Query parameters decide the share case; e.g.
	            // ...?wohsnstype=line&message=hi&url=x gives sns_type "line", so postMessage2LINE
	            // gets "hi" and "x", and values are passed without URL decoding.
	            Map<String,String> mapRequest= this.URLRequest(url);
	        	String sns_type = mapRequest.get(SNS_TYPE_KEY);
	            String sns_title = mapRequest.get("title");
	            String sns_mess = mapRequest.get("message");
	            String sns_url = mapRequest.get("url");
	        	
	        	//インストールされているSNSパッケージを判定するためのキーが渡された時
	        	if(SNS_FACEBOOK_KEY.equals(sns_type)){
	            	PostMessageSNS.postMessage2Facebook(sns_title, sns_mess, sns_url, "YOUR_FACEBOOK_APP_ID", activity);
	            } else if(SNS_LINE_KEY.equals(sns_type)){
	            	//LINEのパッケージ判定をし遷移先を変える
	            	PostMessageSNS.postMessage2LINE(sns_mess, sns_url, activity);
	            } else if(SNS_TWITTER_KEY.equals(sns_type)){
	            	//twitterのデフォルトブラウザ表示
	            	PostMessageSNS.postMessage2Twitter(sns_mess, sns_url, activity);
	            } else if(SNS_MAIL_KEY.equals(sns_type)){
	            	//Mail
	            	PostMessageSNS.postMessage2Mail(sns_title, sns_mess, sns_url, activity);
	            } else {
	        		//活性化を中止する
		            kickmotor.destroyAllAnimations();

		            //ロード開始、プログレス表示開始
		            activity.getGameViewController().showProgressView();

		            // bind JavaScript interface
		            jsInterface = activity.getGameViewController().newJavaScriptInterface();
		            // The same interface object is exposed under two names, so page scripts may
		            // call either one; each ordinary page start replaces it with a new object.
		            webView.addJavascriptInterface(jsInterface, "sphybrid_android");
		            webView.addJavascriptInterface(jsInterface, "JavaScriptInterface");

		            activity.getGameViewController().webPageStarted(view, url);
	            }
		    }
        }
    }

    public void showBack() {
        //Control Back Button
    	activity.getGameViewController().showBack();
    }

    public GameViewController getGameViewController() {
        return this.gameViewController;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        //プログレス表示終了
        activity.getGameViewController().hideProgressView();
        // The activity's dialog is dismissed on every finished page, including error pages.
        activity.getDialog().dismiss();

        if(!hasLaunchingLoggerDumped) {
            hasLaunchingLoggerDumped = true;
        }
		//戻るボタン処理
		showBack();
        // Order matters: setupElements rebuilds window.sphybrid and adds the executor's scripts,
        // then the ready event fires, so its handlers see the finished object.
        setupElements((WGFWebView) view);
        dispatchSPHybridReady();
        activity.getGameViewController().webPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String url) {
    	// Only the URL is passed on; errorCode and description are dropped.
    	activity.getGameViewController().webPageReceivedError(view, url);
    }

    public void dispatchEnterButtonEvent() {
        // Simulates a tap on the page's enter button by dispatching a touchend event; it does
        // nothing when the page has not set window.sphybrid.enterButton.
        String cmd = "(function(){ " +
                     "if(window.sphybrid && window.sphybrid.enterButton) { " +
                     "  var touchEvent = document.createEvent(\"MouseEvents\"); " +
                     "  touchEvent.initEvent(\"touchend\", true, true); " +
                     "  window.sphybrid.enterButton.dispatchEvent(touchEvent); " +
                     "}})();";
        webView.invokeJS(cmd);
    }
    
    public boolean isConnected(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns false when there is no active network at all, otherwise whether the active one
		// is connected.
		return (ni != null ? cm.getActiveNetworkInfo().isConnected() : false);
	}
    
    /**
     * The full mailto: URL becomes the ACTION_SENDTO data, so a mail app opens a draft to that
     * address.
     */
    public void openMail(WebView view,String to){
    Uri uri = Uri.parse(to);
    Intent i = new Intent(Intent.ACTION_SENDTO, uri);
    i.setData(Uri.parse(to));
    view.getContext().startActivity(i);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True tells the WebView the app has dealt with the URL and must not load it; only the
        // last branch hands that decision to the game view controller.
        boolean handled = true;
    	//ダウンロード機能
    	if (-1 != url.indexOf("&dl=1")){
    		// Drops the last five characters, the length of "&dl=1", so the flag is expected at
    		// the very end: ".../card.png?x=1&dl=1" downloads ".../card.png?x=1".
    		doDownload(url.substring(0,url.length() - 5));
    	}
    	else{
    	
		if(!isConnected(view.getContext())){
			// When offline, the error page is loaded, but the checks below still run for the
			// tapped URL.
			view.loadUrl("file:///android_asset/sphybrid/us/html/gachaError.html");
		}
        //再認証処理では、ReloadURLを上書きしない
        if (url.indexOf(AppConfig.getGameServer() + "_reauthorize") == -1) {
            // Remembers the last non-reauthorize URL so a later reauthorization can return to it.
            activity.setReloadUrl(url);
        }

        //mailto:はメーラーで開く
        if(url.indexOf("mailto:")!=-1){
        	openMail(view,url);
        } else if (url != null && url.startsWith(SCHEME_SPHYBRID)) {

            // Marshall access of JS
            try {
            	// A path with no registered command is ignored.
            	commandExecutor.execute(url);
            } catch (UnsupportedCommandException e) {
            }
        } else {
            if (url.indexOf(AppConfig.getGameServer() + "_reauthorize") != -1) {
                String subUrl;
                try {
                    subUrl = activity.getReloadUrl().substring(AppConfig.getGameServerURL().length());
                    if (subUrl == null || subUrl.equals(null) || subUrl.equals("")) {
                    	commandExecutor.execute("/reauthorize#url=error");
                    } else {
                    	commandExecutor.execute("/reauthorize#url=" + subUrl);
                    }
                    // Returning here skips the purchase and controller checks once a reauthorize
                    // command has run.
                    return handled;
                } catch (UnsupportedCommandException e) {
                    // If reauthorize is not registered, the URL falls through to the checks below.
                    Log.i(TAG, "Unsupported sphybrid command: " + url);
                }
            }
        	//購入処理判定(_purchaseの時購入フローに飛ばす、ただし連打の場合断る)
        	if (url.indexOf("/_purchase?")!=-1){
        		// The same double-tap guard as in onPageStarted, sharing the one flag.
        		if (purchaseFlg){
        			purchaseFlg = false;
        			view.stopLoading();
        			purchaseProcess(url);
        		}
        	} else {
        		//if we want to handle URLs we can do it here
				handled = activity.getGameViewController().webPageShouldOverrideUrlLoading(view, url);
        	}
        }
    	}
        return handled;
    }
    
    private void purchaseProcess(String url){
		Pattern p = Pattern.compile("https*://.*?transactionId=(.*)\\&item_id.*&finish_url=(.*)");
		Matcher m = p.matcher(url);
		String transactionId = null;
		String finishUrl = null;
		// Without a match both stay null and are concatenated into the command string as they are.
		if(m.find()){
			transactionId = m.group(1);
			finishUrl = m.group(2);
		}
        // The flag is restored here only if no purchase command is registered; otherwise it waits
        // for the next onLoadResource.
        try {
        	commandExecutor.execute("/purchase_item#transaction_id="+transactionId+"&finishUrl="+finishUrl);
        } catch (UnsupportedCommandException e) {
        	//コマンド未登録時はフラグを戻す
        	purchaseFlg = true;
        }
    }

    public void logoutProcess() {
        try {
            // An unregistered logout command is silently ignored.
            commandExecutor.execute("/execute_logout");
        } catch (UnsupportedCommandException e) {
        }
    }

    /**
     * Null until the first ordinary page start binds an interface.
     */
    public JavaScriptInterface getJavaScriptInterface() {
        return jsInterface;
    }

    public void setupElements(WGFWebView webView) {
        int windowWidth = activity.getGameViewController().getFrameView().getWidth();
        int windowHeight = activity.getGameViewController().getFrameView().getHeight();
        // Rebuilds window.sphybrid from scratch on every finished page, discarding what an earlier
        // page set. The error codes mirror the command constants so scripts can compare them.
        // Width and height are the frame view's pixel sizes read at this moment, not kept current.
        webView.invokeJS(
                "window.sphybrid = {};" +
                "window.sphybrid.callbackRegistry = [];" +
                "window.sphybrid.ErrorCodes = {};" +
                "window.sphybrid.ErrorCodes.PURCHASING_FAILED = " + PurchaseItemCommand.ERROR_CODE_PURCHASING_FAILED + ";" +
                "window.sphybrid.ErrorCodes.PURCHASING_CANCELED = " + PurchaseItemCommand.ERROR_CODE_PURCHASING_CANCELED + ";" +
                "window.sphybrid.ErrorCodes.ERROR_CODE_GET_REMOTE_NOTIFICATIONS_ENABLED_FAILED = " + GetRemoteNotificationsEnabledCommand.ERROR_CODE_GET_REMOTE_NOTIFICATIONS_ENABLED_FAILED + ";" +
                "window.sphybrid.ErrorCodes.ERROR_CODE_SET_REMOTE_NOTIFICATIONS_ENABLED_FAILED = " + SetRemoteNotificationsEnabledCommand.ERROR_CODE_SET_REMOTE_NOTIFICATIONS_ENABLED_FAILED + ";" +
                "window.sphybrid.getAppVersion = function(){ return " + JSONObject.quote(appVersion) + "; };" +
                "window.sphybrid.getWindowWidth = function(){ return " + windowWidth + "; };" +
                "window.sphybrid.getWindowHeight = function(){ return " + windowHeight + "; };"
        );
        // Runs second, so the executor's script sees window.sphybrid already created.
        final String jsInterfaces = commandExecutor.getJSInterfaces();
        webView.invokeJS(jsInterfaces);
    }

    public void checkHasShowBalanceButtonInvoked(WGFWebView webView) {
        // This callback replaces any earlier one on the shared interface and fires when the
        // injected script below calls sendMessage.
        jsInterface.setCallback(new JavaScriptInterface.Callback() {

            public void onComplete(String message) {
                // Only the exact string "true" counts; anything else, including false when no
                // enter button exists, hides the balance button.
                final boolean hasInvoked = message.equals("true");
                // The view change is posted to the UI thread because the callback may be called
                // from another thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (!hasInvoked) {
                            activity.getGameViewController().hideBalanceButton();
                        }
                    }
                });

            }
        });
        // Sends the enter button's _hasLoadURLInvoked value, or false when there is no button,
        // back through sphybrid_android.sendMessage.
        webView.invokeJS("if(sphybrid_android) sphybrid_android.sendMessage((function () { " +
                " if (window.sphybrid && window.sphybrid.enterButton){  " +
                " return window.sphybrid.enterButton._hasLoadURLInvoked " +
                " } else { " +
                "  return false " +
                " } })());");
    }

    private void loadAppVersion() {
        try {
            final String packageName = this.activity.getPackageName();
            PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            // Taken from the installed package, so it matches the manifest's versionName.
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getVersion() {
        return appVersion;
    }
    
    @SuppressLint("NewApi")
	private void doDownload(String url)
	{
		// The explicit class set below selects the service; the URL and a fixed title "Card" go in
		// as extras.
		Intent dlIntent = new Intent("com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.ImageDownloadService");
		dlIntent.setClass(activity, ImageDownloadService.class);		
		dlIntent.putExtra("image_url", url);		
		dlIntent.putExtra("image_title", "Card");
		activity.startService(dlIntent);

		// The toast only confirms that the service was asked to start, not that the download
		// finished.
		Toast.makeText(activity, "Downloading", Toast.LENGTH_SHORT).show();
	}
    
    //マップ型で、渡されたURLを分解します
	public Map<String,String> URLRequest( String URL )
	{
	 Map<String,String> mapRequest = new HashMap<String,String>();
	 
	 String strUrlParam = TruncateUrlPage( URL );
	 // A URL without a query gives an empty map, never null.
	 if( strUrlParam == null )
	  return mapRequest;
	 
	 String[] arrSplit = null;
	 
	 arrSplit = strUrlParam.split("[&]");
	 
	 for( String strSplit : arrSplit )
	 {
	  String[] arrSplitEqual = null;
	  arrSplitEqual = strSplit.split("[=]");
	  
	  if( arrSplitEqual.length > 1 )
	  {
	   // Only the text between the first and second '=' is kept, and a repeated key keeps its last
	   // value.
	   mapRequest.put( arrSplitEqual[0], arrSplitEqual[1] );
	   
	  }else
	  {
	   // A bare name, or "a=" whose empty value the split drops, becomes an empty value; empty
	   // pieces from "&&" are skipped.
	   if( !"".equals( arrSplitEqual[0] ) )
	    mapRequest.put( arrSplitEqual[0], "");
	  }
	 }
	 
	 return mapRequest;
	}

    //URL分解↑の続き
	private static String TruncateUrlPage( String strURL )
	{
	 String strAllParam = null;
	 String[] arrSplit = null;
	 
	 strURL = strURL.trim();
	 
	 // Splits at every '?', so only the text between the first and second '?' is returned, and a
	 // '#' fragment stays in the last value.
	 arrSplit = strURL.split("[?]");
	 // A string of one character or less, or one with nothing after the first '?', gives null.
	 if( strURL.length() > 1 )
	 {
	  if( arrSplit.length > 1 )
	  {
	   if( arrSplit[1] != null )
	   {
	    strAllParam = arrSplit[1];
	   }
	  }
	 }
	 return strAllParam;
	}
    
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error aborts the load, with no prompt and no exception for particular
        // hosts.
        handler.cancel();
    }
}
