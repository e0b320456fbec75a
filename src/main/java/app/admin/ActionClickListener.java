/*
 * Handles a button press on a dialog raised by DeviceRegistrationScreen by running one of fourteen
 * branches chosen by the mode fixed at construction. Some branches start a SurveyTask subclass and
 * hand it one of the owner's callback objects before execute. Others call the owner's
 * updateButtonStates(true) and move focus and the soft keyboard to a field, or rewrite the device
 * name prefix and build a username from it. The dialog and the pressed button are ignored; only
 * mode and the owner's state decide what happens.
 */
package app.admin;

import android.content.DialogInterface;

import app.font.BaselineStore;
import app.support.DeauthTask;
import app.support.ManualUploadTask;
import app.support.SurveyTask;
import app.support.UsernameUpdateTask;
import app.survey.export.SurveyException;
import work.runtime.WorkSpecDao;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 through 12 each have their own case, and every other
     * value, negative ones included, falls to the default branch.
     */
    public final int mode;
    public final DeviceRegistrationScreen owner;

    public ActionClickListener(final DeviceRegistrationScreen owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                SurveyTask deauthTask = new DeauthTask(this.owner.getContext());
                deauthTask.callback = this.owner.videoOverlay;
                deauthTask.execute();
                return;
            case 1:
                this.owner.updateButtonStates(true);
                return;
            case 2:
                SurveyTask manualUploadTask = new ManualUploadTask(this.owner.getContext());
                manualUploadTask.callback = this.owner.firstProfileCallback;
                manualUploadTask.execute();
                return;
            case 3:
                // Both cleanup calls must succeed before the DeauthTask starts. A SurveyException
                // from either restores the button states and returns without starting the task; if
                // pruning throws, baseline deletion is skipped too.
                try {
                    WorkSpecDao.pruneWorkSpecs(this.owner.getContext());
                    BaselineStore.deleteAllBaselines(this.owner.getContext());
                }
                catch (SurveyException ex) {
                    this.owner.updateButtonStates(true);
                    return;
                }
                SurveyTask deauthTask2 = new DeauthTask(this.owner.getContext());
                deauthTask2.callback = this.owner.videoOverlay;
                deauthTask2.execute();
                return;
            case 4:
                this.owner.updateButtonStates(true);
                return;
            case 5:
                this.owner.updateButtonStates(true);
                // The owner view takes focus first, then the password field, and only then is the
                // keyboard requested for that field; mode 9 runs the same steps.
                this.owner.requestFocus();
                this.owner.passwordField.requestFocus();
                DeviceRegistrationScreen.showKeyboard(this.owner, this.owner.passwordField);
                return;
            case 6:
                this.owner.updateButtonStates(true);
                this.owner.requestFocus();
                this.owner.deviceNameField.requestFocus();
                DeviceRegistrationScreen.showKeyboard(this.owner, this.owner.deviceNameField);
                return;
            case 7:
                // Returns the focus back to the user
                this.owner.updateButtonStates(true);
                this.owner.requestFocus();
                this.owner.deviceNameField.requestFocus();
                DeviceRegistrationScreen.showKeyboard(this.owner, this.owner.deviceNameField);
                return;
            case 8:
                this.owner.updateButtonStates(true);
                this.owner.requestFocus();
                this.owner.deviceNameField.requestFocus();
                DeviceRegistrationScreen.showKeyboard(this.owner, this.owner.deviceNameField);
                return;
            case 9:
                this.owner.updateButtonStates(true);
                this.owner.requestFocus();
                this.owner.passwordField.requestFocus();
                DeviceRegistrationScreen.showKeyboard(this.owner, this.owner.passwordField);
                return;
            case 10:
                // Only the prefix text changes here; unlike mode 12, no task is started.
                this.owner.deviceNamePrefix.setText("FA-");
                return;
            case 11:
                this.owner.deviceNamePrefix.setText("OT-");
                return;
            case 12:
                this.owner.deviceNamePrefix.setText("FA-");
                // The prefix is read back from the view right after being set, so the username is
                // "FA-" followed by the device name field; a field holding "tab7" gives "FA-tab7".
                String username = this.owner.deviceNamePrefix.getText().toString() + this.owner.deviceNameField.getText().toString();
                SurveyTask nameTask = new UsernameUpdateTask(this.owner.getContext(), username);
                nameTask.callback = this.owner.secondProfileCallback;
                nameTask.execute();
                return;
            // Reached for mode 13 and above or any negative mode. It mirrors mode 12 with the
            // "OT-" prefix, so "tab7" becomes "OT-tab7".
            default:
                this.owner.deviceNamePrefix.setText("OT-");
                String username2 = this.owner.deviceNamePrefix.getText().toString() + this.owner.deviceNameField.getText().toString();
                SurveyTask nameTask2 = new UsernameUpdateTask(this.owner.getContext(), username2);
                nameTask2.callback = this.owner.secondProfileCallback;
                nameTask2.execute();
                return;
        }

    }
}
