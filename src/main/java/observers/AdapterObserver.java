package observers;

import android.database.DataSetObserver;

import com.teltaria.engine.surveyscreen.FilterableListScreen;

/**
 * Watches the adapter of a FilterableListScreen's inline list (kind 1): when filtering leaves no
 * rows, the list is hidden instead of showing an empty box. The list is shown again by the next
 * edit of the field.
 */
public final class AdapterObserver extends DataSetObserver {
    public final int kind;
    public final FilterableListScreen screen;

    public AdapterObserver(int kind, FilterableListScreen screen) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void onChanged() {
        if (screen.adapter != null && screen.adapter.getCount() == 0) {
            screen.hideList();
        }
    }

    @Override
    public final void onInvalidated() {
        onChanged();
    }
}
