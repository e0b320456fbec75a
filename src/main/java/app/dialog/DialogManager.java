/*
 * Keeps at most one alert dialog and one progress dialog for an activity and decides which may
 * appear. Both fields are typed as Object and cast on each use. The listeners in this package set
 * alertDialog back to null when a button is pressed, which lets the next alert open. The progress
 * dialog takes precedence: showProgress closes any alert, and the alert methods do nothing while
 * progress is up. The visible flag, set through setVisible, gates showAlertDialog and hides or
 * re-shows the current alert.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;

import app.diagnostics.DiagnosticsLogger;
import app.survey.export.AppHelper;
import mapping.JobTypeMapper;
import com.teltaria.engine.R;

public final class DialogManager {
    /**
     * The current alert, or null when none is open. It is cleared by the button listeners
     * (DismissResetListener, OpenSettingsListener, AdminDialogListener) and by showProgress.
     */
    public Object alertDialog = null;
    /**
     * Stays false until setVisible(true) is called; while it is false, showAlertDialog shows
     * nothing.
     */
    public boolean visible = false;
    /**
     * The current progress dialog; while it is non-null, every alert method returns without
     * showing anything.
     */
    public Object progressDialog = null;

    /**
     * Does nothing when no progress dialog exists, so a second call after a dismiss has no effect.
     */
    public void dismissProgress() {
        if (((HiddenProgressDialog) this.progressDialog) != null) {
            DiagnosticsLogger.logDebug(DialogManager.class, "Alert dialog dismiss");
            ((HiddenProgressDialog) this.progressDialog).dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Resolves the title from the string resource id i and delegates, so the same show conditions
     * apply.
     */
    public void showAlert(Activity activity, int i, String str) {
        showAlertDialog(activity, AppHelper.getString(activity, i), str);
    }

    public void showAlertDialog(Activity activity, String str, String str2) {
        // Shows only when no progress dialog is up, the host is visible and no alert is already
        // open. Otherwise the request is dropped, not queued.
        if (((HiddenProgressDialog) this.progressDialog) == null && this.visible && ((AlertDialog) this.alertDialog) == null) {
            AlertDialog dialog = AppUtils.createAlertBuilder(activity).create();
            this.alertDialog = dialog;
            dialog.setTitle(str);
            ((AlertDialog) this.alertDialog).setMessage(str2);
            ((AlertDialog) this.alertDialog).setCancelable(false);
            ((AlertDialog) this.alertDialog).setButton(AppHelper.getString(activity, R.string.ok), new DismissResetListener(this, 0));
            ((AlertDialog) this.alertDialog).show();
        }
    }

    /**
     * Runs only on API 31 and above. Unlike showAlertDialog, it ignores the visible flag and does
     * not check for an open alert; it simply reassigns alertDialog to the new dialog.
     */
    public void showExactAlarmDialog(Activity activity) {
        if (((HiddenProgressDialog) this.progressDialog) != null || Build.VERSION.SDK_INT < 31) {
            return;
        }
        AlertDialog dialog = AppUtils.createAlertBuilder(activity).create();
        this.alertDialog = dialog;
        dialog.setTitle(AppHelper.getString(activity, R.string.warning));
        ((AlertDialog) this.alertDialog).setMessage(AppHelper.getString(activity, R.string.alarm_warning_message));
        ((AlertDialog) this.alertDialog).setCancelable(false);
        ((AlertDialog) this.alertDialog).setButton(AppHelper.getString(activity, R.string.go_to_settings), new OpenSettingsListener(this, activity, 0));
        ((AlertDialog) this.alertDialog).setButton2(AppHelper.getString(activity, R.string.dismiss), new DismissResetListener(this, 1));
        ((AlertDialog) this.alertDialog).show();
    }

    public void showNotificationDialog(Activity activity) {
        if (((HiddenProgressDialog) this.progressDialog) != null) {
            return;
        }
        AlertDialog dialog = AppUtils.createAlertBuilder(activity).create();
        this.alertDialog = dialog;
        dialog.setTitle(AppHelper.getString(activity, R.string.warning));
        ((AlertDialog) this.alertDialog).setMessage(AppHelper.getString(activity, R.string.notification_warning_message));
        ((AlertDialog) this.alertDialog).setCancelable(false);
        ((AlertDialog) this.alertDialog).setButton(AppHelper.getString(activity, R.string.go_to_settings), new OpenSettingsListener(this, activity, 1));
        ((AlertDialog) this.alertDialog).setButton2(AppHelper.getString(activity, R.string.dismiss), new DismissResetListener(this, 2));
        ((AlertDialog) this.alertDialog).show();
    }

    /**
     * Only one progress dialog exists at a time. A second call while one is showing just closes
     * any alert and keeps the existing dialog with its title and cancel listener.
     */
    public void showProgress(Activity activity, int i, DialogInterface.OnClickListener onClickListener) {
        Dialog dialog = (AlertDialog) this.alertDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.alertDialog = null;
        }
        if (((HiddenProgressDialog) this.progressDialog) == null) {
            DiagnosticsLogger.logDebug(DialogManager.class, "Show alert dialog");
            Object hiddenProgressDialog = new HiddenProgressDialog(activity, android.R.style.Theme_Material_Dialog);
            this.progressDialog = hiddenProgressDialog;
            ((HiddenProgressDialog) hiddenProgressDialog).setProgressStyle(1);
            int typeIndex = JobTypeMapper.getTypeIndex(i);
            // The title follows JobTypeMapper.getTypeIndex(i): 0 gives downloading, 1 gives
            // import, 2 gives export, and any other index leaves the title unset.
            if (typeIndex != 0) {
                if (typeIndex != 1) {
                    if (typeIndex == 2) {
                        ((HiddenProgressDialog) this.progressDialog).setTitle(R.string.export2);
                    }
                } else {
                    ((HiddenProgressDialog) this.progressDialog).setTitle(R.string.import2);
                }
            } else {
                ((HiddenProgressDialog) this.progressDialog).setTitle(R.string.downloading);
            }
            ((HiddenProgressDialog) this.progressDialog).setCancelable(false);
            ((HiddenProgressDialog) this.progressDialog).setMessage("");
            ((HiddenProgressDialog) this.progressDialog).setMax(1);
            ((HiddenProgressDialog) this.progressDialog).setProgress(0);
            ((HiddenProgressDialog) this.progressDialog).setIndeterminate(true);
            ((HiddenProgressDialog) this.progressDialog).setButton(AppHelper.getString(activity, R.string.cancel), onClickListener);
            ((HiddenProgressDialog) this.progressDialog).show();
        }
    }

    /**
     * i is the total and i2 the current count. A total of 0 switches back to indeterminate, with
     * max 1 and progress 0; for example, updateProgress(10, 3) shows a determinate bar at 3 of 10.
     * Without a progress dialog the call does nothing.
     */
    public void updateProgress(int i, int i2) {
        ProgressDialog progressDialog = (HiddenProgressDialog) this.progressDialog;
        if (progressDialog != null) {
            if (i == 0) {
                progressDialog.setIndeterminate(true);
                ((HiddenProgressDialog) this.progressDialog).setMax(1);
                ((HiddenProgressDialog) this.progressDialog).setProgress(0);
                return;
            }
            progressDialog.setIndeterminate(false);
            ((HiddenProgressDialog) this.progressDialog).setMax(i);
            ((HiddenProgressDialog) this.progressDialog).setProgress(i2);
        }
    }

    /**
     * Hiding dismisses the alert but keeps the reference. A later setVisible(true) shows the same
     * dialog again, and showAlertDialog still sees it as open.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        Dialog dialog = (AlertDialog) this.alertDialog;
        if (dialog != null) {
            if (visible) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }
    }
}
