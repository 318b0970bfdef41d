/*
 * A mutable integer rectangle stored as origin plus size, used to carve up screen areas and hand
 * them to WGFAbsoluteLayout as LayoutParams. Its inset, slice and convert methods change the
 * receiver itself. inset and convert return it for chaining, while each slice method cuts a strip
 * off and returns that strip as a new rectangle.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ScreenUtils;

public class WGFViewRect implements Cloneable {

	public int left;
	public int top;
	public int width;
	public int height;
	
	public WGFViewRect()
	{
		top = left = width = height = 0;
	}
	
	public WGFViewRect(int left, int top, int width, int height)
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Fractions are truncated toward zero, so 10.9 becomes 10.
	 */
	public WGFViewRect(float left, float top, float width, float height)
	{
		this.left = (int) left;
		this.top = (int) top;
		this.width = (int)width;
		this.height = (int)height;
	}
	
	@Override
	public WGFViewRect clone()
	{
		WGFViewRect r = null;
		try {
			r = (WGFViewRect) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		r.setFrame(left, top, width, height);
		return r;
	}
	
	public void setFrame(int left, int top, int width, int height)
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
	public Float[] getRectWithFloatArray()
	{
		Float[] f  = {(float) left, (float) top, (float) width, (float) height };
		return f;
	}
	
	/**
	 * Arguments run top, right, bottom, left, and compound assignment narrows the float results to
	 * int. Example: 0,0,100,100 inset by 5,10,5,10 gives left 10, top 5, width 80 and height 90.
	 */
	public WGFViewRect inset(float t, float r, float b, float l)
	{
		top += t; height -= t + b;
		left += l; width -= l + r;
		
		return this;
	}
	
	public WGFViewRect sliceVertical(int pixel)
	{
		WGFViewRect newRect = clone();
		
		// Negative cuts from the bottom: with height 100 and pixel -20, this keeps height 80 and
		// the strip starts at top+80 with height 20. Positive cuts the strip from the top.
		if(pixel < 0)
		{
			newRect.height = -pixel;
			
			this.height += pixel;
			newRect.top += this.height;
		}
		else
		{
			newRect.height = pixel;
			
			this.top += pixel;
			this.height -= pixel;
		}
		
		return newRect;
	}
	
	public WGFAbsoluteLayout.LayoutParams getLayoutParams()
	{
		return new WGFAbsoluteLayout.LayoutParams(left, top, width, height);
	}
	
	/**
	 * Same rule along x: negative cuts from the right edge, positive from the left.
	 */
	public WGFViewRect sliceHorizontal(int pixel)
	{
		WGFViewRect newRect = clone();
		
		if(pixel < 0)
		{
			newRect.width = -pixel;
			
			this.width += pixel;
			newRect.left += this.width;
		}
		else
		{
			newRect.width = pixel;
			
			this.left += pixel;
			this.width -= pixel;
		}
		
		return newRect;
	}
	
	/**
	 * Scales from a 480 by 800 reference to the screen. On 720 by 1280 the factors are 1.5 and
	 * 1.6, so left 100 becomes 150 and top 100 becomes 160. Each value is floored on its own, so
	 * the right or bottom edge can move by a pixel.
	 */
	public WGFViewRect convertWVGAtoScreenSize()
	{
		int W = ScreenUtils.getScreenWidth();
		int H = ScreenUtils.getScreenHeight();
		
		float WS = (float)W/480;
		float HS = (float)H/800;
		
		left = (int)Math.floor(WS * left);
		top = (int)Math.floor(HS * top);
		width = (int)Math.floor(WS * width);
		height = (int)Math.floor(HS * height);
		
		return this;
	}
	
	@Override
	public String toString()
	{
		return "WGFViewRect ("+left+","+top+"-"+width+","+height+")";
	}
	
}
