/*
 * Keeps survey alarms registered with the Android AlarmManager, and also hosts static helpers that
 * read and write survey result rows, export a response through a SurveyDataEditor, count rows, and
 * resolve or blend colors. refreshAlarms loads the stored SurveyAlarm list, records in SurveyUtils
 * whether any alarm exists, prunes stale alarm preferences, and then runs performAlarmMaintenance,
 * which schedules every loaded alarm and stores the maintenance time. scheduleAlarm decides
 * whether the alarm's current window is already satisfied, asks AlarmResultLoader for the next
 * AlarmSchedule, and registers a broadcast to SurveyAlarmReceiver. Reads and writes of the shared
 * preference file are made while holding the SurveyUtils.class lock, the same lock
 * SurveyAlarmManager takes for that file.
 */
package app.survey.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;


import app.diagnostics.DiagnosticsLogger;
import app.font.SurveyStore;
import app.survey.SurveyUtils;
import app.survey.db.DeviceConfig;
import app.survey.db.SongColumns;
import app.survey.db.SurveyDatabase;
import app.survey.export.SurveyException;
import app.survey.job.Formatter2;
import work.runtime.WorkSpecDao;
import app.view.SurveyDataEditor;
import app.view.SurveyDataWriter;
import app.survey.model.Attachment;
import app.survey.model.FileFormat;
import app.survey.model.Question;
import app.survey.model.Question2;
import app.survey.model.QuestionType;
import app.survey.model.QuestionTypes;
import app.survey.model.SurveyResponse;
import app.survey.model.AnswerRecord;
import settings.Holder;

import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.service.SurveyAlarmReceiver;
import com.teltaria.engine.surveyscreen.ScreenFactory;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class SurveyAlarmScheduler
{
    /**
     * Synchronized on the class, like scheduleAlarm, so two maintenance runs or a run and a direct
     * scheduleAlarm call from another thread never interleave.
     */
    public static synchronized void performAlarmMaintenance(Context context)
    {
        // Trace log of alarm refreshing
        DiagnosticsLogger.logDebug(
            SurveyAlarmScheduler.class, 
            "Beginning survey alarm maintenance");
        // get the current time in milliseconds
        long currentTime = System.currentTimeMillis();
        // its a list of all alarms
        ArrayList<SurveyAlarm> allAlarms;
        try {
            // grab all the registered alarms
            allAlarms = SurveyStore.loadLocationList(context);
        } catch (SurveyException e) {
            // A load failure is only logged and becomes an empty list, so nothing is rescheduled,
            // yet the maintenance time below is still saved.
            DiagnosticsLogger.logAppException(SurveyAlarmScheduler.class, e);
            allAlarms = new ArrayList<>();
        }
        // scheduleAlarm catches SurveyException itself and returns, so one alarm that fails to
        // compute a schedule does not stop the rest of the loop.
        for (SurveyAlarm alarm : allAlarms) {
            scheduleAlarm(context, alarm);
        }
        // save refresh time
        SurveyUtils.setMaintenanceTime(context, currentTime);
        // Trace log of alarm refreshing
        DiagnosticsLogger.logDebug(
            SurveyAlarmScheduler.class, 
            "Survey alarm maintenance complete");
    }

    /**
     * Not synchronized itself: the list loaded here only drives the flags and the cleanup, and
     * performAlarmMaintenance loads the list again on its own.
     */
    public static void refreshAlarms(Context context)
    {
        try {
            // its a list of all alarms
            ArrayList<SurveyAlarm> allAlarms;
            try {
                // grab all the registered alarms
                allAlarms = SurveyStore.loadLocationList(context);
            } catch (SurveyException e) {
                DiagnosticsLogger.logAppException(SurveyAlarmScheduler.class, e);
                allAlarms = new ArrayList<>();
            }
            int alarmCount = allAlarms.size();
            // An empty list only clears hasAlarms. Any alarm sets it and also resets
            // ignore-disabled-alert to false, so shouldPromptExactAlarm can prompt again after a
            // refresh that finds alarms.
            if (alarmCount == 0) {
                // no reason to check for alarms any more
                SurveyUtils.setHasAlarms(context, false);
            } else {
                // we have alarms so keep checking thereafter
                SurveyUtils.setHasAlarms(context, true);
                synchronized (SurveyUtils.class) {
                    // commit writes synchronously while the SurveyUtils.class lock is held, which
                    // is the same lock shouldPromptExactAlarm reads the flag under.
                    SharedPreferences pref = context.getSharedPreferences("dsalarm-pref", Context.MODE_PRIVATE);
                    pref.edit().putBoolean("ignore-disabled-alert", false).commit();
                }
            }
            // Gets the list loaded above, which is the empty fallback list when loading failed.
            SurveyUtils.removeStaleAlarmPrefs(context, allAlarms);
        } catch (Exception e) {
            // errors are only logged, the maintenance below still runs
            DiagnosticsLogger.logThrowable(SurveyAlarmScheduler.class, e);
        }
        performAlarmMaintenance(context);
    }
    
    /**
     * skipped starts from the stored skip flag; the checks below can only turn it on, never off,
     * and it decides what computeSchedule returns.
     */
    public static synchronized void scheduleAlarm(Context context, SurveyAlarm surveyAlarm)
    {
        // easy to resolve now, couldn't find the alarm
        if (surveyAlarm == null) return;
        // whether the alarm has been skipped
        boolean skipped = SurveyUtils.isSkipped(context, surveyAlarm.surveyId, surveyAlarm.alarmId);
        // the current alarm window we're working on
        AlarmWindowStatus windowStatus = null;
        // check if there's a maximum limit to results from the alarm
        boolean hasLimitMax = surveyAlarm.resultLimit > 0;
        // With a limit, the alarm is skipped once the current window's completed count reaches
        // resultLimit: with a limit of 3, three completed results skip it and two do not.
        if (hasLimitMax) {
            // we do have a maximum limit in place for scheduling alarms
            DiagnosticsLogger.logDebug(SurveyAlarmScheduler.class, "Survey alarm has max results");
            try {
                AlarmResultLoader resultLoader = null;
                resultLoader = new AlarmResultLoader(0, surveyAlarm);
                windowStatus = resultLoader.load();
            } catch (SurveyException e) {
                // A load failure leaves windowStatus null, so the limit check is bypassed and
                // skipped keeps its stored value.
                DiagnosticsLogger.logAppException(SurveyAlarmScheduler.class, e);
            }
            if (windowStatus != null && windowStatus.countCompletedResults(context) >= surveyAlarm.resultLimit) {
                // our completed results have reached the max response limit, so skip the alarm
                skipped = true;
            }
        } else {
            // there is not maximum limit on the surveys for the alarm
            DiagnosticsLogger.logDebug(SurveyAlarmScheduler.class, "Survey alarm has no max results.. looking for current window");
            // Without a limit, one completed result in the current window is enough to skip; a
            // load error here is logged and leaves skipped as it was.
            try {
                AlarmResultLoader resultLoader = null;
                // Each step builds its own AlarmResultLoader with the same arguments, so this
                // method carries no loader state from the window lookup into computeSchedule.
                resultLoader = new AlarmResultLoader(0, surveyAlarm);
                windowStatus = resultLoader.load();
                if (windowStatus == null) {
                    // the window is null.. must not be a current window
                    DiagnosticsLogger.logDebug(SurveyAlarmScheduler.class, "Survey alarm has no current window");
                } else if (windowStatus.countCompletedResults(context) <= 0) {
                    // the window is not null, but has no completed results, so we don't skip
                    DiagnosticsLogger.logDebug(SurveyAlarmScheduler.class, "Survey alarm has current window but no completed results");
                } else {
                    // the window has completed results, so skip this alarm
                    skipped = true;
                }
            } catch (SurveyException e) {
                DiagnosticsLogger.logAppException(SurveyAlarmScheduler.class, e);
            }
        }
        AlarmSchedule schedule;
        try {
            // Create the alarm loader
            AlarmResultLoader resultLoader = new AlarmResultLoader(0, surveyAlarm);
            // compute the next trigger of the alarm
            schedule = resultLoader.computeSchedule(skipped);
        } catch (SurveyException e) {
            // we didn't schedule anything
            DiagnosticsLogger.logError(SurveyAlarmScheduler.class, "Failed to schedule alarm due to error");
            return;
        }
        // grab the alarm code, it is also passed to the receiver
        int alarmCode = SurveyUtils.getResponseCode(
            context, 
            surveyAlarm.surveyId, 
            surveyAlarm.alarmId);
        // the alert intent to hook when an alert is fired
        Intent pendingAlarm = new Intent(context, SurveyAlarmReceiver.class);
        // The action keeps this intent distinct from the action-maintenance broadcast that
        // SurveyAlarmManager sends to the same receiver, so the two never merge into one
        // PendingIntent even when request codes coincide.
        pendingAlarm.setAction("action-scheduledalarm");
        // hook the survey id
        pendingAlarm.putExtra("survey-id", surveyAlarm.surveyId);
        // hook the alarm id
        pendingAlarm.putExtra("alarm-id", surveyAlarm.alarmId);
        // hook the internal alarm code
        pendingAlarm.putExtra("alarm-code", alarmCode);
        // hook the reminder id
        pendingAlarm.putExtra("alarm-reminder-id", schedule.reminderId);
        // make the pending intent
        PendingIntent pendingWork;
        // the immutable flag is available starting Android 6
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Apps targeting Android 12 or later must state mutability, so Android 6 and later
            // pass FLAG_IMMUTABLE explicitly.
            pendingWork = PendingIntent.getBroadcast(
                context, 
                alarmCode, 
                pendingAlarm, 
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingWork = PendingIntent.getBroadcast(
                context, 
                alarmCode, 
                pendingAlarm, 
                PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // prepare the alarm scheduler for activation
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // triggerTime is used as wall-clock epoch milliseconds, as RTC_WAKEUP expects, unlike the
        // elapsed-realtime clock SurveyAlarmManager uses for maintenance.
        long alarmTime = schedule.triggerTime;
        // schedule the alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later, exact alarms need a permission the user can withhold;
            // without it nothing is scheduled and only an error is logged. shouldPromptExactAlarm
            // uses the same check.
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, 
                    alarmTime, 
                    pendingWork);
                DiagnosticsLogger.logAction(
                    SurveyAlarmScheduler.class, 
                    "Scheduled Survey alarm " + surveyAlarm.surveyId + "-" + surveyAlarm.alarmId + "-" + alarmCode + "-" + schedule.reminderId + " for " + (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")).format(new Date(alarmTime)));
            } else {
                DiagnosticsLogger.logError(
                    SurveyAlarmScheduler.class, 
                    "Cannot schedule survey alarm. App has no permission to schedule alarm");
            }
        } else {
            // Below Android 12 no permission check is made; setExactAndAllowWhileIdle, available
            // from Android 6, also fires while the device is idle, and older versions use
            // setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, 
                    alarmTime, 
                    pendingWork);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingWork);
            }
            // SimpleDateFormat uses the device's default time zone, so the logged trigger time is
            // local time.
            DiagnosticsLogger.logAction(
                SurveyAlarmScheduler.class, 
                "Scheduled Survey alarm " + surveyAlarm.surveyId + "-" + surveyAlarm.alarmId + "-" + alarmCode + "-" + schedule.reminderId + " for " + (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")).format(new Date(alarmTime)));
        }
    }

    /**
     * True only when all of these hold: Android 12 or later, hasAlarms set, ignore-disabled-alert
     * false (or never stored), and exact alarms not permitted. refreshAlarms resets that
     * preference to false whenever alarms exist.
     */
    public static boolean shouldPromptExactAlarm(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (SurveyUtils.hasAlarms(context)) {
                boolean ignoreDisabledAlert;
                synchronized (SurveyUtils.class) {
                    SharedPreferences pref = context.getSharedPreferences("dsalarm-pref", Context.MODE_PRIVATE);
                    ignoreDisabledAlert = pref.getBoolean("ignore-disabled-alert", false);
                }
                if (ignoreDisabledAlert == false) {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager.canScheduleExactAlarms() == false) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns at most one row, where the survey id column equals screen.serverId and the record id
     * column equals recordId, or null when no row matches.
     */
    public static Question2 loadResult(Context context, Question screen, long recordId) throws SurveyException {
        WorkRequestBuilder[] allowList = SongColumns.allColumns;
        // generate the filtering fields
        WorkRequestBuilder[] whereFields = new WorkRequestBuilder[] {
            SongColumns.surveyIdColumn,
            SongColumns.recordIdColumn
        };
        String whereClause = SurveyDatabase.buildWhereClause(whereFields);
        // The values are listed in the same order as whereFields: serverId first, then recordId.
        String[] whereValues = new String[] {
            String.valueOf(screen.serverId),
            String.valueOf(recordId)
        };
        String orderBy = "GHHUYPTHRR";
        // The 1L caps this query at a single row, where the list loaders below pass 0L.
        Holder cursor = SurveyDatabase.queryTable(context, "QNFZNRFQLY", allowList, whereClause, whereValues, 1L, orderBy, false);
        // read the content items
        Question2 result;
        if (cursor.isEmpty() == false) {
            // moveFirst positions the cursor on the row before readSurvey reads it.
            cursor.moveFirst();
            result = SurveyDatabase.readSurvey(cursor);
        } else {
            result = null;
        }
        cursor.close();
        return result;
    }

    /**
     * Same query as loadResult without the record filter, returning every matching row; on a read
     * failure the cursor is closed before the exception is rethrown.
     */
    public static Question2[] loadResultsBySurvey(Context context, Question screen) throws SurveyException {
        WorkRequestBuilder[] allowList = SongColumns.allColumns;
        // generate the filtering fields
        WorkRequestBuilder[] whereFields = new WorkRequestBuilder[] {
            SongColumns.surveyIdColumn
        };
        String whereClause = SurveyDatabase.buildWhereClause(whereFields);
        String[] whereValues = new String[] {
            String.valueOf(screen.serverId)
        };
        String orderBy = "GHHUYPTHRR";
        Holder cursor = SurveyDatabase.queryTable(context, "QNFZNRFQLY", allowList, whereClause, whereValues, 0L, orderBy, false);
        // read the content items
        Question2[] results;
        try {
            results = SurveyDatabase.readUsers(cursor);
        } catch (SurveyException e) {
            cursor.close();
            throw e;
        }
        cursor.close();
        return results;
    }

    public static Question2[] loadUrlResults(Context context, Question screen) throws SurveyException {
        WorkRequestBuilder[] allowList = SongColumns.allColumns;
        // generate the filtering fields, only answers holding web links
        String whereClause = "IHOHQEOWCF=? AND (TGPUZKACSA LIKE 'http://%' OR TGPUZKACSA LIKE 'https://%')";
        String[] whereValues = new String[] {
            String.valueOf(screen.serverId)
        };
        String orderBy = "GHHUYPTHRR";
        Holder cursor = SurveyDatabase.queryTable(context, "QNFZNRFQLY", allowList, whereClause, whereValues, 0L, orderBy, false);
        // read the content items
        Question2[] results;
        try {
            results = SurveyDatabase.readUsers(cursor);
        } catch (SurveyException e) {
            cursor.close();
            throw e;
        }
        cursor.close();
        return results;
    }

    /**
     * Maps the Question2 fields onto columns, inserts the row and writes the new row id back into
     * result.id. result.surveyId goes to recordIdColumn and result.screenId to surveyIdColumn, the
     * pair that loadResult filters on.
     */
    public static void insertResult(Context context, Question2 result) throws SurveyException {
        ContentValues values = new ContentValues();
        SurveyDatabase.putRequiredLong(values, SongColumns.recordIdColumn, result.surveyId);
        SurveyDatabase.putRequiredLong(values, SongColumns.surveyIdColumn, result.screenId);
        SurveyDatabase.putRequiredLong(values, SongColumns.startedAtColumn, result.order);
        SurveyDatabase.putRequiredString(values, SongColumns.endedAtColumn, result.typeName);
        SurveyDatabase.putRequiredString(values, SongColumns.titleColumn, result.title);
        SurveyDatabase.putRequiredString(values, SongColumns.subtitleColumn, result.description);
        // required is put straight into ContentValues under a literal column name rather than
        // through a SongColumns constant.
        values.put("VMHOZWWVXF", Boolean.valueOf(result.required));
        SurveyDatabase.putRequiredLong(values, SongColumns.durationColumn, result.sectionId);
        SurveyDatabase.putLong(values, SongColumns.scoreColumn, result.parentId);
        SurveyDatabase.putRequiredString(values, SongColumns.codeColumn, result.hint);
        SurveyDatabase.putLong(values, SongColumns.rankColumn, result.baselineId);
        SurveyDatabase.putLong(values, SongColumns.sizeColumn, result.minValue);
        SurveyDatabase.putLong(values, SongColumns.countColumn, result.maxValue);
        SurveyDatabase.putString(values, SongColumns.uuidColumn, result.placeholder);
        SurveyDatabase.putString(values, SongColumns.ownerIdColumn, result.defaultValue);
        SurveyDatabase.putLong(values, SongColumns.deviceIdColumn, result.decimals);
        SurveyDatabase.putLong(values, SongColumns.hashColumn, result.ownerId);
        SurveyDatabase.putRequiredString(values, SongColumns.commentColumn, result.tag);
        SurveyDatabase.putString(values, SongColumns.attemptsColumn, result.extra);
        long identity = -1L;
        // A SQLite failure surfaces as SQLException and is rethrown as SurveyException code 6; a
        // returned -1 is treated as the same failure below.
        try {
            identity = SurveyDatabase.getWritableDb(context).insertOrThrow("QNFZNRFQLY", null, values);
        } catch (SQLException e) {
            throw new SurveyException(6, e);
        }
        // insert returned -1.. no identity value was set
        if (identity == -1L) {
            throw new SurveyException("Insert returned invalid identitiy value", 6);
        }
        result.id = identity;
    }

    /**
     * Copies the response header into editor. Then, for each answer record of the response, it
     * writes one SurveyDataWriter row per attachment, or one placeholder row when a record has
     * none.
     */
    public static void writeSurveyResult(Context context, String surveyName, SurveyResponse result, SurveyDataEditor editor) throws SurveyException {
        Timestamp dateBegin = result.startedAt;
        Timestamp dateEnd = result.completedAt;
        editor.setLabel(surveyName);
        editor.setStatus(result.notes);
        editor.setLocalId(result.recordId);
        editor.setSurveyId(result.surveyId);
        editor.setToken(SurveyStore.formatTimestamp(dateBegin));
        editor.setDescription(SurveyStore.formatTimestamp(dateEnd));
        editor.setHeight(result.latitude);
        editor.setWidth(result.longitude);
        editor.setScore(result.accuracy);
        editor.setOpacity(result.altitude);
        editor.setPageIndex(result.locationCode);
        editor.setEnabled(result.flagged);
        // get the screen results related to the test results
        AnswerRecord[] screenResults = survey.SurveyUtils.loadSurveys(context, result);
        // The header fields have already been set on editor when this throws code 5.
        if (screenResults.length == 0) {
            // shouldn't occur
            throw new SurveyException(
                5,
                new Exception("No screen results found for survey result"));
        }
        for (AnswerRecord screenResult : screenResults) {
            Timestamp pageTime = screenResult.timestamp;
            // get the selected answers that were collected for the test
            Attachment[] answers = WorkSpecDao.queryScreenResultsById(context, screenResult);
            // The record's questionId goes into setCreatedAt on every row written for that record,
            // the placeholder row included.
            long pageId = screenResult.questionId;
            // check if we have data attached
            if (answers.length == 0) {
                // no data to save...so give it one blank entry
                SurveyDataWriter writer = editor.getSurveyDataWriter();
                writer.setCreatedAt(pageId);
                writer.setVersion(null);
                writer.setBaselineId(null);
                writer.setToken(null);
                FileFormat format = FileFormat.TextPlain;
                // The title is the key in Attachment.MIME_TYPES whose value is
                // FileFormat.TextPlain, found by a reverse lookup through the map.
                writer.setTitle((String) SurveyStore.findKeyByValue(Attachment.MIME_TYPES, format));
                writer.setDescription(SurveyStore.formatTimestamp(pageTime));
            } else {
                // now loop the answers and save each answer row
                for (Attachment answer : answers) {
                    SurveyDataWriter writer = editor.getSurveyDataWriter();
                    // Set the export properties for the answer
                    writer.setCreatedAt(pageId);
                    // Unset ids are exported as null, not as their raw field values.
                    if(answer.isSurveyIdUnset()) {
                        writer.setVersion(null);
                    } else {
                        writer.setVersion(answer.surveyId);
                    }
                    if (answer.isParentIdUnset()) {
                        writer.setBaselineId(null);
                    } else {
                        writer.setBaselineId(answer.parentId);
                    }
                    // the second content type (JPEG images) goes out as base64 image data
                    if (answer.getContentType().ordinal() != 1) {
                        // Depends on enum order. Reordering the content type constants changes
                        // which answers are sent as their image data.
                        writer.setToken(answer.title);
                    } else {
                        String binaryText = WorkSpecDao.encodeImage(context, answer);
                        writer.setToken(binaryText);
                    }
                    writer.setTitle(answer.mimeType);
                    writer.setDescription(SurveyStore.formatTimestamp(pageTime));
                    // The score is narrowed by an int cast, so a value outside the int range
                    // wraps, for example 4294967297 becomes 1. It is set on every answer row of a
                    // scored record, but never on a placeholder row.
                    if (screenResult.hasScore()) {
                        writer.setSurveyId((int) screenResult.score.longValue());
                    }
                }
            }
        }
    }

    /**
     * Counts rows where the survey id column equals config.serverId and, ignoring case,
     * endedAtColumn equals the type-name key that maps to QuestionType.Gps in
     * QuestionTypes.TYPES_BY_NAME. insertResult writes typeName into that same column.
     */
    public static long countGpsResults(SurveyActivity currentActivity, DeviceConfig config) throws SurveyException {
        StringBuilder builder = new StringBuilder();
        Formatter2.appendColumn(SongColumns.surveyIdColumn, builder, "=? AND ");
        String whereClause = builder.append(SongColumns.endedAtColumn.toString()).append(" COLLATE nocase =?").toString();
        long total = SurveyDatabase.countRows(
            currentActivity,
            SurveyDatabase.responseTable,
            "GHHUYPTHRR",
            whereClause,
            new String[] {
                String.valueOf(config.serverId),
                (String) SurveyStore.findKeyByValue(QuestionTypes.TYPES_BY_NAME, QuestionType.Gps)
            });
        return total;
    }
    /**
     * A theme attribute that points at a resource is loaded as a color through ContextCompat;
     * otherwise the attribute's inline data value is returned as the color.
     */
    public static int resolveAttributeValue(View view, int resId) {
        Context context = view.getContext();
        TypedValue attrData = ScreenFactory.resolveThemeAttributeOrThrow(view.getContext(), resId, view.getClass().getCanonicalName());
        int color;
        if (attrData.resourceId != 0) {
            color = ContextCompat.getColor(context, attrData.resourceId);
        } else {
            color = attrData.data;
        }
        return color;
    }
    /**
     * Scales frontColor's alpha by alphaMulti and composites the result over backColor: front
     * 0x80FF0000 (alpha 128) with 0.5 gives alpha round(64.0) = 64. ColorUtils.setAlphaComponent
     * rejects alphas outside 0 to 255, so an opaque front color needs alphaMulti between 0 and 1.
     */
    public static int blendColor(int backColor, int frontColor, float alphaMulti) {
        int intAlpha = Math.round(Color.alpha(frontColor) * alphaMulti);
        int faddedColor = androidx.core.graphics.ColorUtils.setAlphaComponent(frontColor, intAlpha);
        int mixedColor = androidx.core.graphics.ColorUtils.compositeColors(faddedColor, backColor);
        return mixedColor;
    }
    public abstract void setSelectedState(boolean on);
    public abstract void setEnabledState(boolean on);
    public abstract InputFilter[] applyFilters(InputFilter[] filters);

}
