package com.teltaria.engine.widget.barcode2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import app.barcode.BarcodeItemListener;
import app.photo.RotatableIconView;

/**
 * One row of the scanned values list: the value, a square delete button on the right and a
 * divider line along the bottom. BarcodeListAdapter builds the children and sets the fields; the
 * delete button's click removes the row's value from the adapter at itemPosition.
 */
public class SurveyBarcodeItemView extends ViewGroup {
    /* Gap in pixels around the text and the button */
    private static final int GAP = 3;

    public boolean layoutRequired;
    public int itemPosition;
    public BarcodeItemListener itemListener;
    public Rect dividerRect;
    public Paint dividerPaint;
    public Rect textRect;
    public TextView textView;
    public int buttonSize;
    public Rect buttonRect;
    public RotatableIconView deleteButton;

    public SurveyBarcodeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setText(String text) {
        textView.setText(text);
        layoutRequired = true;
        requestLayout();
        invalidate();
    }

    public void setItemPosition(int position) {
        itemPosition = position;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setSurveyBarcodeItemListener(BarcodeItemListener listener) {
        itemListener = listener;
    }

    /**
     * The text takes the width left of the button, and the row is as tall as the text or the
     * button, whichever is taller, plus the gaps and the one pixel divider.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int textWidth = Math.max(0, width - buttonSize - GAP * 3);
        textView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        deleteButton.measure(MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY));
        int height = Math.max(textView.getMeasuredHeight(), buttonSize) + GAP * 2 + 1;
        setMeasuredDimension(width, height);
    }

    public final void layoutChildren(int width, int height) {
        int contentBottom = height - 1;
        int buttonTop = Math.max(0, (contentBottom - buttonSize) / 2);
        buttonRect.set(width - GAP - buttonSize, buttonTop, width - GAP, buttonTop + buttonSize);
        textRect.set(GAP, GAP, buttonRect.left - GAP, contentBottom - GAP);
        dividerRect.set(0, contentBottom, width, height);
        layoutRequired = false;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || layoutRequired) {
            layoutChildren(right - left, bottom - top);
        }
        textView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, textRect.width()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, textRect.height()), MeasureSpec.EXACTLY));
        textView.layout(textRect.left, textRect.top, textRect.right, textRect.bottom);
        deleteButton.layout(buttonRect.left, buttonRect.top, buttonRect.right, buttonRect.bottom);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawRect(dividerRect, dividerPaint);
    }
}
