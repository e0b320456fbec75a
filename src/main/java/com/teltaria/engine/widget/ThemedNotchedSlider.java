package com.teltaria.engine.widget;

import com.teltaria.engine.R;
import app.dispatch.ActionDispatcher;

import app.survey.widget.NotchedSliderListener;

import app.theme.BarcodeScannerController;
import app.theme.DrawableThemeManager;
import app.theme.ThemeAware;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Notched slider control that implements theme awareness.
 */
public class ThemedNotchedSlider extends View implements ThemeAware
{
	public final int thumbAttr;
	public final int trackAttr;
	public final int overlayAttr;
	public final int notchAttr;

	/** The index of the selected notch */
	public int selectedIndex;

	/** The current offset of the slider */
	public int touchOffset = 0;

	/** The number of notches of this slider */
	public int notchCount;

	/** Whether the slider has changed */
	public boolean changed;

	/** Listener to the value of the slider */
	public NotchedSliderListener changeListener;

	/**************
     *  General   *
     **************/
	
	/** The drawable painted on the track right of the thumb */
	public Drawable thumbDrawable;

	/** The drawable painted on the track left of the thumb */
	public Drawable trackDrawable;

	/** The drawable painted over the slider thumb */
	public Drawable overlayDrawable;

	/** The cached slider bitmap */
	public Bitmap cachedBitmap = null;

	/** The bitmap paint object */
	public Paint bitmapPaint = null;

	/** The notch drawable */
	public Drawable notchDrawable;

	/** Indicate if resource need to be loaded */
	public boolean initialized = false;

	/** Store the height of this view, used in onMeasure method */
	public int measuredHeight = 0;

	/** Half width of thumb drawable (calculated from the thumb's width) */
	public int halfThumbWidth = 0;

	/** The bounds of the slider thumb. */
	public Rect notchRect;

	/** The bounds of the slider track. */
	public Rect trackRect;

	/** A clipping region from the right edge of the thumb to the end of the track */
	public Rect leftClipRect;

	/** A clipping region from the center of the thumb to the end of the track */
	public Rect rightClipRect;

	/** The number of calculated pixels between each notch. */
	public int notchSpacing;

	/** The top position for a notch. */
	public int notchTop;

	/** Whether the content disables the slider action */
	public boolean disabled;

	/**
	 * Indicate if the offset needs to be recomputed from the selected notch.
	 */
	public boolean needsUpdate = false;

	/** A clipping region from the start of the track to the left edge of the thumb */
	public Rect fadeLeftRect;

	/** A clipping region from the start of the track to the center of the thumb */
	public Rect fadeRightRect;

	/** The transparency to apply to the notched slider */
	public int alpha = 255;

	/** The alpha value to apply for a validation color */
	public int validationAlpha = 0;

	/** The color to use for a validation alpha request */
	public int validationColor;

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
	 * Constructs the ThemedNotchedSlider object.
	 * 
	 * @param context Application context
	 * @param set Attribute set, passed in from the XML set
	 */
	public ThemedNotchedSlider(Context context, AttributeSet set)
	{
		super(context, set);

		// Default is 5 notches
		notchCount = 5;
		selectedIndex = 0;

		// Named attrs in place of the fixed 0x7f04.. numbers, which aapt here cannot give attr resources.
		this.thumbAttr = readResourceAttr(set, R.attr.notchedThumb, 2131231843);
		this.trackAttr = readResourceAttr(set, R.attr.notchedTrack, 2131231844);
		this.overlayAttr = readResourceAttr(set, R.attr.notchedOverlay, 2131231840);
		this.notchAttr = readResourceAttr(set, R.attr.notchedNotch, 2131231834);

		if (initialized)
			return;

		initialized = true;

		// Load drawables
		loadDrawables(context);

		// Validation color
		validationColor = getResources().getColor(2131099775);

		// Initialize the rect
		notchRect = new Rect();
		trackRect = new Rect();
		leftClipRect = new Rect();
		rightClipRect = new Rect();
		fadeLeftRect = new Rect();
		fadeRightRect = new Rect();

		// The view is still 0 wide here; bounds and notchSpacing are recomputed on every draw.
		updateBounds();
	}

	/**
	 * Updates the notch bounds.
	 */
	public final void updateBounds()
	{
		if (disabled)
			return;

		// Determine the widths of the images.
		int trackWidth = getWidth();
		int trackHeight = getHeight();
		int thumbWidth = overlayDrawable.getIntrinsicWidth();
		int thumbHeight = thumbDrawable.getMinimumHeight();
		// The notch row is centred vertically in the view, and the thumb is centred on the notch
		// row.
		int notchHeight = this.notchDrawable.getIntrinsicHeight();

		// Determine the bounds for the notches.
		this.notchTop = ((trackHeight - notchHeight) / 2);

		// Determine the top of the track.
		int trackTop = this.notchTop + ((notchHeight - thumbHeight) / 2);
		// The track is inset by half a thumb at each end. With width 300 and a 40 wide overlay,
		// trackRect spans 20 to 280 and the thumb spans 20 + touchOffset to 60 + touchOffset.
		int centerWidth = (thumbWidth / 2);
		this.halfThumbWidth = centerWidth;

		// Determine the bounds for the track.
		this.trackRect.set(
			centerWidth,
			trackTop,
			trackWidth - centerWidth,
			trackTop + thumbHeight);

		// Determine the number of pixels between notches
		if (notchCount == 0)
			this.notchSpacing = 0;
		else
			this.notchSpacing = (trackWidth / this.notchCount);

		// Determine the bounds for the thumb.
		this.notchRect.set(
			thumbWidth - centerWidth + touchOffset,
			this.trackRect.top,
			thumbWidth + (thumbWidth - centerWidth + touchOffset),
			this.trackRect.bottom);

		// Clip region from the right edge of the thumb
		this.leftClipRect.set(
			this.notchRect.right,
			this.trackRect.top,
			this.trackRect.right,
			this.trackRect.bottom);

		// Clip region from the center of the thumb
		this.rightClipRect.set(
			this.notchRect.centerX(),
			this.trackRect.top,
			this.trackRect.right,
			this.trackRect.bottom);

		// Clip regions before the thumb
		this.fadeLeftRect.set(
			this.trackRect.left,
			this.trackRect.top,
			this.notchRect.left,
			this.trackRect.bottom);

		this.fadeRightRect.set(
			this.trackRect.left,
			this.trackRect.top,
			this.notchRect.centerX(),
			this.trackRect.bottom);

		// Measure the height of the view
		if (this.measuredHeight != trackHeight)
		{
			// onMeasure reports this stored height, so a new height asks for another layout pass.
			this.measuredHeight = trackHeight;
			requestLayout();
		}

		// Create an off-screen bitmap of the thumb, drawn once per theme
		if (!!!this.disabled && this.cachedBitmap == null)
		{			
			// Built once per theme, and its size comes from the drawables alone, not from the view
			// width. The left half gets the track drawable and the right half the thumb drawable,
			// each stretched half a thumb past the bitmap edges, with the overlay on top. It is
			// drawn only when alpha is below 255.
			this.cachedBitmap = Bitmap.createBitmap(
				this.notchRect.width(),
				this.notchRect.height(),
				Bitmap.Config.ARGB_8888);

			Canvas drawCanvas = new Canvas(cachedBitmap);

			int notchHalfWidth = thumbWidth / 2;

			this.trackDrawable.setBounds(
				0 - notchHalfWidth,
				0,
				this.notchRect.width() + notchHalfWidth,
				this.trackDrawable.getMinimumHeight());

			this.thumbDrawable.setBounds(
				0 - notchHalfWidth,
				0,
				this.notchRect.width() + notchHalfWidth,
				this.thumbDrawable.getMinimumHeight());

			drawCanvas.save();
			drawCanvas.clipRect(0, 0, notchHalfWidth, this.cachedBitmap.getHeight());
			this.trackDrawable.draw(drawCanvas);
			drawCanvas.restore();

			drawCanvas.save();
			drawCanvas.clipRect(notchHalfWidth, 0, this.cachedBitmap.getWidth(), this.cachedBitmap.getHeight());
			this.thumbDrawable.draw(drawCanvas);
			drawCanvas.restore();
			
			this.overlayDrawable.setBounds(
				0,
				0,
				this.cachedBitmap.getWidth(),
				this.cachedBitmap.getHeight());
			this.overlayDrawable.draw(drawCanvas);

			this.bitmapPaint = new Paint();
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
	 * @param viewContext Application context
	 */
	public final void loadDrawables(Context viewContext)
	{

		int thumbDrawableId;
		int trackDrawableId;
		int overlayDrawableId;
		int notchDrawableId;

		// In the layout editor the raw attribute values are used as drawable ids. Otherwise each
		// id is resolved through the theme manager.
		if (isInEditMode())
		{
			thumbDrawableId = this.thumbAttr;
			trackDrawableId = this.trackAttr;
			overlayDrawableId = this.overlayAttr;
			notchDrawableId = this.notchAttr;
		}
		else
		{
			// Get the current theme
			BarcodeScannerController themeService = BarcodeScannerController
				.getInstance(viewContext);
			DrawableThemeManager theme = (DrawableThemeManager) themeService.target;

			// Resolve theme attributes
			thumbDrawableId = theme.resolveDrawableResource(this.thumbAttr);
			trackDrawableId = theme.resolveDrawableResource(this.trackAttr);
			overlayDrawableId = theme.resolveDrawableResource(this.overlayAttr);
			notchDrawableId = theme.resolveDrawableResource(this.notchAttr);
		}

		thumbDrawable = viewContext.getResources().getDrawable(thumbDrawableId);
		trackDrawable = viewContext.getResources().getDrawable(trackDrawableId);
		overlayDrawable = viewContext.getResources().getDrawable(overlayDrawableId);
		notchDrawable = viewContext.getResources().getDrawable(notchDrawableId);
	}

	/**
	 * Get the index of the selected notch.
	 * 
	 * @return The index of the selected notch.
	 */
	public int getCurrentItem()
	{
		return selectedIndex;
	}

	/**
	 * Get the index of the selected notch.
	 * 
	 * @return The index of the selected notch.
	 */
	public int getSelected()
	{
		return selectedIndex;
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
	 * Draw the slider.
	 * 
	 * @param canvas The canvas on which the slider will be drawn
	 */
	@Override
	public final void onDraw(Canvas canvas)
	{
		// Skip drawing if disabled
		if (this.disabled)
			return;

		// Update if redrawn
		updateBounds();

		// The offset is rebuilt from selectedIndex only after attach, layout, setCurrentItem or
		// setMax, because notchSpacing depends on the view width. It centres the thumb on the
		// selected notch. With width 300, a 40 wide overlay and 5 notches, spacing is 60. Index 2
		// then gives 120 + 30 - 40 = 110, which puts the thumb centre at 150, where notch 2 is
		// drawn.
		if (needsUpdate)
		{
			// Ensure that offset matches selection if necessary.
			int notchLocation = (this.selectedIndex * this.notchSpacing);
			notchLocation += (this.notchSpacing / 2);
			notchLocation -= (trackRect.left + halfThumbWidth);

			if (touchOffset != notchLocation)
			{
				touchOffset = notchLocation;
				// The rectangles still hold the old offset, so they are rebuilt before anything is
				// drawn.
				updateBounds();
			}

			needsUpdate = false;
		}

		// The first notch is centred half a spacing in. The selected notch is skipped because the
		// thumb covers it.
		int left = this.notchSpacing / 2;
		int notchHeight = this.notchDrawable.getIntrinsicHeight();
		int notchWidth = this.notchDrawable.getIntrinsicWidth() / 2;

		// Fill the canvas
		canvas.drawColor(Color.WHITE);

		// Draw a validation alpha color
		if (this.validationAlpha != 0)
		{
			// Tints the white background with validationColor's RGB at validationAlpha; 0 leaves
			// it plain white.
			canvas.drawColor(
				Color.argb(
					this.validationAlpha,
					Color.red(this.validationColor),
					Color.green(this.validationColor),
					Color.blue(this.validationColor)));
		}

		for (int i = 0; i < this.notchCount; i++)
		{
			// Draw all non-selected notches
			if (this.selectedIndex != i)
			{
				// The notch drawable is shared, so its bounds and alpha are set again for each
				// notch.
				Rect notchRect = new Rect();
				notchRect.set(
					left - notchWidth,
					this.notchTop,
					left + notchWidth,
					this.notchTop + notchHeight);

				canvas.save();
				canvas.clipRect(notchRect);
				this.notchDrawable.setBounds(notchRect);
				this.notchDrawable.setAlpha(this.alpha);
				this.notchDrawable.draw(canvas);
				canvas.restore();
			}

			left += this.notchSpacing;
		}

		// When opaque, each part of the track reaches the thumb centre and the overlay is drawn on
		// top. When translucent, the track stops at the thumb edges and the cached bitmap fills
		// the thumb area. That bitmap holds its own track halves under the overlay, so translucent
		// layers never overlap there.
		canvas.save();
		// Draw the part of the track right of the thumb, the clip depends on the alpha value
		if (this.alpha == 255)
			canvas.clipRect(this.rightClipRect);
		else
			canvas.clipRect(this.leftClipRect);

		this.thumbDrawable.setBounds(this.trackRect);
		this.thumbDrawable.setAlpha(this.alpha);
		this.thumbDrawable.draw(canvas);
		canvas.restore();

		canvas.save();
		if (this.alpha == 255)
			canvas.clipRect(this.fadeRightRect);
		else
			canvas.clipRect(this.fadeLeftRect);

		this.trackDrawable.setBounds(trackRect);
		this.trackDrawable.setAlpha(this.alpha);
		this.trackDrawable.draw(canvas);
		canvas.restore();

		// Draw the overlay directly for opaque drawing, otherwise use the
		// offscreen buffer and alpha blending
		canvas.save();
		canvas.clipRect(this.notchRect);
		if (this.alpha == 255)
		{
			this.overlayDrawable.setBounds(this.notchRect);
			this.overlayDrawable.draw(canvas);
		}
		else if (this.cachedBitmap != null && this.bitmapPaint != null)
		{
			this.bitmapPaint.setAlpha(this.alpha);
			canvas.drawBitmap(this.cachedBitmap, this.notchRect.left,
				this.notchRect.top, this.bitmapPaint);
		}
		canvas.restore();

		super.onDraw(canvas);
	}

	/**
	 * Layout the slider. 
	 * 
	 * @param changed Whether the size or position of the control has changed
	 * @param left The new "left" location of the control on the screen
	 * @param top The new "top" location of the control on the screen
	 * @param right The new "right" location of the control on the screen
	 * @param bottom The new "bottom" location of the control on the screen
	 */
	@Override
	public final void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		// Redraw needed
		if (changed)
			needsUpdate = true;

		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Measure the view from its current width and the stored height.
	 * 
	 * @param widthMeasureSpec Horizontal measure specification
	 * @param heightMeasureSpec Vertical measure specification
	 */
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = getWidth();
		int h = this.measuredHeight;

		// Width is the current width, which is 0 before the first layout, and height is the value
		// stored by updateBounds. resolveSize lets the measure specs override both.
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
		// Without spacing between notches no notch can be picked.
		if (this.notchSpacing == 0)
			return super.onTouchEvent(event);

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			// The offset is the touch x minus the thumb centre at offset 0, so the thumb centre
			// follows the finger. It is kept between 0 and track width minus thumb width. With
			// width 300 and a 40 wide thumb that is 0 to 220, where the thumb's right edge meets
			// trackRect.right.
			this.touchOffset = (int) (x - (trackRect.left + halfThumbWidth));

			// Lower bound of the slider.
			if (this.touchOffset < 0)
				this.touchOffset = 0;

			// Upper bound of the slider.
			if (this.touchOffset > (this.trackRect.width() - (this.halfThumbWidth * 2)))
			{
				this.touchOffset = (this.trackRect.width() - (this.halfThumbWidth * 2));
			}

			// Determine the selected notch
			int oldidx = this.selectedIndex;

			// While dragging, selectedIndex is the notch the offset lies in, rounded down.
			this.selectedIndex = touchOffset / this.notchSpacing;

			// The nearest notch is only used to detect a change
			int nearest = this.selectedIndex;
			// A notch counts as the next one once the offset is more than half a spacing plus one
			// pixel into it. With spacing 60, offsets from 92 count as notch 2.
			int hl = (this.notchSpacing / 2) + 1;
			if ((this.touchOffset - (this.selectedIndex * this.notchSpacing)) > hl)
				nearest++;

			if (nearest >= this.notchCount)
				nearest--;

			// The listener hears true only when this nearest notch differs from the previous
			// selectedIndex.
			if (nearest != oldidx)
			{
				this.changed = true;

				if (this.changeListener != null)
					((ActionDispatcher) this.changeListener).onSliderChanged(this, true);
			}

			this.invalidate();
			// Returning true for ACTION_DOWN keeps the following move and up events coming to this
			// view.
			return true;
		// Release and every other action: the selection is rounded to the nearest notch and pulled
		// back to notchCount - 1 by one step. The listener is then told false, and the offset
		// snaps onto the notch. The draw requested by invalidate happens later, so the snapped
		// offset is what gets drawn.
		default:
			this.invalidate();
			oldidx = this.selectedIndex;

			this.selectedIndex = touchOffset / this.notchSpacing;
			hl = (this.notchSpacing / 2) + 1;
			if ((this.touchOffset - (this.selectedIndex * this.notchSpacing)) > hl)
				this.selectedIndex++;

			if (this.selectedIndex >= this.notchCount)
				this.selectedIndex--;

			// After any release changed is always true.
			if (this.selectedIndex != oldidx || !this.changed)
				this.changed = true;

			if (changeListener != null)
				((ActionDispatcher) changeListener).onSliderChanged(this, false);

			// Determine offset from the selected notch.
			int notchLocation = selectedIndex * notchSpacing;
			notchLocation += (notchSpacing / 2);
			notchLocation -= (trackRect.left + halfThumbWidth);

			touchOffset = notchLocation;
			return super.onTouchEvent(event);
		}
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
			// Each move steps the offset one pixel once the scaled x reaches 3 in either
			// direction. selectedIndex is not updated here.
			float xp = (event.getXPrecision() * x);
			if (xp <= -3)
				touchOffset--;
			if (xp >= 3)
				touchOffset++;

			// Lower bound of the slider.
			if (touchOffset < 0)
				touchOffset = 0;

			// Upper bound of the slider.
			if (touchOffset > (trackRect.width() - (halfThumbWidth * 2)))
				touchOffset = (trackRect.width() - (halfThumbWidth * 2));

			// User feedback
			if (changeListener != null)
				((ActionDispatcher) changeListener).onSliderChanged(this, false);

			this.invalidate();
			return super.onTrackballEvent(event);
		default:
			return super.onTrackballEvent(event);
		}
	}

	/**
	 * Set the index of the selected notch.
	 * 
	 * @param notch The notch index to select
	 */
	public void setCurrentItem(int notch)
	{
		// Takes effect on the next draw, which moves the thumb onto the notch.
		selectedIndex = notch;
		this.needsUpdate = true;
		this.postInvalidate();
	}

	/**
	 * Set the number of notches of the slider.
	 * 
	 * @param offset
	 *            The number of notches.
	 */
	public void setMax(int offset)
	{
		// notchSpacing follows on the next updateBounds.
		this.notchCount = offset;
		this.needsUpdate = true;
	}

	/**
	 * Registers a callback to be invoked when the notched slider progress
	 * level changes.
	 * 
	 * @param onNotchedSliderChangeListener The callback that will run
	 */
	public void setOnNotchedSliderValueChangedListener(
			NotchedSliderListener onNotchedSliderChangeListener)
	{
		this.changeListener = onNotchedSliderChangeListener;
	}

	/**
	 * Set the index of the selected notch on the slider.
	 * 
	 * @param notchIndex The index of the notch to select.
	 */
	public void setSelected(int notchIndex)
	{
		// Leaves touchOffset as it is, so only the hidden notch changes, not the thumb position.
		selectedIndex = notchIndex;

		// Redraw to display the new selected notch.
		this.invalidate();
	}

	/**
	 * Set the transparency to apply to the slider while drawing it
	 * 
	 * @param alpha The alpha (transparency) to apply to the slider while
	 *         drawing it ( 0 = transparent i.e no drawing, 255 = solid/fully
	 *         opaque drawing)
	 */
	public void setSliderAlpha(int alpha)
	{
		// Nothing is redrawn if alpha is unchanged. postInvalidate may be called from any thread.
		if (this.alpha != alpha)
		{
			this.alpha = alpha;
			this.postInvalidate();
		}
	}

	/**
	 * Set the alpha of the validation color drawn behind the slider.
	 * 
	 * @param alpha The alpha level of the validation color
	 */
	public void setValidationAlpha(int alpha)
	{
		this.validationAlpha = alpha;
		this.invalidate();
	}
}
