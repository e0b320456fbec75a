/*
 * Sizes this FrameLayout to match the view held by a SurveyAudioPlayer. Once a controller is set,
 * onMeasure measures audioController.listener with the parent's specs, then measures itself with
 * EXACTLY specs of that measured size; without a controller it measures like a plain FrameLayout.
 * setAudioController does not request layout, so a new controller takes effect at the next measure
 * pass.
 */
package com.teltaria.engine.widget;

import audio.SurveyAudioPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SurveyAudioHolder extends FrameLayout {
	
	public SurveyAudioPlayer audioController = null;

	public SurveyAudioHolder(Context context,
			AttributeSet attrs) {
			super(context, attrs);
	}
	
	public void setAudioController(SurveyAudioPlayer controller) {
		audioController = controller;
	}
	
	@Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);        
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
    	if(audioController != null)
    	{
	    	// The controller's listener must be non-null and is measured with the same specs the
	    	// parent gave this holder.
	    	audioController.listener.measure(widthMeasureSpec, heightMeasureSpec);
	    	
	    	int mWidth = MeasureSpec.makeMeasureSpec(audioController.listener.getMeasuredWidth(), MeasureSpec.EXACTLY);
	    	int mHeight = MeasureSpec.makeMeasureSpec(audioController.listener.getMeasuredHeight(), MeasureSpec.EXACTLY);
	    	
	        widthMeasureSpec = mWidth;
	        heightMeasureSpec = mHeight;
    	}
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
