package app.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.dialog.AppUtils;
import app.support.DeviceAuthTask;
import app.support.SurveyTask;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import survey.SurveyUtils;
import work.runtime.WorkSpecDao;

/**
 * Click handler of the DeviceRegistrationScreen views. Mode 1 signs in, 2 signs out, 3 changes
 * the username, 4 is the skip button, 5 and 0 pick the first and second server, and 6 is the
 * device name prefix. Dialog buttons report to ActionClickListener.
 */
public final class RegistrationClickListener implements View.OnClickListener {
    public final int mode;
    public final DeviceRegistrationScreen owner;

    public RegistrationClickListener(DeviceRegistrationScreen owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    /**
     * Shows a dialog when the suffix is empty, or, with the email flag, when prefix and suffix do
     * not form an email address. Returns false in both cases.
     */
    private boolean checkDeviceName(DeviceRegistrationScreen screen) {
        if (screen.deviceNameField.length() == 0) {
            if (screen.authMode) {
                AppUtils.showOkDialog(screen.getContext(), 2131820604, 2131820605, new ActionClickListener(screen, 6));
            } else {
                AppUtils.showOkDialog(screen.getContext(), 2131820608, 2131820609, new ActionClickListener(screen, 7));
            }
            return false;
        }
        if (screen.getResources().getBoolean(2131034133)
                && !Patterns.EMAIL_ADDRESS.matcher(fullName(screen)).matches()) {
            DeviceRegistrationScreen.showInvalidDeviceNameDialog(screen);
            return false;
        }
        return true;
    }

    private static String fullName(DeviceRegistrationScreen screen) {
        return screen.deviceNamePrefix.getText().toString() + screen.deviceNameField.getText().toString();
    }

    private static void hideKeyboard(DeviceRegistrationScreen screen) {
        InputMethodManager imm = (InputMethodManager) screen.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(screen.deviceNameField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(screen.passwordField.getWindowToken(), 0);
    }

    /**
     * The prefix question: Yes and No go to ActionClickListener with the given modes.
     */
    private static void askPrefix(DeviceRegistrationScreen screen, int yesMode, int noMode) {
        AlertDialog d = AppUtils.createAlertBuilder(screen.getContext()).create();
        d.setTitle("");
        d.setMessage("Are you registering as a Flight Attendant?");
        d.setCancelable(false);
        d.setButton("Yes", new ActionClickListener(screen, yesMode));
        d.setButton2("No", new ActionClickListener(screen, noMode));
        d.show();
    }

    @Override
    public final void onClick(View v) {
        DeviceRegistrationScreen screen = this.owner;
        switch (this.mode) {
            case 1: {
                // Disabled before any check so a second tap cannot start another request. The
                // dialogs' buttons restore it through updateButtonStates.
                screen.loginButton.setEnabled(false);
                if (!checkDeviceName(screen)) {
                    return;
                }
                if (!screen.passwordHidden && screen.passwordField.length() == 0) {
                    if (screen.authMode) {
                        AppUtils.showOkDialog(screen.getContext(), 2131820602, 2131820603, new ActionClickListener(screen, 5));
                    } else {
                        AppUtils.showOkDialog(screen.getContext(), 2131820606, 2131820607, new ActionClickListener(screen, 9));
                    }
                    return;
                }
                hideKeyboard(screen);
                // With the password hidden, the disclaimer text stands in for it.
                String pin = screen.passwordHidden ? screen.disclaimerText : screen.passwordField.getText().toString();
                try {
                    // If neither toggle is checked, the stored connection id is left unchanged.
                    if (screen.firstProfileToggle.isChecked()) {
                        SurveyUtils.setServerConnectionId(screen.getContext(), 0);
                    } else if (screen.secondProfileToggle.isChecked()) {
                        SurveyUtils.setServerConnectionId(screen.getContext(), 1);
                    }
                } catch (SurveyException e) {
                    screen.updateButtonStates(false);
                    return;
                }
                SurveyTask task = new DeviceAuthTask(screen.getContext(), pin, fullName(screen));
                task.callback = screen.firstProfileClickHandler;
                task.execute();
                return;
            }
            case 2: {
                screen.logoutButton.setEnabled(false);
                long unsentCount;
                try {
                    unsentCount = WorkSpecDao.countEligibleWorkSpecs(screen.getContext());
                } catch (SurveyException e) {
                    SurveyResultExporter.showErrorDialog(screen.getContext(), e, null);
                    screen.updateButtonStates(false);
                    return;
                }
                // Unsent results get the upload, discard and cancel choices (modes 2 to 4);
                // otherwise a plain confirmation uses modes 0 and 1.
                if (unsentCount > 0) {
                    String warn = AppHelper.getFormattedString(2131820631, screen.getContext(), (int) unsentCount);
                    AppUtils.showCustomDialog(screen.getContext(), warn, new ActionClickListener(screen, 2),
                            new ActionClickListener(screen, 3), new ActionClickListener(screen, 4));
                } else {
                    AppUtils.showConfirmDialog(screen.getContext(), 2131820801, 2131820626,
                            new ActionClickListener(screen, 0), new ActionClickListener(screen, 1));
                }
                return;
            }
            case 3: {
                screen.resetButton.setEnabled(false);
                if (!checkDeviceName(screen)) {
                    return;
                }
                hideKeyboard(screen);
                // The answer sets the prefix, and ActionClickListener 12 or 13 then sends the new
                // name.
                askPrefix(screen, 12, 13);
                return;
            }
            case 4: {
                String link = "https://www.survey-vendor.example/landing/free-trial/";
                // The resource flag swaps the built-in link for a string resource.
                if (screen.getResources().getBoolean(2131034120)) {
                    link = screen.getResources().getString(2131820734);
                }
                screen.getAdminActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                return;
            }
            case 5:
                // A disabled toggle shows an alert instead of changing the selection.
                if (!screen.firstProfileToggle.isEnabled()) {
                    AppUtils.showAlert(screen.getContext(), 2131820625, 2131820767);
                } else {
                    screen.firstProfileToggle.setChecked(true);
                }
                return;
            case 6:
                // Only the prefix changes (ActionClickListener 10 and 11). Locked while the name
                // cannot be edited.
                if (screen.deviceNameField.isEnabled()) {
                    askPrefix(screen, 10, 11);
                }
                return;
            default:
                if (!screen.secondProfileToggle.isEnabled()) {
                    AppUtils.showAlert(screen.getContext(), 2131820625, 2131820767);
                } else {
                    screen.secondProfileToggle.setChecked(true);
                }
                return;
        }
    }
}
