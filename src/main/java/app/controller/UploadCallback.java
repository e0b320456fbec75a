/*
 * Reports the result of a results upload. In mode 0 it reports to the LaunchActivity target, as
 * set up by LaunchDialogListener kind 0; otherwise it reports to the troubleshooting activity of a
 * TroubleshootClickListener target. In mode 0, success and failure each show an OK dialog with the
 * message, and its ReportClickListener button then reopens the activity's error dialog. An
 * exception is logged and shown as a launch error.
 */
package app.controller;

import com.teltaria.engine.activity.LaunchActivity;
import com.teltaria.engine.activity.TroubleshootingActivity;

import app.dialog.AppUtils;
import app.diagnostics.DiagnosticsLogger;
import app.support.TaskCallback;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;

public final class UploadCallback implements TaskCallback {
   public final int mode;
   /**
    * The target is set once and must match the mode, because each branch casts it to the type that
    * branch expects.
    */
   public final Object target;

   public UploadCallback(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void onSuccess(String message) {
      switch(this.mode) {
      case 0:
         ReportClickListener successListener = new ReportClickListener(this, 0);
         LaunchActivity successActivity = (LaunchActivity)this.target;
         AppUtils.showOkDialogWithMessage(successActivity, 2131820687, message, successListener);
         return;
      default:
         TroubleshootingActivity troubleshootingActivity = ((TroubleshootClickListener)this.target).activity;
         troubleshootingActivity.logHelper.showAlert(troubleshootingActivity, 2131820973, message);
      }
   }

   @Override
   public final void onException(SurveyException exception) {
      switch(this.mode) {
      case 0:
         DiagnosticsLogger.logAppError(LaunchActivity.class, "Upload onException", exception);
         // No stateLock is taken here, unlike in UpgradeCallback; the activity is used directly.
         LaunchActivity.showLaunchError((LaunchActivity)this.target, exception);
         return;
      default:
         SurveyResultExporter.showErrorDialog(((TroubleshootClickListener)this.target).activity, exception, null);
      }
   }

   @Override
   public final void onFailure(String message) {
      switch(this.mode) {
      case 0:
         ReportClickListener failureListener = new ReportClickListener(this, 1);
         LaunchActivity failureActivity = (LaunchActivity)this.target;
         AppUtils.showOkDialogWithMessage(failureActivity, 2131820810, message, failureListener);
         return;
      default:
         TroubleshootingActivity troubleshootingActivity = ((TroubleshootClickListener)this.target).activity;
         troubleshootingActivity.logHelper.showAlert(troubleshootingActivity, 2131820973, message);
      }
   }
}
