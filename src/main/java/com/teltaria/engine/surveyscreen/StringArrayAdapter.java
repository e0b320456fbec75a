/*
 * Wheel adapter over a fixed string array that colors one selected row differently. Because
 * configureText receives only the TextView, getItemView first stores the row index in position for
 * the comparison with selected.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kankan.wheel.widget.adapters.ArrayTextAdapter;

public final class StringArrayAdapter extends ArrayTextAdapter {
    public int position;
    public int selected;
    public final DateTimeSurveyScreen screen;

    public StringArrayAdapter(DateTimeSurveyScreen screen, Context context, String[] items, int textSize) {
        super(context, items);
        this.screen = screen;
        // -1 matches no row, so nothing is highlighted until selected is set.
        this.selected = -1;
        this.position = 0;
        this.textSize = textSize;
    }

    @Override
    public final View getItemView(int index, View view, LinearLayout layout) {
        this.position = index;
        return super.getItemView(index, view, layout);
    }

    @Override
    public final void configureText(TextView view) {
        super.configureText(view);
        if (this.position == this.selected) {
            view.setTextColor(this.screen.getContext().getResources().getColor(2131099680));
        }

    }
}
