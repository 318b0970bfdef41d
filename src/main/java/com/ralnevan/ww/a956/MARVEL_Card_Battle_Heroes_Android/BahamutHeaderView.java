/*
 * Builds a header bar of image buttons that drive a shared GameViewController: a background strip,
 * plus community, back, home, my page and gacha buttons. Two back buttons share one slot, one
 * active and one disabled. Everything starts hidden. animationShow slides the bar down and reveals
 * it, animationHide slides it up and hides it, and backImage's visibility serves as the
 * shown/hidden flag for both. After each navigation the header triggers, the WebView's canGoBack()
 * picks which back button shows. layoutSubviews must be called to place the views, because
 * createView sets no layout parameters.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ScreenUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFImageButton;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFViewRect;

import java.io.IOException;
import java.util.HashMap;

public class BahamutHeaderView extends WGFAbsoluteLayout{
    private static String TAG = "BahamutHeaderView";
    private static String KEY_BACK = "back";
    private static String KEY_HOME = "home";
    private static String KEY_MYPAGE = "mypage";
    private static String KEY_GACHA = "gacha";
    private static String KEY_COMMUNITY = "community";
    private static String KEY_BACKIMAGE = "backImage";
    /**
     * Both back buttons occupy the same rect, and exactly one is visible while the header is
     * shown: backButton when the WebView can go back, otherwise backButton_, which uses the
     * disabled image for both states.
     */
    private WGFImageButton backButton;
    private WGFImageButton backButton_;
    private WGFImageButton homeButton;
    private WGFImageButton mypageButton;
    private WGFImageButton gachaButton;
    private WGFImageButton backImage;
    private WGFImageButton communityButton;
    private GameViewController dashboardVC;
	
	public BahamutHeaderView(Context context, GameViewController dashboardVC) {
		super(context);
		this.dashboardVC = dashboardVC;
		createView(context);
	}
	
	protected void createView(Context context) {
		backButton = new WGFImageButton(context);
		backButton_ = new WGFImageButton(context);
		homeButton = new WGFImageButton(context);
		mypageButton = new WGFImageButton(context);
		gachaButton = new WGFImageButton(context);
		communityButton = new WGFImageButton(context);
		backImage = new WGFImageButton(context);
		
		// A failed load is only logged. Because all the calls share one try block, the loadImage
		// calls after the failing one are skipped, and construction carries on.
		try {
			backButton.loadImage("ui_header_back.png", WGFImageButton.State.Normal);
			backButton.loadImage("ui_header_back_on.png", WGFImageButton.State.Pressed);
			backButton_.loadImage("ui_header_back_disable.png", WGFImageButton.State.Normal);
			backButton_.loadImage("ui_header_back_disable.png", WGFImageButton.State.Pressed);
			homeButton.loadImage("ui_header_home.png", WGFImageButton.State.Normal);
			homeButton.loadImage("ui_header_home_on.png", WGFImageButton.State.Pressed);
			mypageButton.loadImage("ui_header_mypage.png", WGFImageButton.State.Normal);
			mypageButton.loadImage("ui_header_mypage_on.png", WGFImageButton.State.Pressed);
			gachaButton.loadImage("ui_header_cardpack.png", WGFImageButton.State.Normal);
			gachaButton.loadImage("ui_header_cardpack_on.png", WGFImageButton.State.Pressed);
			communityButton.loadImage("ralnevan_community_basic.png", WGFImageButton.State.Normal);
			communityButton.loadImage("ralnevan_community_basic_on.png", WGFImageButton.State.Pressed);
			backImage.loadImage("footer_base.png", WGFImageButton.State.Normal);
		} catch (WGFImageButton.UnsupportedStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setOnClickListener();

		// backImage is added first, so in the default child drawing order it sits behind the
		// buttons.
		addView(backImage);
		addView(backButton);
		addView(backButton_);
		addView(homeButton);
		addView(mypageButton);
		addView(gachaButton);
		addView(communityButton);
		
		// Everything starts INVISIBLE, and animationShow only runs while backImage is INVISIBLE.
		backButton.setVisibility(View.INVISIBLE);
		backButton_.setVisibility(View.INVISIBLE);
		homeButton.setVisibility(View.INVISIBLE);
		mypageButton.setVisibility(View.INVISIBLE);
		gachaButton.setVisibility(View.INVISIBLE);
		backImage.setVisibility(View.INVISIBLE);
		communityButton.setVisibility(View.INVISIBLE);
		
	}
	
	public void animationShow(){
		
		// The Y offset goes from -120 to 0 pixels, so each view starts 120 px above its place and
		// slides down over 1000 ms.
		TranslateAnimation translate = new TranslateAnimation(0,0,-120,0);
        translate.setDuration(1000);

		// Skipped when the header is already shown, so repeated calls do not replay the slide.
		if(backImage.getVisibility() == View.INVISIBLE){
			
			Animation.AnimationListener listen = new Animation.AnimationListener() {
	            @Override
	            public void onAnimationEnd(Animation animation) {
	            }
	
	            @Override
	            public void onAnimationStart(Animation arg0) {
	            	// The views are revealed when the slide starts, not when it ends, so they are
	            	// visible while moving. visibleShow only sets visibility, so calling it more
	            	// than once does no harm.
	            	visibleShow();
	            }
	
				@Override
				public void onAnimationRepeat(Animation animation) {
				} 
	        };
	        translate.setAnimationListener(listen);
			
			backButton.startAnimation(translate);
			backButton_.startAnimation(translate);
			homeButton.startAnimation(translate);
			mypageButton.startAnimation(translate);
			gachaButton.startAnimation(translate);
			backImage.startAnimation(translate);
			communityButton.startAnimation(translate);

		}
	}
	
	public void visibleShow(){
        // Chooses which back button to show from the WebView's history. The other five views are
        // made visible whatever the history is.
        if(dashboardVC().getWebView().canGoBack()){
	    	backButton.setVisibility(View.VISIBLE);
	    	backButton_.setVisibility(View.INVISIBLE);
        }
        else{
        	backButton.setVisibility(View.INVISIBLE);
        	backButton_.setVisibility(View.VISIBLE);
        	
        }
		homeButton.setVisibility(View.VISIBLE);
		mypageButton.setVisibility(View.VISIBLE);
		gachaButton.setVisibility(View.VISIBLE);
		backImage.setVisibility(View.VISIBLE);
		communityButton.setVisibility(View.VISIBLE);
	}

	public void animationHide(){
		
		// The reverse slide, from 0 to -120 px over 1000 ms, moves the bar up out of its place.
		TranslateAnimation translate = new TranslateAnimation(0,0,0,-120);
        translate.setDuration(1000);

        // backImage stays VISIBLE until the slide ends, so a call made during the slide passes
        // this check and starts the slide again.
        if(backImage.getVisibility() == View.VISIBLE){
        	Animation.AnimationListener listen = new Animation.AnimationListener() {
        		@Override
        		public void onAnimationEnd(Animation animation) {
        			// Hiding waits for the end of the animation so the views stay drawn while
        			// sliding away. Both back buttons are hidden, whichever one was showing.
        			backButton.setVisibility(View.INVISIBLE);
        			backButton_.setVisibility(View.INVISIBLE);
        			homeButton.setVisibility(View.INVISIBLE);
        			mypageButton.setVisibility(View.INVISIBLE);
        			gachaButton.setVisibility(View.INVISIBLE);
        			backImage.setVisibility(View.INVISIBLE);
        			communityButton.setVisibility(View.INVISIBLE);
        		}
        		
        		@Override
        		public void onAnimationStart(Animation arg0) {
        			
        		}
        		
        		@Override
        		public void onAnimationRepeat(Animation animation) {
        		}
        	};
	        translate.setAnimationListener(listen);
			
			backButton.startAnimation(translate);
			backButton_.startAnimation(translate);
			homeButton.startAnimation(translate);
			mypageButton.startAnimation(translate);
			gachaButton.startAnimation(translate);
			backImage.startAnimation(translate);
			communityButton.startAnimation(translate);

        }
	}
	
	private void setOnClickListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After goBack, the back-button pair is refreshed from canGoBack() with the same
				// check visibleShow uses, so the disabled image appears once the history runs out.
				dashboardVC().getWebView().goBack();
		        if(dashboardVC().getWebView().canGoBack()){
			    	backButton.setVisibility(View.VISIBLE);
			    	backButton_.setVisibility(View.INVISIBLE);
		        }
		        else{
		        	backButton.setVisibility(View.INVISIBLE);
		        	backButton_.setVisibility(View.VISIBLE);
		        }
			}
		});
		
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dashboardVC().loadGameTop();

		        if(dashboardVC().getWebView().canGoBack()){
			    	backButton.setVisibility(View.VISIBLE);
			    	backButton_.setVisibility(View.INVISIBLE);
		        }
		        else{
		        	backButton.setVisibility(View.INVISIBLE);
		        	backButton_.setVisibility(View.VISIBLE);
		        }
			}
		});

		mypageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads custom button URL index 2 in the main view. As with home and gacha, the
				// back-button pair is checked again afterwards.
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(2));
		        if(dashboardVC().getWebView().canGoBack()){
			    	backButton.setVisibility(View.VISIBLE);
			    	backButton_.setVisibility(View.INVISIBLE);
		        }
		        else{
		        	backButton.setVisibility(View.INVISIBLE);
		        	backButton_.setVisibility(View.VISIBLE);
		        }
				
			}
		});
		
		
		gachaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dashboardVC.loadURL(AppConfig.getGameGacha());
		        if(dashboardVC().getWebView().canGoBack()){
			    	backButton.setVisibility(View.VISIBLE);
			    	backButton_.setVisibility(View.INVISIBLE);
		        }
		        else{
		        	backButton.setVisibility(View.INVISIBLE);
		        	backButton_.setVisibility(View.VISIBLE);
		        }
		        
			}
		});
		
		
		communityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dashboardVC().openCommunityUI();
			}
		});
	}
	
	public GameViewController dashboardVC() {
		return this.dashboardVC;
	}
	
    /**
     * Swaps the back buttons only when the visible one is wrong for the current history. If the
     * header is hidden, both are INVISIBLE, neither branch matches, and nothing is revealed. For
     * example, if backButton_ is showing and canGoBack() is now true, backButton takes its place.
     */
    public void showBack(){
    	if (backButton_.getVisibility() == View.VISIBLE && dashboardVC().getWebView().canGoBack()) {
	    	backButton.setVisibility(View.VISIBLE);
	    	backButton_.setVisibility(View.INVISIBLE);
        }
        else if (backButton.getVisibility() == View.VISIBLE && !dashboardVC().getWebView().canGoBack()) {
        	backButton.setVisibility(View.INVISIBLE);
        	backButton_.setVisibility(View.VISIBLE);
        }
    }
	
	public void layoutSubviews() {
		// The rects use a 480-wide base layout and are scaled by
		// ScreenUtils.convertRectsToScreenSize before use. Each x is the previous x plus its
		// width: 0+83=83, 83+106=189, 189+106=295, 295+106=401. The buttons are 83 high and the
		// background strip is 74.
		final HashMap<String, WGFViewRect> LAYOUT_RECTS = new HashMap<String, WGFViewRect>() {
			{
				put(KEY_COMMUNITY,		new WGFViewRect(	0, 		0,		83, 	83));
				put(KEY_BACK,			new WGFViewRect(	83, 	0, 		106, 	83));
				put(KEY_HOME,			new WGFViewRect(	189, 	0, 		106, 	83));
				put(KEY_MYPAGE,			new WGFViewRect(	295, 	0, 		106, 	83));
				put(KEY_GACHA, 			new WGFViewRect(	401,	0, 		83, 	83));		
				put(KEY_BACKIMAGE,			new WGFViewRect(	0,	0, 		480, 	74));
			}
		};

		HashMap<String, WGFViewRect> rects = ScreenUtils.convertRectsToScreenSize(LAYOUT_RECTS);

		// Both back buttons get the KEY_BACK rect, so they overlap exactly and a visibility swap
		// looks like one button changing state.
		backButton.setLayoutParams(rects.get(KEY_BACK).getLayoutParams());
		backButton_.setLayoutParams(rects.get(KEY_BACK).getLayoutParams());
		homeButton.setLayoutParams(rects.get(KEY_HOME).getLayoutParams());
		mypageButton.setLayoutParams(rects.get(KEY_MYPAGE).getLayoutParams());
		gachaButton.setLayoutParams(rects.get(KEY_GACHA).getLayoutParams());
		communityButton.setLayoutParams(rects.get(KEY_COMMUNITY).getLayoutParams());
		backImage.setLayoutParams(rects.get(KEY_BACKIMAGE).getLayoutParams());

	}
	
}
