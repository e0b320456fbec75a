/*
 * Receives alarm events for the survey activity: an update refreshes the badge through
 * uploadFabController, and a reset is ignored. It also serves as the owner of
 * RestartDialogListener.
 */
package app.controller;

import app.survey.alarm.AlarmListener;
import com.teltaria.engine.activity.SurveyActivity;

public final class SurveyListener implements AlarmListener {
   public final SurveyActivity activity;

   public SurveyListener(SurveyActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReset() {
   }

   @Override
   public final void onUpdate() {
      this.activity.uploadFabController.updateBadge();
   }
}
