/*
 * Stand-in for the kankan wheel widget, written from the app's calls to it (not from the
 * library's code). Only what the app uses is here.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Supplies the rows of a WheelView.
 */
public interface WheelViewAdapter {

    int getItemCount();

    /**
     * The view of row index, reusing convertView when it is not null. parent is the layout the
     * wheel keeps its rows in; the view is not added to it. Returns null for an index outside
     * 0..getItemCount()-1.
     */
    View getItemView(int index, View convertView, LinearLayout parent);
}
