/*
 * Stand-in for the kankan wheel widget, written from the app's calls to it (not from the
 * library's code). Only what the app uses is here.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wheel rows that are single lines of text. Subclasses give the number of rows and the text of
 * each one; configureText styles every row view and may be overridden to restyle some rows.
 */
public abstract class RangeTextAdapter implements WheelViewAdapter {

    /** Text colour of the rows unless configureText is overridden. */
    public static final int DEFAULT_TEXT_COLOR = 0xFF101010;

    public final Context context;

    /** Text size of the rows in pixels. */
    public int textSize;

    /** Gravity of the text within a row. */
    public int gravity = Gravity.CENTER;

    /**
     * Row whose text is the widest; a wheel without an exact width measures itself on it. -1
     * measures the current row instead.
     */
    public int widestItemIndex = -1;

    /**
     * The row the owner treats as current. The wheel does not read it: its own position is
     * WheelView.getCurrentItem.
     */
    public int currentIndex;

    protected RangeTextAdapter(Context context) {
        this.context = context;
        this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                context.getResources().getDisplayMetrics());
    }

    /** The text of row index, or null outside 0..getItemCount()-1. */
    public abstract CharSequence getItemText(int index);

    @Override
    public View getItemView(int index, View convertView, LinearLayout parent) {
        if (index < 0 || index >= getItemCount()) {
            return null;
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItemText(index));
        configureText(view);
        return view;
    }

    /** Styles a row view; called for every row after its text is set. */
    public void configureText(TextView view) {
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(gravity);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        view.setSingleLine(true);
        // A quarter of the text size above and below keeps neighbouring rows apart.
        int padding = textSize / 4;
        view.setPadding(padding, padding, padding, padding);
    }
}
