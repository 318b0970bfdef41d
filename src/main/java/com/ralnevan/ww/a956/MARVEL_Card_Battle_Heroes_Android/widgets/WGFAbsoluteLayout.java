/*
 * A ViewGroup that places children at fixed pixel rectangles instead of computing a layout. It
 * listens to its own hierarchy changes, so each added child goes into mLayoutChildren. A nested
 * instance also adds itself to its parent's set while it has such children. onMeasure and onLayout
 * walk only that set: nested instances keep their current bounds, children with this class's
 * LayoutParams get their stored rectangle, and other children fill the whole area.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.Log;

import java.util.HashSet;

public class WGFAbsoluteLayout extends ViewGroup implements ViewGroup.OnHierarchyChangeListener
{
    /**
     * Child params with an absolute origin; width and height come from the base class, so the
     * child spans left to left+width and top to top+height in parent coordinates.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams
    {
    	public int left;
        public int top;

        public LayoutParams(int l, int t, int w, int h)
        {
            super(w, h);
            left = l;
            top = t;
        }
    }

    private static String TAG = "WGFAbsoluteLayout";

    /**
     * Views handled by onMeasure and onLayout; as a HashSet it holds each view once, in no set
     * order.
     */
    private HashSet<View> mLayoutChildren = new HashSet<View>();

    /**
     * Origin last given to setOrigin, starting at 0; setSize lays out from here, so the origin
     * must be set first, as setFrameRect does.
     */
    protected int mX;
    protected int mY;

    public WGFAbsoluteLayout(Context context) {
		super(context);

        // Without this listener the set stays empty and onLayout places no children.
        setOnHierarchyChangeListener(this);

	}

    public WGFAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnHierarchyChangeListener(this);
    }

    public void setFrameRect(int x, int y, int w, int h)
    {
        Log.v(TAG, "setFrame " + x + ":" + y + ":" + w + ":" + h);
        setOrigin(x, y);
        setSize(w, h);
    }

    public void setSize(int w, int h)
    {
        // Sizes and places this view directly, without waiting for the parent's measure pass: with
        // mX 10, mY 20, w 100 and h 50 the bounds become 10,20 to 110,70.
        setMeasuredDimension(w, h);
        layout(mX, mY, mX + w, mY + h);
        Log.v(TAG, "setSize layout " + mX + ":" + mY + ":" + (mX + w) + ":" + (mY + h));
    }

    public void setOrigin(int x, int y)
    {
        // Moves the current bounds by the difference without resizing: going from mX 10 to x 30
        // shifts both edges right by 20.
        if (mX != x)
            offsetLeftAndRight(x-mX);
        if (mY != y)
            offsetTopAndBottom(y-mY);

        mX = x;
        mY = y;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (!mLayoutChildren.isEmpty())
        {
            for (View v : mLayoutChildren)
            {
                // Laying out a nested instance at its own bounds runs its onLayout, which places
                // its children in turn.
                if (v instanceof WGFAbsoluteLayout)
                    v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                else if (v.getLayoutParams() instanceof WGFAbsoluteLayout.LayoutParams)
                {
                    WGFAbsoluteLayout.LayoutParams lp = (WGFAbsoluteLayout.LayoutParams)v.getLayoutParams();
                    v.layout(lp.left, lp.top, lp.left + lp.width, lp.top + lp.height);
                }
                else
                    v.layout(0, 0, r - l, b - t);
            }
        }
    }

    public void addLayoutChild(View view)
    {
        // add returns false for a view already held, so a parent is told only when a new child
        // first arrives.
        if (mLayoutChildren.add(view))
        {
            if (getParent() instanceof WGFAbsoluteLayout)
                ((WGFAbsoluteLayout)getParent()).addLayoutChild(this);
        }
    }

    public void removeLayoutChild(View view)
    {
        mLayoutChildren.remove(view);

        // The parent keeps this view while any child remains and drops it only when the set
        // becomes empty.
        if (mLayoutChildren.isEmpty())
        {
            if (getParent() instanceof WGFAbsoluteLayout)
                ((WGFAbsoluteLayout)getParent()).removeLayoutChild(this);
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        addLayoutChild(child);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        removeLayoutChild(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (!mLayoutChildren.isEmpty())
        {
            for (View v : mLayoutChildren)
            {
                // measureChild sizes each child from its LayoutParams width and height against
                // this view's specs.
                measureChild(v, widthMeasureSpec, heightMeasureSpec);
            }
        }

        // This view's own size comes from View's default rule, not from its children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Accepting any params keeps them as given; children without this class's params fall to
        // the fill branch of onLayout.
        return true;
    }

}
