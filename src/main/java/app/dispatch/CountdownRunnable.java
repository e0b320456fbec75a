/*
 * Drives the countdown dialog of a SurveyTimer and is posted to the owner's handler by
 * SurveyTimerTask. Action 0 opens a non-cancelable dialog showing owner.pendingPage and starts a
 * one-second repeating Timer. That Timer's SurveyTimerTask type 2 decrements pendingPage and posts
 * this class again with action 1. Any other action refreshes the message; once pendingPage reaches
 * 0 it stops the timer, dismisses the dialog and hands the current page DeferredAction 12.
 */
package app.dispatch;

import app.controller.ActivityHolder2;
import app.dialog.AppUtils;
import app.survey.export.AppHelper;
import com.teltaria.engine.surveyscreen.DeferredAction;

import java.util.Timer;

public final class CountdownRunnable implements Runnable {
   public final int action;
   public final SurveyTimer owner;

   public CountdownRunnable(SurveyTimer owner, int action) {
      this.action = action;
      this.owner = owner;
   }

   @Override
   public final void run() {
      SurveyTimer owner = this.owner;
      switch(this.action) {
      case 0:
         owner.dialogShowing = true;
         owner.dialog = AppUtils.createAlertBuilder(owner.activity).create();
         owner.dialog.setTitle(2131820964);
         owner.dialog.setMessage(AppHelper.getFormattedString(2131820939, owner.activity, owner.pendingPage));
         owner.dialog.setButton(AppHelper.getString(owner.activity, 2131820938), owner.cancelListener);
         owner.dialog.setButton2(AppHelper.getString(owner.activity, 2131820940), owner.continueListener);
         // With setCancelable(false), a back press cannot close the dialog while the countdown
         // runs.
         owner.dialog.setCancelable(false);
         owner.dialog.show();
         owner.dialogTimer = new Timer();
         // The first tick comes one second after the dialog shows. Each tick goes through
         // SurveyTimerTask type 2, which posts a fresh CountdownRunnable with action 1.
         owner.dialogTimer.schedule(new SurveyTimerTask(2, this), 1000L, 1000L);
         break;
      default:
         // Ticks that arrive while dialogShowing is false change nothing. Example starting from
         // pendingPage 3: the ticks leave 2 (count message), then 1 (a separate fixed string),
         // then 0, which closes everything.
         if(owner.dialogShowing) {
            int pendingPage = owner.pendingPage;
            if(pendingPage != 0) {
               if(pendingPage == 1) {
                  owner.dialog.setMessage(AppHelper.getString(owner.activity, 2131820941));
               } else {
                  owner.dialog.setMessage(AppHelper.getFormattedString(2131820939, owner.activity, pendingPage));
               }
            } else {
               // The timer is cancelled before the dialog is dismissed so that no further ticks
               // are scheduled. The field is nulled so later checks see no timer.
               if(owner.dialogTimer != null) {
                  owner.dialogTimer.cancel();
                  owner.dialogTimer = null;
               }

               if(owner.dialog != null) {
                  owner.dialog.dismiss();
                  ActivityHolder2 page = owner.currentPage;
                  if(page != null) {
                     // surveyBusy is raised before the deferred action is posted, so it is already
                     // set when that action runs on captureLayout.
                     page.activity.surveyBusy = true;
                     page.activity.captureLayout.post(new DeferredAction(12, page));
                  }
               }
            }
         }
      }

   }
}
