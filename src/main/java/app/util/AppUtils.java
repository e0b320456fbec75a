/*
 * Static helpers around survey alarms: they cancel an alarm notification, read stored alarm rows
 * for an answer, lock or compare screen orientation against the survey's landscape setting, and
 * decide whether to warn that alarm notifications are switched off. The database helpers open a
 * holder through SurveyDatabase.queryTable, turn rows into ScanResult with
 * SurveyDatabase.readLocation, and close the holder themselves. A SurveyException from the
 * landscape lookup is treated as portrait.
 */
package app.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.diagnostics.DiagnosticsLogger;
import jvm.Checks;
import app.notification.NotificationChannelHelper;
import app.survey.SurveyUtils;
import app.survey.db.FolderColumns;
import app.survey.db.ScanResult;
import app.survey.db.SurveyDatabase;
import app.survey.export.SurveyException;
import app.survey.model.Answer;
import androidx.core.app.NotificationManagerCompat;
import settings.Holder;

import java.util.ArrayList;

public abstract class AppUtils {

    public static void cancelNotification(Context context, int alarmId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE
        );
        if (notificationManager == null) {
            DiagnosticsLogger.logError(AppUtils.class, "Failed to close alarm notification. Notification Manager is null");
        }
        // alarmId is used as the notification id passed to cancel, with no tag.
        notificationManager.cancel(alarmId);
    }

    // Query the database using the answer id and alarm id.
    public static ArrayList<ScanResult> queryAlarms(Context context, Answer answer, String alarmId, Long daysAfterAnswer) throws SurveyException {
        // Matches one answer, one screen custom id and one loop iteration. Single quotes in
        // alarmId are doubled so the value stays one SQL literal, and a null alarmId becomes the
        // text null. E.g. alarmId it's with no day count gives ...='it''s' AND the loop column IS
        // NULL.
        String selectionClause = FolderColumns.answerIdColumn + "=" + answer.id + " AND " +
                FolderColumns.screenCustomIdColumn + "='" + String.valueOf(alarmId).replace("'", "''") + "' AND " + FolderColumns.loopIterationColumn + (daysAfterAnswer == null ? " IS NULL" : "=" + daysAfterAnswer);

        Holder holder = SurveyDatabase.queryTable(context, "QQBKAFFMSI", FolderColumns.allColumns, selectionClause, null, 0L, null, false);
        ArrayList<ScanResult> alarms;
        // Only row reading is guarded: a failure there closes the holder and is rethrown as
        // SurveyException code 7, while errors from queryTable itself pass through unwrapped.
        try {
            alarms = new ArrayList<>();
            if (!holder.isEmpty()) {
                holder.moveFirst();
                // The do-while reads the row moveFirst selected before advancing the underlying
                // Cursor, so each row is read once.
                do {
                    alarms.add(SurveyDatabase.readLocation(holder));
                } while (((Cursor) holder.source).moveToNext());
            }
        } catch (Exception ex) {
            holder.close();
            throw new SurveyException(7, ex);
        }
        holder.close();
        return alarms;
    }

    public static ScanResult queryAlarm(Context context, Answer answer, String alarmId, Long daysAfterAnswer) {

        String selectionClause = FolderColumns.answerIdColumn + "=" + answer.id + " AND " +
                FolderColumns.screenCustomIdColumn + "='" + String.valueOf(alarmId).replace("'", "''") + "' AND " + FolderColumns.loopIterationColumn + (daysAfterAnswer == null ? " IS NULL" : "=" + daysAfterAnswer);

        // Same selection as queryAlarms, with 1L where queryAlarms passes 0L; only the first row
        // is read, and an empty result closes the holder and gives null.
        Holder holder = SurveyDatabase.queryTable(context, "QQBKAFFMSI", FolderColumns.allColumns, selectionClause, null, 1L, null, false);
        if (holder.isEmpty()) {
            holder.close();
            return null;
        }
        holder.moveFirst();
        ScanResult alarm = SurveyDatabase.readLocation(holder);
        holder.close();
        return alarm;

    }

    // Returns the cached intercepted continuation, creating and caching it on first use
    // (ContinuationImpl.intercepted asks the context's ContinuationInterceptor once and caches it).
    public static Continuation interceptContinuation(Continuation response) {
        Checks.checkNotNullParameter(response, "<this>");
        ContinuationImpl continuationWrapper = null;
        // Anything that is not a ContinuationImpl is returned unchanged.
        if (response instanceof ContinuationImpl) continuationWrapper = (ContinuationImpl) response;
        if (continuationWrapper != null) {
            return continuationWrapper.intercepted();
        }
        return response;
    }

    public static boolean matchesDeviceOrientation(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        boolean landscape;
        try {
            landscape = survey.SurveyUtils.isLandscapeMode(activity);
        } catch (SurveyException e) {
            landscape = false;
        }
        // Configuration orientation 2 is landscape and 1 portrait, so an undefined orientation (0)
        // matches neither setting.
        return landscape ? orientation == 2 : orientation == 1;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void checkHintVisibility(
            EditorInfo editorInfo,
            InputConnection dataInputConnection,
            TextView textView
    ) {
        // Only a non-null connection whose EditorInfo has no hint text goes on to the parent walk.
        if (dataInputConnection == null) return;
        boolean isNullActionLabel = editorInfo.hintText == null;
        if (!isNullActionLabel) return;
        // Walks up to the outermost view parent; the result is not used.
        ViewParent parent = textView.getParent();
        while (parent instanceof View) parent = parent.getParent();
    }

    public static void setAdaptiveOrientation(Activity activity) {
        boolean landscape;
        try {
            landscape = survey.SurveyUtils.isLandscapeMode(activity);
        } catch (SurveyException e) {
            landscape = false;
        }
        // The sensor variants let the device turn between both landscape or both portrait
        // directions while keeping the chosen orientation.
        if (landscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public static boolean shouldShowAlerts(Context context) {
        boolean skipCheck;
        // True only when alarms exist, the user has not chosen to ignore the warning, and
        // notifications are off for the app or, on API 26+, the channel from
        // NotificationChannelHelper has importance 0 (none).
        if (!SurveyUtils.hasAlarms(context)) return false;
        // Other code touching this flag must hold the same SurveyUtils class lock for the read to
        // be serialized with it.
        synchronized (SurveyUtils.class) {
            // Mode 0 opens private preferences; a missing key counts as not ignoring.
            skipCheck = context.getSharedPreferences("dsalarm-pref", 0).getBoolean(
                    "ignore-disabled-alert",
                    false
            );
        }
        if (skipCheck) return false;
        try {
            NotificationManagerCompat helper = NotificationManagerCompat.from(context);
            if (!helper.areNotificationsEnabled()) return true;
            // Before API 26 there are no channels, so app-wide enablement is the whole check.
            if (Build.VERSION.SDK_INT < 26) return false;
            NotificationChannel notificationChannel = NotificationChannelHelper.getChannel(
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)
            );
            // A missing channel gives false; any exception during the check is logged and also
            // gives false.
            if (notificationChannel == null) return false;
            return notificationChannel.getImportance() == 0;
        } catch (Exception e) {
            DiagnosticsLogger.logThrowable(AppUtils.class, e);
            return false;
        }
    }

}
