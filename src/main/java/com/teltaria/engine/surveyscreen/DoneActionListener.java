/*
 * Returns true only for the Done action, marking it handled so the TextView skips its own Done
 * handling; other actions return false.
 */
package com.teltaria.engine.surveyscreen;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class DoneActionListener implements TextView.OnEditorActionListener {

    @Override
    public final boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {

        boolean b = false;

        if (arg1 == EditorInfo.IME_ACTION_DONE) {
            b = true;
        }
        return b;
    }

}
