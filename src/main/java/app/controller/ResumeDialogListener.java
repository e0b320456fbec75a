package app.controller;

import android.content.DialogInterface;

import app.diagnostics.DiagnosticsLogger;
import com.teltaria.engine.activity.SurveyActivity;

/**
 * Buttons of the resume dialog. Kinds 0 to 2 belong to the three-button form and 3 to 4 to the
 * two-button form. Any other kind, the location notice, requests the location permission.
 */
public final class ResumeDialogListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final SurveyActivity activity;

   public ResumeDialogListener(SurveyActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      SurveyActivity surveyActivity;
      switch(this.kind) {
      case 0:
         surveyActivity = this.activity;
         // Resuming only clears the dialog reference, which lets ResumeDialogRunnable prompt again
         // later.
         surveyActivity.dialog = null;
         surveyActivity.getClass();
         DiagnosticsLogger.logAction(SurveyActivity.class, "User chooses to resume survey");
         return;
      case 1:
         surveyActivity = this.activity;
         DiagnosticsLogger.logAction(SurveyActivity.class, "User chooses to exit survey and save partial results");
         // Exit with partial save goes through backHandler.onIndexChanged(6) when there is one.
         // Otherwise it calls exitToMenu(true, true, false).
         surveyActivity.surveyBusy = true;
         surveyActivity.dialog = null;
         if (surveyActivity.backHandler != null) {
            surveyActivity.backHandler.onIndexChanged(6);
            return;
         }

         surveyActivity.exitToMenu(true, true, false);
         return;
      case 2:
         surveyActivity = this.activity;
         DiagnosticsLogger.logAction(SurveyActivity.class, "User chooses to restart survey");
         // Restart matches RestartDialogListener. It uses onIndexChanged(4) if a backHandler exists,
         // otherwise finishSurvey with every flag false.
         surveyActivity.surveyBusy = true;
         surveyActivity.dialog = null;
         if (surveyActivity.backHandler != null) {
            surveyActivity.backHandler.onIndexChanged(4);
            return;
         }

         surveyActivity.finishSurvey(false, false, false, false);
         return;
      case 3:
         surveyActivity = this.activity;
         surveyActivity.dialog = null;
         surveyActivity.getClass();
         DiagnosticsLogger.logAction(SurveyActivity.class, "User chooses to resume survey");
         return;
      case 4:
         surveyActivity = this.activity;
         DiagnosticsLogger.logAction(SurveyActivity.class, "User chooses to restart survey");
         surveyActivity.surveyBusy = true;
         surveyActivity.dialog = null;
         if (surveyActivity.backHandler != null) {
            surveyActivity.backHandler.onIndexChanged(4);
            return;
         }

         surveyActivity.finishSurvey(false, false, false, false);
         return;
      default:
         // The notice that location access is needed: its button asks for it (code 4).
         this.activity.requestPermission(4, null);
      }
   }
}
