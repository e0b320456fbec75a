/*
 * Handles a click on an admin dialog. It enqueues a survey sync for the held AdminActivity through
 * WorkRequestBuilder, then clears DialogManager.alertDialog so the manager no longer treats an
 * alert as open and can show a new one.
 */
package app.dialog;

import android.content.DialogInterface;

import app.survey.alarm.WorkRequestBuilder;
import com.teltaria.engine.activity.AdminActivity;

public final class AdminDialogListener implements DialogInterface.OnClickListener {
    public final AdminActivity activity;
    public final int kind;
    public final DialogManager manager;

    public AdminDialogListener(DialogManager dialogManager, AdminActivity adminActivity, int kind) {
        this.kind = kind;
        this.manager = dialogManager;
        this.activity = adminActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kind 0 and every other kind take the same path, so kind has no effect on the outcome.
        switch (this.kind) {
            case 0:
                WorkRequestBuilder.getInstance().getClass();
                WorkRequestBuilder.enqueueSurveySync(this.activity);
                this.manager.alertDialog = null;
                return;
            default:
                WorkRequestBuilder.getInstance().getClass();
                WorkRequestBuilder.enqueueSurveySync(this.activity);
                this.manager.alertDialog = null;
                return;
        }
    }
}
