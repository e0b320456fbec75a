/*
 * Reacts to focus changes, with the behaviour chosen by mode. In mode 0 the target is the linked
 * drop-down screen, and its overlay container switches between the focused and the normal input
 * background. Any other mode passes the event on to the target SearchView's own focus listener,
 * when one is set.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.teltaria.engine.R;

public final class FocusBackgroundListener
        implements
            android.view.View.OnFocusChangeListener {

    public final int mode;
    public final ViewGroup target;

    /**
     * The target must match the mode, because onFocusChange casts it without a check.
     */
    public FocusBackgroundListener(final ViewGroup target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        switch(mode)
        {
            case 0:   {
            final LinkedDropDownScreen th = ((LinkedDropDownScreen)this.target);
            // The background follows the focus, so leaving the field always brings back the normal
            // drawable.
            if (hasFocus)
                th.overlayContainer
                        .setBackgroundResource(R.drawable.focused_input_background);
            else
                th.overlayContainer
                        .setBackgroundResource(R.drawable.normal_input_background);
            break;
        }

        // Other modes forward to the SearchView's own focus listener, if one is set. The SearchView is
        // passed as the view, not v.
        default: {
            SearchView th = (SearchView)this.target;
            View.OnFocusChangeListener listener = th.getOnFocusChangeListener();
            if(listener != null)
                listener.onFocusChange(((View) (th)), hasFocus);
        }
        }
    }
}
