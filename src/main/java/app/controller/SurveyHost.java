/*
 * Exposes the survey activity through three host interfaces. It only keeps the activity, which
 * SurveyLayoutRunnable reads to reach its views.
 */
package app.controller;

import app.survey.widget.SurveyHeaderHost;
import app.survey.widget.WidgetHost;
import com.teltaria.engine.activity.SurveyActivity;
import surveyresult.ResultHostView;

public final class SurveyHost implements SurveyHeaderHost, WidgetHost, ResultHostView {
   public final SurveyActivity activity;

   public SurveyHost(SurveyActivity activity) {
      this.activity = activity;
   }
}
