/*
 * Handles a button press in a dialog shown over HandlerView, choosing what to do from the action
 * code given to the constructor rather than from the pressed button's index. Codes 5, 6, 7 and any
 * unlisted code put the view back into editing: they re-enable its buttons, focus a text field and
 * raise the keyboard. Codes 1 and 4 only re-enable the buttons. Code 2 starts a manual upload and
 * code 0 a de-authentication, each as a SurveyTask reporting to a callback held by HandlerView.
 * Code 3 first deletes local data and only then de-authenticates.
 */
package app.admin;

import android.content.DialogInterface;

import app.survey.export.SurveyException;
import app.diagnostics.DiagnosticsLogger;
import app.font.BaselineStore;
import app.support.DeauthTask;
import app.support.ManualUploadTask;
import app.support.SurveyTask;
import work.runtime.WorkSpecDao;

/**
 * One instance is built per dialog role; the same HandlerView can own several instances with
 * different action codes.
 */
public final class ActionClickListener2 implements DialogInterface.OnClickListener {
    public final int action;
    public final HandlerView owner;

    public ActionClickListener2(HandlerView handlerView, int n) {
        this.action = n;
        this.owner = handlerView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        HandlerView handlerView = this.owner;
        switch (this.action) {
            // Cases 6 and 7 are identical and end with the name field focused, while case 5 and
            // the default branch end with the PIN field focused.
            case 7:
                handlerView.updateButtons(true);
                // The view takes focus before the field does, so the field's requestFocus runs
                // inside a focused hierarchy before showKeyboard targets it.
                handlerView.requestFocus();
                handlerView.nameField.requestFocus();
                HandlerView.showKeyboard(handlerView, handlerView.nameField);
                return;
            case 6:
                handlerView.updateButtons(true);
                handlerView.requestFocus();
                handlerView.nameField.requestFocus();
                HandlerView.showKeyboard(handlerView, handlerView.nameField);
                return;
            case 5:
                handlerView.updateButtons(true);
                handlerView.requestFocus();
                handlerView.pinField.requestFocus();
                HandlerView.showKeyboard(handlerView, handlerView.pinField);
                return;
            case 4:
                handlerView.updateButtons(true);
                return;
            case 3: {
                // 0 means the cleanup below finished and 1 means a SurveyException was caught.
                n = 0;
                try {
                    DiagnosticsLogger.logAction(SettingsView.class, "User has deleted all results while de-authenticating");
                    // Work specs are pruned before baselines are deleted; if pruning throws, the
                    // baselines are left untouched and the flag becomes 1.
                    WorkSpecDao.pruneWorkSpecs(handlerView.getContext());
                    BaselineStore.deleteAllBaselines(handlerView.getContext());
                } catch (SurveyException surveyException) {
                    n = 1;
                }
                // On a failed cleanup no DeauthTask is started and the dialog's owner gets its
                // buttons back instead.
                if (n != 0) {
                    handlerView.updateButtons(true);
                    return;
                }
                // The callback is set before execute, so it is in place before the task runs.
                SurveyTask task = new DeauthTask(handlerView.getContext());
                task.callback = handlerView.alarmLoader;
                task.execute();
                return;
            }
            case 2: {
                // The upload reports to authCallback, unlike both de-authentication paths, which
                // report to alarmLoader.
                SurveyTask task = new ManualUploadTask(handlerView.getContext());
                task.callback = handlerView.authCallback;
                task.execute();
                return;
            }
            case 1:
                handlerView.updateButtons(true);
                return;
            case 0: {
                // Same de-authentication as case 3, but with no logging and no deletion of work
                // specs or baselines first.
                SurveyTask task = new DeauthTask(handlerView.getContext());
                task.callback = handlerView.alarmLoader;
                task.execute();
                return;
            }
            default:
                break;
        }
        // Any action code outside 0 to 7 behaves exactly like case 5.
        handlerView.updateButtons(true);
        handlerView.requestFocus();
        handlerView.pinField.requestFocus();
        HandlerView.showKeyboard(handlerView, handlerView.pinField);
    }

}
