/*
 * Keeps the fragment's leftToggle and rightToggle exclusive so that one of them stays checked. In
 * mode 0, a change to checked unchecks rightToggle and posts ViewTaskRunnable 3 to the fragment. A
 * change to unchecked while rightToggle is also off checks leftToggle again. Any other mode does
 * the mirror image, swapping the toggles and posting runnable 4.
 */
package app.admin;

import android.widget.CompoundButton;

public final class ToggleExclusiveListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final StartupAuthFragment owner;

    public ToggleExclusiveListener(final StartupAuthFragment owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
        switch (this.mode) {
            case 0: {
                final StartupAuthFragment fragment = this.owner;
                // Example: leftToggle is turned off while rightToggle is off, so leftToggle is set
                // back on and the pair is never left empty.
                if (!isChecked && !fragment.rightToggle.isChecked()) {
                    fragment.leftToggle.setChecked(true);
                } else if (isChecked) {
                    fragment.rightToggle.setChecked(false);
                    // The runnable is posted to the fragment rather than run inside this listener.
                    fragment.post(new ViewTaskRunnable(3, this));
                }
                return;
            }

            default: {
                final StartupAuthFragment fragment = this.owner;
                if (!isChecked && !fragment.leftToggle.isChecked()) {
                    fragment.rightToggle.setChecked(true);
                } else if (isChecked) {
                    fragment.leftToggle.setChecked(false);
                    fragment.post(new ViewTaskRunnable(4, this));
                }
                return;
            }
        }
    }
}
