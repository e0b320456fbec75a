/*
 * Wheel adapter that lists the integers from min to max inclusive as text and colors one selected
 * row differently. getItemView records the index being built so configureText, which receives only
 * the TextView, can compare it with selected.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kankan.wheel.widget.adapters.RangeTextAdapter;

public final class NumberRangeAdapter extends RangeTextAdapter {
    public final int max;
    public final int min;
    public int position;
    public int selected;
    public final DateTimeSurveyScreen screen;

    public NumberRangeAdapter(DateTimeSurveyScreen screen, Context context, int min, int max, int textSize) {
        super(context);
        this.screen = screen;
        this.min = min;
        this.max = max;
        // -1 matches no row, so nothing is highlighted until selected is set.
        this.selected = -1;
        this.position = 0;
        this.textSize = textSize;
    }

    @Override
    public final int getItemCount() {
        // Inclusive range: min 1 and max 12 give 12 rows.
        return this.max - this.min + 1;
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

    @Override
    public final CharSequence getItemText(int index) {
        // A row index maps to min plus index, so with min 1 index 11 is "12"; indexes outside the
        // range return null.
        return index >= 0 && index < this.getItemCount() ? Integer.toString(this.min + index) : null;
    }
}
