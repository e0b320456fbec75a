/*
 * Handles a tap on an autocomplete list row: the row's string becomes the owner's selected text
 * and is copied into one of two owner text fields, chosen by mode, and then the list is hidden. A
 * null row clears that field and leaves the list showing instead.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click listener for autocomplete list items.
 * Selects item and fills text field.
 */
public final class AutoCompleteItemClickListener implements AdapterView.OnItemClickListener {

    // ======================================================================================
    //  Fields
    // ======================================================================================

    public final int               mode;
    public final FilterableListScreen owner;  // Outer class reference

    public AutoCompleteItemClickListener(FilterableListScreen owner, int type) {
        super();
        this.mode = type;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
        // Rows are cast to String, so the list's adapter must supply String items or this throws
        // ClassCastException.
        String text = (String) parent.getItemAtPosition(position);
        // Mode 0 targets the popup's text field; every other mode value targets the screen's own
        // text field.
        if (mode == 0) {
            // Fill the popup text field
            owner.selectedText = text;
            if (owner.selectedText == null) {
                owner.popupTextField.setText("");
                owner.showList();
            } else {
                owner.popupTextField.setText(owner.selectedText);
                // Places the cursor after the last character, so a 5-character item leaves it at
                // offset 5. The length check skips this for an empty item.
                if (owner.popupTextField.getText().length() > 0)
                    owner.popupTextField.setSelection(owner.popupTextField.getText().length());
                // Dismiss the list
                owner.hideList();
            }
        } else {
            // Fill the screen's text field
            owner.selectedText = text;
            if (owner.selectedText == null) {
                owner.textField.setText("");
                owner.showList();
            } else {
                owner.textField.setText(owner.selectedText);
                if (owner.textField.getText().length() > 0)
                    owner.textField.setSelection(owner.textField.getText().length());
                // Dismiss the list
                owner.hideList();
            }
        }
    }
}
