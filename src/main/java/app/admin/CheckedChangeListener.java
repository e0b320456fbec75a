/*
 * Keeps HandlerView's two toggles mutually exclusive while always leaving one of them checked.
 * Mode 0 reacts to changes of firstToggle and every other mode to changes of secondToggle.
 * Checking one toggle clears the other, sets nameFieldVisible to false and posts a
 * ViewTaskRunnable, which later calls updateLabels on the owner. Clearing the only checked toggle
 * re-checks it at once.
 */
package app.admin;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;

    public final HandlerView owner;

    public CheckedChangeListener(HandlerView handlerView, int n) {
        this.mode = n;
        this.owner = handlerView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
        HandlerView handlerView = this.owner;
        switch (this.mode) {
            default:
                // Trace for a user who checks firstToggle: mode 0 clears secondToggle, and that
                // fires this branch with bl false while firstToggle is already checked, so it
                // returns without any further change and the callbacks do not loop.
                if (bl || handlerView.firstToggle.isChecked()) {
                    if (bl) {
                        handlerView.firstToggle.setChecked(false);
                        handlerView.nameFieldVisible = false;
                        // Labels are refreshed in a posted task, so they are read only after both
                        // toggles have settled.
                        handlerView.post(new ViewTaskRunnable(1, this));
                    }
                    return;
                }
                // Reached when secondToggle is cleared while firstToggle is also clear, so
                // secondToggle is switched back on.
                handlerView.secondToggle.setChecked(true);
                return;
            case 0:
                break;
        }
        // Clearing firstToggle while secondToggle is clear re-checks firstToggle, so the pair
        // never ends up with both cleared.
        if (!bl && !handlerView.secondToggle.isChecked()) {
            handlerView.firstToggle.setChecked(true);
            return;
        }
        if (bl) {
            handlerView.secondToggle.setChecked(false);
            handlerView.nameFieldVisible = false;
            handlerView.post(new ViewTaskRunnable(0, this));
            return;
        }
    }
}
