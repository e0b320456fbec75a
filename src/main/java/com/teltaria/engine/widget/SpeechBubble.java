/*
 * Paints a stretchable bubble drawable behind the layout's children, and an optional tail drawable
 * along the bubble's bottom edge. The constructor reads the bubble, tail, tailCount and tailIndex
 * attributes, loads both drawables, and adds the bubble's own padding to the XML padding so the
 * children sit inside the bubble. updateLayout recomputes the bubble and tail rectangles whenever
 * the size changes, and onDraw paints with them, drawing nothing while the view is shorter than
 * the bubble's intrinsic height.
 */
package com.teltaria.engine.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.teltaria.engine.R;

public class SpeechBubble extends LinearLayout  {

	public final int tailResId;
	/**
	 * Number of equal horizontal slots the width is divided into for placing the tail; 0 means no
	 * tail.
	 */
	public final int tailCount;
	public Rect bubbleBounds;
	public Rect tailBounds;
	public Drawable bubbleDrawable;
	public final int bubbleResId;
	public Drawable tailDrawable;
	/**
	 * Zero-based slot in which the tail is centered.
	 */
	public final int tailIndex;
	/**
	 * The padding given in XML, before the bubble padding is added; the bubble is inset by this,
	 * not by the combined padding.
	 */
	public Rect paddingRect;
    public boolean initialized;
    public boolean drawEnabled;
    
    public Rect drawablePadding;

	public SpeechBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.initialized = false;
		this.drawEnabled = true;
        setWillNotDraw(false);
		
        // attrs must be non-null; each attribute is found by scanning for its resource id, the
        // first match wins, and the default applies when it is absent.
        int attrCount = attrs.getAttributeCount();
        int bubble = R.drawable.speech_bubble;
        for(int i=0; i<attrCount;i++){
        	int attr = attrs.getAttributeNameResource(i);
        	if(attr == R.attr.bubble){
        		bubble = attrs.getAttributeResourceValue(i, R.drawable.speech_bubble);
        		break;
        	}
        }
        this.bubbleResId = bubble;
        
        attrCount = attrs.getAttributeCount();
        int tail = R.drawable.speech_tail_0;
        for(int i=0; i<attrCount;i++){
        	int attr = attrs.getAttributeNameResource(i);
        	if(attr == R.attr.tail){
        		tail = attrs.getAttributeResourceValue(i, R.drawable.speech_tail_0);
        		break;
        	}
        }        
        this.tailResId = tail;
        
        attrCount = attrs.getAttributeCount();
        int count = 0;
        for(int i=0; i<attrCount;i++){
        	int attr = attrs.getAttributeNameResource(i);
        	if(attr == R.attr.tailCount){
        		count = attrs.getAttributeIntValue(i, 0);
        		break;
        	}
        }
        this.tailCount = count;
        
        
        attrCount = attrs.getAttributeCount();
        int index = 0;
        for(int i=0; i<attrCount;i++){
        	int attr = attrs.getAttributeNameResource(i);
        	if(attr == R.attr.tailIndex){
        		index = attrs.getAttributeIntValue(i, 0);
        		break;
        	}
        }
        this.tailIndex = index;
        
        if(this.initialized)
    		return;
    	
    	this.initialized = true;
    	// The XML padding is captured before setPadding below overwrites it.
    	this.paddingRect = new Rect();
		this.paddingRect.left =  getPaddingLeft();
		this.paddingRect.top =  getPaddingTop();
		this.paddingRect.right =  getPaddingRight();
		this.paddingRect.bottom =  getPaddingBottom();
    	
    	this.bubbleDrawable = context.getResources().getDrawable(bubbleResId);
    	this.tailDrawable = context.getResources().getDrawable(tailResId);
    	
    	this.drawablePadding = new Rect();
    	bubbleDrawable.getPadding(drawablePadding);
    	this.setPadding(	paddingRect.left + drawablePadding.left, 
    						paddingRect.top + drawablePadding.top, 
    						paddingRect.right + drawablePadding.right, 
    						paddingRect.bottom + drawablePadding.bottom);

    	// getHeight() is still 0 here, so a bubble with a positive intrinsic height leaves drawing
    	// disabled until onSizeChanged runs this again.
    	updateLayout();
	}
	
	public final void updateLayout() {
		
        // When the view is too short, the bounds keep their previous values and nothing is drawn.
        if (getHeight() < bubbleDrawable.getIntrinsicHeight()) {
            drawEnabled = false;
            return;
        }
        drawEnabled = true;
        
        bubbleBounds = new Rect();
        bubbleBounds.top = paddingRect.top;
        bubbleBounds.bottom = getHeight() - paddingRect.bottom;
        bubbleBounds.left = paddingRect.left;
        bubbleBounds.right = getWidth() - paddingRect.right;
        
        tailBounds = new Rect();
        if(tailCount > 0){
        	// The slots span the full width, not the padded width. For example, width 300, 3 slots
        	// and index 1 give an offset of 100 and a center at 150, so a 40 px tail spans 130 to
        	// 170 with its bottom on the bubble's bottom.
        	int offset = getWidth() / this.tailCount;
            int tailPosition = this.tailIndex * offset + offset/2;
            int toffset = tailDrawable.getIntrinsicWidth()/2;
            tailBounds.top = bubbleBounds.bottom - this.tailDrawable.getIntrinsicHeight();
            tailBounds.bottom = bubbleBounds.bottom;
            tailBounds.left = tailPosition - toffset;
            tailBounds.right = tailBounds.left + this.tailDrawable.getIntrinsicWidth();
            
        }
	}

	@Override
    public final void onDraw(Canvas canvas) {
        // Each drawable is clipped to its own rectangle, and the bubble is drawn first so the tail
        // overlaps it; the children are drawn after onDraw.
        if (drawEnabled) {
            canvas.save();
            canvas.clipRect(bubbleBounds);
            bubbleDrawable.setBounds(bubbleBounds);
            bubbleDrawable.draw(canvas);
            canvas.restore();
            
            if(tailCount > 0)
            {
	            canvas.save();
	            canvas.clipRect(tailBounds);
	            tailDrawable.setBounds(tailBounds);
	            tailDrawable.draw(canvas);
	            canvas.restore();
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // getWidth() and getHeight() already hold the new size here, so updateLayout can run
        // before the superclass call.
        updateLayout();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
