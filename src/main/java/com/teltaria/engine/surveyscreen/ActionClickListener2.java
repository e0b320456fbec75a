package com.teltaria.engine.surveyscreen;

import android.view.View;

/**
 * Keyboard button handler for the text input screen. Selector 0 focuses inputField and shows
 * the keyboard. Any other value hides the keyboard.
 */
public final class ActionClickListener2 implements View.OnClickListener {

    public final int haveCondition;
    public final TextInputScreen textInputScreen;

    public ActionClickListener2(TextInputScreen textInputScreen2, int openSheet) {

        // Store linked reference
        this.haveCondition = openSheet;
        this.textInputScreen = textInputScreen2;
    }

    @Override
    public final void onClick(View view) {

        switch(haveCondition) {
        case 0:

            // Show keyboard for the edit text
            TextInputScreen textInputScreen1 = this.textInputScreen;
            textInputScreen1.focusAndShowKeyboard(textInputScreen1.inputField);
            break;
        default:

            // Hide keyboard button pressed...
            TextInputScreen textInputScreen = this.textInputScreen;
            textInputScreen.hideKeyboard();
        }
    }
}
