/*
 * Holds the flags and Timer for a timed answer. It is ticked by SurveyTimerTask type 0, which
 * posts DeferredAction 13 to the listener's page only while ready, canAnswer and timerRunning are
 * all true. isSurveyAvailable decides whether a screen qualifies: Interval screens do, and Select
 * screens only when their MaxAnswers value loads and equals 1. Any other type, or a load failure,
 * does not.
 */
package app.dispatch;

import app.controller.ActivityHolder2;
import app.survey.SurveyUtils;
import app.survey.export.SurveyException;
import app.survey.model.QuestionProperty;
import app.survey.model.AnswerKind;
import app.survey.model.QuestionType;
import com.teltaria.engine.surveyscreen.BaseSurveyScreen;

import java.util.Timer;

public final class SurveyTimerState {
   public Timer timer;
   public ActivityHolder2 listener;
   public boolean ready;
   public boolean canAnswer;
   public boolean timerRunning;
   public boolean pending;

   public static boolean isSurveyAvailable(BaseSurveyScreen screen) {
      QuestionType type = screen.getScreen().getType();
      if(type == QuestionType.Select) {
         QuestionProperty property;
         try {
            property = SurveyUtils.loadSurveyValue(screen.getContext(), screen.screen, AnswerKind.MaxAnswers);
         } catch (Exception e) {
            return false;
         }

         if(property == null || property.getIntValue(0) != 1) {
            return false;
         }
      } else if(type != QuestionType.Interval) {
         return false;
      }

      return true;
   }

   public final void cancelTimer() {
      // timerRunning is cleared first, so ticks that run from here on post nothing even before the
      // timer is cancelled.
      this.timerRunning = false;
      Timer timer = this.timer;
      if(timer != null) {
         timer.cancel();
         this.timer = null;
      }

   }
}
