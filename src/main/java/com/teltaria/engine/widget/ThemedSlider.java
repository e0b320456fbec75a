package com.teltaria.engine.widget;

import com.teltaria.engine.R;
import app.dispatch.ActionDispatcher;

import app.survey.widget.SliderValueListener;

import app.theme.BarcodeScannerController;
import app.theme.DrawableThemeManager;
import app.theme.ThemeAware;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltaria.engine.surveyscreen.SliderScreen;

/**
 * Implements a slider control that is theme-aware.
 * 
 */
public class ThemedSlider extends View implements ThemeAware
{
	public final int thumbAttr;
	public final int trackAttr;
	public final int overlayAttr;

	/**************
     *  General   *
     **************/

	public Drawable thumbDrawable;
	public Drawable trackDrawable;
	public Drawable overlayDrawable;

	/** Indicate if need to load resource */
	public boolean initialized = false;

	/** Store the height of this view, used in onMeasure method */
	public int measuredHeight = 0;

	/** Half width of thumb drawable (calculated from the thumb's width) */
	public int halfThumbWidth;

	/** The bounds of the slider thumb. */
	public Rect thumbRect;

	/** The bounds of the slider track. */
	public Rect trackRect;

	/** The current offset of the slider*/
	public int progressOffset = 0;

	/** Max number of values this slider controller has */
	public int maxValue = 100;

	/** The current progress value of the slider */
	public int progress = 0;

	/** The rectangle of the region to be clipped on the right hand side.*/
	public Rect rightClipRect;

	/** The alpha value to apply to the slider */
	public int alpha = 255;

	/** Whether the content disables the slider action */
	public boolean disabled = false;

	/**
	 * Indicate if the offset needs to be recomputed from the progress value.
	 */
	public boolean needsUpdate = false;

	/** A clipping rectangle for the area before the thumb */
	public Rect leftClipRect;

	/** Listener to notify when the slider value has changed */
	public SliderValueListener valueListener = null;

	/** The cached slider bitmap */
	public Bitmap cachedBitmap = null;

	/** The bitmap paint object */
	public Paint paint = null;

	/**
	 * Reads an attribute of the given resource id from the attribute set. If the
	 * attribute is not found, reverts to default value.
	 * 
	 * @param set Attribute set from the XML tag
	 * @param attribute Resource id of the attribute to fetch
	 * @param defaultValue Default value if not found.
	 * @return The resource value of the attribute (or the default value)
	 */
	public static int readResourceAttr(AttributeSet set, int attribute, int defaultValue)
	{
		int count = set.getAttributeCount();
		for (int i = 0; i < count; i++)
		{
			// The first matching attribute wins. If it is present but not a resource reference, 0
			// is returned instead of defaultValue.
			if (set.getAttributeNameResource(i) == attribute)
				return set.getAttributeResourceValue(i, 0);
		}

		return defaultValue;
	}

	/**
	 * Constructs the themed slider control
	 * 
	 * @param context Application context
	 * @param set Resource attribute set, as constructed by the XML parser
	 */
	public ThemedSlider(Context context, AttributeSet set)
	{
		super(context, set);

		this.disabled = false;
		// Named attrs in place of the fixed 0x7f04.. numbers, which aapt here cannot give attr resources.
		this.thumbAttr = readResourceAttr(set, R.attr.sliderThumb, 2131231841);
		this.trackAttr = readResourceAttr(set, R.attr.sliderTrack, 2131231842);
		this.overlayAttr = readResourceAttr(set, R.attr.sliderOverlay, 2131231838);

		// Skip loading if already loaded or disabled
		if (initialized || this.disabled)
			return;

		initialized = true;
		
		// Ensure we load new resources
		loadDrawables(context);

		// The rectangles must exist before updateBounds, which only sets them.
		thumbRect = new Rect();
		trackRect = new Rect();
		rightClipRect = new Rect();
		leftClipRect = new Rect();

		// Force redraw
		this.updateBounds();
	}

	/**
	 * Updates the thumb and track bounds.
	 */
	public final void updateBounds()
	{
		if (this.disabled)
			return;

		// Determine the widths of the images.
		int trackWidth = getWidth();
		// Thumb width is the overlay's width. With width 300 and a 40 wide overlay, trackRect
		// spans 20 to 280 and the thumb spans 20 + progressOffset to 60 + progressOffset.
		int thumbWidth = this.overlayDrawable.getIntrinsicWidth();
		int thumbHeight = thumbDrawable.getMinimumHeight();

		// Determine the top of the track.
		int trackTop = 0;
		int centerWidth = (thumbWidth / 2);
		this.halfThumbWidth = centerWidth;

		// Determine the bounds for the track.
		this.trackRect.set(
			centerWidth,
			trackTop,
			trackWidth - centerWidth,
			trackTop + thumbHeight);

		// Determine the bounds for the thumb.
		this.thumbRect.set(
			thumbWidth - centerWidth + this.progressOffset,
			trackRect.top,
			thumbWidth + (thumbWidth - centerWidth + this.progressOffset),
			trackRect.bottom);

		// Set bounds for the overlay drawable
		this.overlayDrawable.setBounds(thumbRect);

		// Right clip region from the thumb
		rightClipRect.set(
			this.thumbRect.right,
			trackRect.top,
			trackRect.right,
			trackRect.bottom);

		// Left clip region from the thumb
		leftClipRect.set(
			this.trackRect.left,
			trackRect.top,
			thumbRect.left,
			trackRect.bottom);

		// Measure the height
		if (this.measuredHeight != this.trackRect.height())
		{
			// The view height follows the thumb drawable's minimum height, since onMeasure reports
			// measuredHeight.
			this.measuredHeight = this.trackRect.height();
			requestLayout();
		}

		// Create an off-screen bitmap of the thumb, drawn once per theme
		if (!!!this.disabled && this.cachedBitmap == null)
		{
			// Built once per theme, from drawable sizes only. The track drawable goes in the left
			// half and the thumb drawable in the right, each stretched half a thumb past the edges,
			// with the overlay on top. This bitmap is all that is drawn in the thumb area.
			this.cachedBitmap = Bitmap.createBitmap(this.thumbRect.width(),
				this.thumbRect.height(), Bitmap.Config.ARGB_8888);
	
			Canvas drawCanvas = new Canvas(this.cachedBitmap);
	
			int notchHalfWidth = thumbWidth / 2;
	
			this.trackDrawable.setBounds(
				0 - notchHalfWidth,
				0,
				this.thumbRect.width() + notchHalfWidth,
				this.trackDrawable.getMinimumHeight());
	
			this.thumbDrawable.setBounds(
				0 - notchHalfWidth,
				0,
				this.thumbRect.width() + notchHalfWidth,
				this.thumbDrawable.getMinimumHeight());
	
			drawCanvas.save();
			drawCanvas.clipRect(0, 0, notchHalfWidth, cachedBitmap.getHeight());
			trackDrawable.draw(drawCanvas);
			drawCanvas.restore();
	
			drawCanvas.save();
			drawCanvas.clipRect(notchHalfWidth, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight());
			this.thumbDrawable.draw(drawCanvas);
			drawCanvas.restore();
	
			this.overlayDrawable.setBounds(0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight());
			this.overlayDrawable.draw(drawCanvas);
	
			this.paint = new Paint();
		}
	}

	/** 
	 * Refresh this control's theme
	 */
	@Override
	public final void refreshTheme()
	{
		// Reload drawables
		loadDrawables(this.getContext());
		this.cachedBitmap = null;

		// Show changed theme
		postInvalidate();
	}

	/**
	 * Loads Drawables from XML set or resources.
	 * 
	 * @param viewContext Context from which the resources should be loaded
	 */
	public final void loadDrawables(Context viewContext)
	{
		if (this.disabled)
			return;

		int thumbDrawableId;
		int trackDrawableId;
		int overlayDrawableId;

		if (isInEditMode())
		{
			// In the layout editor the raw attribute values are used as drawable ids. Otherwise
			// the theme manager resolves them.
			this.thumbDrawable = viewContext.getResources().getDrawable(this.thumbAttr);
			this.trackDrawable = viewContext.getResources().getDrawable(this.trackAttr);
			this.overlayDrawable = viewContext.getResources().getDrawable(this.overlayAttr);
		}
		else
		{
			// Get the current theme
			BarcodeScannerController themeService = BarcodeScannerController.getInstance(viewContext);
			DrawableThemeManager theme = (DrawableThemeManager) themeService.target;

			// Resolve theme attributes
			thumbDrawableId = theme.resolveDrawableResource(this.thumbAttr);
			trackDrawableId = theme.resolveDrawableResource(this.trackAttr);
			overlayDrawableId = theme.resolveDrawableResource(this.overlayAttr);

			this.thumbDrawable = viewContext.getResources().getDrawable(thumbDrawableId);
			this.trackDrawable = viewContext.getResources().getDrawable(trackDrawableId);
			this.overlayDrawable = viewContext.getResources().getDrawable(overlayDrawableId);
		}
	}

	/**
	 * Get the current progress value.
	 * 
	 * @return The progress value computed from the slider offset.
	 */
	public int getProgress()
	{
		// Before layout the track is 0 wide, so the stored progress is returned instead.
		if (trackRect.width() / maxValue > 0)
			return progressOffset / (trackRect.width() / maxValue);

		return this.progress;
	}

	/**
	 * Set the maximum value this slider can have
	 * 
	 * @param max The maximum value this slider can have
	 */
	public void setMax(int max)
	{
		this.maxValue = max;
		this.needsUpdate = true;
	}

	/**
	 * Listen to slider changes
	 * 
	 * @param listener Value listener to notify value changes
	 */
	public void setOnValueChangedListener(SliderValueListener listener)
	{
		this.valueListener = listener;
	}

	/**
	 * Set the progress value.
	 * 
	 * @param offset_ The progress value of the slider.
	 */
	public void setProgress(int offset_)
	{
		// Takes effect on the next draw, when the offset is recomputed.
		this.progress = offset_;
		this.needsUpdate = true;
	}

	/**
	 * Notification that this view was added
	 */
	@Override
	public final void onAttachedToWindow()
	{
		// Update the track when attached
		this.needsUpdate = true;

		super.onAttachedToWindow();
	}

	/**
	 * Draw the slider
	 * 
	 * @param canvas The canvas on which the slider will be drawn
	 */
	@Override
	public final void onDraw(Canvas canvas)
	{
		// Skip drawing if disabled
		if (this.disabled)
		{
			// When disabled, nothing of the slider is drawn; updateBounds and loadDrawables also
			// return early.
			super.onDraw(canvas);
			return;
		}

		// Update if redrawn
		this.updateBounds();

		// Recomputed only after attach, layout, setProgress or setMax. Each step is
		// trackRect.width() / maxValue whole pixels. A track of 260 and a max of 100 give 2, so
		// progress 50 gives offset 100, and getProgress maps 100 back to 50.
		if (this.needsUpdate)
		{
			// Ensure that offset matches selection if necessary.
			int offsetLoc = (trackRect.width() / this.maxValue) * this.progress;

			if (progressOffset != offsetLoc)
			{
				this.progressOffset = offsetLoc;
				this.updateBounds();
			}

			this.needsUpdate = false;
		}

		// Both track parts stop at the thumb edges, so the translucent thumb bitmap never sits
		// over track drawn in this frame.
		canvas.save();
		
		// Draw the part of the track right of the thumb
		canvas.clipRect(this.rightClipRect);		
		thumbDrawable.setBounds(this.trackRect);				
		thumbDrawable.setAlpha(this.alpha);
		thumbDrawable.draw(canvas);		
		canvas.restore();
		
		// Draw the part of the track left of the thumb
		canvas.save();
		canvas.clipRect(this.leftClipRect);
		trackDrawable.setBounds(this.trackRect);
		trackDrawable.setAlpha(this.alpha);
		trackDrawable.draw(canvas);
		canvas.restore();
		
		// Draw the cached thumb bitmap
		canvas.save();
		canvas.clipRect(this.thumbRect);
		if ( this.cachedBitmap != null && this.paint != null )
		{
			this.paint.setAlpha(this.alpha);
			canvas.drawBitmap(cachedBitmap, this.thumbRect.left, this.thumbRect.top, paint);
		}
		canvas.restore();
		
		super.onDraw(canvas);
	}

	/**
	 * Layout the slider. 
	 * 
	 * @param changed boolean
	 * @param left int
	 * @param top int
	 * @param right int
	 * @param bottom int
	 */
	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Redraw needed
		if (changed)
			this.needsUpdate = true;

		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Measure the view from its current width and the stored height.
	 * 
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = getWidth();
		int h = this.measuredHeight;

		w = resolveSize(w, widthMeasureSpec);
		h = resolveSize(h, heightMeasureSpec);

		setMeasuredDimension(w, h);
	}

	/**
	 * Handle touch events for dragging the slider.
	 * 
	 * @param event The motion event that should be handled
	 * @return True if the motion event is handled, false otherwise.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:

			float x = event.getX();
			// The thumb centre follows the finger. The offset is kept between 0 and track width
			// minus thumb width, which is 0 to 220 in the example above.
			this.progressOffset = (int) (x - (trackRect.left + halfThumbWidth));

			// Lower bound of the slider.
			if (this.progressOffset < 0)
				this.progressOffset = 0;

			// Upper bound of the slider.
			if (this.progressOffset > (this.trackRect.width() - (this.halfThumbWidth * 2)))			
				this.progressOffset = this.trackRect.width() - (this.halfThumbWidth * 2);						

			this.invalidate();
			break;

		// Only release reports to the screen. The casts require the listener to be an
		// ActionDispatcher whose target is a SliderScreen. That screen is marked as having a
		// value, its hint animation is stopped, and its answer is validated again.
		case MotionEvent.ACTION_UP:
			this.progress = this.getProgress();
			if ( this.valueListener != null )
			{
				SliderScreen screen = (SliderScreen) ((ActionDispatcher) valueListener).target;
				screen.hasPresetValue = true;
				screen.awaitSliderIdle(false);
				screen.validateAnswer();
			}

			this.invalidate();
			break;
		// Cancel and other actions go to View without reporting a value.
		default:
			return super.onTouchEvent(event);
		}

		// Returning true for ACTION_DOWN keeps the following move and up events coming to this
		// view.
		return true;
	}

	/**
	 * Handle trackball events.
	 * 
	 * @param event The motion event that should be handled
	 * @return True if the motion event is handled, false otherwise.
	 */
	@Override
	public final boolean onTrackballEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			// Each move steps one pixel once the scaled x reaches 3 in either direction. It
			// reports to the screen straight away, unlike touch, which waits for release.
			float xp = (event.getXPrecision() * x);
			if (xp <= -3)
				this.progressOffset--;
			if (xp >= 3)
				this.progressOffset++;

			// Lower bound of the slider.
			if (this.progressOffset < 0)
				this.progressOffset = 0;

			// Upper bound of the slider.
			if (this.progressOffset > (this.trackRect.width() - (this.halfThumbWidth * 2)))
				this.progressOffset = (this.trackRect.width() - (this.halfThumbWidth * 2));

			this.progress = this.getProgress();
			if ( this.valueListener != null )
			{
				SliderScreen screen = (SliderScreen) ((ActionDispatcher) valueListener).target;
				screen.hasPresetValue = true;
				screen.awaitSliderIdle(false);
				screen.validateAnswer();
			}

			this.invalidate();
			return super.onTrackballEvent(event);
		default:
			return super.onTrackballEvent(event);
		}
	}

	/**
	 * Sets the alpha level (in the range 0-255) for the 
	 * slider drawings being rendered.
	 * 
	 * @param alpha level (0 to 255 ) for the slider drawings
	 */
	public void setSliderAlpha(int alpha)
	{
		// Always redraws, even if alpha is unchanged. postInvalidate may be called from any
		// thread.
		this.alpha = alpha;
		this.postInvalidate();
	}
}
