package app.admin;

import android.content.Context;
import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.dialog.AppUtils;
import app.support.DeviceAuthTask;
import app.support.SurveyTask;
import app.support.UsernameUpdateTask;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.view.SurveyHelper;
import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import survey.SurveyUtils;
import work.runtime.WorkSpecDao;

/**
 * Click handler of the StartupAuthFragment views. Mode 4 signs in, 5 ends the session, 6 changes
 * the device name, 1 runs the demo survey, 0 scans a sign-in barcode, and 2 and 3 pick the left
 * and right server. Dialog buttons report to DialogActionListener2.
 */
public final class StartupAuthClickListener implements View.OnClickListener {
    public final int mode;
    public final StartupAuthFragment owner;

    public StartupAuthClickListener(StartupAuthFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * An empty name, or with config_device_name_email a name that is no email address, shows a
     * dialog whose button returns the focus to the name field, and gives false.
     */
    private static boolean checkDeviceName(StartupAuthFragment fragment) {
        if (fragment.deviceNameField.length() == 0) {
            AppUtils.showOkDialog(fragment.getContext(), 2131820608, 2131820609, new DialogActionListener2(fragment, 6));
            return false;
        }
        if (fragment.getResources().getBoolean(R.bool.config_device_name_email)
                && !Patterns.EMAIL_ADDRESS.matcher(fragment.deviceNameField.getText().toString()).matches()) {
            StartupAuthFragment.showInvalidDeviceNameDialog(fragment);
            return false;
        }
        return true;
    }

    private static void hideKeyboard(StartupAuthFragment fragment) {
        InputMethodManager imm = (InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragment.deviceNameField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(fragment.passwordField.getWindowToken(), 0);
    }

    @Override
    public final void onClick(View v) {
        StartupAuthFragment fragment = this.owner;
        switch (this.mode) {
            case 0:
                // The scanned sign-in link fills both fields and submits them.
                fragment.cameraHolder.startScanner();
                return;
            case 1: {
                // The demo runs the current survey without signing in.
                try {
                    SurveyHelper.setCurrentBaselineLocalId(fragment.getContext(), -1L);
                } catch (SurveyException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setClass(fragment.getContext(), SurveyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fragment.getContext().startActivity(intent);
                fragment.getAdminActivity().finish();
                return;
            }
            case 2:
                // A disabled toggle shows an alert instead of changing the selection.
                if (!fragment.leftToggle.isEnabled()) {
                    AppUtils.showAlert(fragment.getContext(), 2131820625, 2131820767);
                } else {
                    fragment.leftToggle.setChecked(true);
                }
                return;
            case 3:
                if (!fragment.rightToggle.isEnabled()) {
                    AppUtils.showAlert(fragment.getContext(), 2131820625, 2131820767);
                } else {
                    fragment.rightToggle.setChecked(true);
                }
                return;
            case 4: {
                // Disabled before any check so a second tap cannot start another request. The
                // dialogs' buttons restore it through updateFormState.
                fragment.submitButton.setEnabled(false);
                if (!checkDeviceName(fragment)) {
                    return;
                }
                if (!fragment.hidePassword && fragment.passwordField.length() == 0) {
                    AppUtils.showOkDialog(fragment.getContext(), 2131820606, 2131820607, new DialogActionListener2(fragment, 8));
                    return;
                }
                hideKeyboard(fragment);
                // With the password field hidden, the header text stands in for the password.
                String password = fragment.hidePassword ? fragment.headerText : fragment.passwordField.getText().toString();
                try {
                    // If neither toggle is checked, the stored connection id is left unchanged.
                    if (fragment.leftToggle.isChecked()) {
                        SurveyUtils.setServerConnectionId(fragment.getContext(), 0);
                    } else if (fragment.rightToggle.isChecked()) {
                        SurveyUtils.setServerConnectionId(fragment.getContext(), 1);
                    }
                } catch (SurveyException e) {
                    fragment.updateFormState(false);
                    return;
                }
                SurveyTask task = new DeviceAuthTask(fragment.getContext(), password, fragment.deviceNameField.getText().toString());
                task.callback = fragment.firstLoginCallback;
                task.execute();
                return;
            }
            case 5: {
                fragment.resetButton.setEnabled(false);
                long unsentCount;
                try {
                    unsentCount = WorkSpecDao.countEligibleWorkSpecs(fragment.getContext());
                } catch (SurveyException e) {
                    SurveyResultExporter.showErrorDialog(fragment.getContext(), e, null);
                    fragment.updateFormState(false);
                    return;
                }
                // Unsent results get upload (2), discard (3) and cancel (1); otherwise a plain
                // confirmation signs out (0) or cancels (5).
                if (unsentCount > 0) {
                    String warn = AppHelper.getFormattedString(2131820631, fragment.getContext(), (int) unsentCount);
                    AppUtils.showCustomDialog(fragment.getContext(), warn, new DialogActionListener2(fragment, 2),
                            new DialogActionListener2(fragment, 3), new DialogActionListener2(fragment, 1));
                } else {
                    AppUtils.showConfirmDialog(fragment.getContext(), 2131820801, 2131820626,
                            new DialogActionListener2(fragment, 0), new DialogActionListener2(fragment, 5));
                }
                return;
            }
            default: {
                fragment.deviceButton.setEnabled(false);
                if (!checkDeviceName(fragment)) {
                    return;
                }
                hideKeyboard(fragment);
                SurveyTask task = new UsernameUpdateTask(fragment.getContext(), fragment.deviceNameField.getText().toString());
                task.callback = fragment.secondCheckCallback;
                task.execute();
                return;
            }
        }
    }
}
