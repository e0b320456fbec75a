package com.teltaria.engine.widget;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Text view that shrinks its text until it fits the view's width within its maxLines. The size
 * the view was given (in XML or through setTextSize) is the largest used, so shorter text grows
 * back to it. The text is refitted on layout after a change of text or size, and on resizeText.
 */
public class AutoResizeTextView extends SurveyEngineTextView {

    /** Smallest text size, in pixels, the text is shrunk to. */
    public final float minTextSize;
    /** Largest text size, in pixels. */
    public float maxTextSize;
    /** Set when the text or size changed since the last fit. */
    public boolean needsResize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                context.getResources().getDisplayMetrics());
        needsResize = true;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            needsResize = true;
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        needsResize = true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            resizeText(right - left);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /** Refits the current text to the view's width. Before the first layout this waits for it. */
    public void resizeText() {
        resizeText(getWidth());
    }

    /**
     * Picks the largest size from maxTextSize down to minTextSize, one pixel at a time, at which
     * the text takes no more than maxLines lines of the given view width.
     */
    public void resizeText(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        if (available <= 0) {
            return;
        }
        needsResize = false;
        float size = maxTextSize;
        if (text != null && text.length() > 0) {
            int maxLines = getMaxLines();
            if (maxLines <= 0) {
                maxLines = 1;
            }
            TextPaint paint = new TextPaint(getPaint());
            while (size > minTextSize && countLines(text, paint, size, available) > maxLines) {
                size -= 1.0F;
            }
            size = Math.max(size, minTextSize);
        }
        if (size != getTextSize()) {
            // super keeps maxTextSize as it is.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public final int countLines(CharSequence text, TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        return layout.getLineCount();
    }
}
