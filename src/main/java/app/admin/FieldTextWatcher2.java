/*
 * Keeps HandlerView's saved strings in step with its text fields. On every finished edit, the
 * whole current text replaces the stored value, so the owner can read savedName or savedPin at any
 * time without touching the views.
 */
package app.admin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies a HandlerView text field into savedName (mode 0) or savedPin (any other mode).
 */
public final class FieldTextWatcher2
implements TextWatcher
{
    public final int mode;
    public final HandlerView owner;

    public FieldTextWatcher2(HandlerView owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    private final void onRangeInserted(int start, int before, int count, CharSequence text) {}

    private final void onRangeRemoved(int start, int before, int count, CharSequence text) {}

    private final void onRangeReplaced(int start, int before, int count, CharSequence text) {}

    private final void onRangeUpdated(int start, int before, int count, CharSequence text) {}

    /**
     * Only afterTextChanged does work; the before and during callbacks stay empty because the
     * complete text is copied here anyway.
     */
    @Override
    public final void afterTextChanged(Editable editable)
    {
        String str;
        switch (this.mode)
        {
        case 0:
            str = editable.toString();
            owner.savedName = str;
            return;
        default:
            str = editable.toString();
            owner.savedPin = str;
            return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
    }
}
