/*
 * Click handler for dialogs on the startup authentication fragment; the mode given at construction
 * chooses the action. Some modes start a background task, either deauthentication or manual
 * upload, whose result goes to a callback held by the fragment. Others re-enable the form, and
 * some of those also move focus and the soft keyboard to a field. The rest finish the admin
 * activity. Each click creates a new task and assigns its callback before execute(), so the result
 * reaches the fragment's shared callback object.
 */
package app.admin;

import android.content.DialogInterface;
import app.font.BaselineStore;
import app.support.DeauthTask;
import app.support.ManualUploadTask;
import app.support.SurveyTask;
import app.survey.export.SurveyException;
import work.runtime.WorkSpecDao;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final StartupAuthFragment owner;

    public DialogActionListener2(final StartupAuthFragment owner, final int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (this.mode) {
            case 0:
                final StartupAuthFragment fragment = this.owner;
                // Mode 0 starts deauthentication and reports to the fragment's endSessionCallback.
                final SurveyTask deauthTask = new DeauthTask(fragment.getContext());
                deauthTask.callback = fragment.endSessionCallback;
                deauthTask.execute();
                return;

            case 1:
                // Modes 1 and 5 only re-enable the form, leaving focus where it is.
                this.owner.updateFormState(true);
                return;

            // Mode 2 starts a manual upload and reports to firstCheckCallback.
            case 2:
                final StartupAuthFragment fragment2 = this.owner;
                final SurveyTask uploadTask = new ManualUploadTask(fragment2.getContext());
                uploadTask.callback = fragment2.firstCheckCallback;
                uploadTask.execute();
                return;

            case 3:
                // Results and baselines are deleted before deauthenticating. If deleting the
                // results throws, the baselines are not deleted. On any failure no deauthentication
                // starts and the form is re-enabled.
                final StartupAuthFragment fragment3 = this.owner;
                try {
                    // Both calls run inside one try, so an exception from the first skips the
                    // second.
                    WorkSpecDao.pruneWorkSpecs(fragment3.getContext());
                    BaselineStore.deleteAllBaselines(fragment3.getContext());
                } catch (SurveyException ex) {
                    fragment3.updateFormState(true);
                    return;
                }
                final SurveyTask deauthTask2 = new DeauthTask(fragment3.getContext());
                deauthTask2.callback = fragment3.endSessionCallback;
                deauthTask2.execute();
                return;
            case 4:
                // Modes 4, 9 and any value not listed all close the admin activity with no other
                // action.
                this.owner.getAdminActivity().finish();
                return;

            case 5:
                this.owner.updateFormState(true);
                return;

            case 6: {
                final StartupAuthFragment fragment4 = this.owner;
                // Modes 6 and 7 send the user back to the device name field for correction, and
                // mode 8 to the password field.
                fragment4.updateFormState(true);
                // Focus moves to the field before showKeyboard, so the soft keyboard opens for the
                // field that now holds focus.
                fragment4.requestFocus();
                fragment4.deviceNameField.requestFocus();
                StartupAuthFragment.showKeyboard(fragment4, fragment4.deviceNameField);
                return;
            }

            case 7: {
                final StartupAuthFragment fragment5 = this.owner;
                fragment5.updateFormState(true);
                fragment5.requestFocus();
                fragment5.deviceNameField.requestFocus();
                StartupAuthFragment.showKeyboard(fragment5, fragment5.deviceNameField);
                return;
            }

            case 8: {
                final StartupAuthFragment fragment6 = this.owner;
                fragment6.updateFormState(true);
                fragment6.requestFocus();
                fragment6.passwordField.requestFocus();
                StartupAuthFragment.showKeyboard(fragment6, fragment6.passwordField);
                return;
            }
            case 9:
                this.owner.getAdminActivity().finish();
                return;
            default:
                this.owner.getAdminActivity().finish();
                return;
        }
    }
}
