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
                if (bl || handlerView.primaryToggle.isChecked()) {
                    if (bl) {
                        handlerView.primaryToggle.setChecked(false);
                        handlerView.edited = false;
                        handlerView.post(new ViewTaskRunnable(1, this));
                    }
                    return;
                }
                handlerView.secondaryToggle.setChecked(true);
                return;
            case 0:
                break;
        }
        if (!bl && !handlerView.secondaryToggle.isChecked()) {
            handlerView.primaryToggle.setChecked(true);
            return;
        }
        if (bl) {
            handlerView.secondaryToggle.setChecked(false);
            handlerView.edited = false;
            handlerView.post(new ViewTaskRunnable(0, this));
            return;
        }
    }
}
