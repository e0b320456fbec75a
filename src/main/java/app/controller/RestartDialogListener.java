/*
 * Handles the buttons of the survey restart dialogs, reaching the survey activity through its
 * SurveyListener owner. Kinds 0 and 3 restart the survey, handing off to backHandler when one is
 * set. Kind 1 opens a further non-cancelable confirmation whose buttons are DialogClickListener
 * kind 17 (owned by this listener) and DialogClickListener2 kind 15. Kind 2 and any other kind
 * only log that the user declined.
 */
package app.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.admin.DialogClickListener;
import app.admin.DialogClickListener2;
import app.dialog.AppUtils;
import app.diagnostics.DiagnosticsLogger;
import app.survey.export.AppHelper;
import com.teltaria.engine.activity.SurveyActivity;

public final class RestartDialogListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final SurveyListener owner;

   public RestartDialogListener(SurveyListener owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      SurveyListener listener = this.owner;
      SurveyActivity activity;
      switch(this.kind) {
      case 0:
         activity = listener.activity;
         DiagnosticsLogger.logAction(SurveyActivity.class, "User chooses to restart survey");
         // surveyBusy is set and the dialog reference cleared before navigating. If a backHandler
         // exists it takes the restart as onIndexChanged(4), and finishSurvey is skipped.
         listener.activity.surveyBusy = true;
         listener.activity.dialog = null;
         if (listener.activity.backHandler != null) {
            listener.activity.backHandler.onIndexChanged(4);
            return;
         }

         listener.activity.finishSurvey(false, false, false, false);
         return;
      case 1:
         activity = listener.activity;
         DiagnosticsLogger.logAction(SurveyActivity.class, "User chooses to restart survey and save partial results");
         SurveyActivity surveyActivity = listener.activity;
         // Kind 1 changes no survey state itself; what happens next depends on the button pressed
         // in the dialog built here.
         DialogClickListener confirmListener = new DialogClickListener(17, this);
         DialogClickListener2 cancelListener = new DialogClickListener2(15);
         AlertDialog dialog = AppUtils.createAlertBuilder(surveyActivity).create();
         dialog.setMessage(AppHelper.getString(surveyActivity, 2131820751));
         // Because the dialog is not cancelable, the back key cannot dismiss it, and one of its
         // two buttons must be pressed.
         dialog.setCancelable(false);
         dialog.setButton(AppHelper.getString(surveyActivity, 2131820803), confirmListener);
         dialog.setButton2(AppHelper.getString(surveyActivity, 2131820798), cancelListener);
         dialog.show();
         return;
      case 2:
         listener.activity.getClass();
         DiagnosticsLogger.logAction(SurveyActivity.class, "User chooses not to restart survey");
         return;
      case 3:
         activity = listener.activity;
         DiagnosticsLogger.logAction(SurveyActivity.class, "User chooses to restart survey");
         // These are the same restart steps as kind 0: set the busy flag, clear the dialog
         // reference, then call backHandler.onIndexChanged(4) or finishSurvey with every flag
         // false.
         listener.activity.surveyBusy = true;
         listener.activity.dialog = null;
         if (listener.activity.backHandler != null) {
            listener.activity.backHandler.onIndexChanged(4);
            return;
         }

         listener.activity.finishSurvey(false, false, false, false);
         return;
      default:
         // Declining leaves surveyBusy and the dialog reference untouched and writes only a log
         // entry.
         listener.activity.getClass();
         DiagnosticsLogger.logAction(SurveyActivity.class, "User chooses not to restart survey");
      }
   }
}
