/*
 * Abstract FrameLayout base for survey screens that forwards most screen events to the hosting
 * SurveyActivity: header text and next-button state, keyboard, text-to-speech, the auto-next timer
 * and the flow controller. Subclasses supply the question-specific hooks for building widgets,
 * binding, validating and saving answers. A view switch is reported by setting animatingIntoView
 * and a LogSession listener before the animation, and onAnimationEnd then consumes them.
 * completeSurvey stops speech and the timer, advances the flow controller, and reports errors
 * either inline or in a dialog.
 */
package app.survey.layout;

import app.controller.ActionRunner;
import app.controller.ActivityHolder2;
import app.controller.ResumeDialogRunnable;
import app.controller.SurveyButtonListener;
import app.controller.SurveyContext;
import app.controller.SurveyDriver;
import app.dispatch.SpeechController;
import app.dispatch.SurveyTimerState;
import app.dispatch.SurveyTimerTask;
import app.diagnostics.DiagnosticsLogger;
import app.survey.export.SurveyException;
import app.survey.export.SurveyFlowController;
import app.survey.export.SurveyResultExporter;
import app.survey.model.AnswerRecord;
import app.survey.model.Question;
import app.session.LogSession;
import app.util.AppUtils;
import work.runtime.ActionRunnable;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.SurveyScreenLayoutType;
import com.teltaria.engine.surveyscreen.SurveyScreenListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Executors;

public abstract class BaseSurveyView extends FrameLayout implements SurveyScreenListener {
   public SurveyActivity activity;
   public LogSession switchListener;
   /**
    * Set before an animate-in so the next onAnimationEnd triggers the switch listener once.
    */
   public boolean animatingIntoView = false;
   /**
    * When true, WorkerTask's keyboard sync leaves the keyboard alone for this view.
    */
   public boolean detached = false;

   public BaseSurveyView(SurveyActivity activity) {
      super(activity);
      this.activity = activity;
   }

   public LayoutInflater getLayoutInflater() {
      return this.activity.getLayoutInflater();
   }

   public void setHeaderText(String headerText) {
      this.activity.header.setHeaderText(headerText);
   }

   @Override
   public abstract ScrollView getMainScrollView();

   @Override
   public void showKeyboard(View view) {
      this.activity.showKeyboard(view);
   }

   public SpeechController getTTSHelper() {
      return this.activity.speechController;
   }

   public final boolean isTtsActive() {
      // A missing speech controller counts as inactive.
      return this.getTTSHelper() != null && this.getTTSHelper().enabled;
   }

   public void setAnimatingIntoView(boolean flag) {
      this.animatingIntoView = flag;
   }

   public void setOnViewSwitchCompleteListener(LogSession listener) {
      this.switchListener = listener;
   }

   @Override
   public final void onAnimationEnd() {
      // The flag is cleared before the listener runs, so a later animation end without a new
      // setAnimatingIntoView(true) does nothing.
      if (this.animatingIntoView) {
         this.setAnimatingIntoView(false);
         if (this.switchListener != null) {
            LogSession session = this.switchListener;
            SurveyDriver driver = session.driver;
            // Only an active driver gets the follow-up action, which runs on a new single-thread
            // executor rather than the UI thread, as ActionRunnable mode 1.
            if (driver.active) {
               Executors.newSingleThreadExecutor().execute(new ActionRunnable(driver, session.activity, session.host, this, session.callback, 1));
            }
         }
      }

      super.onAnimationEnd();
   }

   public abstract void onSurveyPause();

   public abstract boolean wantsKeyboard();

   public abstract void onSurveyResume();

   public abstract void onScreenShown();

   public abstract void onScreenHidden();

   @Override
   public void onScreenReady() {
      SurveyTimerState timerState = this.activity.autoNextController;
      // Nothing happens until the timer state is ready; timerRunning is then set even if a task is
      // already pending.
      if (timerState.ready) {
         timerState.timerRunning = true;
         // pending keeps a second call from rescheduling while a task is queued. Any earlier timer
         // is cancelled so only one countdown exists, and the task fires 400 ms later.
         if (!timerState.pending) {
            timerState.pending = true;
            Timer timer = timerState.timer;
            if (timer != null) {
               timer.cancel();
               timerState.timer = null;
            }

            timer = new Timer();
            timerState.timer = timer;
            timer.schedule(new SurveyTimerTask(0, timerState), 400L);
         }
      }
   }

   @Override
   public void onScreenFinished() {
      SurveyActivity surveyActivity = this.activity;
      // Finishing a screen disables Next, and cancelling re-enables it.
      surveyActivity.header.setNextEnabled(false);
   }

   @Override
   public void onScreenCancelled() {
      SurveyActivity surveyActivity = this.activity;
      surveyActivity.header.setNextEnabled(true);
   }

   @Override
   public void onScreenError() {
      SurveyActivity surveyActivity = this.activity;
      surveyActivity.hideKeyboard(this);
   }

   public int getScreenDensityDpi() {
      Activity surveyActivity = this.activity;
      DisplayMetrics metrics = new DisplayMetrics();
      surveyActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      return metrics.densityDpi;
   }

   @Override
   public SurveyScreenLayoutType getScreenLayoutType() {
      if (AppUtils.isLandscape(getContext())) {
         return SurveyScreenLayoutType.SurveyScreenLayoutTypeLandscape;
      }
      return SurveyScreenLayoutType.SurveyScreenLayoutTypeNone;
   }

   public int getStatusBarHeight() {
      SurveyActivity surveyActivity = this.activity;
      DisplayMetrics metrics = new DisplayMetrics();
      surveyActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // Display height minus the measured capture layout, e.g. 1920 − 1850 = 70; before a measure
      // pass the measured height is 0 and the whole display height is returned.
      return metrics.heightPixels - surveyActivity.captureLayout.getMeasuredHeight();
   }

   public int getHeaderHeight() {
      return this.activity.header.getHeaderHeight();
   }

   /**
    * Space left for the survey body. With the overlay visible: 1800 − 150
    * header − 200 overlay − 50 progress = 1400. With the overlay hidden: 1600.
    */
   public int getSurveyViewHeight() {
      SurveyActivity surveyActivity = this.activity;
      int height = surveyActivity.captureLayout.getHeight() - surveyActivity.header.getHeaderHeight();
      // Only a VISIBLE overlay is subtracted; an INVISIBLE one still takes layout space but is not
      // counted.
      if (surveyActivity.overlayContainer.getVisibility() == View.VISIBLE) {
         height -= surveyActivity.overlayContainer.getHeight();
      }

      return height - surveyActivity.topProgressContainer.getHeight();
   }

   public Question getCurrentSurvey() {
      return this.activity.surveyController.survey;
   }

   public Activity getSurveyActivity() {
      return this.activity;
   }

   public ViewGroup getSurveyMainLayout() {
      return this.activity.captureLayout;
   }

   public SurveyFlowController getSurveyController() {
      return this.activity.surveyController;
   }

   public final void completeSurvey(Long val) {
      SurveyActivity surveyActivity = this.activity;
      // surveyBusy guards against re-entry, so a second call while one is running is ignored.
      if (!surveyActivity.surveyBusy) {
         surveyActivity.surveyBusy = true;
         surveyActivity.autoNextController.cancelTimer();
         SpeechController speech = surveyActivity.speechController;
         if (speech.enabled) {
            speech.tts.stop();
            speech.speakingView = null;
         }

         try {
            // A null argument restarts the loop at the last screen; otherwise the value is passed
            // to beginLoop.
            if (val == null) {
               surveyActivity.surveyController.beginLoopAtLastScreen(surveyActivity);
            } else {
               surveyActivity.surveyController.beginLoop(surveyActivity, val);
            }
         } catch (SurveyException exception) {
            // The busy flag is released before reporting, so a later call can try again.
            surveyActivity.surveyBusy = false;
            SurveyFlowController controller = surveyActivity.surveyController;
            if (controller == null) {
               DiagnosticsLogger.logAppException(SurveyActivity.class, exception);
               return;
            }

            // At the first screen the error is shown in the activity itself; later screens get a
            // dialog with a SurveyButtonListener in mode 0.
            if (controller.atFirstScreen) {
               surveyActivity.showError(exception);
            } else {
               SurveyResultExporter.showErrorDialog(surveyActivity, exception, new SurveyButtonListener(surveyActivity, 0));
            }

            return;
         }

         // Success clears the flag before the activity's own completeSurvey runs.
         surveyActivity.surveyBusy = false;
         surveyActivity.completeSurvey();
      }

   }

   public abstract AnswerRecord createSurveyModel();

   public abstract ArrayList buildWidgets(SurveyActivity surveyActivity) throws SurveyException;

   public abstract void bindQuestion(SurveyContext context) throws SurveyException;

   public abstract void unbindQuestion(SurveyContext context) throws SurveyException;

   public abstract boolean canGoNext();

   public abstract void loadData() throws SurveyException;

   public abstract void applyAnswer(ActionRunner runner) throws SurveyException;

   public abstract void saveState() throws SurveyException;

   public abstract boolean isComplete();

   public abstract void onDestroyView();

   public abstract void validate() throws SurveyException;
}
