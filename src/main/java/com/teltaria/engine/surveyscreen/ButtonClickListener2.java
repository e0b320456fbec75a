/*
 * Dispatches a button tap on a FilterableListScreen by the action code given at construction.
 * Cancel, select and close reopen the list, and the open action shows the popup or the list. Done
 * reconciles the popup's typed text with the adapter's items, and the remaining codes restore,
 * clear or reset the text fields. The listener keeps no state of its own; every effect lands on
 * the owner's fields and views.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;

/**
 * ButtonClickListener.
 */
public final class ButtonClickListener2 implements View.OnClickListener {
        /// @field action (int) identifies the button type
    public final int                action;
        /// @field owner (FilterableListScreen) provides screen fields to listeners
    public final FilterableListScreen  owner; // Outer class reference

    public ButtonClickListener2(FilterableListScreen owner, int action) {
        super();
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Local names for the action codes that the constructor's value is compared against; any
        // code outside 0–6 falls through to the final branch, which clears the popup field.
        int REASON_CANCEL = 0;
        int REASON_SELECT = 1;
        int REASON_AC_OPEN = 2;
        int REASON_CLOSE = 3;
        int REASON_AC_DONE= 4;
        int REASON_AC_CANCEL = 5;
        int REASON_AC_CLEAR = 6;

        if (action == REASON_CANCEL) {
            owner.showList();
        } else if (action == REASON_SELECT) {
            owner.showList();
        } else if (action == REASON_CLOSE) {
        	owner.showList();
        } else if (action == REASON_AC_OPEN) {
            if (owner.isLinkedBorder())
                FilterableListScreen.showPopup(owner);
            else
                owner.showList();
        } else if (action == REASON_AC_DONE) {
            FilterableListScreen.dismissPopup(owner);

            if (owner.adapter != null) {
                final String searchTerms = owner.popupTextField.getText().toString();
                boolean found = false;
                // Case-insensitive exact match against every adapter item, with items cast to
                // String, so typed "abc" matches an item "ABC".
                for (Object term : owner.adapter.items) {
                    if (searchTerms.equalsIgnoreCase((String) term)) {
                        found = true;
                        break;
                    }
                }
                // Typed text with no matching item is discarded, so only an adapter value can
                // reach the screen's text field.
                if (!found) {
                    owner.selectedText = null;
                    owner.textField.setText("");
                } else {
                    // Use the matching item's own casing
                    String text = owner.popupTextField.getText().toString();
                    for (Object item : owner.adapter.items) {
                        if (text.equalsIgnoreCase((String) item)) {
                            owner.textField.setText((String) item);
                            break;
                        }
                    }
                }
                // Runs after the text field is updated on both paths, so validation sees the final
                // value.
                owner.validateAnswer();
            }
        } else if (action == REASON_AC_CANCEL) {
            // Restore the saved text
            owner.selectedText = owner.savedText;
            if (owner.selectedText != null) {
                owner.popupTextField.setText(owner.selectedText);
            } else {
                owner.popupTextField.setText("");
            }
            FilterableListScreen.dismissPopup(owner);
        } else if (action == REASON_AC_CLEAR) {
            owner.textField.setText("");
        } else {
            owner.popupTextField.setText("");
        }
    }
}
