/*
 * Handles a tap on a drop-down list entry, with the behaviour chosen by mode. In mode 0 the target
 * is the linked drop-down screen: the tapped item's value goes into the overlay input and the list
 * is hidden, while a null item clears the input and shows the list again. Any other mode treats
 * the target as a SearchView and submits the tapped suggestion as its query.
 */
package com.teltaria.engine.surveyscreen;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

import com.teltaria.engine.net.service.model.json.LinkedDropDownItem;

public final class DropDownItemClickListener
        implements
            android.widget.AdapterView.OnItemClickListener {

    public final int mode;
    public final ViewGroup target;

    /**
     * The target must match the mode (the screen for 0, a SearchView for any other value), because
     * onItemClick casts it without a check.
     */
    public DropDownItemClickListener(final ViewGroup target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        switch(mode)
        {
            case 0:   {
            String value = null;
            // Get selected item from adapter
            Object itemObj = parent.getItemAtPosition(position);
            // The list's adapter must hold LinkedDropDownItem objects, as the screen's
            // DropDownAdapter does.
            LinkedDropDownItem item = (LinkedDropDownItem)itemObj;

            // Set item title to overlay input
            final LinkedDropDownScreen th = ((LinkedDropDownScreen)this.target);
            if (item == null)
            {
                th.overlayInput.setText("");
                th.showOverlay();
            }
            else
            {
                value = item.value;
                th.overlayInput.setText(value);
                // Places the caret after the new text; for example, a value of "North" puts the
                // cursor at position 5.
                if (th.overlayInput.getText().length() > 0)
                    th.overlayInput.setSelection(th.overlayInput
                            .getText().length());

                // Clearing overlayVisible together with hiding the list lets showOverlay open the
                // list again later, because it returns early while the flag is true.
                if (th.overlayVisible)
                {
                    th.overlayVisible = false;
                    th.overlayList.setVisibility(View.INVISIBLE);
                }
            }
            break;
        }

        // Any other mode expects a SearchView target and submits the suggestion at the position.
        default:

        SearchView searchView = (SearchView) this.target;
        // The cursor row is turned into text by the suggestions adapter, and passing true submits
        // the query at once.
        searchView.setQuery(searchView.getSuggestionsAdapter().convertToString((Cursor) parent.getItemAtPosition(position)), true);
        break;
    }
    }
}
