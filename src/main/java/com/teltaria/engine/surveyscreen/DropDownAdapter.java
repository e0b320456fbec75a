/*
 * Adapts a list of answer choices for Android list widgets in one of two modes fixed by the
 * constructor: mode 0, built for a FilterableListScreen, shows String items, and mode 1, built for
 * a LinkedDropDownScreen, shows LinkedDropDownItem values. Every adapter method branches on the
 * mode. The full list is kept in items and the rows come from visibleItems, which starts as the
 * same list object. A DropDownFilter is created lazily and handed this adapter. Rows are striped
 * in two colors by position, and findItemIgnoreCase looks up an exact typed answer in the full
 * list.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.teltaria.engine.net.service.model.json.LinkedDropDownItem;
import com.teltaria.engine.widget.ThemedAnswerTextView;

import java.util.ArrayList;
import java.util.List;

import filter.DropDownFilter;

public final class DropDownAdapter extends BaseAdapter implements Filterable {
    public final Context context;
    public Filter filter;
    /**
     * Chooses the branch in every method: 0 for the filterable list screen, 1 for the linked
     * drop-down screen.
     */
    public final int mode;
    public final int evenRowColor;
    public final int oddRowColor;
    public final BaseSurveyScreen screen;
    public final Object lock;
    /**
     * The full set of choices; findItemIgnoreCase searches this list, not the visible one.
     */
    public final List items;
    /**
     * The rows actually shown; getCount, getItem and getView all read this list rather than items.
     */
    public List visibleItems;

    /**
     * Mode 0 needs String elements, because getView casts them to CharSequence and
     * findItemIgnoreCase casts them to String.
     */
    public DropDownAdapter(FilterableListScreen filterableListScreen, Context context, ArrayList arrayList) {
        this.mode = 0;
        this.lock = new Object();
        this.screen = filterableListScreen;
        this.context = context;
        this.items = arrayList;
        this.visibleItems = arrayList;
        // Row colors are read once here; even positions get the first color, odd positions the
        // second.
        this.evenRowColor = context.getResources().getColor(2131099755);
        this.oddRowColor = context.getResources().getColor(2131099756);
    }

    /**
     * Mode 1 needs LinkedDropDownItem elements, because getView casts each one to read its value.
     */
    public DropDownAdapter(LinkedDropDownScreen linkedDropDownScreen, Context context, List list) {
        this.mode = 1;
        this.lock = new Object();
        this.screen = linkedDropDownScreen;
        this.context = context;
        this.items = list;
        this.visibleItems = list;
        this.evenRowColor = context.getResources().getColor(2131099755);
        this.oddRowColor = context.getResources().getColor(2131099756);
    }

    public final int getCount() {
        switch (this.mode) {
            case 0:
                // In mode 0, visibleItems has to stay an ArrayList, or this cast throws
                // ClassCastException.
                return ((ArrayList) this.visibleItems).size();
            default:
                return this.visibleItems.size();
        }
    }

    public final Filter getFilter() {
        switch (this.mode) {
            case 0:
                // The filter is built on first request and cached; the second DropDownFilter
                // argument is 1 for mode 0 and 2 for mode 1.
                if (this.filter == null) {
                    this.filter = new DropDownFilter(this, 1);
                }
                return this.filter;
            default:
                if (this.filter == null) {
                    this.filter = new DropDownFilter(this, 2);
                }
                return this.filter;
        }
    }

    public final Object getItem(int location) {
        switch (this.mode) {
            case 0:
                return ((ArrayList) this.visibleItems).get(location);
            default:
                return this.visibleItems.get(location);
        }
    }

    public final long getItemId(int position) {
        switch (this.mode) {
            case 0:
                // The id is only the position, so a row's id changes whenever the visible list
                // changes.
                return (long) position;
            default:
                return (long) position;
        }
    }

    public final View getView(int position, View view, ViewGroup group) {
        switch (this.mode) {
            case 0:
                ThemedAnswerTextView themedAnswerTextView;
                // A recycled row is reused as is; a new row is inflated with width MATCH_PARENT
                // (-1) and height WRAP_CONTENT (-2).
                if (view == null) {
                    themedAnswerTextView = (ThemedAnswerTextView) View.inflate(this.context, 2131493021, null);
                    themedAnswerTextView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                } else {
                    themedAnswerTextView = (ThemedAnswerTextView) view;
                }
                themedAnswerTextView.setText((CharSequence) ((ArrayList) this.visibleItems).get(position));
                // The color is set on every bind, so a recycled row cannot keep its old stripe:
                // positions 0, 2, 4 get the even color and 1, 3 the odd one.
                if (position % 2 == 0) {
                    themedAnswerTextView.setBackgroundColor(this.evenRowColor);
                    return themedAnswerTextView;
                }
                themedAnswerTextView.setBackgroundColor(this.oddRowColor);
                return themedAnswerTextView;
            default:
                ThemedAnswerTextView rowView;
                if (view == null) {
                    rowView = (ThemedAnswerTextView) View.inflate(this.context, 2131493021, null);
                    rowView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                } else {
                    rowView = (ThemedAnswerTextView) view;
                }
                rowView.setText(((LinkedDropDownItem) this.visibleItems.get(position)).value);
                // The tag carries the whole item, not just the displayed value, so the row view
                // can be mapped back to its LinkedDropDownItem.
                rowView.setTag(this.visibleItems.get(position));
                if (position % 2 == 0) {
                    rowView.setBackgroundColor(this.evenRowColor);
                    return rowView;
                }
                rowView.setBackgroundColor(this.oddRowColor);
                return rowView;
        }
    }

    /**
     * Returns the stored spelling of an exact case-insensitive match, so "paris" returns "Paris"
     * if that is in the list; it returns null when nothing matches. text must not be null, and the
     * element casts only work in mode 0.
     */
    public String findItemIgnoreCase(String text) {
        for (Object item : (ArrayList) this.items) {
            String str = (String) item;
            if (text.equalsIgnoreCase(str)) {
                return str;
            }
        }
        return null;
    }
}
