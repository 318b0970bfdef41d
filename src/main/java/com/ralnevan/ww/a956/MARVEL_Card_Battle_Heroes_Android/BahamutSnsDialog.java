/*
 * Shows one external page in a title-less dialog with a WebView, used for tweeting and for
 * privacy-policy links handed over by the game. The constructor strips the custom link prefix to
 * get the URL, and onCreate loads it with security headers from AppConfig. The inner Callback
 * client then watches page loads. It turns a reauthorize URL into a command, shows a spinner while
 * a page loads, and reports verifiers to AppConfig. After a tweet it posts the result back through
 * the GameViewController before closing the dialog.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.CommandExecutor;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.CommandExecutorImpl;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.ExecuteLogoutCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.GetRemoteNotificationsEnabledCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.OpenFriendPickerCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.OpenUserProfileCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.PurchaseItemCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.ReauthorizeCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.ReportGameEventCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.SetEnterButtonEnabledCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.SetRemoteNotificationsEnabledCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.ShowBalanceButtonCommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.ShowBankUICommand;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.UnsupportedCommandException;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFAbsoluteLayout;

import java.util.Map;

/**
 * A Twitter & Privacy Policy Dedicated WebView.
 */
public class BahamutSnsDialog extends Dialog implements View.OnClickListener {
    private final String TAG = BahamutSnsDialog.class.getSimpleName();

    /**
     * URL fragments that the constructor and Callback look for with indexOf, so they match
     * anywhere in a URL rather than only as a prefix.
     */
    private final String TWITTER_LINK = "twitter_link://";
    private final String PRIVACY_LINK = "privacy_link://";
    private final String SNS_TYPE = "sns_type=";
    private final String TWITTER_COMPLETE = "twitter.com/intent/tweet/complete";
    private final String TWITTER_SESSION = "twitter.com/intent/session";
    private final String TWITTER_TWEET = "twitter.com/intent/tweet";
    private final String TWITTER_CANCEL = "twitter.com";
    private final String SNS_SUCCESS = "sns_connect/result";
    private final String POST_SNS = "sns_connect/post_sns";
    private ProgressBar progressBar;

    private WebView wvCenter;
    private GameViewController gameController;
    private WGFAbsoluteLayout progressView;
    private WebGameFrameworkActivity activity = null;
    private String mUrl, mParam;

    private boolean tweetflg = false;

    /**
     * Set once a started page passes AppConfig.checkUri and kept until onPageFinished clears it,
     * so redirects in between cannot reset it.
     */
    boolean matchUri = false;

    public BahamutSnsDialog(Context context, GameViewController controller,
            String url, WebGameFrameworkActivity activity) {
        super(context);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        gameController = controller;

        // SNStypeの切り分け
        if (url.indexOf(TWITTER_LINK) > -1) {
            mUrl = url.substring(
                    url.indexOf(TWITTER_LINK) + TWITTER_LINK.length(),
                    url.indexOf(SNS_TYPE));
            mParam = url.substring(url.indexOf(SNS_TYPE) + SNS_TYPE.length());
        } else if (url.indexOf(PRIVACY_LINK) > -1) {
            mUrl = url.substring(
                    url.indexOf(PRIVACY_LINK) + PRIVACY_LINK.length(),
                    url.length());
        } else {
            mUrl = url;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webview);

        LinearLayout ll = (LinearLayout) findViewById(R.id.sns_heigth);
        ViewGroup.LayoutParams lp = ll.getLayoutParams();
        int height = getWindow().getWindowManager().getDefaultDisplay()
                .getHeight();
        // Sizes the content area to the full display height less 70 pixels.
        lp.height = height - 70;
        ll.setLayoutParams(lp);

        wvCenter = (WebView) findViewById(R.id.web_view_center);

        wvCenter.setWebViewClient(new Callback());
        wvCenter.requestFocus(View.FOCUS_DOWN);
        wvCenter.setHorizontalScrollBarEnabled(false);


        WebSettings webSettings = wvCenter.getSettings();
        wvCenter.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvCenter.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginsEnabled(true);

        WebChromeClient client = new WebChromeClient();
        wvCenter.setWebChromeClient(client);

        wvCenter.setWebViewClient(new Callback());

        wvCenter.requestFocus(View.FOCUS_DOWN);

        // Each load in this dialog, including later ones in Callback, goes through
        // makeSecurityHeaderForWebview so the headers match the URL being loaded.
        Map<String, String> headers = AppConfig.makeSecurityHeaderForWebview(mUrl);
        wvCenter.loadUrl(mUrl, headers);

        // Tapping either of these views closes the dialog through onClick.
        findViewById(R.id.header).setOnClickListener(this);
        findViewById(R.id.linearLayout1).setOnClickListener(this);

        // Left null here because the WebView has no width yet; onWindowFocusChanged builds the
        // overlay once, and Callback checks for null before touching it.
        progressView = null;
        progressBar = null;
// dialogにonTouchイベント
        wvCenter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming move events stops the page from being dragged or scrolled by touch,
                // while taps still reach the page.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else {
                    return false;
                    // MotionEventのACTION_MOVE以外は、子Viewに転送される
                }
            }

        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs only on the first focus change, once layout has given the WebView a width. With a
        // width of 720 the 50x50 spinner is placed at x 335, y 200, so it sits horizontally
        // centred.
        if (progressView == null) {
            int width = wvCenter.getWidth();
            progressView = new WGFAbsoluteLayout(getContext());
            wvCenter.addView(progressView);

            progressBar = new ProgressBar(getContext(), null,
                    android.R.attr.progressBarStyleLargeInverse);
            progressBar.setLayoutParams(new WGFAbsoluteLayout.LayoutParams(width / 2 - 25, 200, 50, 50));
            progressView.setFrameRect(0, 200, width, 300);
            progressView.addView(progressBar);
            // An alpha of 0 makes the overlay fully transparent, so only the spinner is drawn over
            // the page.
            progressView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            progressBar.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {
        dismiss();
    }


    /**
     * Each instance builds its own CommandExecutorImpl in the instance initializer, bound to the
     * outer activity, and registers every command before any page event arrives.
     */
    private class Callback extends WebViewClient {
        protected CommandExecutor commandExecutor;
        {
            commandExecutor = new CommandExecutorImpl(activity);
            registerCommand(commandExecutor);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if(!matchUri){
                matchUri = AppConfig.checkUri(url);

            }

            // A reauthorize URL on the game server closes the dialog and runs the registered
            // "/reauthorize" command. If the executor throws UnsupportedCommandException, it is
            // ignored and the spinner logic below still runs.
            if(url.indexOf(AppConfig.getGameServer()+"_reauthorize") != -1){
                try {
                    BahamutSnsDialog.this.dismiss();
                    commandExecutor.execute("/reauthorize#url=sns_connect");
                    return;
                } catch (UnsupportedCommandException e) {
                }
            }
            // progressView is built in onWindowFocusChanged; the first load may start before it.
            if (progressView != null && !progressView.isShown()) {
                progressView.setVisibility(View.VISIBLE);
            }
        }

        // SSL対応
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // Any SSL error cancels the load, so the page does not load.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Reloads the clicked URL with headers built for it and returns true, so the WebView
            // does not also load it without them.
            AppConfig.setSendFlag(TAG, true);
            Map<String, String> headers = AppConfig.makeSecurityHeaderForWebview(url); view.loadUrl(url, headers);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The verifier goes out only for a page that matched checkUri and that AppConfig does
            // not report as already sent for this TAG. Both are reset afterwards so the next page
            // starts clear.
            if(matchUri && !AppConfig.isSent(TAG)){
                AppConfig.sendVerifier(url);
            }
            matchUri = false;
            AppConfig.setSendFlag(TAG, false);

            if (progressView != null && progressView.isShown()) {
                progressView.setVisibility(View.INVISIBLE);
            }

            // ツイートが完了した時
            if (url.indexOf(TWITTER_COMPLETE) > -1) {
                tweetflg = true;
                String uri = AppConfig.getGameTopURL() + POST_SNS + "?sns_type=1";
                Map<String, String> headers = AppConfig.makeSecurityHeaderForWebview(uri); view.loadUrl(uri, headers);
            }


            // Tells the game the tweet succeeded with sns_type=1 and closes the dialog.
            if (url.indexOf(POST_SNS + "?sns_type=1") > -1) {
                gameController.loadGamePath(SNS_SUCCESS + "?sns_type=1");
                dismiss();
            }
            // Matches post_sns pages with no "sns_type=" after the start of the URL (indexOf -1 or
            // 0). The sns_type=1 page above has it later in the URL, so it never reaches this
            // branch as well.
            if ((url.indexOf(POST_SNS) > -1) && (url.indexOf(SNS_TYPE) <=  0)) {
                gameController.loadGamePath(SNS_SUCCESS + "?sns_type=2");
                dismiss();
            }
        }

        /**
         * Maps path keys to command objects; onPageStarted relies on the "/reauthorize" key when
         * it passes "/reauthorize#url=sns_connect".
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
        }

    }
}
