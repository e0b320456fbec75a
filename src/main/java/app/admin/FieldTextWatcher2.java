package app.admin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies an AuthView text field into filterOne (mode 0) or filterTwo (any other mode).
 */
public final class FieldTextWatcher2
implements TextWatcher
{
    public final int mode;
    public final AuthView owner;

    public FieldTextWatcher2(AuthView owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    private final void onRangeInserted(int start, int before, int count, CharSequence text) {}

    private final void onRangeRemoved(int start, int before, int count, CharSequence text) {}

    private final void onRangeReplaced(int start, int before, int count, CharSequence text) {}

    private final void onRangeUpdated(int start, int before, int count, CharSequence text) {}

    @Override
    public final void afterTextChanged(Editable editable)
    {
        String str;
        switch (this.mode)
        {
        case 0:
            // The whole text is stored after every edit, so the field always holds the latest
            // content, including an empty string after clearing.
            str = editable.toString();
            owner.filterOne = str;
            return;
        default:
            str = editable.toString();
            owner.filterTwo = str;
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
