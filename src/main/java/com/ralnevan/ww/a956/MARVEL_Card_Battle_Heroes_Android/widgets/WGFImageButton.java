/*
 * An ImageButton whose background comes from bitmaps in the app assets under sphybrid/us/images/.
 * The two-argument loadImage decodes an image, adds it to a shared StateListDrawable for one
 * control state, and installs the list again, so images for several states build up over calls.
 * The one-argument loadImage sets a single bitmap as the background instead. That removes the
 * state list from the view, but the stateList field keeps its entries, and the next stated call
 * installs them again.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

import java.io.IOException;
import java.io.InputStream;

public class WGFImageButton extends ImageButton {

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
     * Kept for the button's lifetime; the first added entry whose state set matches is drawn.
     */
    private StateListDrawable stateList;

    public WGFImageButton(Context context) {
        super(context);
        stateList = new StateListDrawable();
    }

    public void loadImage(String image, State WGFButtonState) throws UnsupportedStateException, IOException{

        InputStream inputStream = getContext().getResources().getAssets().open("sphybrid/us/images/" + image);

        Bitmap b = BitmapFactory.decodeStream(inputStream);
        // The stream is closed right after decoding; from here the drawable uses only the decoded
        // bitmap.
        inputStream.close();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(b);
        
        int[] controlState;
        
        switch (WGFButtonState) {
        case Normal:
            controlState = new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed};
			break;
        case Pressed:
            // Normal entries require not pressed, so they never shadow this entry, whatever order
            // the calls come in.
            controlState = new int[]{android.R.attr.state_pressed};
			break;
        case Disabled:
        	controlState = new int[]{-android.R.attr.state_enabled};
            break;
        default:
            // Focused, Selected, Checked and Custom have no state set and throw before the list is
            // changed.
            throw new UnsupportedStateException("unsupported control state" + WGFButtonState);
        }

        stateList.addState(controlState, bitmapDrawable);

        this.setBackgroundDrawable(stateList);
    }
    
    public void loadImage(String image) throws UnsupportedStateException, IOException{

        InputStream inputStream = getContext().getResources().getAssets().open("sphybrid/us/images/" + image);

        Bitmap b = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        BitmapDrawable bitmapDrawable = new BitmapDrawable(b);
        
        // Replaces the whole background, so any state list set earlier stays off the view until
        // the two-argument loadImage runs again.
        this.setBackgroundDrawable(bitmapDrawable);
    }
    
    public class UnsupportedStateException extends Exception {

        private static final long serialVersionUID = 273433377901363739L;

        public UnsupportedStateException(String string) {
        }

    }
}
