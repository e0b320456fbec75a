/*
 * Static helpers for storing surveys, their alarms and their attachments, plus small utilities.
 * Database work goes through SurveyDatabase: filters are built from column descriptors, and the
 * values are passed as string arguments in the same order. Where failures are wrapped, they become
 * SurveyException with code 6 for insert and 7 otherwise. Deletes that remove at least one row
 * then clean up attachments through ScreenFactory. Alarm lists come from a nullable text column
 * that AlarmParser parses per survey.
 */
package app.font;

import app.survey.db.DeviceConfig;
import app.survey.db.SurveyColumns;
import app.survey.db.SurveyDatabase;
import app.survey.db.ThumbnailColumns;
import app.survey.db.ThumbnailMapper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.widget.EdgeEffect;

import com.teltaria.engine.surveyscreen.ScreenFactory;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.survey.model.MediaAttachment;
import app.survey.model.Question;
import app.survey.alarm.AlarmParser;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.alarm.SurveyAlarm;
import app.survey.export.SurveyException;
import app.diagnostics.DiagnosticsLogger;
import jvm.Checks;
import kotlin.Result;
import settings.Holder;

public abstract class SurveyStore {

    /**
     * Two nulls count as equal and one null as unequal. equalStrings follows the same rule.
     */
    public static boolean equalLongs(Long a, Long b) {
        return a!=null&&b!=null ? a.equals(b) : a==b;
    }

    public static boolean equalStrings(String a, String b) {
        return a!=null&&b!=null ? a.equals(b) : a==b;
    }

    /**
     * Compares the formatted text, so only whole seconds count: 12:00:00.100 and 12:00:00.900 are
     * equal.
     */
    public static boolean equalTimestamps(Timestamp a, Timestamp b) {
        return a!=null&&b!=null ? equalStrings(formatTimestamp(a), formatTimestamp(b)) : a==b;
    }
    
    /**
     * Builds a new formatter on each call, so no SimpleDateFormat, which isn't thread-safe, is
     * shared. It uses the default time zone, and milliseconds are dropped.
     */
    public static String formatTimestamp(Timestamp timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp.getTime()));
    }
    
    /**
     * Inverse of formatTimestamp in the default time zone. Text that doesn't start with the
     * pattern throws ParseException, and anything after the seconds is ignored.
     */
    public static java.sql.Timestamp parseTimestamp(String timestamp) throws ParseException {
        return new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timestamp).getTime());
    }
    
    public static Timestamp currentTimestamp() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        return new Timestamp(cal.getTime().getTime());
    }

    /**
     * Version 0 removes every version, and the boolean from deleteSurveyById is dropped. Any other
     * version deletes only rows that match both the id and the version. Resources are cleaned only
     * when a row actually went.
     */
    public static void deleteSurveyVersion(Context context, long surveyId, long version) throws SurveyException {
        /* If surveyVersion is zero, delete the whole survey */
        if (version == 0)  {
            deleteSurveyById(context, surveyId);
            return;
        }
        long surveyVersion = version;
        String id = String.valueOf(surveyId);
        String revision = String.valueOf(surveyVersion);
        DiagnosticsLogger.logAction(SurveyStore.class, "Deleting survey " + id + "." + revision);

        // The descriptor order must match the args order: survey id first, version second.
        WorkRequestBuilder[] columns = new WorkRequestBuilder[] {SurveyColumns.defaultZeroIntColumnB, SurveyColumns.defaultZeroIntColumnC};
        String[] args = new String[] {String.valueOf(surveyId), String.valueOf(version)};
        String where = SurveyDatabase.buildWhereClause(columns);

        int count;
        try {
            count = SurveyDatabase.getWritableDb(context).delete("BYKTPMQIUY", where, args);
        } catch (Exception e) {
            throw new SurveyException(7, e);
        }

        if (count > 0) {
            /* Remove any orphaned resources */
            ScreenFactory.cleanOrphanedResources(context);
        }
    }

    /**
     * Deletes the row whose row id is survey.serverId. Only if a row went are the attachments
     * owned by that id loaded and each one deleted; otherwise they are left alone.
     */
    public static void deleteSurveyCascade(Context context, Question survey) throws SurveyException {
        WorkRequestBuilder[] criteria = new WorkRequestBuilder[] {SurveyColumns.rowIdColumn};
        String[] parameters = new String[] {String.valueOf(survey.serverId)};
        String whereClause = SurveyDatabase.buildWhereClause(criteria);

        /* Remove the survey definition from the backing store */
        int num = 0;
        try {
            num = SurveyDatabase.getWritableDb(context).delete("BYKTPMQIUY", whereClause, parameters);
        } catch (Exception e) {
            throw new SurveyException(7, e);
        }
        if (num > 0) {		
            /* Clean up any orphaned data from the uses of the survey data */
            Holder data = SurveyDatabase.queryRows(
                context,
                ThumbnailMapper.thumbnailTable,
                ThumbnailColumns.allColumns,
                new WorkRequestBuilder[] {ThumbnailColumns.ownerIdColumn},
                new String[] {String.valueOf(survey.serverId)},
                0L);

            MediaAttachment[] res;
            try {				
                // The holder is closed both before the SurveyException is rethrown and on the
                // normal path, before any resource is deleted.
                res = ThumbnailMapper.readAll(data);
            } catch (SurveyException e) {
                data.close();
                throw e;
            }
            data.close();

            for (int i=0;i < res.length; i++) {
                /* Delete the associated resource from the backing store */
                ScreenFactory.deleteResource(context, res[i]);				
            }

        }
    }

    /**
     * Logs the delete as version 0 and removes every row with this survey id, whatever its
     * version. Returns true, and cleans orphaned resources, only when at least one row went.
     */
    public static boolean deleteSurveyById(Context context, long id) throws SurveyException  {
        String surveyId = String.valueOf(id);
        String surveyVersion = String.valueOf(0);
        DiagnosticsLogger.logAction(SurveyStore.class, "Deleting survey " + surveyId + "." + surveyVersion);
        WorkRequestBuilder[] columns = new WorkRequestBuilder[] {SurveyColumns.defaultZeroIntColumnB};
        String[] args = new String[] {String.valueOf(id)};
        int rowCount = SurveyDatabase.deleteRows(context, SurveyDatabase.transitionTable, columns, args);
        if(rowCount > 0) {
            /* Remove any orphaned resources */
            ScreenFactory.cleanOrphanedResources(context);
            return true;
        }
        return false;
    }

    /**
     * The subquery is passed as the table name, so the caller's projection and sort order refer to
     * the aliases SurveyId and SurveyName. Only rows whose flag column equals 1 are listed. The
     * caller must close the cursor.
     */
    public static Cursor querySurveyList(Context context, String[] requestColumns, String sortOrder) throws SurveyException {
        String columnSortOrder = sortOrder;
        String idColumn = String.valueOf(SurveyColumns.defaultZeroIntColumnB);
        String nameColumn = String.valueOf(SurveyColumns.requiredTextColumnD);
        String onColumn = String.valueOf(SurveyColumns.oneIntColumnQ);
        String tableName = "(SELECT " + idColumn + " AS SurveyId, " + nameColumn + " AS SurveyName";
        tableName = tableName + " FROM " + SurveyDatabase.transitionTable;
        tableName = tableName + " WHERE (" + onColumn + "=1))"; 
        String[] projection;
        if(requestColumns == null) projection = new String[] {"SurveyId", "SurveyName"};
        else projection = requestColumns;

        Cursor cursor;
        try {
            cursor = SurveyDatabase.getReadableDb(context).query(tableName, projection, null, null, null, null, columnSortOrder);
        } catch (Exception e) {
            throw new SurveyException(7, e);
        }
        return cursor;		
    }

    /**
     * The array is sized from the cursor count and filled in cursor order, so an empty table gives
     * a zero-length array, never null.
     */
    public static Question[] loadAllSurveys(Context context) throws SurveyException {
        WorkRequestBuilder[] columns = SurveyColumns.allColumns;
        Holder data = SurveyDatabase.queryTable(context,
                "BYKTPMQIUY",
                columns,
                null,
                null,
                0L,
                "FDHAEAGSFZ",
                false);

        Question[] result;
        try {
            result = new Question[((Cursor) data.source).getCount()];

            if (!data.isEmpty()) {
                data.moveFirst();
                int index = 0;
                do {
                    result[index++] = SurveyDatabase.readProject(data);
                } while(((Cursor) data.source).moveToNext());
            }
        } catch (RuntimeException e) {
            // The row reader declares no exception; any failure still closes the holder.
            data.close();
            throw e;
        }
        data.close();
        return result;
    }

    /**
     * Each row's alarm text is parsed with that row's survey id, and all the results are appended
     * to one list. A null cursor or no rows gives an empty list.
     */
    public static ArrayList loadLocationList(Context context) throws SurveyException {
        ArrayList result = new ArrayList();

        String variable = String.valueOf(SurveyColumns.defaultZeroIntColumnB);
        String value = String.valueOf(SurveyColumns.requiredTextColumnD);
        WorkRequestBuilder noValue = SurveyColumns.textColumnV;
        Cursor cursor = SurveyDatabase.rawQuery2(context, 
                "SELECT " + variable + ", " + value + ", " + noValue + " FROM " +
                SurveyDatabase.transitionTable + " WHERE " + noValue + " IS NOT NULL");

        if (cursor == null) {
            /* No results */
            return result;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return result;
        }

        // These indexes follow the SELECT order: id, name, alarm text.
        int survey_id_idx = 0; 
        int survey_name_idx = 1; 
        int survey_collector_idx = 2; 
        cursor.moveToFirst();

        do {
            java.util.List locations;
            long surveyId = cursor.getLong(survey_id_idx);
            cursor.getString(survey_name_idx);

            locations = AlarmParser.parseAlarms(surveyId, cursor.getString(survey_collector_idx));

            result.addAll(locations);

        } while(cursor.moveToNext());

        cursor.close();

        return result;
    }


    /**
     * Runs the same query for one survey; the long id concatenates as plain digits. Only the first
     * row is parsed, and the cursor is closed before the search. Null means there was no row or no
     * alarm whose alarmId matched.
     */
    public static SurveyAlarm findLocation(Context context, long surveyId, int locationId) throws SurveyException {
        WorkRequestBuilder idColumn = SurveyColumns.defaultZeroIntColumnB;
        String variable = String.valueOf(idColumn);
        String value = String.valueOf(SurveyColumns.requiredTextColumnD);
        WorkRequestBuilder noValue = SurveyColumns.textColumnV;
        String rawQuery = "SELECT " + variable + ", " + value + ", " + noValue + " FROM " +
                SurveyDatabase.transitionTable + " WHERE " + idColumn + "=" +
                surveyId + " AND " + noValue + " IS NOT NULL";
        Cursor cursor = SurveyDatabase.rawQuery2(context, rawQuery);

        if (cursor == null) {
            /* No results */
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        int survey_name_idx = 1; 
        int survey_collector_idx = 2; 
        cursor.moveToFirst();

        cursor.getString(survey_name_idx);

        java.util.List alarms = AlarmParser.parseAlarms(surveyId, cursor.getString(survey_collector_idx));
        cursor.close();

        Iterator iterator2 = alarms.iterator();
        while(iterator2.hasNext()) {
            SurveyAlarm location = (SurveyAlarm)(iterator2).next();
            if(location.alarmId == locationId) return location;
        }
        return null;
    }

    /**
     * Limit 1 reads at most one row, and an unknown id gives null. Unlike the other readers here,
     * it declares no SurveyException.
     */
    public static DeviceConfig findSurvey(Context context, long id) {
        WorkRequestBuilder[] columns = SurveyColumns.allColumns;
        WorkRequestBuilder[] filterColumns = {SurveyColumns.defaultZeroIntColumnB};
        String[] filterArgs = {String.valueOf(id)};
        String filter = SurveyDatabase.buildWhereClause(filterColumns);

        Holder data = SurveyDatabase.queryTable(
                context, 
                "BYKTPMQIUY",
                columns,
                filter,
                filterArgs,
                1L,
                "FDHAEAGSFZ",
                false);

        if (data.isEmpty()) {
            data.close();
            return null;
        }

        data.moveFirst();

        DeviceConfig survey = SurveyDatabase.readProject(data);

        data.close();		

        return survey;
    }

    /**
     * Both a thrown SQLException and a -1 result become SurveyException 6. On success the new row
     * id is stored in survey.serverId, the key that updateSurvey and deleteSurveyCascade match on.
     */
    public static void insertSurvey(Context context, Question survey) throws SurveyException {
        ContentValues values = SurveyDatabase.toQuestionValues(survey);

        long value = 0; 
        try {
            value = SurveyDatabase.getWritableDb(context).insertOrThrow("BYKTPMQIUY", null, values);
        } catch (SQLException e) {
            throw new SurveyException(6, e);
        }

        if (value == -1) {
            throw new SurveyException("Insert returned invalid identitiy value", 6);
        }

        survey.serverId = value;
    }

    /**
     * The survey must carry the row id set by insertSurvey. The updated-row count isn't checked,
     * so a missing row is not reported.
     */
    public static void updateSurvey(Context context, Question survey) throws SurveyException {
        ContentValues values = SurveyDatabase.toQuestionValues(survey);

        WorkRequestBuilder[] columns = new WorkRequestBuilder[] { SurveyColumns.rowIdColumn }; 
        String[] args = new String[] { String.valueOf(survey.serverId) };

        String clause = SurveyDatabase.buildWhereClause(columns);
        try {
            SurveyDatabase.getWritableDb(context).update("BYKTPMQIUY", values, clause, args);
        } catch (Exception e) {
            throw new SurveyException(7, e);
        }								
    }
    
    /* Binomial coefficient n over k, dividing as it multiplies to keep intermediate values small */
    public static int combinations(int n, int k)
    {
        // smaller becomes min(k, n-k) and k the larger. Each pass multiplies by the next factor
        // from n downward, then divides by the next divisor, so after j passes the result is C(n,
        // j) and every division is exact. Trace C(5,2): smaller is 2 and k is 3; n=5 gives 5/1 =
        // 5, and n=4 gives 20/2 = 10. The intermediate result×n can overflow int before the final
        // value would.
        int smaller = n - k;
        if(smaller > k)
        {
            int swap = smaller;
            smaller = k;
            k = swap;
        }
        int result = 1;
        int divisor = 1;
        for(; n > k; n--)
        {
            result *= n;
            if(divisor <= smaller)
            {
                result /= divisor;
                divisor++;
            }
        }
        // For 0 ≤ k ≤ n the first loop makes exactly smaller passes, so this loop never runs.
        for(; divisor <= smaller; divisor++)
        {
            result /= divisor;
        }

        return result;
    }

    /**
     * Builds the Result.Failure that throwIfFailed unwraps.
     */
    public static final Result.Failure wrapThrowable(Throwable t) {
        Checks.checkNotNullParameter(t, "exception");
        return new Result.Failure(t);
    }

    public static void throwIfFailed(Object result) {
        // Anything that is not a Result.Failure, null included, returns without effect.
        if (!(result instanceof Result.Failure)) return;

        // Rethrows the stored throwable itself, even a checked one, without wrapping it. The
        // RuntimeException type argument means no throws clause is needed.
        throw SurveyStore.<RuntimeException>sneakyThrow(((Result.Failure) result).exception);
    }

    /* Rethrows any throwable without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable leaves with its real type.
        throw (T) thrown;
    }

    /**
     * Before API 31 no stretch distance can be read, so 0 is reported.
     */
    public static float getEdgeDistance(EdgeEffect edgeEffect) {
        return Build.VERSION.SDK_INT >= 31 ? edgeEffect.getDistance() : 0;
    }

    /**
     * Scans in the map's iteration order and returns the key of the first equal value. value must
     * be non-null because its equals is called. Null means either no match or a matching null key.
     */
    public static Object findKeyByValue(AbstractMap map, Object value) {
        Set<Map.Entry> entries = map.entrySet();

        for (final Map.Entry entry : entries) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Sums over every class except the last, and over counts from 1 up to one less than that
     * class's population. An empty or one-element array returns 0. Example: populations {2,2},
     * representationsToDraw 3, alwaysUsed false makes one pass with populationLeft 3.
     * combinations(2,0) is 1, nothing is subtracted because 3 is not above 3, and the result is 1.
     */
    public static int countSequences(final int[] populations, final int representationsToDraw, final boolean alwaysUsed) {
        int result = 0;
        final int length = populations.length;

        int totalPopulation = 0;
        for (int count : populations) {
            totalPopulation += count;
        }

        // Each class's bit is set on entry and cleared after its first count, so the alwaysUsed
        // correction applies only from the second count on. A class with population 1 or less
        // keeps its bit, which turns the correction off for every later class.
        int usedMask = 0;
        for (int classIndex = 0; classIndex < length - 1; classIndex++) {
            int mask = 1 << classIndex;
            usedMask |= mask;

            int count;
            for (count = 1; count < populations[classIndex]; count++) {

                int populationLeft = totalPopulation - count;
                int classesLeft = length - classIndex;

                int value = combinations(populationLeft - 1, classesLeft - 2);

                if (alwaysUsed && usedMask == 0) {
                    /* If a class is always used, we need to subtract the cases where the current class is omitted */
                    if (populationLeft - (classesLeft - 1) >= classesLeft - 1) {
                        value -= combinations(populationLeft - classesLeft, classesLeft - 2);
                    }
                }

                if (classesLeft - 1 > 1) {
                    /* If the current class is not the last, subtract the cases where other classes will violate the representations to draw */

                    int excludedValuesCount = 0;
                    int firstDisallowedValue = populationLeft - (classesLeft - 2);
                    // The loop runs from populationLeft-(classesLeft-2) down to
                    // representationsToDraw+1. It doesn't run at all when the start value is not
                    // above representationsToDraw.
                    for (int excludedValue = firstDisallowedValue; excludedValue > representationsToDraw; excludedValue--) {
                        excludedValuesCount += combinations(populationLeft - excludedValue - 1, classesLeft - 3);
                    }

                    // length-classIndex-1 equals classesLeft-1, so the excluded total is
                    // subtracted once per later class.
                    value -= (length - classIndex - 1) * excludedValuesCount;
                } else {
                    /* If the current class is the last, subtract the cases where the current class violates the representations left to draw */
                    int left = populationLeft;
                    if (left > representationsToDraw) {
                        value--;
                    }
                }

                result += value;

                usedMask &= ~mask;
            }

            // count equals the population when that is at least 1, and 1 when it is 0, so an empty
            // class still lowers the total by 1.
            totalPopulation -= count;
        }

        return result;
    }

    /**
     * From API 31 the platform returns the part of the pull it consumed. Older versions apply the
     * pull and report the whole delta as consumed.
     */
    public static float onEdgePull(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= 31) return edgeEffect.onPullDistance(deltaDistance, displacement);

        edgeEffect.onPull(deltaDistance, displacement);
        return deltaDistance;
    }


}
