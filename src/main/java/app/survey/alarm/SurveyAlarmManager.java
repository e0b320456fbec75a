package app.survey.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import app.diagnostics.DiagnosticsLogger;
import app.survey.SurveyUtils;

import com.teltaria.engine.service.SurveyAlarmReceiver;

import java.util.concurrent.TimeUnit;

/**
 * Counts started activities through the shared instance from getInstance.
 */
public final class SurveyAlarmManager 
{
	public static SurveyAlarmManager instance;

	// 0 for the shared manager, 1 for managers created with a starting count
	public final int mode;

	public int activityCount;

	public SurveyAlarmManager() 
	{
		mode = 0;
	}

	public SurveyAlarmManager(int activityCount)
	{
		mode = 1;
		this.activityCount = activityCount;
	}

	/*
	 * we use reference counting to keep track of how many activities are 
	 * currently active. while the count is non-zero, survey notifications
	 * are disabled; when it drops to zero, they are enabled again.
	 */
	@SuppressWarnings("synthetic-access")
	public synchronized static SurveyAlarmManager getInstance() 
	{
		// Created lazily under the class lock, with the count starting at zero.
		if (instance == null) {
			instance = new SurveyAlarmManager();
			instance.activityCount = 0;
			// Trace message for disposal tracing
			DiagnosticsLogger.logDebug(
				SurveyAlarmManager.class, 
				"Survey alarm manager created");
		}
		return instance;
	}

	/**
	 * Only the change from zero to one started activity does any work, so maintenance is
	 * considered once per stretch of foreground use.
	 */
	public void onActivityStarted(Activity activity)
	{
		// activity manager has just started an activity
		if (++activityCount == 1) {
			DiagnosticsLogger.logDebug(
					SurveyAlarmManager.class, 
					"Survey notifications are now disabled due to activity");
			if (SurveyUtils.hasAlarms(activity)) {
				long currentTime = System.currentTimeMillis();
				long maintenanceTime;
				// The preference is read under the SurveyUtils class lock, the same lock used for
				// the other dsalarm-pref accesses here.
				synchronized (SurveyUtils.class) {
					maintenanceTime = activity.getSharedPreferences("dsalarm-pref", Context.MODE_PRIVATE)
							.getLong("maintenancetime-last", 0L);
				}
				// Maintenance is requested at most once per 30 minutes of wall-clock time. A
				// stored time of 0 always passes.
				if ((currentTime - maintenanceTime) > TimeUnit.MINUTES.toMillis(30)) {
					DiagnosticsLogger.logDebug(
						SurveyAlarmManager.class, 
						"Triggering Alarm Maintenance");
					// trigger shortly the maintenance event to refresh alarms
					Intent intent = new Intent(activity, SurveyAlarmReceiver.class);
					intent.setAction("action-maintenance");
					PendingIntent pendingIntent;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// With a fixed request code and FLAG_UPDATE_CURRENT, repeated requests
						// replace one pending broadcast instead of stacking. FLAG_IMMUTABLE exists
						// from Android 6.
						pendingIntent = PendingIntent.getBroadcast(
							activity, 
							89999, 
							intent, 
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					} else {
						pendingIntent = PendingIntent.getBroadcast(
							activity, 
							89999, 
							intent, 
							PendingIntent.FLAG_UPDATE_CURRENT);
					}
					AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
					// Uses elapsed realtime, so the 30 second delay is unaffected by wall-clock
					// changes and wakes the device.
					alarmManager.set(
						AlarmManager.ELAPSED_REALTIME_WAKEUP, 
						SystemClock.elapsedRealtime() + //now
						TimeUnit.SECONDS.toMillis(30), 
						pendingIntent);
				}
			}
		}
	}

	/**
	 * Extra stop calls are clamped at zero, so the next start still takes the zero-to-one path.
	 */
	public void onActivityStopped()
	{
		// the activity is stopping. decrement the activity count, it is zero, enable alarms
		if (--activityCount < 0) {
			activityCount = 0;
		}
		if (activityCount == 0) {
			DiagnosticsLogger.logDebug(
					SurveyAlarmManager.class, 
					"Survey notifications are now enabled due to no activity");
		}
	}

	@Override
	public void finalize() throws Throwable 
	{
		// Only the shared manager (mode 0) logs its finalization. Both modes call Object.finalize.
		switch (mode) {
			case 0:
				// Trace message about finalized object (for disposal detection)
				DiagnosticsLogger.logDebug(SurveyAlarmManager.class, "Survey alarm manager has been finalized");
				super.finalize();
				return;
			default:
				super.finalize();
				return;
		}
	}
}
