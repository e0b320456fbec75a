/*
 * Decides whether to show the survey resume prompt, and builds it if so. It first closes the
 * navigation drawer on every run. If the guard passes, it builds a non-cancelable dialog in one of
 * two forms and stores it in the activity's dialog field before showing it. The buttons are
 * ResumeDialogListener instances: kinds 0 to 2 for resume, exit with partial save and restart, or
 * kinds 3 and 4 for resume and restart. Those listeners clear the dialog field again.
 */
package app.controller;

import android.app.AlertDialog;

import app.dialog.AppUtils;
import app.diagnostics.DiagnosticsLogger;
import app.survey.export.AppHelper;
import com.teltaria.engine.activity.SurveyActivity;

public final class ResumeDialogRunnable implements Runnable {
   public final SurveyActivity activity;
   /**
    * When true, the resume dialog is suppressed and only the drawer is closed.
    */
   public final boolean restored;

   public ResumeDialogRunnable(SurveyActivity activity, boolean restored) {
      this.activity = activity;
      this.restored = restored;
   }

   @Override
   public final void run() {
      SurveyActivity surveyActivity = this.activity;
      surveyActivity.drawerController.close();
      // The dialog is shown only if the result is past its first screen, the prompt is enabled, the activity
      // was not restored, it is not in single-call mode, and no dialog is already open.
      if (!surveyActivity.surveyController.atFirstScreen && surveyActivity.showResumeDialog && !this.restored && !surveyActivity.singleCallMode && surveyActivity.dialog == null) {
         AlertDialog dialog;
         // The three-button form needs both the activity's allowPartialSave flag and a boolean
         // resource to be true. If either is false, the two-button form is used, which has no exit
         // option.
         if (surveyActivity.allowPartialSave && surveyActivity.getResources().getBoolean(2131034162)) {
            ResumeDialogListener resumeListener = new ResumeDialogListener(surveyActivity, 0);
            ResumeDialogListener exitListener = new ResumeDialogListener(surveyActivity, 1);
            ResumeDialogListener restartListener = new ResumeDialogListener(surveyActivity, 2);
            dialog = AppUtils.createAlertBuilder(surveyActivity).create();
            dialog.setTitle(AppHelper.getString(surveyActivity, 2131820932));
            dialog.setMessage(AppHelper.getString(surveyActivity, 2131820931));
            dialog.setCancelable(false);
            // setButton, setButton2 and setButton3 fill the positive, negative and neutral slots,
            // here holding resume, exit-and-save and restart.
            dialog.setButton(AppHelper.getString(surveyActivity, 2131820825), resumeListener);
            dialog.setButton2(AppHelper.getString(surveyActivity, 2131820877), exitListener);
            dialog.setButton3(AppHelper.getString(surveyActivity, 2131820817), restartListener);
            // The field is assigned before show(), so the dialog == null guard rejects later runs.
            // If show() throws, the error is only logged and the field keeps the dialog until
            // something clears it.
            surveyActivity.dialog = dialog;

            try {
               dialog.show();
            } catch (Exception e) {
               DiagnosticsLogger.logErrorWithCause(SurveyActivity.class, "Error showing resume dialog", e);
            }
         } else {
            ResumeDialogListener resumeListener = new ResumeDialogListener(surveyActivity, 3);
            ResumeDialogListener restartListener = new ResumeDialogListener(surveyActivity, 4);
            dialog = AppUtils.createAlertBuilder(surveyActivity).create();
            dialog.setTitle(AppHelper.getString(surveyActivity, 2131820932));
            dialog.setMessage(AppHelper.getString(surveyActivity, 2131820931));
            dialog.setCancelable(false);
            dialog.setButton(AppHelper.getString(surveyActivity, 2131820825), resumeListener);
            // In this form the restart button takes the negative slot, which the exit button holds
            // in the three-button form.
            dialog.setButton2(AppHelper.getString(surveyActivity, 2131820817), restartListener);
            surveyActivity.dialog = dialog;

            try {
               dialog.show();
            } catch (Exception e) {
               DiagnosticsLogger.logErrorWithCause(SurveyActivity.class, "Error showing resume dialog", e);
            }
         }
      }
   }
}
