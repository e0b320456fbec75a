package filter;

import android.widget.Filter;

import com.teltaria.engine.net.service.model.json.LinkedDropDownItem;
import com.teltaria.engine.surveyscreen.DropDownAdapter;
import com.teltaria.engine.surveyscreen.FilterableListScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filter of a DropDownAdapter's rows by the typed text, ignoring case. Mode 1 filters the plain
 * strings of a FilterableListScreen, which match when they start with the text, or contain it when
 * the screen's DropDownFilter setting is "Contains". Mode 2 filters LinkedDropDownItem values,
 * which match when they start with the text. Empty text shows every row.
 */
public final class DropDownFilter extends Filter {
    public final DropDownAdapter adapter;
    public final int mode;

    public DropDownFilter(DropDownAdapter adapter, int mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    public final String textOf(Object item) {
        if (mode == 1) {
            return (String) item;
        }
        return ((LinkedDropDownItem) item).value;
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        List items;
        synchronized (adapter.lock) {
            items = new ArrayList(adapter.items);
        }
        if (constraint == null || constraint.length() == 0) {
            results.values = items;
            results.count = items.size();
            return results;
        }
        boolean contains = mode == 1 && ((FilterableListScreen) adapter.screen).containsFilter;
        String text = constraint.toString().toLowerCase(Locale.getDefault());
        ArrayList matches = new ArrayList();
        for (Object item : items) {
            String value = textOf(item);
            if (value == null) {
                continue;
            }
            value = value.toLowerCase(Locale.getDefault());
            if (contains ? value.contains(text) : value.startsWith(text)) {
                matches.add(item);
            }
        }
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        adapter.visibleItems = (List) results.values;
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }
}
