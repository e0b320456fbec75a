/*
 * Dispatches the admin page's dialog buttons by mode. Mode 0 and the default branch refocus the
 * password box or the name box, with the keyboard, after a validation message. Modes 1 to 3 answer
 * the question asked before deauthorizing while records remain. Only mode 3, and a failure in mode
 * 2, clear purchasePending here; modes 1 and 2 leave it set while their task runs.
 */
package app.admin;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import app.font.BaselineStore;
import app.support.DeauthTask;
import app.support.ManualUploadTask;
import app.support.SurveyTask;
import app.survey.export.SurveyException;
import work.runtime.WorkSpecDao;

/**
 * Dialog button handlers of the admin settings page, selected by mode.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final AdminSettingsPage page;
    public final int mode;

    public DialogActionListener(AdminSettingsPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            // After a blank-password message: refresh without clearing, move focus to the password
            // box and open the keyboard on it.
            case 0:
                page.updateState(false, false);
                page.requestFocus();
                page.passwordField.requestFocus();
                InputMethodManager ime = (InputMethodManager) page.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                ime.showSoftInput(page.passwordField, 0);
                return;
            case 1:
                AdminSettingsPage pg = page;

                // Upload the remaining records. The task reports to purchaseCallback, and
                // purchasePending stays set meanwhile.
                SurveyTask uploadTask = new ManualUploadTask(pg.getContext());
                uploadTask.callback = pg.purchaseCallback;
                uploadTask.execute();
                break;
                
            case 2:
                AdminSettingsPage pg2 = page;

                try {
                    // Discard the remaining WorkSpecs and all baselines, then deauthorize. If
                    // either deletion throws, no DeauthTask starts and the guard is cleared, so
                    // the user can try again.
                    WorkSpecDao.pruneWorkSpecs(pg2.getContext());
                    BaselineStore.deleteAllBaselines(pg2.getContext());
                } catch (SurveyException ex) {
                    pg2.purchasePending = false;
                    pg2.updateState(false, false);
                    return;
                }

                SurveyTask deauthTask = new DeauthTask(pg2.getContext());
                deauthTask.callback = pg2.trialCallback;
                deauthTask.execute();
                break;
                
            case 3:
                AdminSettingsPage pg3 = page;

                // Cancel: clear the guard and refresh; the device stays authenticated.
                pg3.purchasePending = false;
                pg3.updateState(false, false);
                break;
            
            default:
                page.updateState(false, false);
                page.requestFocus();
                page.secondaryField.requestFocus();
                InputMethodManager ime2 = (InputMethodManager) page.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                ime2.showSoftInput(page.secondaryField, 0);
                return;
        }
    }
}
