/*
 * Runs the launch screen's steps, one per kind. Kind 1 polls the launch delay: it holds stateLock
 * only while it reads the shared delay and touch fields. It ends by aborting on cancelRequested,
 * by starting the standard launch, or by posting kind 5 to the splash view when a two-finger hold
 * outlasts its delay. Kinds 3 to 5 forward the launching intent to the survey, admin or
 * troubleshooting activity and then finish this one. The default kind starts the old-database
 * upgrade under the lock, wiring in the activity's upgrade listener and retry callback. Kind 0
 * updates the screen size, and kind 2 shows a dialog containing today's date.
 */
package app.controller;

import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;

import app.admin.DialogClickListener;
import app.dialog.AppUtils;
import app.diagnostics.DiagnosticsLogger;
import app.results.OldDatabaseUpgradeTask;
import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.activity.LaunchActivity;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.activity.TroubleshootingActivity;

import java.util.Date;

public final class LaunchRunnable implements Runnable {
   public final int kind;
   public final LaunchActivity activity;

   public LaunchRunnable(LaunchActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void run() {
      LaunchActivity launchActivity = this.activity;
      switch(this.kind) {
      case 0:
         SurveyEngine.updateScreenSize(launchActivity);
         return;
      case 1:
         // Polls every 500 ms until the launch delay (or the longer gesture delay) has passed.
         while(true) {
            // The lock is taken at the top of every poll and released on every exit and before
            // each sleep. This lets other threads change cancelRequested or the touch fields
            // between polls.
            launchActivity.stateLock.lock();
            // A pending cancel is consumed here. Both delayActive and cancelRequested are cleared,
            // so no cancel is left over for the next delay.
            if (launchActivity.cancelRequested) {
               launchActivity.delayActive = false;
               launchActivity.cancelRequested = false;
               launchActivity.stateLock.unlock();
               DiagnosticsLogger.logDebug(LaunchActivity.class, "Launch delay aborted");
               return;
            }

            long now = System.currentTimeMillis();
            long gestureTime = launchActivity.delayEndMillis;
            long threshold = 5000L;
            long elapsed;
            // While two fingers are held, the wait runs 5000 ms from delayEndMillis (when the hold
            // began); otherwise 4000 ms from delayStartMillis (delay start or last release). The
            // comparison is strict. For example, 4000 ms
            // elapsed is not enough, so launch waits for the next poll at about 4500 ms.
            if (launchActivity.twoFingerTouch) {
               elapsed = now - gestureTime;
            } else {
               threshold = 4000L;
               elapsed = now - launchActivity.delayStartMillis;
            }

            // Gesture example: a hold recorded with delayEndMillis = 10000 starts recovery at the
            // first poll where now is past 15000. A poll at exactly 15000 does not.
            if (elapsed > threshold) {
               if (launchActivity.twoFingerTouch) {
                  DiagnosticsLogger.logDebug(LaunchActivity.class, "Gesture delay time has passed starting recovery launch");
                  launchActivity.stateLock.unlock();
                  DiagnosticsLogger.logDebug(LaunchActivity.class, "Continuing recovery launch");
                  // After the log call made without the lock, the lock is taken again and
                  // cancelRequested is checked again. A cancel that arrived in between still stops
                  // the recovery launch.
                  launchActivity.stateLock.lock();
                  if (launchActivity.cancelRequested) {
                     launchActivity.delayActive = false;
                     launchActivity.cancelRequested = false;
                     launchActivity.stateLock.unlock();
                     return;
                  }

                  launchActivity.stateLock.unlock();
                  // The same release, reacquire and cancel check is repeated once more before the
                  // state is committed.
                  launchActivity.stateLock.lock();
                  if (launchActivity.cancelRequested) {
                     launchActivity.delayActive = false;
                     launchActivity.cancelRequested = false;
                     launchActivity.stateLock.unlock();
                     return;
                  }

                  // The delay flags are cleared while the lock is still held. Kind 5 is then
                  // posted to splashContainer, so the troubleshooting launch runs on that view's
                  // UI thread.
                  launchActivity.delayActive = false;
                  launchActivity.cancelRequested = false;
                  launchActivity.stateLock.unlock();
                  launchActivity.splashContainer.post(new LaunchRunnable(launchActivity, 5));
                  return;
               }

               // The standard path releases the lock before calling continueStandardLaunch, so
               // that call runs without holding stateLock. Here delayActive is not reset.
               DiagnosticsLogger.logDebug(LaunchActivity.class, "Launch delay time has passed starting application launch");
               launchActivity.stateLock.unlock();
               LaunchActivity.continueStandardLaunch(launchActivity);
               return;
            }

            // The delay is not yet due, so the lock is released before sleeping and the 500 ms
            // wait never holds it.
            launchActivity.stateLock.unlock();

            // An interrupt only cuts a sleep short, and polling continues until a launch or a
            // cancel. Because this kind sleeps in a loop, running it on the main thread would
            // freeze the UI until it returns.
            try {
               Thread.sleep(500L);
            } catch (InterruptedException e) {
            }
         }
      case 2:
         String dateText;
         try {
            // If formatting today's date fails, the error is logged and an empty string is used,
            // so the dialog still appears.
            dateText = DateFormat.getLongDateFormat(launchActivity).format(new Date());
         } catch (Exception e) {
            DiagnosticsLogger.logThrowable(LaunchActivity.class, e);
            dateText = "";
         }

         AppUtils.showOkDialogWithMessage(launchActivity, 2131820791, AppHelper.getFormattedString(2131820837, launchActivity, dateText), new DialogClickListener(16, this));
         return;
      case 3:
         // Kinds 3, 4 and 5 follow one pattern. The new intent copies the launching intent's data
         // URI (only when it is non-null) and all its extras, then targets the next activity with
         // the same flags, and this activity finishes.
         Intent surveySource = launchActivity.getIntent();
         Uri surveyData = surveySource.getData();
         Intent surveyIntent = new Intent();
         if (surveyData != null) {
            surveyIntent.setData(surveyData);
         }

         surveyIntent.putExtras(surveySource);
         surveyIntent.setClass(launchActivity, SurveyActivity.class);
         surveyIntent.setFlags(32768);
         launchActivity.startActivity(surveyIntent);
         launchActivity.finish();
         return;
      case 4:
         Intent adminSource = launchActivity.getIntent();
         Uri adminData = adminSource.getData();
         Intent adminIntent = new Intent();
         if (adminData != null) {
            adminIntent.setData(adminData);
         }

         adminIntent.putExtras(adminSource);
         adminIntent.setClass(launchActivity, AdminActivity.class);
         adminIntent.setFlags(32768);
         launchActivity.startActivity(adminIntent);
         launchActivity.finish();
         return;
      case 5:
         // Kind 5 is the one posted by the two-finger recovery path of kind 1.
         Intent troubleshootingSource = launchActivity.getIntent();
         Uri troubleshootingData = troubleshootingSource.getData();
         Intent troubleshootingIntent = new Intent();
         if (troubleshootingData != null) {
            troubleshootingIntent.setData(troubleshootingData);
         }

         troubleshootingIntent.putExtras(troubleshootingSource);
         troubleshootingIntent.setClass(launchActivity, TroubleshootingActivity.class);
         troubleshootingIntent.setFlags(32768);
         launchActivity.startActivity(troubleshootingIntent);
         launchActivity.finish();
         return;
      default:
         // The upgrade starts under stateLock, and, like the poller, it first honours any pending
         // cancel.
         launchActivity.stateLock.lock();
         if (launchActivity.cancelRequested) {
            launchActivity.delayActive = false;
            launchActivity.cancelRequested = false;
            launchActivity.stateLock.unlock();
            return;
         }

         launchActivity.delayActive = false;
         launchActivity.cancelRequested = false;
         launchActivity.upgradeRunning = true;
         // errorCode starts at 2. UpgradeCallback's failure path later classifies
         // activity.upgradeTask.errorCode to choose its reason text.
         OldDatabaseUpgradeTask upgradeTask = new OldDatabaseUpgradeTask(launchActivity);
         upgradeTask.errorCode = 2;
         launchActivity.upgradeTask = upgradeTask;
         upgradeTask.listener = launchActivity.upgradeListener;
         launchActivity.resumed = true;
         upgradeTask.callback = launchActivity.retryListener;
         upgradeTask.execute();
         // Every field is set and the task is started before the lock is released, so the next
         // thread to take the lock sees upgradeRunning true and upgradeTask in place.
         launchActivity.stateLock.unlock();
      }
   }
}
