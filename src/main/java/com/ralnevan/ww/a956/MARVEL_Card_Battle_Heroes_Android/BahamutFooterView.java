/*
 * Builds the game screen's footer: a base image and five icon buttons placed from a fixed
 * coordinate table, which ScreenUtils converts for the device, with taps forwarded to a
 * GameViewController. All six views start invisible; animationShow slides them up into view and
 * animationHide slides them down and hides them when the slide ends. The first icon opens a
 * BahamutMenuDialog, swapping its image and showing the controller's hide view while the dialog is
 * open; the dialog's dismiss listener undoes both. The other icons load URLs from AppConfig, and
 * the BGM methods store a player switch value before asking the controller to start the player.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ScreenUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFImageButton;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFViewRect;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class BahamutFooterView extends WGFAbsoluteLayout {

	private static String    TAG                       = "BahamutFooterView";
	/**
	 * Added to every top coordinate in LAYOUT_RECTS; the footer row sits near its value, e.g.
	 * KEY_CUSTOM1 top = 200 + 74 = 274.
	 */
	private static int FOOTER_HEIGHT_AJUEST= 200;
	/**
	 * Subtracted from the BGM-panel tops, lifting them near the top of the grid: KEY_MENU_COPY top
	 * = 200 + 0 - 180 = 20, KEY_TEXT_MUSIC top = 200 + 95 - 180 = 115.
	 */
	private static int BGM_HEIGHT_AJUEST= 180;
	private static String    KEY_MENU                  = "menuButton";
	private static String    KEY_MENU_COPY             = "KEY_MENU_COPY";
	private static String    KEY_MENU_SHOW             = "menuButtonShow";
	private static String    KEY_CUSTOM1                = "customButton1";
	private static String    KEY_CUSTOM2                = "customButton2";
	private static String    KEY_CUSTOM3                = "customButton3";
	private static String    KEY_CUSTOM4                = "customButton4";
	private static String    KEY_CUSTOM5                = "customButton5";
	private static String    KEY_BGM_BUTTON            = "KEY_BGM_BUTTON";
	private static String    KEY_BGM_BUTTON_COPY       = "KEY_BGM_BUTTON_COPY";
	private static String    KEY_BGM_SHOW              = "bgmButtonShow";
	private static String    KEY_BACKIMAGE             = "backimage";
	private static String    KEY_BACKIMAGE_BGM         = "KEY_BACKIMAGE_BGM";
	private static String    KEY_BACKIMAGE_MENU        = "KEY_BACKIMAGE_MENU";
	private static String    KEY_BGM_FAKE              = "KEY_BGM_FAKE";
	private static String    KEY_MENU_FAKE             = "KEY_MENU_FAKE";
	private static String    KEY_MENUBTN_FAKE          = "KEY_MENUBTN_FAKE";
	private static String    KEY_FOOTER_BASE           = "KEY_FOOTER_BASE";
	// BGM
	private static String    KEY_SOUND_SWITCH_ON       = "KEY_SOUND_SWITCH_ON";
	private static String    KEY_SOUND_SWITCH_OFF      = "KEY_SOUND_SWITCH_OFF";
	private static String    KEY_SOUND_SWITCH_FAKE     = "KEY_SOUND_SWITCH_FAKE";
	private static String    KEY_SOUND_CHECKBOX        = "KEY_SOUND_CHECKBOX";
	private static String    KEY_SOUND_TEXT            = "KEY_SOUND_TEXT";
	private static String    KEY_TEXT_MUSIC            = "KEY_TEXT_MUSIC";
	private static String    KEY_CLOSE                 = "KEY_CLOSE";

	
	/**
	 * Kept so the menu dialog can be built again later with the same activity it was first given
	 * in createView.
	 */
	private WebGameFrameworkActivity activity;

	
	/**
	 * Same context as the constructor's; reused by the lazy dialog creation in reloadMenuDialog,
	 * preLoadMenuDialog and menuDialogLoad.
	 */
	private Context          menuContext;
	private WGFImageButton  	menuButtonBack;
	private WGFImageButton  customButton1;
	private WGFImageButton  customButton2;
	private WGFImageButton  customButton3;
	private WGFImageButton  customButton4;
	private WGFImageButton  customButton5;
	
	// The menu dialog open/hide behavior is controlled by BahamutMenuDialog.
	private BahamutMenuDialog menuDialog = null;
   /**
    * These sizes must stay declared above LAYOUT_RECTS: field initializers run in source order, so
    * moving them below would make the table read 0 for every width and height.
    */
   private int customButtonWidth = 96;
   private int customButtonHeight = 75;
   private int menuButtonWidth = 96;
   private int menuButtonHeight = 75;

	
	/**
	 * Copy of LAYOUT_RECTS after ScreenUtils.convertRectsToScreenSize; the views are placed from
	 * this map, and setLayoutOffsetY overwrites some of its entries.
	 */
	private HashMap<String, WGFViewRect> rects;
    /**
     * Layout in the design grid, filled by an instance initializer of an anonymous HashMap
     * subclass; the five icons are 96 wide at x = 0, 96, 192, 288 and 384, so the row ends at 384
     * + 96 = 480, the width of the footer base.
     */
    private HashMap<String, WGFViewRect> LAYOUT_RECTS = new HashMap<String, WGFViewRect>() {
        { 
            put(KEY_CUSTOM1,               new WGFViewRect(  0,  FOOTER_HEIGHT_AJUEST+74, customButtonWidth, customButtonHeight));
            put(KEY_CUSTOM2,               new WGFViewRect(96,  FOOTER_HEIGHT_AJUEST+74, customButtonWidth, customButtonHeight));
            put(KEY_CUSTOM3,               new WGFViewRect(192,  FOOTER_HEIGHT_AJUEST+74, customButtonWidth, customButtonHeight));
            put(KEY_CUSTOM4,               new WGFViewRect(288,  FOOTER_HEIGHT_AJUEST+74, customButtonWidth, customButtonHeight));
            put(KEY_CUSTOM5,               new WGFViewRect(384,  FOOTER_HEIGHT_AJUEST+74, customButtonWidth, customButtonHeight)); 

            put(KEY_FOOTER_BASE,           new WGFViewRect(  0,  FOOTER_HEIGHT_AJUEST+96, 480, menuButtonHeight));
            put(KEY_MENU,                  new WGFViewRect( 10,  FOOTER_HEIGHT_AJUEST+55,  84,  40));
            put(KEY_BGM_BUTTON,            new WGFViewRect(415,  FOOTER_HEIGHT_AJUEST+55,  61,  40));
            put(KEY_BACKIMAGE_MENU,        new WGFViewRect(  0,  FOOTER_HEIGHT_AJUEST+55, 480,  57));

            put(KEY_MENU_COPY,             new WGFViewRect( 10, FOOTER_HEIGHT_AJUEST+0 - BGM_HEIGHT_AJUEST,  83,  40));
            put(KEY_BGM_BUTTON_COPY,       new WGFViewRect(415, FOOTER_HEIGHT_AJUEST+0 - BGM_HEIGHT_AJUEST,  61,  40));
            put(KEY_BACKIMAGE_BGM,         new WGFViewRect(  0, FOOTER_HEIGHT_AJUEST+0 - BGM_HEIGHT_AJUEST, 480, 277));
            put(KEY_BACKIMAGE,             new WGFViewRect(  0, FOOTER_HEIGHT_AJUEST+0 - BGM_HEIGHT_AJUEST, 480, 100));

            put(KEY_MENUBTN_FAKE,          new WGFViewRect(  0, FOOTER_HEIGHT_AJUEST+49 - BGM_HEIGHT_AJUEST, 100, 100));
            put(KEY_MENU_FAKE,             new WGFViewRect(  0, FOOTER_HEIGHT_AJUEST+0 - BGM_HEIGHT_AJUEST, 100, 100));
            put(KEY_BGM_FAKE,              new WGFViewRect(380, FOOTER_HEIGHT_AJUEST+0 - BGM_HEIGHT_AJUEST, 100, 100));

            // BGM/Sound Controller
            put(KEY_TEXT_MUSIC,            new WGFViewRect( 20,   FOOTER_HEIGHT_AJUEST+95-BGM_HEIGHT_AJUEST,  83,  15));
            put(KEY_SOUND_SWITCH_ON,       new WGFViewRect(130,   FOOTER_HEIGHT_AJUEST+80-BGM_HEIGHT_AJUEST, 150,  40));
            put(KEY_SOUND_SWITCH_OFF,      new WGFViewRect(320,   FOOTER_HEIGHT_AJUEST+80-BGM_HEIGHT_AJUEST, 150,  40));
            put(KEY_SOUND_CHECKBOX,        new WGFViewRect( 90,  FOOTER_HEIGHT_AJUEST+145-BGM_HEIGHT_AJUEST,  40,  40));
            put(KEY_SOUND_TEXT,            new WGFViewRect(140,  FOOTER_HEIGHT_AJUEST+145-BGM_HEIGHT_AJUEST, 300,  40));
            put(KEY_CLOSE,            new WGFViewRect( 180,  FOOTER_HEIGHT_AJUEST+200-BGM_HEIGHT_AJUEST,  150,  40));
        }
    };
    
	/**
	 * Receives every footer action: URL loads, header/footer hiding, balance-button updates and
	 * BGM playback.
	 */
	private GameViewController dashboardVC;

	public BahamutFooterView(Context context, GameViewController vc) {
		super(context);
		// Must be set before createView, because the menu dialog constructor and the click
		// handlers both use it.
		dashboardVC = vc;
		
		// Converted once per instance; later changes to LAYOUT_RECTS are not picked up unless
		// setLayoutOffsetY copies them across.
		rects = ScreenUtils.convertRectsToScreenSize(LAYOUT_RECTS);
		// The cast requires the context to be a WebGameFrameworkActivity; any other context throws
		// ClassCastException here.
		createView(context ,(WebGameFrameworkActivity)context);
	}
	
	/**
	 * Applies the converted rects to the five icons and the base; it dereferences the buttons, so
	 * it is only valid after the constructor has run createView.
	 */
	public void layoutSubviews() {
		customButton1.setLayoutParams(rects.get(KEY_CUSTOM1).getLayoutParams());
		customButton2.setLayoutParams(rects.get(KEY_CUSTOM2).getLayoutParams());
		customButton3.setLayoutParams(rects.get(KEY_CUSTOM3).getLayoutParams());
		customButton4.setLayoutParams(rects.get(KEY_CUSTOM4).getLayoutParams());
		customButton5.setLayoutParams(rects.get(KEY_CUSTOM5).getLayoutParams());
		menuButtonBack.setLayoutParams(rects.get(KEY_FOOTER_BASE).getLayoutParams());

	}
    
	@SuppressLint("NewApi")
	protected void createView(Context context, WebGameFrameworkActivity activity) {

    	// Initialize. 
    	menuContext = context;
        this.activity = activity;
        
        menuButtonBack = new WGFImageButton(context);
        customButton1 = new WGFImageButton(context);
        customButton2 = new WGFImageButton(context);
        customButton3 = new WGFImageButton(context);
        customButton4 = new WGFImageButton(context);
        customButton5 = new WGFImageButton(context);
        
        // All loads share one try block: if any load throws, the loads after it are skipped and
        // those buttons keep no image, but they are still added and wired below.
        try {
            
            // Footer.
            menuButtonBack.loadImage("ui_footer_base.png");
            customButton1.loadImage("ui_footer_icon1.png",
                    WGFImageButton.State.Normal);
            customButton2.loadImage("ui_footer_icon6.png",
                    WGFImageButton.State.Normal);
            customButton3.loadImage("ui_footer_icon3.png",
                    WGFImageButton.State.Normal);
            customButton4.loadImage("ui_footer_icon4.png",
                    WGFImageButton.State.Normal);
            customButton5.loadImage("ui_footer_icon5.png",
                    WGFImageButton.State.Normal);
            
            customButton1.loadImage("ui_footer_icon1_on.png",
                    WGFImageButton.State.Pressed);
            customButton2.loadImage("ui_footer_icon6_on.png",
                    WGFImageButton.State.Pressed);
            customButton3.loadImage("ui_footer_icon3_on.png",
                    WGFImageButton.State.Pressed);
            customButton4.loadImage("ui_footer_icon4_on.png",
                    WGFImageButton.State.Pressed);
            customButton5.loadImage("ui_footer_icon5_on.png",
                    WGFImageButton.State.Pressed);
        } catch (WGFImageButton.UnsupportedStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Created before setCustomEventHandlers, which attaches the dismiss listener to this
        // instance and would fail on null.
        menuDialog = new BahamutMenuDialog(menuContext, dashboardVC, activity);

	    // Set into this view.
	    addView(menuButtonBack);
	    // The base is added first, so it is drawn under the icons; its rect starts at 296 and
	    // overlaps the icon row, which starts at 274.
	    addView(customButton1);
	    addView(customButton2);
	    addView(customButton3);
	    addView(customButton4);
	    addView(customButton5);
	     
	    // Hide images at the start.
	    customButton1.setVisibility(WGFImageButton.INVISIBLE);
	    customButton2.setVisibility(WGFImageButton.INVISIBLE);
	    customButton3.setVisibility(WGFImageButton.INVISIBLE);
	    customButton4.setVisibility(WGFImageButton.INVISIBLE);
	    customButton5.setVisibility(WGFImageButton.INVISIBLE);
	    menuButtonBack.setVisibility(WGFImageButton.INVISIBLE);

		// Define the behavior of controllers.
		setCustomEventHandlers();

	}

	/**
	 * Called from the show animation's start callback so the views become visible the moment the
	 * slide begins.
	 */
	public void visibleShow(){
		
		customButton1.setVisibility(WGFImageButton.VISIBLE);
	    customButton2.setVisibility(WGFImageButton.VISIBLE);
	    customButton3.setVisibility(WGFImageButton.VISIBLE);
	    customButton4.setVisibility(WGFImageButton.VISIBLE);
	    customButton5.setVisibility(WGFImageButton.VISIBLE);
	    menuButtonBack.setVisibility(WGFImageButton.VISIBLE);
	}
	public void bgmShow(){
		// While the BGM panel is up the controller's balance button is hidden; bgmHide and
		// bgmHideComplete both ask the controller to decide again from the current URL.
		dashboardVC.hideBalanceButton();
	}
	public void bgmHide(){
		dashboardVC.isBalanceButton(dashboardVC.getUrl());
	}
	public void bgmHideComplete(){
		dashboardVC.isBalanceButton(dashboardVC.getUrl());
	}
	
	/**
	 * Does nothing unless the first icon is INVISIBLE, which stands for the whole footer, so
	 * repeated calls during or after showing don't restart the slide.
	 */
	public void animationShow(){
    	// Starts each view 60 px below its place and moves it up to offset 0 over 1000 ms; one
    	// animation instance is shared by all six views.
    	TranslateAnimation translate = new TranslateAnimation(0,0,60,0);
        translate.setDuration(1000);
        if(customButton1.getVisibility() == WGFImageButton.INVISIBLE){
            Animation.AnimationListener listen = new Animation.AnimationListener() {
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationStart(Animation arg0) {
                    visibleShow();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }

            };
            translate.setAnimationListener(listen);
            
            customButton1.startAnimation(translate);
            customButton2.startAnimation(translate);
            customButton3.startAnimation(translate);
            customButton4.startAnimation(translate);
            customButton5.startAnimation(translate);
            menuButtonBack.startAnimation(translate);
            
            TranslateAnimation translateBack = new TranslateAnimation(0,0,120,0);
            translateBack.setDuration(1000);
        }

	}
	
	public class AnimationViewListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            
        }

        @Override
        public void onAnimationStart(Animation arg0) {
            
        }
	       
    }
	

	public void animationHide(){
		// Runs before the visibility check, so the balance button is re-evaluated even when the
		// footer is already hidden.
		bgmHideComplete();
		
		if(customButton1.getVisibility() == WGFImageButton.VISIBLE){
            // Mirror of animationShow: from offset 0 down to 60 px over 1000 ms.
            TranslateAnimation translate = new TranslateAnimation(0,0,0,60);
            translate.setDuration(1000);
            Animation.AnimationListener listen = new Animation.AnimationListener() {
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Views are hidden only at the end, so they stay drawn while sliding; this
                    // also sets the INVISIBLE state that lets animationShow run again.
                    customButton1.setVisibility(WGFImageButton.INVISIBLE);
                    customButton2.setVisibility(WGFImageButton.INVISIBLE);
                    customButton3.setVisibility(WGFImageButton.INVISIBLE);
                    customButton4.setVisibility(WGFImageButton.INVISIBLE);
                    customButton5.setVisibility(WGFImageButton.INVISIBLE);
                    menuButtonBack.setVisibility(WGFImageButton.INVISIBLE);
                    
                    clearAnimation();
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationStart(Animation arg0) {
                    
                }
            };
            translate.setAnimationListener(listen);
            
            customButton1.startAnimation(translate);
            customButton2.startAnimation(translate);
            customButton3.startAnimation(translate);
            customButton4.startAnimation(translate);
            customButton5.startAnimation(translate);
            menuButtonBack.startAnimation(translate);
            
            TranslateAnimation translateBack = new TranslateAnimation(0,0,0,120);
            translateBack.setDuration(1000);
        }
        
	}

	

	@SuppressLint("NewApi")
	public void bgmMenuShowClose() {
	
	  
	}
	
	/** Define the behavior of controllers. */
	private void setCustomEventHandlers() {

		customButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					// The isShowing guard ignores taps while the dialog is already open.
					if (menuDialog.isShowing() == false) {
		                // Show the menu dialog with the active menu icon.
      					menuDialog.show();
						// The icon swapped here is put back by resetMenuBotton in the dismiss
						// listener.
						customButton1.loadImage("ui_footer_icon0.png");
						// The controller's hide view is shown while the dialog is open and hidden
						// again when it is dismissed.
						dashboardVC.getHideView().setVisibility(View.VISIBLE);
						menuDialogLoad();
						menuDialog.show();
					}
				} catch (WGFImageButton.UnsupportedStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

        customButton1.setOnLongClickListener(new View.OnLongClickListener() { 
			    
			@Override
			public boolean onLongClick(View arg0) {
								
				// Returning true consumes the long press, so the click listener above does not
				// also open the menu.
				dashboardVC.hideHeaderFooter();
				return true;
			}
        });
        
		customButton2.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				// Buttons 2 to 5 pass indexes 0, 1, 3 and 4 to AppConfig.getCustomButtonURL; index
				// 2 is not requested here.
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(0));
			 
			}
		});

		customButton3.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(1));
			 
			}
		});

		customButton4.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(3));
			 
			}
		});

		customButton5.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) {
				dashboardVC.loadURL(AppConfig.getCustomButtonURL(4));
			 
			}
		});

        // User closes the dialog.
		menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			// Runs on every dismissal, including those from reloadMenuDialog and
			// preLoadMenuDialog, and undoes what the first icon's click did.
			public void onDismiss(DialogInterface dialog) {
                // Stop timer task.
	    	    menuDialog.stopTimer();

                // Reset menu button (clicked position)
				resetMenuBotton();

                // Hide the overlay view again.
				dashboardVC.getHideView().setVisibility(View.INVISIBLE);
			}
		});
 
	}

	public void setEnterButtonEnabled(boolean val) {
	}
 
	public void loadBackgroundImage(ImageView image, String imageName) {
        try {
            // Assets are read from the sphybrid/us/images/ folder; if open throws, the catch below
            // logs it and the image's background is left as it was.
            InputStream is = getContext().getResources().getAssets().open("sphybrid/us/images/"+imageName);
            BitmapDrawable bitmapDrawable=new BitmapDrawable(BitmapFactory.decodeStream(is));
            is.close();
            image.setBackgroundDrawable(bitmapDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Play, pause and replay differ only in the switch value written (PLAY, PAUSE or REPLAY). Each
	 * one calls startBGMPlayer after the value is stored.
	 */
	public void setBmgSoundPlay(){
		
		BGMConstant.PlayerMag.setBgmPlayerSwitch(dashboardVC.getGVCContext(), BGMConstant.PlayerMag.PLAY);
		dashboardVC.startBGMPlayer();
        
	}

	public void setBmgSoundPause(){
		
		BGMConstant.PlayerMag.setBgmPlayerSwitch(dashboardVC.getGVCContext(), BGMConstant.PlayerMag.PAUSE);
		dashboardVC.startBGMPlayer();
        
	}

	public void setBmgSoundReplay(){
		
		BGMConstant.PlayerMag.setBgmPlayerSwitch(dashboardVC.getGVCContext(), BGMConstant.PlayerMag.REPLAY);
		dashboardVC.startBGMPlayer();
        
	}

	// Shift the BGM panel layout positions vertically by ofsy.
	public void setLayoutOffsetY(int ofsy) {
		// Each entry starts again from the design value in LAYOUT_RECTS, and LAYOUT_RECTS itself
		// is never changed, so offsets don't add up: with ofsy 30, KEY_MENU_COPY gets top 20 + 30
		// = 50, and a second call with 30 still gives 50, not 80.
		WGFViewRect wgfvr = new WGFViewRect();

		wgfvr.left   = LAYOUT_RECTS.get(KEY_MENU_COPY).left;
	    wgfvr.top    = LAYOUT_RECTS.get(KEY_MENU_COPY).top;
	    wgfvr.width  = LAYOUT_RECTS.get(KEY_MENU_COPY).width;
	    wgfvr.height = LAYOUT_RECTS.get(KEY_MENU_COPY).height;
		wgfvr.top += ofsy;
		// The new rect replaces the entry ScreenUtils produced; KEY_CLOSE, KEY_MENU,
		// KEY_BGM_BUTTON and the footer-row keys are not touched by this method.
		rects.put(KEY_MENU_COPY, wgfvr);

		wgfvr = new WGFViewRect();
		wgfvr.left   = LAYOUT_RECTS.get(KEY_BGM_BUTTON_COPY).left;
	    wgfvr.top    = LAYOUT_RECTS.get(KEY_BGM_BUTTON_COPY).top;
	    wgfvr.width  = LAYOUT_RECTS.get(KEY_BGM_BUTTON_COPY).width;
	    wgfvr.height = LAYOUT_RECTS.get(KEY_BGM_BUTTON_COPY).height;
		wgfvr.top += ofsy;
		rects.put(KEY_BGM_BUTTON_COPY, wgfvr);

		wgfvr = new WGFViewRect();
		wgfvr.left   = LAYOUT_RECTS.get(KEY_BACKIMAGE_BGM).left;
	    wgfvr.top    = LAYOUT_RECTS.get(KEY_BACKIMAGE_BGM).top;
	    wgfvr.width  = LAYOUT_RECTS.get(KEY_BACKIMAGE_BGM).width;
	    wgfvr.height = LAYOUT_RECTS.get(KEY_BACKIMAGE_BGM).height;
		wgfvr.top += ofsy;
		rects.put(KEY_BACKIMAGE_BGM, wgfvr);

		wgfvr = new WGFViewRect();
		wgfvr.left   = LAYOUT_RECTS.get(KEY_BACKIMAGE).left;
	    wgfvr.top    = LAYOUT_RECTS.get(KEY_BACKIMAGE).top;
	    wgfvr.width  = LAYOUT_RECTS.get(KEY_BACKIMAGE).width;
	    wgfvr.height = LAYOUT_RECTS.get(KEY_BACKIMAGE).height;
		wgfvr.top += ofsy;
		rects.put(KEY_BACKIMAGE, wgfvr);

		wgfvr = new WGFViewRect();
		wgfvr.left   = LAYOUT_RECTS.get(KEY_MENUBTN_FAKE).left;
	    wgfvr.top    = LAYOUT_RECTS.get(KEY_MENUBTN_FAKE).top;
	    wgfvr.width  = LAYOUT_RECTS.get(KEY_MENUBTN_FAKE).width;
	    wgfvr.height = LAYOUT_RECTS.get(KEY_MENUBTN_FAKE).height;
		wgfvr.top += ofsy;
		rects.put(KEY_MENUBTN_FAKE, wgfvr);

		wgfvr = new WGFViewRect();
		wgfvr.left   = LAYOUT_RECTS.get(KEY_MENU_FAKE).left;
	    wgfvr.top    = LAYOUT_RECTS.get(KEY_MENU_FAKE).top;
	    wgfvr.width  = LAYOUT_RECTS.get(KEY_MENU_FAKE).width;
	    wgfvr.height = LAYOUT_RECTS.get(KEY_MENU_FAKE).height;
		wgfvr.top += ofsy;
		rects.put(KEY_MENU_FAKE, wgfvr);

		wgfvr = new WGFViewRect();
		wgfvr.left   = LAYOUT_RECTS.get(KEY_BGM_FAKE).left;
	    wgfvr.top    = LAYOUT_RECTS.get(KEY_BGM_FAKE).top;
	    wgfvr.width  = LAYOUT_RECTS.get(KEY_BGM_FAKE).width;
	    wgfvr.height = LAYOUT_RECTS.get(KEY_BGM_FAKE).height;
		wgfvr.top += ofsy;
		rects.put(KEY_BGM_FAKE, wgfvr);

		wgfvr = new WGFViewRect();
		wgfvr.left   = LAYOUT_RECTS.get(KEY_TEXT_MUSIC).left;
	    wgfvr.top    = LAYOUT_RECTS.get(KEY_TEXT_MUSIC).top;
	    wgfvr.width  = LAYOUT_RECTS.get(KEY_TEXT_MUSIC).width;
	    wgfvr.height = LAYOUT_RECTS.get(KEY_TEXT_MUSIC).height;
		wgfvr.top += ofsy;
		rects.put(KEY_TEXT_MUSIC, wgfvr);

		wgfvr = new WGFViewRect();
		wgfvr.left   = LAYOUT_RECTS.get(KEY_SOUND_SWITCH_ON).left;
	    wgfvr.top    = LAYOUT_RECTS.get(KEY_SOUND_SWITCH_ON).top;
	    wgfvr.width  = LAYOUT_RECTS.get(KEY_SOUND_SWITCH_ON).width;
	    wgfvr.height = LAYOUT_RECTS.get(KEY_SOUND_SWITCH_ON).height;
		wgfvr.top += ofsy;
		rects.put(KEY_SOUND_SWITCH_ON, wgfvr);

		wgfvr = new WGFViewRect();
		wgfvr.left   = LAYOUT_RECTS.get(KEY_SOUND_SWITCH_OFF).left;
	    wgfvr.top    = LAYOUT_RECTS.get(KEY_SOUND_SWITCH_OFF).top;
	    wgfvr.width  = LAYOUT_RECTS.get(KEY_SOUND_SWITCH_OFF).width;
	    wgfvr.height = LAYOUT_RECTS.get(KEY_SOUND_SWITCH_OFF).height;
		wgfvr.top += ofsy;
		rects.put(KEY_SOUND_SWITCH_OFF, wgfvr);

		wgfvr = new WGFViewRect();
		wgfvr.left   = LAYOUT_RECTS.get(KEY_SOUND_CHECKBOX).left;
	    wgfvr.top    = LAYOUT_RECTS.get(KEY_SOUND_CHECKBOX).top;
	    wgfvr.width  = LAYOUT_RECTS.get(KEY_SOUND_CHECKBOX).width;
	    wgfvr.height = LAYOUT_RECTS.get(KEY_SOUND_CHECKBOX).height;
		wgfvr.top += ofsy;
		rects.put(KEY_SOUND_CHECKBOX, wgfvr);

		wgfvr = new WGFViewRect();
		wgfvr.left   = LAYOUT_RECTS.get(KEY_SOUND_TEXT).left;
	    wgfvr.top    = LAYOUT_RECTS.get(KEY_SOUND_TEXT).top;
	    wgfvr.width  = LAYOUT_RECTS.get(KEY_SOUND_TEXT).width;
	    wgfvr.height = LAYOUT_RECTS.get(KEY_SOUND_TEXT).height;
		wgfvr.top += ofsy;
		rects.put(KEY_SOUND_TEXT, wgfvr);

	}

	/**
	 * Dismisses before reloading the dialog's web view; the dismissal runs the listener from
	 * setCustomEventHandlers, stopping the timer and restoring the first icon.
	 */
	public void reloadMenuDialog() {
		// A dialog created on this path has no dismiss listener, because setCustomEventHandlers
		// attached it only to the instance made in createView.
		if( menuDialog == null )
			menuDialog = new BahamutMenuDialog(menuContext, dashboardVC, activity);
		menuDialog.dismiss();
 
		menuDialog.loadWebView();
	}

	/**
	 * Shows and then dismisses straight away; since the dialog was showing, the dismiss listener
	 * runs too, so the timer is stopped, the first icon is reset and the hide view made invisible.
	 */
	public void preLoadMenuDialog() {
		if( menuDialog == null )
			menuDialog = new BahamutMenuDialog(menuContext, dashboardVC, activity);
		menuDialog.show();
		menuDialog.dismiss();
	}
	
	/**
	 * Puts back the first icon's normal image that the click handler replaced with
	 * ui_footer_icon0.png; load failures are only logged.
	 */
	public void resetMenuBotton() {
        // Reset the menu button that was clicked. 
		try {
		    customButton1.loadImage("ui_footer_icon1.png");
		} catch (WGFImageButton.UnsupportedStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Called by the first icon's click handler between its two show calls, so the web view is
	 * loaded while the dialog is open.
	 */
	public void menuDialogLoad(){
		if( menuDialog == null )
			menuDialog = new BahamutMenuDialog(menuContext, dashboardVC, activity);
		menuDialog.loadWebView();
	}
}
