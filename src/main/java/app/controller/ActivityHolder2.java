/*
 * Wraps a single survey activity in an immutable field and has no behavior.
 */
package app.controller;

import com.teltaria.engine.activity.SurveyActivity;

public final class ActivityHolder2 {
   public final SurveyActivity activity;

   public ActivityHolder2(SurveyActivity activity) {
      this.activity = activity;
   }
}
