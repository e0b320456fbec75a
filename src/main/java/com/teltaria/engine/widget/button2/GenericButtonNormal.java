/*
 * Draws a clickable button with a background drawable, an optional icon and one line of text, all
 * positioned by hand rather than through child views. onMeasure asks for a width built from
 * insets, padding, icon and text; onLayout turns the final size into icon bounds and a text
 * baseline; onDraw paints them. layoutPending links these steps: a change of text, icon or size
 * sets it, onLayout clears it once positions are computed for a non-empty size, and onDraw draws
 * nothing while it is set. The text colour follows the view's drawable state through a colour
 * state list.
 */
package com.teltaria.engine.widget.button2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.teltaria.engine.R;

import app.diagnostics.DiagnosticsLogger;

import app.survey.export.SurveyException;
import app.survey.export.SurveyEngine;

public class GenericButtonNormal extends View {
    public String text;
    /**
     * While true, textPosition and iconBounds are stale and onDraw skips painting.
     */
    public boolean layoutPending;
    public final Rect backgroundBounds;
    public final Point textPosition;
    public final Rect iconBounds;
    public Drawable icon;
    public int iconWidth;
    public int iconHeight;
    public final int iconSize;
    public final int iconPadding;
    public final int startInset;
    public final int endInset;
    public final float textSize;
    public final TextPaint textPaint;
    public ColorStateList textColors;

    public GenericButtonNormal(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        text = "";
        layoutPending = true;
        backgroundBounds = new Rect();
        textPosition = new Point();
        iconBounds = new Rect();
        iconWidth = 0;
        iconHeight = 0;
        iconSize = getResources().getDimensionPixelSize(R.dimen.button_icon_size);
        iconPadding = getResources().getDimensionPixelSize(R.dimen.button_icon_padding);
        startInset = getResources().getDimensionPixelSize(R.dimen.button_start_inset);
        endInset = getResources().getDimensionPixelSize(R.dimen.button_end_inset);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.share_mdpi));
        // The colour state list is loaded only outside the layout editor, so textColors stays null
        // in edit mode, and each use of it is guarded by isInEditMode.
        if (!isInEditMode())
            textColors = getResources().getColorStateList(R.color.button_text_state_list);
        textSize = TypedValue.applyDimension(0, getResources().getDimension(R.dimen.button_text_size), getResources().getDisplayMetrics());
        textPaint = new TextPaint();
        if (isInEditMode())
            textPaint.setColor(-16777216);
        else {
            textPaint.setColor(textColors.getColorForState(getDrawableState(), -1));
        }
        textPaint.setAntiAlias(true);
        // FILL draws the text as filled glyphs rather than outlines.
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textSize);
        Typeface typeface = Typeface.DEFAULT;
        textPaint.setTypeface(typeface);
        if (isInEditMode()) {
            textPaint.setTypeface(typeface);
        } else {
            try {
                // The typeface comes from the survey engine; on a SurveyException the error is
                // logged and the default typeface is kept.
                typeface = (Typeface) SurveyEngine.getInstance(context).dispatcher;
                textPaint.setTypeface(typeface);
            } catch (SurveyException se) {
                DiagnosticsLogger.logAppException(GenericButtonNormal.class, se);
                textPaint.setTypeface(Typeface.DEFAULT);
            }
        }
        if (attrs != null) {
            // Attribute index 1 supplies the text and index 0 the icon; the array is recycled once
            // both are read.
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GenericButtonNormal);
            if (ta.hasValue(1))
                text = ta.getString(1);
            if (ta.hasValue(0))
                icon = ta.getDrawable(0);
            ta.recycle();
        }
        setClickable(true);
    }

    /** Scales the icon so its longer side matches the icon size, keeping its aspect ratio. */
    public final void updateIconSize() {
        // Example with an icon size of 48: a 200x100 drawable becomes 48x24 and a 100x200 drawable
        // becomes 24x48. A drawable with no intrinsic size reports -1 for both sides, so it takes
        // the square branch and is drawn 48x48.
        if (icon != null) {
            final int intrinsicWidth = icon.getIntrinsicWidth();
            final int intrinsicHeight = icon.getIntrinsicHeight();
            if (intrinsicWidth == intrinsicHeight) {
                final int roundedIconSize = Math.round(iconSize);
                iconHeight = roundedIconSize; iconWidth = roundedIconSize; return;
            }
            if (intrinsicWidth > intrinsicHeight) {
                final float scaledHeight = intrinsicHeight / (intrinsicWidth / (float) iconSize);
                iconWidth = Math.round(iconSize);
                iconHeight = Math.round(scaledHeight);
                return;
            }
            iconWidth = Math.round(intrinsicWidth / ((float) intrinsicHeight / (float) iconSize));
            iconHeight = Math.round(iconSize);
            return;
        }
        // Clearing the size stops the dimensions of a removed icon from lingering.
        iconHeight = 0; iconWidth = 0;
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        // Re-reads the colour for the new drawable state; the invalidate makes the change visible
        // straight away.
        if (!isInEditMode())
            textPaint.setColor(textColors.getColorForState(getDrawableState(), -1));
        invalidate();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        if (layoutPending)
            return;
        if (getBackground() != null)
            getBackground().draw(canvas);
        if (icon != null)
            icon.draw(canvas);
        canvas.drawText(text, textPosition.x, textPosition.y, textPaint);
    }

    @Override
    public final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // setText and setIconDrawable set layoutPending, so positions are recomputed even when the
        // bounds did not change.
        if (!changed && !layoutPending)
            return;
        final int width = right - left;
        final int height = bottom - top;
        if (width > 0 && height > 0) {
            backgroundBounds.set(0, 0, width, height);
            if (getBackground() != null)
                getBackground().setBounds(backgroundBounds);
            updateIconSize();
            final int leftValue = getPaddingLeft() + startInset;
            final int leftValue2;
            if (icon != null) {
                final int iconHeight = this.iconHeight;
                // The icon is centred vertically and starts after the left padding and the start
                // inset.
                final int iconPosition = (height - iconHeight) / 2;
                iconBounds.set(leftValue, iconPosition,
                        leftValue + iconWidth,
                        iconPosition + iconHeight);
                icon.setBounds(iconBounds);
                leftValue2 = leftValue + iconWidth + iconPadding;
            } else leftValue2 = leftValue;
            // ascent is negative, so descent - ascent is the full text height. With a height of
            // 100, ascent -30 and descent 8, the text is 38 tall, its top sits at 31, and the
            // baseline at 31 + 30 = 61.
            final float ascent = textPaint.getFontMetrics().ascent;
            final int textHeight = Math.round(textPaint.getFontMetrics().descent - ascent);
            final int textPosition = (height - textHeight) / 2;
            // Text follows the icon, or is centred when there is no icon
            final int textX;
            if (icon != null)
                textX = leftValue2;
            else {
                // Without an icon the text is centred: a 300 px button with 120 px of text starts
                // it at x 90.
                final int centeredX = (width - (int) textPaint.measureText(text)) / 2;
                textX = centeredX;
            }
            this.textPosition.set(textX, Math.round(-ascent + textPosition));
            layoutPending = false;
            return;
        }
        // A zero-sized layout leaves layoutPending set, so nothing is drawn until a real size
        // arrives.
        layoutPending = true;
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Example: a start inset of 16, a 48 px icon with padding 8, 100 px of text and an end
        // inset of 16, with no view padding, gives 72 + 100 + 16 = 188; anything under 100 is
        // raised to 100.
        int width = getPaddingLeft() + startInset;
        int textWidth;
        if (icon != null) {
            updateIconSize();
            textWidth = width + (iconWidth + Math.round(iconPadding));
        } else textWidth = width;
        final int textX = Math.round(textPaint.measureText(text));
        final int computedWidth = getPaddingRight() + textX + endInset + textWidth;
        final int minWidth = 100;
        final int widthSize = computedWidth < minWidth ? minWidth : computedWidth;
        final int heightSize = 100;
        int measuredWidth = widthSize;
        int measuredHeight = heightSize;
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthLimit = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightLimit = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY takes the parent's size, AT_MOST caps the preferred size (188 under a 150 limit
        // becomes 150), and UNSPECIFIED keeps it; the preferred height is always 100.
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthLimit;
        } else if (widthMode == MeasureSpec.AT_MOST)
            measuredWidth = Math.min(measuredWidth, widthLimit);
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightLimit;
        } else if (heightMode == MeasureSpec.AT_MOST)
            measuredHeight = Math.min(heightSize, heightLimit);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Only a real size change invalidates the computed positions.
        if (w == oldw && h == oldh)
            return;
        layoutPending = true;
    }

    /**
     * A null icon is accepted; the icon is then skipped in measuring, layout and drawing.
     */
    public void setIconDrawable(final Drawable icon) {
        this.icon = icon;
        layoutPending = true;
        requestLayout();
        invalidate();
    }

    public void setText(final String text) {
        this.text = text;
        layoutPending = true;
        requestLayout();
        invalidate();
    }
}
