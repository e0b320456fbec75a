/*
 * Reports the outcome of an upgrade task to one of two places. In mode 0 the target is a
 * LaunchActivity; any other mode reports to the troubleshooting activity reached through a
 * TroubleshootClickListener target. In mode 0, every callback first checks for a disposed
 * activity, then clears upgradeRunning under stateLock, and stops if the activity is not started.
 * Only then does it act outside the lock: success resumes the standard launch, an exception shows
 * the launch error, and a failure shows an error dialog with a composed reason. Other modes show
 * the message in an alert or an error dialog.
 */
package app.controller;

import app.diagnostics.DiagnosticsLogger;
import app.support.TaskCallback;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import mapping.JobTypeMapper;
import com.teltaria.engine.activity.LaunchActivity;
import com.teltaria.engine.activity.TroubleshootingActivity;

import java.util.concurrent.locks.ReentrantLock;

public final class UpgradeCallback implements TaskCallback {
   public final int mode;
   /**
    * The field is not final so it can be set after the no-argument constructor. Every branch
    * dereferences it, so it must be non-null before any callback fires.
    */
   public Object target;

   /**
    * Mode 2 always takes the default branches, so an instance built here reports to a
    * TroubleshootClickListener target once target is assigned.
    */
   public UpgradeCallback() {
      this.mode = 2;
   }

   public UpgradeCallback(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public void onSuccess(String message) {
      switch(this.mode) {
      case 0:
         DiagnosticsLogger.logDebug(LaunchActivity.class, "Update onSuccess: " + message);
         LaunchActivity launchActivity = (LaunchActivity)this.target;
         ReentrantLock lock = launchActivity.stateLock;
         // A null stateLock is taken to mean a disposed activity, and the result is dropped
         // without touching any of its fields.
         if (lock == null) {
            DiagnosticsLogger.logTechnical(LaunchActivity.class, "Upgrade task completed but activity looks disposed.");
            return;
         }

         lock.lock();
         // Both flags are cleared before the started check, so they change even when the result is
         // otherwise ignored.
         launchActivity.configExists = false;
         launchActivity.upgradeRunning = false;
         if (!launchActivity.started) {
            DiagnosticsLogger.logTechnical(LaunchActivity.class, "Upgrade task completed but activity not running.");
            launchActivity.stateLock.unlock();
            return;
         }

         DiagnosticsLogger.logTechnical(LaunchActivity.class, "Upgrade task completed. Continuing with launch.");
         // delayActive is set while the lock is held, and the lock is released before
         // continueStandardLaunch, so that call runs without holding stateLock.
         launchActivity.delayActive = true;
         launchActivity.stateLock.unlock();
         LaunchActivity.continueStandardLaunch(launchActivity);
         return;
      default:
         // In non-launch modes the success message is shown as an alert through the
         // troubleshooting activity's logHelper.
         TroubleshootingActivity troubleshootingActivity = ((TroubleshootClickListener)this.target).activity;
         troubleshootingActivity.logHelper.showAlert(troubleshootingActivity, 2131820973, message);
      }
   }

   @Override
   public void onException(SurveyException exception) {
      switch(this.mode) {
      case 0:
         DiagnosticsLogger.logAppError(LaunchActivity.class, "Update onException", exception);
         LaunchActivity launchActivity = (LaunchActivity)this.target;
         ReentrantLock lock = launchActivity.stateLock;
         if (lock == null) {
            DiagnosticsLogger.logTechnical(LaunchActivity.class, "Upgrade task exception but activity looks disposed.");
            return;
         }

         lock.lock();
         // Unlike the success path, an exception leaves configExists unchanged.
         launchActivity.upgradeRunning = false;
         if (!launchActivity.started) {
            DiagnosticsLogger.logTechnical(LaunchActivity.class, "Upgrade task exception but activity not running.");
            launchActivity.stateLock.unlock();
            return;
         }

         // The error display runs only after the unlock.
         launchActivity.stateLock.unlock();
         LaunchActivity.showLaunchError(launchActivity, exception);
         return;
      default:
         SurveyResultExporter.showErrorDialog(((TroubleshootClickListener)this.target).activity, exception, null);
      }
   }

   @Override
   public void onFailure(String message) {
      switch(this.mode) {
      case 0:
         DiagnosticsLogger.logTechnical(LaunchActivity.class, "Upgrade database failed. Reason: " + message);
         LaunchActivity launchActivity = (LaunchActivity)this.target;
         ReentrantLock lock = launchActivity.stateLock;
         if (lock == null) {
            DiagnosticsLogger.logTechnical(LaunchActivity.class, "Upgrade task failed but activity looks disposed.");
            return;
         }

         lock.lock();
         launchActivity.upgradeRunning = false;
         if (!launchActivity.started) {
            DiagnosticsLogger.logTechnical(LaunchActivity.class, "Upgrade task failed but activity not running.");
            launchActivity.stateLock.unlock();
            return;
         }

         DiagnosticsLogger.logTechnical(LaunchActivity.class, "Upgrade task failed with message: " + message + ". Showing alert to user.");
         launchActivity.stateLock.unlock();
         // Composition example: a failure message m becomes the resource prefix followed by m.
         // When upgradeTask is set, joinLines is given a two-newline separator, and then a second
         // resource string, a space and the reason are appended. The reason is DiskSpace when
         // classifyError(errorCode) returns 0, otherwise Unknown.
         String text = launchActivity.getString(2131820983) + message;
         if (launchActivity.upgradeTask != null) {
            StringBuilder builder = JobTypeMapper.joinLines(text, "\n\n").append(launchActivity.getString(2131820982)).append(" ");
            String reason;
            if (JobTypeMapper.classifyError(launchActivity.upgradeTask.errorCode) == 0) {
               reason = "DiskSpace";
            } else {
               reason = "Unknown";
            }

            builder.append(reason);
            message = builder.toString();
         } else {
            message = text;
         }

         // The dialog receives no exception object, only the composed text.
         launchActivity.showErrorDialog(message, (SurveyException)null);
         return;
      default:
         TroubleshootingActivity troubleshootingActivity = ((TroubleshootClickListener)this.target).activity;
         troubleshootingActivity.logHelper.showAlert(troubleshootingActivity, 2131820973, message);
      }
   }
}
