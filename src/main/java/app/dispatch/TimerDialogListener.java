/*
 * Handles button clicks on the survey timer's dialog. Both modes clear dialogShowing and cancel
 * dialogTimer; mode 0 then restarts the owner's timer, while any other mode marks the current
 * page's activity busy and posts a deferred action onto its capture layout.
 */
package app.dispatch;

import android.content.DialogInterface;

import app.controller.ActivityHolder2;

import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.DeferredAction;

public final class TimerDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final SurveyTimer owner;

    public TimerDialogListener(SurveyTimer owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                SurveyTimer owner = this.owner;
                owner.dialogShowing = false;
                // dialogTimer must be set when a button is clicked, or this call throws.
                owner.dialogTimer.cancel();
                owner.dialogTimer = null;
                // startTimer does nothing if a timer is still set.
                owner.startTimer();
                return;
            default:
                SurveyTimer owner2 = this.owner;
                owner2.dialogShowing = false;
                owner2.dialogTimer.cancel();
                owner2.dialogTimer = null;
                ActivityHolder2 page = owner2.currentPage;
                // With no current page, only the dialog state is reset.
                if (page == null) return;

                SurveyActivity activity = page.activity;
                activity.surveyBusy = true;
                activity.captureLayout.post(new DeferredAction(12, page));
                return;
        }
    }
}
