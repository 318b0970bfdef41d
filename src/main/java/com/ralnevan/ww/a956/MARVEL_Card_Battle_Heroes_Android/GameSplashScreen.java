/*
 * Shows a splash layout on top of an activity's existing content and fades it in. The constructor
 * inflates the given layout resource, adds it to the activity and starts a half-second fade from
 * transparent to opaque. The progress area inside the layout is looked up by resource name each
 * time it is shown or hidden.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("SetJavaScriptEnabled")
public class GameSplashScreen {
    private View baseView;
    private WebView vw;
    private Activity activity;

    public GameSplashScreen(Activity _activity, int baseViewResourceID) {
        activity = _activity;

        loadView(baseViewResourceID);
    }

    public void loadView(int baseViewResourceID) {

        // The layout is inflated without a parent, then added through addContentView, so it sits
        // above whatever content the activity already has.
        this.baseView = activity.getLayoutInflater().inflate(baseViewResourceID, null);
        activity.addContentView(baseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        // Fades alpha from 0 to 1 over 500 ms, slow at both ends.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        baseView.startAnimation(anim);
    }

    private void loadImage() {
        try {
            int id = this.activity.getResources().getIdentifier("gamesplashbg", "id", this.activity.getPackageName());
            View temp = this.baseView.findViewById(id);

            InputStream is = this.activity.getResources().getAssets().open("sphybrid/game_splash_main.png");
            Bitmap bm = BitmapFactory.decodeStream(is);
            BitmapDrawable bmapDr = new BitmapDrawable(bm);
            temp.setBackgroundDrawable(bmapDr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void showProgressView() {
        // The id is resolved by name at runtime, so the inflated layout must contain a view with
        // the id BootProgressArea.
        int id = this.activity.getResources().getIdentifier("BootProgressArea", "id", this.activity.getPackageName());
        View temp = this.baseView.findViewById(id);
        temp.setVisibility(View.VISIBLE);
    }

    public void hideProgressView() {
        int id = this.activity.getResources().getIdentifier("BootProgressArea", "id", this.activity.getPackageName());
        View temp = this.baseView.findViewById(id);
        // INVISIBLE keeps the area's space in the layout, so hiding it does not shift other views.
        temp.setVisibility(View.INVISIBLE);
    }
}
