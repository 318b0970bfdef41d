/*
 * A Button whose background is a StateListDrawable built from bitmaps in the app assets under
 * sphybrid/us/images/. Each loadImage call decodes one image, adds it to the shared state list for
 * one control state, and installs the list again, so images for several states build up over
 * calls.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;

public class WGFButton extends Button {

    public enum State
    {
        Normal,
        Focused,
        Selected,
        Pressed,
        Checked,
        Custom, Disabled
    }
    
    /**
     * Made once per button and kept for its lifetime; the first added entry whose state set
     * matches is drawn.
     */
    private StateListDrawable stateList;

    public WGFButton(Context context) {
        super(context);
        stateList = new StateListDrawable();
    }

    public void loadImage(String image, State WGFButtonState) throws UnsupportedStateException, IOException{

        InputStream inputStream = getContext().getResources().getAssets().open("sphybrid/us/images/" + image);

        Bitmap b = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(b);
        
        int[] controlState;
        
        switch (WGFButtonState) {
        case Normal:
            // Normal means enabled and not pressed; a negated attribute requires that state to be
            // absent.
            controlState = new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed};
			break;
        case Pressed:
            controlState = new int[]{android.R.attr.state_pressed};
			break;
        case Disabled:
        	controlState = new int[]{-android.R.attr.state_enabled};
            break;
        default:
            // Only Normal, Pressed and Disabled map to state sets; the other values throw here
            // before anything is added.
            throw new UnsupportedStateException("unsupported control state" + WGFButtonState);
        }

        stateList.addState(controlState, bitmapDrawable);

        this.setBackgroundDrawable(stateList);
    }
    
    public class UnsupportedStateException extends Exception {

        private static final long serialVersionUID = 273433377901363739L;

        public UnsupportedStateException(String string) {
        }

    }
}
