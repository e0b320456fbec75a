package app.admin;

import android.widget.CompoundButton;

/**
 * Listener to only allow one toggle to be selected at one time
 */
public final class ExclusiveToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Mode 0 watches the first toggle. Any other value watches the second toggle.
     */
    public final int mode;
    public final DeviceRegistrationScreen owner;

    public ExclusiveToggleListener(final DeviceRegistrationScreen owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton viewToggle, boolean isChecked) {
        switch (this.mode) {
            case 0:
                // Keep this option checked if the other one is not chosen
                if (!isChecked && !this.owner.secondProfileToggle.isChecked()) {
                    // Unchecking the only checked toggle re-checks it, so one toggle is always on.
                    this.owner.firstProfileToggle.setChecked(true);
                }
                else if (isChecked) {
                    // Uncheck the other option
                    this.owner.secondProfileToggle.setChecked(false);
                    // Unchecking the other toggle fires its listener with false. The first toggle
                    // is already checked, so that listener does not re-check anything.
                    this.owner.authMode = false;
                    this.owner.post(new ViewTaskRunnable(6, this));
                }
                return;
            default:
                // Keep this option checked if the other one is not chosen
                if (!isChecked && !this.owner.firstProfileToggle.isChecked()) {
                    // This mirrors mode 0: the second toggle stays on when the first is off.
                    this.owner.secondProfileToggle.setChecked(true);
                }
                else if (isChecked) {
                    // Uncheck the other option
                    this.owner.firstProfileToggle.setChecked(false);
                    this.owner.authMode = false;
                    // Action 7 here, versus 6 in mode 0, tells the post action which toggle was
                    // chosen.
                    this.owner.post(new ViewTaskRunnable(7, this));
                }
                return;
        }
    }

}
