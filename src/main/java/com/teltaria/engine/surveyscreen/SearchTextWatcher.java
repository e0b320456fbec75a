/*
 * Reacts to typing in one of two fields of a FilterableListScreen: mode 0 watches the main answer
 * field and any other mode watches the popup field. On every change both modes send the text to
 * the adapter's filter when the keyboard is enabled, then call refreshFilter. After the change,
 * mode 0 keeps selectedText in step with an exact match in the adapter, validates the answer and
 * shows the list. The popup mode instead enables the confirm button from the typed text and the
 * minimum answer count, then shows the list.
 */
package com.teltaria.engine.surveyscreen;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher implements TextWatcher {
    /**
     * 0 handles the main answer field; any other value handles the popup field.
     */
    public final int mode;
    public final FilterableListScreen screen;

    public SearchTextWatcher(FilterableListScreen filterableListScreen, int i) {
        this.mode = i;
        this.screen = filterableListScreen;
    }

    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
                FilterableListScreen filterableListScreen = this.screen;
                if (filterableListScreen.adapter != null) {
                    // When the text still equals the current selection ignoring case, for example
                    // "paris" against "Paris", only validation runs and the list is not shown
                    // again. Otherwise selectedText is looked up again, so typing "Par" sets it to
                    // null.
                    if (filterableListScreen.selectedText == null || filterableListScreen.selectedText.compareToIgnoreCase(editable.toString()) != 0) {
                        filterableListScreen.selectedText = filterableListScreen.adapter.findItemIgnoreCase(editable.toString());
                    } else {
                        filterableListScreen.validateAnswer();
                        return;
                    }
                }
                // This also runs when there is no adapter, so validation and showing the list
                // don't depend on one.
                filterableListScreen.validateAnswer();
                filterableListScreen.showList();
                return;
            default:
                FilterableListScreen listScreen = this.screen;
                boolean matched = false;
                if (listScreen.adapter != null) {
                    // The text is read from popupTextField itself, not from the editable argument.
                    String obj = listScreen.popupTextField.getText().toString();
                    // The whole item list is scanned, not just the filtered rows, and each item is
                    // cast to String.
                    for (Object next : listScreen.adapter.items) {
                        if (obj.equalsIgnoreCase((String) next)) {
                            listScreen.popupConfirmButton.setEnabled(true);
                            matched = true;
                            break;
                        }
                    }
                }
                // Without an exact match the button depends on the minimum answer count and the text length
                if (!matched) {
                    // Examples: with no minimum, or a minimum of 0, an empty field enables the
                    // button and "ab" disables it; with a minimum of 1 the button is disabled
                    // unless the text matched an item.
                    if (listScreen.minAnswersAnswer == null || listScreen.minAnswersAnswer.getIntValue(0) <= 0) {
                        if (listScreen.popupTextField.getText().length() == 0) {
                            listScreen.popupConfirmButton.setEnabled(true);
                        } else {
                            listScreen.popupConfirmButton.setEnabled(false);
                        }
                    } else {
                        listScreen.popupConfirmButton.setEnabled(false);
                    }
                }
                listScreen.showList();
                return;
        }
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Nothing happens before a change in either mode.
        int i4 = this.mode;
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.mode) {
            case 0:
                FilterableListScreen filterableListScreen = this.screen;
                // Filter.filter works asynchronously, so refreshFilter runs before the filtered
                // results are published. Both modes do the same thing here.
                if (filterableListScreen.adapter != null && filterableListScreen.keyboardEnabled) {
                    filterableListScreen.adapter.getFilter().filter(charSequence.toString());
                }
                filterableListScreen.refreshFilter();
                return;
            default:
                FilterableListScreen listScreen = this.screen;
                if (listScreen.adapter != null && listScreen.keyboardEnabled) {
                    listScreen.adapter.getFilter().filter(charSequence.toString());
                }
                listScreen.refreshFilter();
                return;
        }
    }
}
