/*
 * Builds the top bar: back, reload, logo and home image buttons on a vertical blue gradient. The
 * constructor stores the controller and creates the views. layoutSubviews later positions them
 * from design coordinates scaled by ScreenUtils. Back and reload act on the controller's web view,
 * and home asks the controller to load the game's top page.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ScreenUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFImageButton;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFViewRect;

import java.io.IOException;
import java.util.HashMap;

public class GameHeaderView extends WGFAbsoluteLayout {

    private WGFImageButton backButton;
    private WGFImageButton reloadButton;
    private WGFImageButton logoButton;
    private WGFImageButton homeButton;
    /**
     * The click handlers read this through dashboardVC() when they run, not when they are created.
     */
    private GameViewController dashboardVC;

    private static String TAG = "DashboardHeaderView";

    private static String KEY_BACK = "back";
    private static String KEY_RELOAD = "reload";
    private static String KEY_HOME = "home";
    private static String KEY_LOGO = "logo";

    public GameHeaderView(Context context, GameViewController _dashboardVC) {
        super(context);
        this.dashboardVC = _dashboardVC;
        createView(context);
    }

    protected void createView(Context context) {
        backButton = new WGFImageButton(context);
        reloadButton = new WGFImageButton(context);
        logoButton = new WGFImageButton(context);
        homeButton = new WGFImageButton(context);

        // All the loads share one try block, so a failed load skips the later ones while the
        // buttons are still added below.
        try {
            backButton.loadImage("icon-back.png", WGFImageButton.State.Normal);
            backButton.loadImage("icon-back_over.png", WGFImageButton.State.Pressed);
            reloadButton.loadImage("icon-reload.png", WGFImageButton.State.Normal);
            reloadButton.loadImage("icon-reload_over.png", WGFImageButton.State.Pressed);
            logoButton.loadImage("icon-ralnevan.png", WGFImageButton.State.Normal);
            logoButton.loadImage("icon-ralnevan_over.png", WGFImageButton.State.Pressed);
            homeButton.loadImage("icon-home.png", WGFImageButton.State.Normal);
            homeButton.loadImage("icon-home_over.png", WGFImageButton.State.Pressed);
        } catch (WGFImageButton.UnsupportedStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        setOnClickListener();

        addView(backButton);
        addView(reloadButton);
        addView(logoButton);
        addView(homeButton);
        applyBackgroundGradient();
    }

    private void setOnClickListener() {

        // Back steps to the previous page in the web view's history and reload refreshes the
        // current page; both reach the web view through the controller at click time.
        backButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v) {
                dashboardVC().getWebView().goBack();
            }
        });

        reloadButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dashboardVC().getWebView().reload();
            }
        });

        homeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dashboardVC().loadGameTop();
            }
        });
    }

    public GameViewController dashboardVC() {
        return dashboardVC;
    }

    public void layoutSubviews() {
        // Design-space (x, y, width, height): back and reload are 50-pixel squares at x 10 and x
        // 80, home is at x 420, and the logo is 109 by 60 at x 180, taller than the other buttons.
        final HashMap<String, WGFViewRect> LAYOUT_RECTS =  new HashMap<String, WGFViewRect>() {{
            put(KEY_BACK, new WGFViewRect(10, 0,  50, 50));
            put(KEY_RELOAD, new WGFViewRect(80, 0,  50, 50));
            put(KEY_HOME, new WGFViewRect(420, 0,  50, 50));
            put(KEY_LOGO, new WGFViewRect(180, 0,  109, 60));

        }};

        HashMap<String, WGFViewRect> rects = ScreenUtils.convertRectsToScreenSize(LAYOUT_RECTS);

        backButton.setLayoutParams(rects.get(KEY_BACK).getLayoutParams());
        reloadButton.setLayoutParams(rects.get(KEY_RELOAD).getLayoutParams());
        homeButton.setLayoutParams(rects.get(KEY_HOME).getLayoutParams());
        logoButton.setLayoutParams(rects.get(KEY_LOGO).getLayoutParams());
    }

    private void applyBackgroundGradient() {
        // Fully opaque ARGB colors, with the lighter blue on top fading to the darker blue at the
        // bottom.
        int topColor = 0xFF005BC2;
        int btmColor = 0xFF002D61;

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int [] {topColor, btmColor});
        setBackgroundDrawable(gradient);
    }

}
