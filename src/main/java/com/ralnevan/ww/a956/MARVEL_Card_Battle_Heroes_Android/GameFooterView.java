/*
 * Builds the bottom bar: four image buttons, each with normal and pressed artwork, over a bitmap
 * background from the app's assets. The constructor stores the controller and builds the views.
 * layoutSubviews then places the buttons from fixed design coordinates converted by ScreenUtils,
 * so it relies on createView having run. Each button's click asks the controller to load one of
 * AppConfig's custom button URLs, indexed 0 to 3 in on-screen order.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ScreenUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFImageButton;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFViewRect;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class GameFooterView extends WGFAbsoluteLayout {

    private WGFImageButton customButton1;
    private WGFImageButton customButton2;
    private WGFImageButton customButton4;
    private WGFImageButton customButton5;
    private WGFImageButton menuButton;

    private static String KEY_MENU = "menuButton";
    private static String KEY_CUSTOM1 = "customButton1";
    private static String KEY_CUSTOM2 = "customButton2";
    private static String KEY_CUSTOM4 = "customButton4";
    private static String KEY_CUSTOM5 = "customButton5";

    /**
     * Receives the loadURL call from every button's click handler.
     */
    protected GameViewController dashboardVC;

    public GameFooterView(Context context, GameViewController dashboardVC) {
        super(context);
        this.dashboardVC = dashboardVC;
        createView(context);
    }

    protected void createView(Context context) {
        customButton1 = new WGFImageButton(context);
        customButton2 = new WGFImageButton(context);
        customButton4 = new WGFImageButton(context);
        customButton5 = new WGFImageButton(context);

        // All the loads share one try block, so a failure stops the remaining loads. The buttons
        // are still added below, possibly without artwork.
        try {
        	customButton1.loadImage("ui_footer_icon1.png", WGFImageButton.State.Normal);
        	customButton2.loadImage("ui_footer_icon6.png", WGFImageButton.State.Normal);
        	customButton4.loadImage("custom_button3.png", WGFImageButton.State.Normal);
        	customButton5.loadImage("ui_footer_icon4.png", WGFImageButton.State.Normal);
            
        	customButton1.loadImage("ui_footer_icon1_on.png", WGFImageButton.State.Pressed);
        	customButton2.loadImage("ui_footer_icon6_on.png", WGFImageButton.State.Pressed);
        	// This button uses the same image in both states, so pressing it gives no visual
        	// change.
        	customButton4.loadImage("custom_button3.png", WGFImageButton.State.Pressed);
        	customButton5.loadImage("ui_footer_icon4_on.png", WGFImageButton.State.Pressed);
        }
        catch (WGFImageButton.UnsupportedStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        setCustomEventHandlers();

        addView(customButton1);
        addView(customButton2);
        addView(customButton4);
        addView(customButton5);
        loadBackgroundImage("footer_base.png");
    }

    public void layoutSubviews() {
        int footerHeight = 800 - ScreenUtils.getStatusBarHeight() - 70;

        // Design-space rectangles as (x, y, width, height), all at y 0 and 50 high. The x values
        // run 0, 95, 295 and 390, which leaves a wider gap between the second and third buttons.
        final HashMap<String, WGFViewRect> LAYOUT_RECTS =  new HashMap<String, WGFViewRect>() {{

            put(KEY_CUSTOM1, new WGFViewRect(0, 0,  90, 50));
            put(KEY_CUSTOM2, new WGFViewRect(95, 0,  90, 50));
            put(KEY_CUSTOM4, new WGFViewRect(295, 0,  90, 50));
            put(KEY_CUSTOM5, new WGFViewRect(390, 0,  90, 50));

        }};

        // The lines below look up each key in the converted map, so the keys used here and there
        // must stay the same.
        HashMap<String, WGFViewRect> rects = ScreenUtils.convertRectsToScreenSize(LAYOUT_RECTS);

        customButton1.setLayoutParams(rects.get(KEY_CUSTOM1).getLayoutParams());
        customButton2.setLayoutParams(rects.get(KEY_CUSTOM2).getLayoutParams());
        customButton4.setLayoutParams(rects.get(KEY_CUSTOM4).getLayoutParams());
        customButton5.setLayoutParams(rects.get(KEY_CUSTOM5).getLayoutParams());
    }

    /**
     * The indices run without a gap even though the button names skip 3: customButton4 sends index
     * 2 and customButton5 sends index 3.
     */
    private void setCustomEventHandlers() {
        customButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardVC.loadURL(AppConfig.getCustomButtonURL(0));
            }
        });

        customButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardVC.loadURL(AppConfig.getCustomButtonURL(1));
            }
        });

        customButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardVC.loadURL(AppConfig.getCustomButtonURL(2));
            }
        });

        customButton5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dashboardVC.loadURL(AppConfig.getCustomButtonURL(3));
            }
        });
    }

    /**
     * Loads the image from sphybrid/us/images/ in assets. On an IOException the stack trace is
     * printed and the current background is kept.
     */
    public void loadBackgroundImage(String imageName) {
        try {
            InputStream is = this.getContext().getResources().getAssets().open("sphybrid/us/images/" + imageName);
            Bitmap bm = BitmapFactory.decodeStream(is);
            is.close();
            BitmapDrawable temp = new BitmapDrawable(bm);
            this.setBackgroundDrawable(temp);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
