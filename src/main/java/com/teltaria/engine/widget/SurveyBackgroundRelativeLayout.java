/*
 * Paints its background drawable itself, over an area that never shrinks: onSizeChanged keeps the
 * largest width and height seen, and onDraw stretches the drawable to them. setBackgroundDrawable
 * is overridden to store the drawable, so only this onDraw paints it, and setWillNotDraw(false) is
 * needed for onDraw to run at all.
 */
package com.teltaria.engine.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SurveyBackgroundRelativeLayout extends RelativeLayout 
{

	public int maxHeight = 0;
	public int maxWidth = 0;
	public Drawable background;
	
	public SurveyBackgroundRelativeLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		if(this.background == null)
        	return;
        
        // For example, after shrinking from 1080×1920 to 1080×1200, the drawable is still laid out
        // at 1080×1920, so it is not rescaled.
        this.background.setBounds(0, 0, maxWidth, maxHeight);
        this.background.draw(canvas);
	}
	
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only ever grow the area covered by the background
		if(this.maxWidth < w)
			this.maxWidth = w;
		
		if(this.maxHeight < h)
			this.maxHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public void setBackgroundDrawable(Drawable d) {
		this.background = d;
	}
}
