/*
 * Timer ticks for several survey components, dispatched by type on the target set at construction.
 * When scheduled on a java.util.Timer, run executes on that timer's thread. Types 0, 1, 2 and 5
 * post their follow-up work to a view or a Handler, while types 3, 4 and the default call onClick
 * or exitToMenu directly. Type 1 watches a SurveyTimer's deadline, and type 2 counts down its
 * dialog together with CountdownRunnable.
 */
package app.dispatch;

import android.os.Handler;

import app.admin.ScreenTouchHandler;
import app.admin.SurveyClickHandler;
import app.admin.ViewTaskRunnable;
import app.controller.ActivityHolder2;
import app.controller.SurveyHost;
import app.survey.layout.BaseSurveyView;
import app.survey.widget.SurveyHeaderHost;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.DeferredAction;
import com.teltaria.engine.surveyscreen.ResultScreen;
import com.teltaria.engine.widget.LegacySurveyHeader;

import java.util.TimerTask;

/**
 * The target class depends on type: 0 SurveyTimerState, 1 SurveyTimer, 2 CountdownRunnable, 3
 * AutoRepeatImageView, 5 ResultScreen, and 4 or any other value a ScreenTouchHandler. A
 * mismatched pair throws ClassCastException.
 */
public final class SurveyTimerTask extends TimerTask {
   public final int type;
   public final Object target;

   public SurveyTimerTask(int type, Object target) {
      super();
      this.type = type;
      this.target = target;
   }

   @Override
   public final void run() {
      switch(this.type) {
      case 0:
         SurveyTimerState state = (SurveyTimerState)this.target;
         // All three flags must hold. SurveyTimerState.cancelTimer clears timerRunning, so later
         // ticks do nothing.
         if(state.ready && state.canAnswer && state.timerRunning) {
            ActivityHolder2 listener = state.listener;
            if(listener != null) {
               listener.activity.screenSwitcher.post(new DeferredAction(13, listener));
            }
         }
         break;
      case 1:
         SurveyTimer timer = (SurveyTimer)this.target;
         // remaining is in seconds and is scaled to milliseconds against startMillis. Example:
         // remaining 30 fires on the first tick more than 30000 ms after startMillis.
         if(timer.running && System.currentTimeMillis() - timer.startMillis > (long)(timer.remaining * 1000)) {
            timer.stopTimer();
            int duration = timer.duration;
            // A duration of 0 or less skips the dialog and hands the page DeferredAction 12 at
            // once. Otherwise duration becomes the countdown start; e.g. 5 shows 5 and then counts
            // down through CountdownRunnable.
            if(duration <= 0) {
               ActivityHolder2 page = timer.currentPage;
               if(page != null) {
                  SurveyActivity activity = page.activity;
                  activity.surveyBusy = true;
                  activity.captureLayout.post(new DeferredAction(12, page));
               }
            } else {
               timer.pendingPage = duration;
               Handler handler = timer.handler;
               if(handler != null) {
                  handler.post(new CountdownRunnable(timer, 0));
               }
            }
         }
         break;
      case 2:
         SurveyTimer owner = ((CountdownRunnable)this.target).owner;
         // The decrement happens here on the timer thread. The dialog text is updated afterward on
         // the handler, which also closes the dialog at 0.
         --owner.pendingPage;
         Handler handler = owner.handler;
         if(handler != null) {
            handler.post(new CountdownRunnable(owner, 1));
         }
         break;
      case 3:
         AutoRepeatImageView imageView = (AutoRepeatImageView)this.target;
         if(imageView.repeating) {
            // repeating is cleared before the click, so each arming yields at most one click.
            imageView.repeating = false;
            SurveyClickHandler clickListener = imageView.clickListener;
            if(clickListener != null) {
               clickListener.onClick(imageView);
            }
         }
         break;
      case 4:
         LegacySurveyHeader header = (LegacySurveyHeader)((ScreenTouchHandler)this.target).target;
         if(header.flashing) {
            SurveyHeaderHost headerHost = header.surveyHeaderListener;
            if(headerHost != null) {
               SurveyActivity activity = ((SurveyHost)headerHost).activity;
               // exitToMenu runs only when the header is still flashing and the activity's
               // legacyFlag is set.
               if(activity.legacyFlag) {
                  activity.exitToMenu(false, false, false);
               }
            }
         }
         break;
      case 5:
         ((ResultScreen)this.target).primaryButton.post(new ViewTaskRunnable(29, this));
         break;
      default:
         ResultScreen controller = (ResultScreen)((ScreenTouchHandler)this.target).target;
         if(controller.finished) {
            ((BaseSurveyView)controller.screenHost).activity.exitToMenu(false, false, false);
         }
      }

   }
}
