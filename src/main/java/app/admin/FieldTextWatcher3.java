/*
 * Copies an edit field's text into the startup authentication fragment. Mode 0 stores each edit in
 * deviceName, and any other mode stores it in passwordText. Only afterTextChanged does any work,
 * so after every edit the fragment field holds the full current text rather than a partial change
 * range.
 */
package app.admin;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldTextWatcher3 implements TextWatcher {
    public final int mode;
    public final StartupAuthFragment owner;

    public FieldTextWatcher3(final StartupAuthFragment owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(final Editable editable) {
        final String text;
        switch (this.mode) {
            case 0:
                // toString() takes a String copy of the text, so the fragment does not keep the
                // mutable Editable.
                text = editable.toString();
                this.owner.deviceName = text;
                return;
            default:
                text = editable.toString();
                this.owner.passwordText = text;
        }
    }

    private final void beforeNameChanged(int start, int count, int after, final CharSequence s) {
    }

    private final void beforePasswordChanged(int start, int count, int after, final CharSequence s) {
    }

    private final void onNameChanged(int start, int count, int after, final CharSequence s) {
    }

    private final void onPasswordChanged(int start, int count, int after, final CharSequence s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int currentMode = this.mode;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        int currentMode = this.mode;
    }
}
