/*
 * Runs one of two UI actions on a survey activity, chosen by kind. Kind 0 recomputes the screen
 * size through SurveyEngine. Any other kind sets the header's back and next labels from string
 * resources.
 */
package app.controller;

import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import com.teltaria.engine.activity.SurveyActivity;

public final class HeaderTextRunnable implements Runnable {
   public final int kind;
   public final SurveyActivity activity;

   public HeaderTextRunnable(SurveyActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void run() {
      SurveyActivity surveyActivity = this.activity;
      switch(this.kind) {
      case 0:
         surveyActivity.getClass();
         SurveyEngine.updateScreenSize(surveyActivity);
         return;
      default:
         // Any exception while setting the labels is dropped, so the header texts stay as they
         // were and nothing reaches the caller.
         try {
            surveyActivity.header.setBackText(AppHelper.getString(surveyActivity, 2131820892));
            surveyActivity.header.setNextText(AppHelper.getString(surveyActivity, 2131820902));
         } catch (Exception e) {
         }
      }
   }
}
