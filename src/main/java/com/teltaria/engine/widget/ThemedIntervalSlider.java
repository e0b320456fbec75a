/*
 * Draws a horizontal slider over a list of labelled items, each with an optional image, and tracks
 * which item is selected. The constructor loads the themed drawables and text paint. updateLayout
 * then computes every rectangle, the label layout and the item spacing from the view width,
 * padding and drawable sizes. onDraw calls updateLayout again on each frame before it paints the
 * background, image, label, tick dots, track halves, thumb and arrow. Touch and trackball input
 * move thumbOffset, snap it to the nearest item and report the new index through the listener.
 * Many methods return early or defer to the base class while disabled is set.
 */
package com.teltaria.engine.widget;

import com.teltaria.engine.R;
import app.dispatch.ActionDispatcher;
import app.survey.model.ImageMetadata;
import app.survey.widget.ImageEntry;
import app.survey.widget.IntervalSelectionListener;
import app.theme.BarcodeScannerController;
import app.theme.DrawableThemeManager;
import app.theme.TextStyleManager;
import app.theme.ThemeAware;
import app.theme.ThemeChangeListener;
import app.theme.ThemeColorAware;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import java.util.Vector;

/**
 * @brief Displays a draggable slider over a list of items added with {@link #addItem(String, ImageMetadata, Bitmap)}.
 *  The slider auto-snaps to the closest item position.<br>
 *  Use {@link #setSelected(int)} to change current slider position.
 */
public class ThemedIntervalSlider extends SurveyEngineTextView implements ThemeAware, ThemeChangeListener, ThemeColorAware {

    
    // Layout attributes    
    public int topPadding;
    public int leftPadding;
    public int rightPadding;
    public int bottomPadding;
    public int backgroundTopPadding;
    public int labelHeight;
    
    public int bubbleHeight;
    /**
     * Size in pixels that the selected item's image is scaled to, together with bubbleMaxHeight;
     * both are 100.
     */
    public final int bubbleWidth;
    public final int bubbleMaxHeight;
    /**
     * Scaled copy of the selected item's thumbnail, rebuilt on every updateLayout; it is null when
     * that item has no image, and the image area then takes no height.
     */
    public Bitmap bubbleBitmap;
    public int bubbleX;
    public int bubbleY;

    // Calculated attributes
    public Rect backgroundBounds;
    public Rect trackBounds;
    public Rect thumbBounds;
    public Rect arrowBounds;
    public Rect rightTrackBounds;
    public Rect leftTrackBounds;
    /**
     * Half the arrow drawable's width; the track is inset by this much on each side.
     */
    public int thumbHalfWidth;
    /**
     * Pixel distance between neighbouring item positions on the track; 0 with fewer than two
     * items.
     */
    public int itemSpacing;

    /**
     * Holds ImageEntry objects in the order they were added; selectedIndex indexes into it.
     */
    public Vector items; // of ImageEntry
    public int itemCount;
    public int selectedIndex;

    public Drawable trackRightDrawable;
    public Drawable trackLeftDrawable;
    public Drawable backgroundDrawable;
    public Drawable thumbDrawable;
    public Drawable arrowDrawable;
    public Drawable dotDrawable;
    /**
     * Thumb position in pixels that updateLayout adds to the thumb's left edge.
     */
    public int thumbOffset;

    public Paint bitmapPaint;
    /**
     * Cached thumb-sized image of the two track halves with the thumb drawn over them; it is built
     * only while null, which refreshTheme forces.
     */
    public Bitmap trackBitmap;

    public final int rightTrackResId;
    public final int leftTrackResId;
    public final int backgroundResId;
    public final int thumbResId;
    public final int arrowResId;
    public final int dotResId;

    public final int textSizeAttrId;
    
    public boolean initialized;
    
    /**
     * Height reported by onMeasure, set by updateLayout to the background height plus the track
     * height.
     */
    public int measuredHeight;
    public boolean touchLimitedToSlider;
    /**
     * Alpha from 0 to 255 applied to the dots, track halves and thumb bitmap, but not to the
     * background or arrow.
     */
    public int sliderAlpha;
    public boolean arrowHidden;

    /**
     * When true, drawing, input and item changes defer to the base TextView or return early.
     */
    public boolean disabled;

    /**
     * Must be an ActionDispatcher, because every notification casts it to that type.
     */
    public IntervalSelectionListener selectionListener;

    public TextPaint bubbleTextPaint;
    public StaticLayout labelLayout;
    public boolean textEnabled;

    public boolean hideLabels;

    /**
     * Returns the resource id of the first attribute with this name; defaultValue is returned only
     * when the attribute is absent, and 0 when it is present but is not a resource reference.
     */
    public static int readResourceAttr(AttributeSet attrs, int attribute, int defaultValue) {
        int count = attrs.getAttributeCount();

        for (int i = 0; i < count; i++) {
            if (attrs.getAttributeNameResource(i) == attribute) {
                return attrs.getAttributeResourceValue(i, 0);
            }
        }

        return defaultValue;
    }
    
    public ThemedIntervalSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        topPadding = leftPadding = rightPadding = bottomPadding = backgroundTopPadding = 0;
        
        bubbleHeight = labelHeight = 0;
        bubbleWidth = 100;
        bubbleMaxHeight = 100;
        bubbleBitmap = null;
        bubbleX = bubbleY = 0;
        
        thumbHalfWidth = thumbOffset = itemSpacing = itemCount = selectedIndex = 0;
        touchLimitedToSlider = false;
        sliderAlpha = 0xFF;
        arrowHidden = false;
        disabled = false;
        selectionListener = null;
        
        bitmapPaint = null;
        trackBitmap = null;
        initialized = false;
        measuredHeight = 0;

        // theme attribute ids with their default drawable ids
        // Named attrs in place of the fixed 0x7f04.. numbers, which aapt here cannot give attr resources.
        rightTrackResId = readResourceAttr(attrs, R.attr.intervalTrackRight, 2131231623);
        leftTrackResId = readResourceAttr(attrs, R.attr.intervalTrackLeft, 2131231624);
        backgroundResId = readResourceAttr(attrs, R.attr.intervalBackground, 2131231611);
        thumbResId = readResourceAttr(attrs, R.attr.intervalThumb, 2131231619);
        arrowResId = readResourceAttr(attrs, R.attr.intervalArrow, 2131231609);
        dotResId = readResourceAttr(attrs, R.attr.intervalDot, 2131231613);
        textEnabled = true;
        hideLabels = false;
        
        int resId = 0;
        int count = attrs.getAttributeCount();

        for (int i = 0; i < count; i++) {
            if (attrs.getAttributeNameResource(i) == android.R.attr.textSize) {
                resId = attrs.getAttributeResourceValue(i, 0);
                break;
            }
        }
        
        this.textSizeAttrId = resId;

        int textResId;

        // The textSize id is mapped through the style table indexed by the manager's textSize
        // field; the mapped size replaces the XML size only when it is nonzero and differs from
        // the source id.
        if (isInEditMode()) {
            textResId = textSizeAttrId;
        } else {
        	TextStyleManager tsm = (TextStyleManager)BarcodeScannerController.getInstance(context).context;
            textResId = TextStyleManager.textSizeDrawables[tsm.textSize].resolveResourceId(textSizeAttrId);
        }

        if (textResId != 0 && textSizeAttrId != textResId) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(textResId));
        }

        if (initialized) {
            return;
        }
        
        initialized = true;

        // Drawables and the bubble paint must exist before updateLayout below, which reads
        // drawable sizes and builds StaticLayouts with the paint.
        loadDrawables(context);
        setupBubbleTextPaint(context);
        
        // Content padding is the view's own padding plus the background drawable's padding when
        // the drawable declares any; backgroundTopPadding also offsets the image.
        Rect widgetPadding = new Rect();
        backgroundTopPadding = getPaddingTop();
        topPadding = getPaddingTop();
        leftPadding = getPaddingLeft();
        rightPadding = getPaddingRight();
        bottomPadding = getPaddingBottom();
        
        if (backgroundDrawable.getPadding(widgetPadding)) {
            backgroundTopPadding += widgetPadding.top;
            topPadding += widgetPadding.top;
            leftPadding += widgetPadding.left;
            rightPadding += widgetPadding.right;
            bottomPadding += widgetPadding.bottom;
        }

        // The rectangles are allocated once here and only reset afterwards, so they must exist
        // before updateLayout runs.
        backgroundBounds = new Rect();
        thumbBounds = new Rect();
        arrowBounds = new Rect();
        trackBounds = new Rect();
        rightTrackBounds = new Rect();
        leftTrackBounds = new Rect();

        items = new Vector();
        
        bubbleHeight = 0;
        labelHeight = 0;
        
        // getWidth() is still 0 here, so this layout is provisional; onDraw lays everything out
        // again once the view has its size.
        updateLayout();
    }

    
    /**
     * The paint is created once and only updated after that. While textEnabled is set the colour
     * comes from getTextColor(), otherwise from the manager's textColor field, and in the layout
     * editor it is opaque black. Size and typeface are copied from this TextView, so the paint is
     * refreshed after each setTextSize.
     */
    private void setupBubbleTextPaint(Context context) {
        if (bubbleTextPaint == null) {
            bubbleTextPaint = new TextPaint();
        }

        if (!isInEditMode()) {
            if (textEnabled) {
                bubbleTextPaint.setColor(((TextStyleManager)BarcodeScannerController.getInstance(getContext()).context).getTextColor());
            }else {
                bubbleTextPaint.setColor(((TextStyleManager)BarcodeScannerController.getInstance(getContext()).context).textColor);
            }
            
        }else {
            bubbleTextPaint.setARGB(0xFF, 0, 0, 0);
        }
        
        bubbleTextPaint.setTextSize(getTextSize());
        bubbleTextPaint.setTypeface(getTypeface());
        bubbleTextPaint.setAntiAlias(true);
    }
    
    @Override
    public final void refreshTextColor() {
    	if(disabled)
    		return;
        // The bubble paint is refreshed right after, so the label drawn in onDraw picks up the new
        // colours.
        setTextColor(((TextStyleManager)BarcodeScannerController.getInstance(getContext()).context).textColor);
        setupBubbleTextPaint(getContext());
    }
    
    @Override
    public final void refreshTheme() {
        // trackBitmap is dropped so that the next updateLayout rebuilds it from the new thumb and
        // track drawables.
        loadDrawables(getContext());
        trackBitmap = null;
        postInvalidate();
    }
    
    @Override
    public final void onThemeChanged() {
    	if(disabled)
    		return;
    	TextStyleManager tsm = (TextStyleManager)BarcodeScannerController.getInstance(getContext()).context;
        int textResId = TextStyleManager.textSizeDrawables[tsm.textSize].resolveResourceId(textSizeAttrId);

        // Unlike the constructor, any nonzero mapped id is applied here, even when it equals the
        // source id.
        if (textResId != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(textResId));
        }
        
        setupBubbleTextPaint(getContext());
        postInvalidate();
    }
    
    /**
     * @brief Adds an item to the slider
     * @param label Label displayed while this item is selected
     * @param tag Custom value returned by {@link #getSelectedTag()} while this item is selected
     * @param image Bitmap shown scaled above the label while this item is selected. Pass <b>null</b> to show no image
     */
    public final void addItem(final String label, final ImageMetadata tag, final Bitmap image) {
    	if(disabled)
    		return;
        final ImageEntry entry = new ImageEntry();

        entry.title = label;
        entry.media = tag;
        entry.thumbnail = image;

        items.add(entry);
        // Zero heights make the next updateLayout recompute labelHeight with the new label
        // included.
        bubbleHeight = 0;
        labelHeight = 0;
        invalidate();
        items.size();
    }

    public final void updateLayout() {
    	if(disabled)
    		return;
        // Recomputes all geometry from the current width, padding, drawables, items and
        // selectedIndex; called from the constructor, at the start of each onDraw, and again there
        // when thumbOffset moves.
        final int width = getWidth();
        final int thumbWidth = thumbDrawable.getIntrinsicWidth();
        final int thumbHeight = arrowDrawable.getIntrinsicHeight();
        final int arrowWidth = arrowDrawable.getIntrinsicWidth();
        final int trackHeight = trackRightDrawable.getMinimumHeight();
        int textWidth = width - (leftPadding + rightPadding); // suggested width for the text
        // A width smaller than the padding would give StaticLayout a negative width, so 2 is used
        // instead.
        if(textWidth < 0)
            textWidth = 2;
        
        // A height of 0 means "not yet computed"; addItem, onLayout and onAttachedToWindow reset
        // it.
        if(bubbleHeight == 0 && !disabled) // if not set, calculate automatically
            bubbleHeight = bubbleMaxHeight;

        // labelHeight becomes one more than the tallest label among all items, so the slider keeps
        // one height whichever item is selected; a hidden or empty label counts as 0 high.
        if(labelHeight == 0 && !disabled) {
            if(items.size() > 0) {
                for(int i = 0; i < items.size(); i++) {
                    int tempHeight = 0;
                    if (!hideLabels && ((ImageEntry)items.get(i)).title.length() > 0) {
                        labelLayout = new StaticLayout(((ImageEntry)items.get(i)).title, bubbleTextPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                        tempHeight = labelLayout.getHeight();
                    }
                    if(tempHeight > labelHeight) {
                        labelHeight = tempHeight + 1;
                    }
                }
            }else {
                // With no items the "..." placeholder sets the label height.
                labelLayout = new StaticLayout("...", bubbleTextPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
                labelHeight = labelLayout.getHeight() + 1;
            }
        }

        // The image is scaled to bubbleWidth by bubbleMaxHeight and centred: a 300 px wide view
        // gives bubbleX = (300 - 100) / 2 = 100, and a view no wider than the image puts it at 0.
        if(items != null && items.size() > 0 && items.size() > selectedIndex && ((ImageEntry)items.get(selectedIndex)).thumbnail != null) {
            bubbleBitmap = Bitmap.createScaledBitmap(((ImageEntry)items.get(selectedIndex)).thumbnail, bubbleWidth, bubbleMaxHeight, true);
            if(width <= bubbleBitmap.getWidth()) {
                bubbleX = 0;
            }else {
                bubbleX = (width - bubbleBitmap.getWidth())/2;
            }
            bubbleY = backgroundTopPadding;
        }else {
            bubbleBitmap = null;
        }
        
        // labelLayout ends up holding the selected item's title for onDraw; an index past the end
        // shows "...".
        if(items.size() > selectedIndex) {
            labelLayout = new StaticLayout(((ImageEntry)items.get(selectedIndex)).title, bubbleTextPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
        }else {
            labelLayout = new StaticLayout("...", bubbleTextPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
        }
        
        thumbHalfWidth =  arrowWidth / 2;

        // The background covers the padding and the label and, when an image is shown, the image
        // plus the extra top padding; the track sits directly below it.
        backgroundBounds.set(0, 0, width, topPadding + labelHeight + bottomPadding 
                + (bubbleBitmap != null ? (backgroundTopPadding + bubbleHeight) : 0));
        
        // Example: width 500 and arrow width 40 give thumbHalfWidth 20 and a track from x 20 to
        // 480.
        trackBounds.set(backgroundBounds.left + thumbHalfWidth, backgroundBounds.bottom, width - thumbHalfWidth, backgroundBounds.bottom
                + trackHeight);
        
        final int thumbHalfThumbWidth = thumbWidth / 2;

        thumbBounds.set(backgroundBounds.left + thumbHalfWidth - thumbHalfThumbWidth + thumbOffset, trackBounds.top, backgroundBounds.left
                + thumbHalfWidth - thumbHalfThumbWidth + thumbOffset + thumbWidth, trackBounds.bottom);
        
        // The arrow hangs from the bottom of the background, aligned with the thumb's left edge.
        arrowBounds.set(thumbBounds.left, backgroundBounds.bottom - thumbHeight, thumbBounds.left + arrowWidth, backgroundBounds.bottom);
        // The right half runs from the thumb's right edge and the left half ends at its left edge,
        // so neither overlaps the thumb.
        rightTrackBounds.set(thumbBounds.right, trackBounds.top, trackBounds.right, trackBounds.bottom);
        leftTrackBounds.set(trackBounds.left, trackBounds.top, thumbBounds.left, trackBounds.bottom);

        itemCount = items.size();
        
        if (itemCount < 2) {
            itemSpacing = 0;
        }else {
            // Continuing the example, five items give (460 - 40) / 4 = 105 px between positions;
            // integer division drops any remainder.
            itemSpacing = (trackBounds.width() - thumbHalfWidth*2)/ (itemCount - 1);
        }

        // Layout is only requested when the total height changes, since onMeasure reports
        // measuredHeight.
        if (measuredHeight != backgroundBounds.height() + trackBounds.height()) {
            measuredHeight = backgroundBounds.height() + trackBounds.height();
            requestLayout();
        }

        // Make track bitmap with thumb on top:
        
        if (!disabled && trackBitmap == null) {
            // The bitmap takes the thumb bounds current when it is built and keeps that size until
            // refreshTheme clears it.
            trackBitmap = Bitmap.createBitmap(thumbBounds.width(), thumbBounds.height(), Bitmap.Config.ARGB_8888);
            
            final Canvas c = new Canvas(trackBitmap);

            // Draw left and right drawables with extra space left and right:
            final int extraSpace = 0 + thumbBounds.width() / 2;
            // Both track drawables extend half a thumb width past each side of the bitmap, so only
            // their middle part falls inside it; the left drawable shows in the left half and the
            // right one in the right half.
            trackLeftDrawable.setBounds(- extraSpace, 0, thumbBounds.width() + extraSpace, trackLeftDrawable.getMinimumHeight());
            trackRightDrawable.setBounds(- extraSpace, 0, thumbBounds.width() + extraSpace, trackRightDrawable.getMinimumHeight());

            // Clip and draw left half:
            c.save();
            c.clipRect(0, 0, extraSpace, trackBitmap.getHeight());
            trackLeftDrawable.draw(c);
            c.restore();

            // Clip and draw right half:
            c.save();
            c.clipRect(extraSpace, 0, trackBitmap.getWidth(), trackBitmap.getHeight());
            trackRightDrawable.draw(c);
            c.restore();

            // Draw thumb:
            thumbDrawable.setBounds(0, 0, trackBitmap.getWidth(), trackBitmap.getHeight());
            thumbDrawable.draw(c);

            // Create paint to render this bitmap:
            bitmapPaint = new Paint();
        }
    }

    public final void restoreEnabledTextColor() {
        // Acts only when textEnabled is false: the text turns black and the bubble paint switches
        // back to getTextColor().
        if(!textEnabled) {
            textEnabled = true;
            setTextColor(Color.BLACK);
            setupBubbleTextPaint(getContext());
        }
    }
    
    public int getItemCount() {
        // The count is taken at the last updateLayout, so it can lag behind items until the next
        // draw.
        return itemCount;
    }
    
    public ImageEntry getSelected() {
		if(disabled)
			return null;
        // Null while disabled or while selectedIndex is past the end of the list.
        return (selectedIndex < items.size() ? (ImageEntry)items.get(selectedIndex) : null);
    }
    
    public Object getSelectedTag() {
		if(disabled)
			return null;
        return (selectedIndex < items.size()) ? ((ImageEntry)items.get(selectedIndex)).media : null;
    }

    public String getSelectedText() {
        // Unlike getSelected, this is not gated by disabled and gives "" rather than null when out
        // of range.
        return (selectedIndex < items.size()) ? ((ImageEntry)items.get(selectedIndex)).title : "";
    }
    

    public final void loadDrawables(Context context) {
    	if(disabled)
    		return;
        // The layout editor has no theme manager, so the declared ids are used directly.
        if (isInEditMode()) {
            trackRightDrawable = getResources().getDrawable(rightTrackResId);
            trackLeftDrawable = getResources().getDrawable(leftTrackResId);
            backgroundDrawable = getResources().getDrawable(backgroundResId);
            thumbDrawable = getResources().getDrawable(thumbResId);
            arrowDrawable = getResources().getDrawable(arrowResId);
            dotDrawable = getResources().getDrawable(dotResId);
            return;
        }
        
        DrawableThemeManager tdc;

        // Each declared id is mapped to the current theme's drawable id by the manager held in the
        // controller's target field.
        tdc = (DrawableThemeManager)BarcodeScannerController.getInstance(context).target;

        int trackRight = tdc.resolveDrawableResource(rightTrackResId);
        int trackLeft = tdc.resolveDrawableResource(leftTrackResId);
        int background = tdc.resolveDrawableResource(backgroundResId);
        int thumb = tdc.resolveDrawableResource(thumbResId);
        int arrow = tdc.resolveDrawableResource(arrowResId);
        int dot = tdc.resolveDrawableResource(dotResId);

        trackRightDrawable = getResources().getDrawable(trackRight);
        trackLeftDrawable = getResources().getDrawable(trackLeft);
        backgroundDrawable = getResources().getDrawable(background);
        thumbDrawable = getResources().getDrawable(thumb);
        arrowDrawable = getResources().getDrawable(arrow);
        dotDrawable = getResources().getDrawable(dot);
    }

    
    @Override
    public final void onAttachedToWindow() {
        // Zero heights make the next draw recompute the image and label heights.
        bubbleHeight = 0;
        labelHeight = 0;
        super.onAttachedToWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
    	
        // While disabled, only the base TextView text is drawn.
        if(disabled) {
            super.onDraw(canvas);
            return;
        }
        
        updateLayout();
        
        // With fewer than two items the thumb is centred on the track; otherwise it sits at the
        // track left plus itemSpacing per index. A second updateLayout moves the thumb bounds only
        // when the offset has changed.
        if(itemCount < 2) {
            if(thumbOffset != trackBounds.left + trackBounds.width()/2 - thumbBounds.width()/2) {
                thumbOffset = trackBounds.left + trackBounds.width()/2 - thumbBounds.width()/2;
                updateLayout();
            }
        }else {
            if(thumbOffset != trackBounds.left + (itemSpacing * selectedIndex)) {
                thumbOffset = trackBounds.left + (itemSpacing * selectedIndex);
                updateLayout();
            }
        }
        
        int textTop = 0;

        // The background, image and label are drawn only when at least one item exists.
        if(itemCount > 0) {
            canvas.save();
            canvas.clipRect(backgroundBounds);
            backgroundDrawable.setBounds(backgroundBounds);
            backgroundDrawable.draw(canvas);
            canvas.restore();
            
            if(bubbleBitmap != null) {
                canvas.drawBitmap(bubbleBitmap, bubbleX, bubbleY, null);
            }
            
            textTop = backgroundBounds.top + (bubbleBitmap != null ? (backgroundTopPadding + bubbleHeight):0) 
                + topPadding;
            
            // rem centres the current label inside the label area: with labelHeight 41 from the
            // tallest label and a current label 20 high, rem = (41 - 20) / 2 = 10.
            final int rem = (backgroundBounds.height() - (topPadding + (bubbleBitmap != null ? (backgroundTopPadding + bubbleHeight):0) + bottomPadding) - labelLayout.getHeight())/2;
            
            if(rem > 0) {
                textTop = textTop + rem;
            }
            
            // save is matched by a restore on both branches, so the canvas state stays balanced;
            // hidden labels skip only the translate and the draw.
            canvas.save();
            if (!hideLabels) {
                canvas.translate(backgroundBounds.left + leftPadding -1, textTop - 1);
                labelLayout.draw(canvas);
                canvas.restore();
            }else {
                canvas.restore();
            }
        }

        if(itemCount > 1) {
            // Dots start at the track left plus thumbHalfWidth and advance by itemSpacing, one per
            // item, skipping the selected one where the thumb covers it.
            int intervalTick = trackBounds.left + thumbHalfWidth;
            final int dotHalfHeight = dotDrawable.getIntrinsicHeight()/2;
            final int dotWidth = dotDrawable.getIntrinsicWidth();

            for (int i = 0; i < itemCount; i++, intervalTick += itemSpacing) {
                if (selectedIndex == i) {
                    // Skip, this is where the thumb will be:
                    continue;
                }
                
                Rect bounds = new Rect();
                
                bounds.set(intervalTick, trackBounds.centerY() - dotHalfHeight, intervalTick + dotWidth, trackBounds.centerY() + dotHalfHeight);

                canvas.save();
                canvas.clipRect(bounds);
                dotDrawable.setBounds(bounds);
                dotDrawable.setAlpha(sliderAlpha);
                dotDrawable.draw(canvas);
                canvas.restore();
            }
        }

        // Both track drawables span the whole track but are clipped to their own side of the
        // thumb.
        canvas.save();
        canvas.clipRect(rightTrackBounds);
        trackRightDrawable.setBounds(trackBounds);
        trackRightDrawable.setAlpha(sliderAlpha);
        trackRightDrawable.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.clipRect(leftTrackBounds);
        trackLeftDrawable.setBounds(trackBounds);
        trackLeftDrawable.setAlpha(sliderAlpha);
        trackLeftDrawable.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.clipRect(thumbBounds);

        // Draw track bitmap with thumb:

        if (trackBitmap != null) {
            if (bitmapPaint != null) {
                // Render using pre-created paint:
                bitmapPaint.setAlpha(sliderAlpha);
                canvas.drawBitmap(trackBitmap, thumbBounds.left, thumbBounds.top, bitmapPaint);
            }
        }

        canvas.restore();

        // The arrow comes after the track so it sits on top; it needs at least one item and
        // arrowHidden unset.
        if(itemCount > 0) {
            if(!arrowHidden) {
                canvas.save();
                canvas.clipRect(arrowBounds);
                arrowDrawable.setBounds(arrowBounds);
                arrowDrawable.draw(canvas);
                canvas.restore();
            }
        }
        // The base TextView draws its own text last, over the slider.
        super.onDraw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A changed layout may mean a new width, so the heights are reset and recomputed on the
        // next draw.
        if(changed) {
            bubbleHeight = 0;
            labelHeight = 0;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width keeps the current width and height uses measuredHeight, each limited by the
        // parent's spec through resolveSize.
        setMeasuredDimension(resolveSize(getWidth(), widthMeasureSpec), resolveSize(measuredHeight, heightMeasureSpec));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
    	if(disabled)
    		return super.onTouchEvent(event);
        switch(event.getAction()) {
            case MotionEvent.ACTION_UP:
                // On release the final index is reported with false, while drag moves report with
                // true; returning true keeps the gesture.
                if (itemCount > 1)
                    thumbOffset = selectedIndex * itemSpacing;

                if(selectionListener != null)
                    ((ActionDispatcher)selectionListener).onIntervalChanged(selectedIndex, false);

                invalidate();

                return true;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With fewer than two items there is nothing to choose, but the gesture is still
                // consumed.
                if (itemCount < 2) {
                    return true;
                }

                final float x = event.getX();
                final float y = event.getY();

                // When limited, a touch above or below the track is not consumed.
                if(touchLimitedToSlider) {
                    if (trackBounds.top > (int) y || trackBounds.bottom < (int) y)
                        return false;
                }

                // Touch x is made relative to the first item position and clamped to the usable
                // track width; in the layout example, x = 250 gives 250 - 40 = 210.
                final int tmpTouchPos = (int)(x - (trackBounds.left + thumbHalfWidth));

                thumbOffset = tmpTouchPos;

                if(thumbOffset < 0)
                    thumbOffset = 0;

                if(thumbOffset > trackBounds.width() - thumbHalfWidth*2)
                    thumbOffset = trackBounds.width() - thumbHalfWidth*2;
                
                {
                    final int prev = selectedIndex;

                    // Snapping rounds to the nearest item: 210 with spacing 105 gives (210 + 52) /
                    // 105 = 2; offsets under half a spacing pick 0, and offsets past the last
                    // position pick the last.
                    if (thumbOffset < itemSpacing /2) {
                        selectedIndex = 0;
                    }else {
                        if(thumbOffset > (itemCount-1) * itemSpacing) {
                            selectedIndex = itemCount-1;
                        }else {
                            selectedIndex = (thumbOffset + itemSpacing/2) / itemSpacing;
                        }
                    }

                    // During a drag the listener hears only real index changes.
                    if(selectedIndex != prev && selectionListener != null) {
                        ((ActionDispatcher)selectionListener).onIntervalChanged(selectedIndex, true);
                    }
                }

                invalidate();

                return true;

            default:
                break;
        }
        
        return super.onTouchEvent(event);
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent event) {
    	if(disabled)
    		return super.onTrackballEvent(event);
        switch(event.getAction()) {
            case MotionEvent.ACTION_MOVE:

                final float x = event.getX();
                final float translatedX = x * event.getXPrecision();

                // X motion scaled by the precision steps one item per event once it reaches 3 in
                // either direction; smaller motion leaves the index alone.
                if (translatedX <= -3.0f) {
                    selectedIndex--;
                }

                if (translatedX >= 3.0f) {
                    selectedIndex++;
                }

                // Clamps the index to the list; with no items the upper clamp gives -1 and the
                // lower clamp then restores 0.
                if (selectedIndex > items.size() -1)
                    selectedIndex = items.size() - 1;

                if (selectedIndex < 0)
                    selectedIndex = 0;

                thumbOffset = itemSpacing * selectedIndex;

                // Every trackball move is reported, even when the index did not change.
                if(selectionListener != null)
                    ((ActionDispatcher)selectionListener).onIntervalChanged(selectedIndex, false);

                invalidate();

                break;

            default:
                break;
        }
        return super.onTrackballEvent(event);
    }

    /**
     * @param hidden true to not show down arrow
     */
    public void setArrowHidden(boolean hidden) {
        // Redraws only when the value actually changes.
        if(arrowHidden != hidden) {
            arrowHidden = hidden;
            postInvalidate();
        }
    }

    public void setHideLabels(boolean hide) {
        // No redraw is requested here, and labelHeight keeps its old value until it is next reset.
        hideLabels = hide;
    }
    
    /**
     * @param listener called on each position change
     */
    public void setOnIntervalValueChangedListener(IntervalSelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * @param index Slider position which should be set active.
     */
    public void setSelected(int index) {
        if (disabled)
            return;
        // The index is not range-checked; past the end, getSelected returns null and the label
        // shows "...".
        selectedIndex = index;
        invalidate();
    }

    public void setSliderAlpha(int alpha) {
        if (sliderAlpha != alpha) {
            sliderAlpha = alpha;
            postInvalidate();
        }
    }


    /**
     * @param allow If true, then scrolling is effective only when touch event is within slider vertical boundary.
     */
    public void setTouchLimitedToSlider(boolean allow) {
        touchLimitedToSlider = allow;
    }
}
