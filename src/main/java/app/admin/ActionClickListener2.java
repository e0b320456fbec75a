package app.admin;

import android.content.DialogInterface;

import app.survey.export.SurveyException;
import data.ResultStorage;
import app.diagnostics.DiagnosticsLogger;
import app.font.BaselineStore;
import tasks.BackgroundTask;
import app.support.DeauthTask;
import app.support.ManualUploadTask;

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
            case 7:
                handlerView.updateButtonStates(true);
                handlerView.requestFocus();
                handlerView.secondField.requestFocus();
                HandlerView.showKeyboard(handlerView, handlerView.secondField);
                return;
            case 6:
                handlerView.updateButtonStates(true);
                handlerView.requestFocus();
                handlerView.secondField.requestFocus();
                HandlerView.showKeyboard(handlerView, handlerView.secondField);
                return;
            case 5:
                handlerView.updateButtonStates(true);
                handlerView.requestFocus();
                handlerView.firstField.requestFocus();
                HandlerView.showKeyboard(handlerView, handlerView.firstField);
                return;
            case 4:
                handlerView.updateButtonStates(true);
                return;
            case 3: {
                // n is reused as a failure flag; the dialog's button index is ignored.
                // De-authentication starts only after results and the baseline store were both
                // cleared without error; otherwise the buttons are restored and nothing else runs.
                n = 0;
                try {
                    DiagnosticsLogger.logAction(SettingsView.class, "User has deleted all results while de-authenticating");
                    ResultStorage.deleteAll(handlerView.getContext());
                    BaselineStore.clear(handlerView.getContext());
                } catch (SurveyException surveyException) {
                    n = 1;
                }
                if (n != 0) {
                    handlerView.updateButtonStates(true);
                    return;
                }
                // The listener is set before start, so it is in place before the task runs.
                BackgroundTask task = new DeauthTask(handlerView.getContext());
                task.listener = handlerView.deauthListener;
                task.start();
                return;
            }
            case 2: {
                BackgroundTask task = new ManualUploadTask(handlerView.getContext());
                task.listener = handlerView.uploadListener;
                task.start();
                return;
            }
            case 1:
                handlerView.updateButtonStates(true);
                return;
            case 0: {
                BackgroundTask task = new DeauthTask(handlerView.getContext());
                task.listener = handlerView.deauthListener;
                task.start();
                return;
            }
            default:
                break;
        }
        handlerView.updateButtonStates(true);
        handlerView.requestFocus();
        handlerView.firstField.requestFocus();
        HandlerView.showKeyboard(handlerView, handlerView.firstField);
    }

}
