/*
 * Handles clicks for two survey buttons. Kind 0 finishes the survey with all four finishSurvey
 * flags true, and any other kind calls exitToMenu with every flag false.
 */
package app.controller;

import android.view.View;

import com.teltaria.engine.activity.SurveyActivity;

public final class SurveyButtonListener implements View.OnClickListener {
   public final int kind;
   public final SurveyActivity activity;

   public SurveyButtonListener(SurveyActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         this.activity.finishSurvey(true, true, true, true);
         return;
      default:
         this.activity.exitToMenu(false, false, false);
      }
   }
}
