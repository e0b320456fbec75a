/*
 * Runs survey download and upload jobs as a foreground service, picking the job from
 * SurveyManager's current task when an ACTION_START intent arrives and cancelling it on
 * ACTION_CANCEL. startSurveyWork builds the notification and starts the task, and the task reports
 * back through the TaskListener methods, which update that notification and forward begin,
 * progress, status and the final result to SurveyManager. notificationManager is set in onCreate
 * and notificationBuilder in startSurveyWork, so both exist before any task callback uses them.
 * onTaskResult clears runningTask and stops the service, ending the cycle.
 */
package com.teltaria.engine.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import notification.NotificationHelper;
import tasks.DownloadSurveysTask;
import tasks.SurveyTask;
import tasks.UploadResultsTask;
import util.Logger;
import util.NotificationIcons;

public class SurveyService extends Service implements SurveyTask.TaskListener
{
    @Override
    public void onCreate()
    {
        Logger.info(SurveyService.class, "onCreate");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        Logger.info(SurveyService.class, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is unsupported, so work is requested only through start intents that carry an
        // action.
        throw new UnsupportedOperationException("SurveyService Bind");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.info(SurveyService.class, "onStartCommand");
        // A null intent, as delivered when the system restarts the service, is ignored.
        if (intent != null)
        {
            String actionString = intent.getAction();
            // Actions other than the two below match no case and do nothing.
            switch (actionString)
            {
                case "ACTION_START":
                    startSurveyWork();
                    break;
                case "ACTION_CANCEL":
                    stopSurveyWork();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startSurveyWork() {
        Logger.info(SurveyService.class, "Start Service");

        // The task type is read once and drives both the notification title and which task starts.
        SurveyManager.ServiceTaskType task = SurveyManager.instance().currentTask();

        Intent activityIntent = new Intent();
        PendingIntent pActivityIntent;
        // FLAG_IMMUTABLE exists from API 23 (M), so older versions get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pActivityIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pActivityIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Notifications need a channel from API 26 (O); creating it again with the same id reuses
        // the existing channel instead of adding one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Survey_Notification_Channel_01", "Survey Notification", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("Survey Notification Channel");
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Kept in a field because onProgress and onStatusChanged rebuild and repost this same
        // notification.
        notificationBuilder = new NotificationHelper.NotificationBuilder(this, "Survey_Notification_Channel_01");
        if (task == SurveyManager.ServiceTaskType.DownloadSurveys) {
            notificationBuilder.setContentTitle("Downloading Surveys.");
        } else if (task == SurveyManager.ServiceTaskType.ManualUploadResults || task == SurveyManager.ServiceTaskType.AutoUploadResults) {
            notificationBuilder.setContentTitle("Uploading results.");
        } else if (task == SurveyManager.ServiceTaskType.GetProfile) {
            notificationBuilder.setContentTitle("Syncing device");
        } else {
            notificationBuilder.setContentTitle("Null task");
        }
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(NotificationIcons.syncIcon);
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        notificationBuilder.setContentIntent(pActivityIntent, true);
        // With max 1, progress 0 and the indeterminate flag set, the bar animates until the task
        // reports real numbers through onProgress.
        notificationBuilder.setProgress(1, 0, true);
        // The Cancel action sends ACTION_CANCEL back to this service, and onStartCommand routes it
        // to stopSurveyWork.
        Intent cancel_intent = new Intent(this, SurveyService.class);
        cancel_intent.setAction(ACTION_CANCEL);
        PendingIntent pCancelIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pCancelIntent = PendingIntent.getService(this, 0, cancel_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pCancelIntent = PendingIntent.getService(this, 0, cancel_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationHelper.NotificationAction cancelAction = new NotificationHelper.NotificationAction(NotificationIcons.cancelIcon, "Cancel", pCancelIntent);
        notificationBuilder.addAction(cancelAction);
        // Id 1 matches the notify calls in onProgress and onStatusChanged, so those updates
        // replace this notification instead of posting new ones.
        startForeground(1, notificationBuilder.build());
        // Manual and automatic uploads differ only in the boolean given to UploadResultsTask:
        // false for manual, true for automatic.
        if (task == SurveyManager.ServiceTaskType.DownloadSurveys) {
            runningTask = new DownloadSurveysTask(this, this);
            runningTask.execute();
        } else if (task == SurveyManager.ServiceTaskType.ManualUploadResults) {
            runningTask = new UploadResultsTask(this, this, false);
            runningTask.execute();
        } else if (task == SurveyManager.ServiceTaskType.AutoUploadResults) {
            runningTask = new UploadResultsTask(this, this, true);
            runningTask.execute();
        } else if (task == SurveyManager.ServiceTaskType.GetProfile) {
            // GetProfile starts no task here, so the service leaves the foreground at once, and
            // stopForeground(true) removes the notification just posted.
            stopForeground(true);
            stopSelf();
        } else {
            stopForeground(true);
            stopSelf();
        }
    }

    private void stopSurveyWork() {
        Logger.info(SurveyService.class, "Stop Service");
        // With no running task a cancel request does nothing; the service is not stopped here but
        // in onTaskResult.
        if (runningTask != null) {
            runningTask.cancel(false);
        }
    }

    @Override
    public void onTaskResult(TaskResults.TaskResult result) {
        // The payload is read from runningTask before the field is cleared below; for example,
        // Failure reports TaskResults.failure built from runningTask.getResult(), while Canceled
        // carries no payload.
        switch (result) {
            case Success:
                SurveyManager.instance().reportResult(TaskResults.success(runningTask.getResult()));
                break;
            case Failure:
                SurveyManager.instance().reportResult(TaskResults.failure(runningTask.getResult()));
                break;
            case Exception:
                SurveyManager.instance().reportResult(TaskResults.exception(runningTask.getException()));
                break;
            case Canceled:
                SurveyManager.instance().reportResult(TaskResults.canceled());
                break;
        }

        runningTask = null;
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onProgress(int progress, int max, boolean indeterminate) {
        // Progress goes both to the notification and to SurveyManager, so listeners and the status
        // bar show the same values.
        notificationBuilder.setProgress(progress, max, indeterminate);
        notificationManager.notify(1, notificationBuilder.build());
        SurveyManager.instance().reportProgress(progress, max, indeterminate);
    }

    @Override
    public void onTaskBegin() {
        SurveyManager.instance().reportBegin();
    }

    @Override
    public void onStatusChanged(String status) {
        notificationBuilder.setContentText(status);
        notificationManager.notify(1, notificationBuilder.build());
        SurveyManager.instance().reportStatus(status);
    }

    private NotificationManager notificationManager = null;
    private NotificationHelper.NotificationBuilder notificationBuilder = null;

    /**
     * Set only when a download or upload task starts and cleared in onTaskResult; stopSurveyWork
     * relies on the null check.
     */
    private SurveyTask runningTask = null;
    private static final String ACTION_CANCEL = "ACTION_CANCEL";
}
