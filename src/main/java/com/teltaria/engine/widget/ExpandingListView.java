package com.teltaria.engine.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ExpandingListView extends ListView {
    public ExpandingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Measure with an unbounded AT_MOST height so every row is laid out
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 536870911 is Integer.MAX_VALUE >> 2, which fits in the MeasureSpec size bits.
        // Integer.MIN_VALUE equals MeasureSpec.AT_MOST.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE));
    }
}
