/*
 * Handles the launch screen's dialog buttons, with the action chosen by kind. Kind 0 starts a
 * legacy upload of stored results, and its outcome goes to UploadCallback mode 0. Kind 1 asks for
 * confirmation before wiping the database, passing this listener to two WipeDatabaseListener
 * instances. Kind 2 retries the upgrade after a delay, and kind 3 finishes the activity. Any other
 * kind logs the activity's pending error and shows an error report dialog.
 */
package app.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.admin.DialogClickListener;
import app.dialog.AppUtils;
import app.diagnostics.DiagnosticsLogger;
import app.results.LegacyUploadWorker;
import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.widget.ClickActionListener;
import app.support.SurveyTask;
import com.teltaria.engine.activity.LaunchActivity;

public final class LaunchDialogListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final LaunchActivity activity;

   public LaunchDialogListener(LaunchActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      LaunchActivity launchActivity = this.activity;
      switch(this.kind) {
      case 0:
         DiagnosticsLogger.logTechnical(LaunchActivity.class, "User choose to upload existing results");
         int uploadMode = LaunchActivity.DEFAULT_MODE;
         SurveyTask uploadTask = new LegacyUploadWorker(launchActivity);
         // The callback is attached before execute(), so it is already in place when the task
         // reports back.
         uploadTask.callback = new UploadCallback(0, launchActivity);
         uploadTask.execute();
         return;
      case 1:
         LaunchActivity confirmActivity = this.activity;
         // WipeDatabaseListener kind 0 deletes and recreates the database and kind 1 retries the
         // upgrade. Both read the activity back through this listener.
         WipeDatabaseListener wipeListener = new WipeDatabaseListener(this, 0);
         WipeDatabaseListener retryListener = new WipeDatabaseListener(this, 1);
         AppUtils.showConfirmDialog(confirmActivity, 2131820748, 2131820989, wipeListener, retryListener);
         return;
      case 2:
         DiagnosticsLogger.logTechnical(LaunchActivity.class, "User choose to retry upgrade");
         int retryMode = LaunchActivity.DEFAULT_MODE;
         launchActivity.launchAfterDelay();
         return;
      case 3:
         DiagnosticsLogger.logTechnical(LaunchActivity.class, "User canceled the upgrade");
         launchActivity.finish();
         return;
      default:
         // The stored pendingError is logged as an app error before the report dialog is built.
         SurveyException error = launchActivity.pendingError;
         ClickActionListener reportAction = new ClickActionListener(16, this);
         DiagnosticsLogger.logAppError(SurveyEngine.class, "ERROR REPORT", error);
         AlertDialog dialog = AppUtils.createAlertBuilder(launchActivity).create();
         dialog.setTitle(AppHelper.getString(launchActivity, 2131820815));
         dialog.setMessage(AppHelper.getString(launchActivity, 2131820783));
         // The dialog's single button passes its click to DialogClickListener kind 14, which
         // receives the ClickActionListener built above with this listener as its owner.
         dialog.setButton(AppHelper.getString(launchActivity, 2131820818), new DialogClickListener(14, reportAction));
         dialog.show();
      }
   }
}
