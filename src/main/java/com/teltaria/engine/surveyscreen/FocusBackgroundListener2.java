/*
 * Changes the background drawable of one of a FilterableListScreen's text layouts when a field
 * gains or loses focus. Mode 0 styles textLayout and any other mode styles popupTextLayout. The
 * focused state and the unfocused state each get their own drawable.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;

public final class FocusBackgroundListener2 implements View.OnFocusChangeListener {
    public final FilterableListScreen listener;
    /**
     * 0 targets the screen's main textLayout; any other value targets popupTextLayout.
     */
    public final int mode;

    public FocusBackgroundListener2(FilterableListScreen filterableListScreen, int i) {
        this.mode = i;
        this.listener = filterableListScreen;
    }

    public void onFocusChange(View view, boolean z) {
        switch (this.mode) {
            case 0:
                // z is true when the view gains focus.
                if (z) {
                    this.listener.textLayout.setBackgroundResource(2131231169);
                    return;
                } else {
                    this.listener.textLayout.setBackgroundResource(2131231170);
                    return;
                }
            default:
                if (z) {
                    this.listener.popupTextLayout.setBackgroundResource(2131231169);
                    return;
                } else {
                    this.listener.popupTextLayout.setBackgroundResource(2131231170);
                    return;
                }
        }
    }
}
