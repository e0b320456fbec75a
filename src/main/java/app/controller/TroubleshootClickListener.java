/*
 * Click handler for TroubleshootingActivity chosen by mode. Mode 0 closes the activity. Mode 1
 * runs a LogUploadTask and other modes run a DataFilesTask, each only after an authentication
 * check and each with a callback built from this listener.
 */
package app.controller;

import android.util.Log;
import android.view.View;

import app.survey.SurveyUtils;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.support.DataFilesTask;
import app.support.LogUploadTask;
import app.support.SurveyTask;
import com.teltaria.engine.activity.TroubleshootingActivity;

public final class TroubleshootClickListener implements View.OnClickListener {
    public final int mode;
    public final TroubleshootingActivity activity;

    public TroubleshootClickListener(TroubleshootingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            case 1:
                try {
                    // An unauthenticated device gets an alert and nothing is uploaded. If the
                    // check itself throws, the error is logged and the upload goes ahead.
                    if (!SurveyUtils.isDeviceAuthenticated()) {
                        activity.logHelper.showAlert(activity, 2131820824, AppHelper.getString(activity, 2131820978));
                        return;
                    }
                } catch (SurveyException e) {
                    Log.e("Troubleshoot", "Troubleshoot failure", e);
                }

                SurveyTask logUploadTask = new LogUploadTask(activity);
                UpgradeCallback callback = new UpgradeCallback(
                        1,
                        this);

                // The callback is assigned before execute starts the task.
                logUploadTask.callback = callback;
                logUploadTask.execute();
                break;
            default:
                try {
                    // Same authentication gate as mode 1, with the same alert resources.
                    if (!SurveyUtils.isDeviceAuthenticated()) {
                        activity.logHelper.showAlert(activity, 2131820824, AppHelper.getString(activity, 2131820978));
                        return;
                    }
                } catch (SurveyException ex) {
                    Log.e("Troubleshoot", "Troubleshoot failure", ex);
                }

                SurveyTask dataTask = new DataFilesTask(activity, false);
                // This callback is an UploadCallback with tag 1, whereas mode 1 uses an
                // UpgradeCallback.
                UploadCallback uploadCallback = new UploadCallback(
                        1,
                        this);

                dataTask.callback = uploadCallback;
                dataTask.execute();
        }
    }
}
