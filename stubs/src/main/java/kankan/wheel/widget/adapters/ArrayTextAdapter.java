/*
 * Stand-in for the kankan wheel widget, written from the app's calls to it (not from the
 * library's code). Only what the app uses is here.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel rows showing the items of an array, one row per item, as text.
 */
public class ArrayTextAdapter extends RangeTextAdapter {

    public final Object[] items;

    public ArrayTextAdapter(Context context, Object[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        Object item = items[index];
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }
}
