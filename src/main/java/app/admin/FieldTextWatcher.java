/*
 * Copies the text of one registration field into the owner screen on every edit. Mode 0 stores it
 * in deviceNameSuffix, and any other mode stores it in passwordValue. The before and during
 * callbacks go to private methods that do nothing, so only afterTextChanged has any effect.
 */
package app.admin;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldTextWatcher implements TextWatcher {
    public final int mode;
    public final DeviceRegistrationScreen owner;

    public FieldTextWatcher(DeviceRegistrationScreen owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    // Device Name Suffix beforeTextChanged
    private void ignoreNameBefore(int start, int count, int after, java.lang.CharSequence s) {
        // Intentionally ignored
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        java.lang.String text;
        // The whole current text replaces the stored value each time, so the owner holds the
        // field's full contents rather than the latest edit.
        switch (mode) {
            case 0:
                // Device Name Suffix watcher
                text = editable.toString();
                owner.deviceNameSuffix = text;
                break;
            default:
                // Password watcher
                text = editable.toString();
                owner.passwordValue = text;
                break;
        }
    }

    @Override
    public final void beforeTextChanged(java.lang.CharSequence s, int start, int count, int after) {
        // The same mode test picks an empty method here; nothing is recorded before the edit.
        switch (mode) {
            case 0:
                ignoreNameBefore(start, count, after, s);
                break;
            default:
                ignorePasswordBefore(start, count, after, s);
                break;
        }
    }

    @Override
    public final void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0:
                ignoreNameChange(start, before, count, s);
                break;
            default:
                ignorePasswordChange(start, before, count, s);
                break;
        }
    }
    // Password beforeTextChanged
    private void ignorePasswordBefore(int start, int count, int after, java.lang.CharSequence s) {
        // Intentionally ignored
    }

    // Device Name Suffix onTextChanged
    private void ignoreNameChange(int start, int before, int count, java.lang.CharSequence s) {
        // Intentionally ignored
    }

    // Password onTextChanged
    private void ignorePasswordChange(int start, int before, int count, java.lang.CharSequence s) {
        // Intentionally ignored
    }
}
