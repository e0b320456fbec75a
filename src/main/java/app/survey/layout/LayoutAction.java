/*
 * Wraps one step of a single-screen survey layout as an `Action` that runs later. `perform()`
 * branches on `actionId`. Case 0 prepares the screen and refreshes its speak buttons when
 * text-to-speech is active. Case 1 validates it. Any other id attaches the screen, gives it focus
 * and copies its header text to the host. `SingleScreenLayout` builds these actions with ids 0, 1
 * and 2 from `bindQuestion`, `applyAnswer` and `unbindQuestion`.
 */
package app.survey.layout;

import app.controller.Action;
import app.survey.export.SurveyException;

import com.teltaria.engine.surveyscreen.BaseSurveyScreen;
import com.teltaria.engine.surveyscreen.SurveyScreenListener;

public final class LayoutAction implements Action {

 public final int actionId;
 public final SingleScreenLayout owner;

 public LayoutAction(SingleScreenLayout owner, int actionId) {
  this.actionId = actionId;
  this.owner = owner;
 }

 /**
  * The screen is read from the owner when the action runs, not when it is built, so a screen set
  * in between through `setSurveyScreen` is the one acted on.
  */
 public final void perform() {
  SingleScreenLayout single_screen_layout = this.owner;

  try {
   switch (actionId) {
    case 0: {
     BaseSurveyScreen surveyscreen = single_screen_layout.surveyScreen;
     try {
      surveyscreen.onPrepare();
     } catch (SurveyException e) {
      throw e;
     } catch (Exception e) {
      throw new SurveyException(10, e);
     }
     // The cast requires the screen's host to be a `BaseSurveyView`, otherwise a
     // `ClassCastException` is raised.
     if (((BaseSurveyView) surveyscreen.screenHost).isTtsActive()) {
      surveyscreen.updateSpeakButtons();
     }
     return;
    }

    case 1: {
     BaseSurveyScreen surveyscreen1 = single_screen_layout.surveyScreen;
     surveyscreen1.validate();
     return;
    }

    // Id 2, and any id other than 0 or 1, lands here.
    default: {
     single_screen_layout.surveyScreen.attachScreen();
     BaseSurveyScreen surveyscreen2 = single_screen_layout.surveyScreen;
     surveyscreen2.focusGranted = true;
     surveyscreen2.requestFocus();
     surveyscreen2.onFocusGained();
     SurveyScreenListener surveyscreenlistener = surveyscreen2.screenHost;
     String header_text = surveyscreen2.headerText;
     ((BaseSurveyView) surveyscreenlistener).setHeaderText(header_text);
     return;
    }
   }
  } catch (Throwable thrown) {
   // `perform()` declares no checked exceptions, so this passes them on unchanged.
   throw sneakyThrow(thrown);
  }
 }

 // Rethrows checked exceptions such as SurveyException without declaring them on perform().
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
  throw (T) thrown;
 }

}
