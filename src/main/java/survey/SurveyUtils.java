/*
 * Static helpers for the survey code. They read and write settings through SettingsStore, choose
 * the server configuration and network service, read and write answer records in SurveyDatabase,
 * cancel WorkManager work with its dependents, and handle small text and screen tasks. Most
 * getters call Holder.ensureInitialized and then read through the context held by
 * Holder.getInstance().source; the setters write to the caller's context instead. The id stored by
 * setServerConnectionId is later used by getActiveServerConfig, and so by both network service
 * lookups, to index the holder's array of server configurations.
 */
package survey;

import app.survey.alarm.WorkRequestBuilder;
import jvm.Checks;
import app.dispatch.ActionDispatcher;
import app.survey.db.HistoryColumns;
import app.survey.db.SurveyDatabase;
import app.diagnostics.DiagnosticsLogger;
import app.dialog.DateFormatter;
import app.dialog.PreferenceKey;
import app.dialog.ScreenSize;
import app.dialog.ScreenUtils;
import app.dialog.SettingsStore;
import app.survey.export.SurveyException;
import kotlin.jvm.functions.Function1;
import mapping.JobTypeMapper;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import app.survey.model.AnswerRecord;
import app.survey.model.Question2;
import app.survey.model.SettingKey;
import app.survey.model.SurveyResponse;
import settings.ChoiceItem;
import settings.Holder;
import app.font.BaselineStore;
import app.sync.StateStore;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.TooltipCompat;
import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.Processor;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.DependencyDao;
import androidx.work.impl.model.WorkSpecDao;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class SurveyUtils {
    /**
     * Stores the id as a long setting and also through StateStore.saveCode. getServerConnectionId
     * reads the setting back, narrowed to int.
     */
    public static void setServerConnectionId(final Context context, final int n) throws SurveyException {
        Holder.ensureInitialized();
        SettingsStore.putLong(context, SettingKey.ServerConnectionID, n);
        StateStore.saveCode(context, n);
    }

    /**
     * This stored height is what getCameraResHeight(true) returns; getCameraResHeight(false)
     * ignores it.
     */
    public static void setCameraResHeight(final Context context, final int n) throws SurveyException {
        Holder.ensureInitialized();
        SettingsStore.putLong(context, SettingKey.CameraResHeight, n);
    }

    /**
     * This stored width is what getCameraResWidth(true) returns; getCameraResWidth(false) ignores
     * it.
     */
    public static void setCameraResWidth(final Context context, final int n) throws SurveyException {
        Holder.ensureInitialized();
        SettingsStore.putLong(context, SettingKey.CameraResWidth, n);
    }

    /**
     * isDeviceTypeOverride reads this flag. While it is true, getScreenSizeName reports Large and
     * isLargeScreen returns true, whatever screen size is detected.
     */
    public static void setDeviceTypeOverride(final Context context, final boolean b) throws SurveyException {
        Holder.ensureInitialized();
        SettingsStore.putBoolean(context, SettingKey.DeviceTypeOverride, b);
    }

    /**
     * Also writes a quick-setting copy through SettingsStore.setQuickSettingLandscape.
     * isLandscapeMode reads a QuickSettingLandscape preference when no holder instance exists yet.
     */
    public static void setLandscapeMode(final Context context, final boolean b) throws SurveyException {
        Holder.ensureInitialized();
        SettingsStore.putBoolean(context, SettingKey.LandscapeMode, b);
        SettingsStore.setQuickSettingLandscape(context, b);
    }

    /**
     * On API 26 and above the platform tooltip is used. Below that, the library's tooltip handler
     * is managed per anchor; empty or null text removes it.
     */
    public static void setTooltipText(final View anchor, final CharSequence tooltipText) {
        if (Build.VERSION.SDK_INT >= 26) {
            anchor.setTooltipText(tooltipText);
        }
        else {
            TooltipCompat.setTooltipText(anchor, tooltipText);
        }
    }

    /**
     * Removes the smallest indent shared by the non-blank lines and drops a blank first and last
     * line. Example: "\n    a\n      b\n" has indents 4 and 6, so 4 columns go from each line,
     * giving "a\n  b".
     */
    public static String trimIndent(final String s) {
        Checks.checkParameter(s, "<this>");
        // Kotlin's lines splits on \n, \r\n and \r, and the result is always joined back with \n
        // alone.
        final List lines = StringsKt.lines(s);
        final ArrayList nonBlankLines = new ArrayList<>();
        final Iterator iterator = lines.iterator();
        while (iterator.hasNext()) {
            final Object line = iterator.next();
            // Blank lines are left out of the indent minimum, so an empty line never forces the
            // minimum down to zero.
            if (!StringsKt.isBlank((String) line)) {
                nonBlankLines.add(line);
            }
        }
        // leading whitespace width of every non-blank line
        final ArrayList indents = new ArrayList<>(nonBlankLines.size());
        final int count = nonBlankLines.size();
        for (int i = 0; i < count; i++) {
            final String line = (String) nonBlankLines.get(i);
            final int length = line.length();
            int indent = 0;
            // Counts leading characters that are whitespace or Unicode space separators; a line
            // that starts with text gets 0.
            while (true) {
                if (indent >= length) {
                    indent = -1;
                    break;
                }
                final char c = line.charAt(indent);
                if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                    break;
                }
                indent++;
            }
            if (indent == -1) {
                indent = line.length();
            }
            indents.add(Integer.valueOf(indent));
        }
        final Iterator indentIterator = indents.iterator();
        Comparable min;
        // With no non-blank lines the minimum stays null and becomes 0, so an all-blank input only
        // loses its first and last lines.
        if (!indentIterator.hasNext()) {
            min = null;
        }
        else {
            min = (Comparable) indentIterator.next();
            while (indentIterator.hasNext()) {
                final Comparable next = (Comparable) indentIterator.next();
                if (min.compareTo(next) > 0) {
                    min = next;
                }
            }
        }
        final Integer minIndent = (Integer) min;
        final int indentToRemove = minIndent != null ? minIndent : 0;
        final int totalLength = s.length();
        lines.size();
        final int lastIndex = lines.size() - 1;
        final ArrayList trimmedLines = new ArrayList<>();
        int index = 0;
        for (final Object o : lines) {
            final int nextIndex = index + 1;
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            final String line = (String) o;
            String trimmed;
            // blank first and last lines are dropped
            if (index != 0 && index != lastIndex || !StringsKt.isBlank(line)) {
                if (indentToRemove < 0) {
                    throw new IllegalArgumentException("Requested character count " + indentToRemove + " is less than zero.");
                }
                // Only a blank middle line can be shorter than the indent; it becomes empty
                // instead of making substring throw.
                int start = line.length();
                if (indentToRemove <= start) {
                    start = indentToRemove;
                }
                trimmed = line.substring(start);
            }
            else {
                trimmed = null;
            }
            if (trimmed != null) {
                trimmedLines.add(trimmed);
            }
            index = nextIndex;
        }
        // The input length is enough capacity, because lines only shrink and the number of
        // separators never grows.
        final StringBuilder builder = new StringBuilder(totalLength);
        CollectionsKt.joinTo(trimmedLines, builder, "\n", "", "", -1, "...", null);
        return builder.toString();
    }

    /**
     * Returns every record whose record id column matches the response's serverId and whose
     * complete column is bound to "1", in cursor order. The cursor is closed after the loop, and
     * also when reading a row throws SurveyException.
     */
    public static AnswerRecord[] loadSurveys(final Context context, final SurveyResponse surveyResponse) throws SurveyException {
        int n = 0;
        final Holder query = SurveyDatabase.queryTable(context, "BSZVXZSLKB", HistoryColumns.allColumns, SurveyDatabase.buildWhereClause(new WorkRequestBuilder[] { HistoryColumns.recordIdColumn, HistoryColumns.completeColumn }), new String[] { String.valueOf(surveyResponse.serverId), "1" }, 0L, "WUPJTKLVMC", false);
        final AnswerRecord[] array;
        try {
            if (false) {
                throw (SurveyException) null;
            }
            // n advances only after a successful moveToNext, so it covers rows 0 to count minus 1
            // and fills the array exactly. An empty cursor gives a zero-length array.
            array = new AnswerRecord[((Cursor) query.source).getCount()];
            if (!query.isEmpty()) {
                query.moveFirst();
                while (true) {
                    array[n] = SurveyDatabase.readSyncItem(query);
                    if (!((Cursor) query.source).moveToNext()) {
                        break;
                    }
                    n++;
                }
            }
        }
        catch (SurveyException ex) {
            query.close();
            throw ex;
        }
        query.close();
        return array;
    }

    /**
     * Adds the score column to the filter only when n is non-null. Returns the first matching row,
     * or null when none matches, and closes the cursor on both paths.
     */
    public static AnswerRecord findResponse(final Context context, final SurveyResponse surveyResponse, final Question2 question2, final Long n) {
        WorkRequestBuilder[] array;
        String[] array2;
        if (n == null) {
            array = new WorkRequestBuilder[] { HistoryColumns.recordIdColumn, HistoryColumns.questionIdColumn };
            array2 = new String[] { String.valueOf(surveyResponse.serverId), String.valueOf(question2.surveyId) };
        }
        else {
            array = new WorkRequestBuilder[] { HistoryColumns.recordIdColumn, HistoryColumns.questionIdColumn, HistoryColumns.scoreColumn };
            array2 = new String[] { String.valueOf(surveyResponse.serverId), String.valueOf(question2.surveyId), String.valueOf(n) };
        }
        final Holder query = SurveyDatabase.queryTable(context, "BSZVXZSLKB", HistoryColumns.allColumns, SurveyDatabase.buildWhereClause(array), array2, 1L, "WUPJTKLVMC", false);
        if (query.isEmpty()) {
            query.close();
            return null;
        }
        query.moveFirst();
        final AnswerRecord historyRecord = SurveyDatabase.readSyncItem(query);
        query.close();
        return historyRecord;
    }

    /**
     * On success the new row id is written into answerRecord.serverId, which updateRow later uses
     * to find the row. An SQL failure and a -1 id both become SurveyException code 6, and rethrow
     * lets that checked exception escape with no throws clause.
     */
    public static void insertRow(final Context context, final AnswerRecord answerRecord) {
        try {
            final ContentValues surveyAnswers = SurveyDatabase.toAnswerRecordValues(answerRecord);
            long insertOrThrow;
            try {
                insertOrThrow = SurveyDatabase.getWritableDb(context).insertOrThrow("BSZVXZSLKB", (String)null, surveyAnswers);
            }
            catch (SQLException ex) {
                throw new SurveyException(6, ex);
            }
            if (insertOrThrow == -1L) {
                throw new SurveyException("Insert returned invalid identitiy value", 6);
            }
            answerRecord.serverId = insertOrThrow;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Matches the row whose id column equals answerRecord.serverId, the value insertRow stored.
     * Any exception, not only SQL ones, is wrapped as SurveyException code 7; a missing row just
     * updates nothing.
     */
    public static void updateRow(final Context context, final AnswerRecord answerRecord) throws SurveyException {
        final ContentValues surveyAnswers = SurveyDatabase.toAnswerRecordValues(answerRecord);
        final WorkRequestBuilder[] array = { HistoryColumns.idColumn };
        final String[] args = { String.valueOf(answerRecord.serverId) };
        final String where = SurveyDatabase.buildWhereClause(array);
        try {
            SurveyDatabase.getWritableDb(context).update("BSZVXZSLKB", surveyAnswers, where, args);
        }
        catch (Exception ex) {
            throw new SurveyException(7, ex);
        }
    }

    /**
     * A supplied formatter handles every value, null included. Without one, null prints as "null",
     * a Character is appended as a char, and any other object goes through toString.
     */
    public static void appendValue(final StringBuilder sb, final Object o, final Function1 valueFormatter) throws IOException {
        if (valueFormatter != null) {
            sb.append((CharSequence)valueFormatter.invoke(o));
        }
        else if (o == null) {
            sb.append((CharSequence)"null");
        }
        else if (o instanceof CharSequence) {
            sb.append((CharSequence)o);
        }
        else if (o instanceof Character) {
            sb.append((char)o);
        }
        else {
            sb.append((CharSequence)o.toString());
        }
    }

    /**
     * Cancels the given work and, breadth-first, everything that depends on it. Work that already
     * succeeded or failed is not updated, but its dependents are still visited.
     */
    public static final void cancelWork(final WorkManagerImpl scheduler, final String s) {
        final WorkDatabase workDatabase = scheduler.getWorkDatabase();
        Checks.checkExpression(workDatabase, "workManagerImpl.workDatabase");
        final WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        final DependencyDao dependencyDao = workDatabase.dependencyDao();
        final ArrayList ids = new ArrayList();
        ids.add(s);
        // Taking ids from the front makes the list a first-in, first-out queue, so dependents are
        // visited level by level, starting from the given id.
        while (!ids.isEmpty()) {
            final String s2 = (String)ids.remove(0);
            final WorkInfo.State state = workSpecDao.getState(s2);
            if (state != WorkInfo.State.SUCCEEDED && state != WorkInfo.State.FAILED) {
                // The DAO runs the cancel statement in its own transaction.
                workSpecDao.setCancelledState(s2);
            }
            ids.addAll(dependencyDao.getDependentWorkIds(s2));
        }
        final Processor processor = scheduler.getProcessor();
        Checks.checkExpression(processor, "workManagerImpl.processor");
        Logger.get().debug("Processor", "Processor cancelling " + s);
        // Only the given id, not its dependents, is passed to the processor and the schedulers.
        // The processor marks the work cancelled and interrupts it.
        processor.stopAndCancelWork(s, WorkInfo.STOP_REASON_CANCELLED_BY_APP);
        // Every scheduler returned by getSchedulers is also asked to cancel the root id.
        final Iterator<Scheduler> iterator = scheduler.getSchedulers().iterator();
        while (iterator.hasNext()) {
            iterator.next().cancel(s);
        }
    }

    /**
     * Starts from the "?.?.?" placeholder, which stays when the package lookup throws. When the
     * string resource is non-empty it is appended after a dash; for example version "2.1.0" and
     * resource text "x" give "2.1.0-x".
     */
    public static String getAppVersion(final Context context) {
        String versionName = "?.?.?";
        final PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {}
        final String string = context.getResources().getString(2131820739);
        if (string != null && string.length() > 0) {
            versionName = versionName + "-" + string;
        }
        return versionName;
    }

    /**
     * Reads the whole asset with DateFormatter.readStream and closes the stream on every path
     * after a successful open. A failure to open or to read becomes SurveyException code 11;
     * errors from close are ignored.
     */
    public static String readAsset(final Context context, final String s) throws SurveyException {
        InputStream open;
        try {
            open = context.getAssets().open(s);
        }
        catch (Exception ex) {
            throw new SurveyException(11, ex);
        }
        String content;
        try {
            content = DateFormatter.readStream(open);
        }
        catch (Exception ex2) {
            try {
                open.close();
            }
            catch (Exception ex3) {}
            throw new SurveyException(11, ex2);
        }
        try {
            open.close();
        }
        catch (Exception ex4) {}
        return content;
    }

    /**
     * Indexes the holder's configuration array and clamps any index past the end to the last
     * entry; with 3 entries, 5 returns items[2]. A negative index, or an empty array, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ChoiceItem getServerConfig(final int n) throws SurveyException {
        Holder.ensureInitialized();
        final ChoiceItem[] items = (ChoiceItem[])Holder.getInstance().payload;
        ChoiceItem choiceItem;
        if (n >= items.length) {
            choiceItem = items[items.length - 1];
        }
        else {
            choiceItem = items[n];
        }
        return choiceItem;
    }

    /**
     * Reads through the context held by the holder's ActionDispatcher, not a caller's context. The
     * stored long defaults to 0 and is narrowed to int, as in the other camera getters.
     */
    public static int getCameraFacing() throws SurveyException {
        Holder.ensureInitialized();
        final ActionDispatcher source = (ActionDispatcher)Holder.getInstance().source;
        return (int)SettingsStore.getLong((Context)source.target, SettingKey.CameraFacing, 0L);
    }

    public static int getCameraFixMode() throws SurveyException {
        Holder.ensureInitialized();
        final ActionDispatcher source = (ActionDispatcher)Holder.getInstance().source;
        return (int)SettingsStore.getLong((Context)source.target, SettingKey.CameraFixMode, 0L);
    }

    public static int getCameraFlash() throws SurveyException {
        Holder.ensureInitialized();
        final ActionDispatcher source = (ActionDispatcher)Holder.getInstance().source;
        return (int)SettingsStore.getLong((Context)source.target, SettingKey.CameraFlash, 0L);
    }

    public static int getCameraFocusMode() throws SurveyException {
        Holder.ensureInitialized();
        final ActionDispatcher source = (ActionDispatcher)Holder.getInstance().source;
        return (int)SettingsStore.getLong((Context)source.target, SettingKey.CameraFocusMode, 0L);
    }

    /**
     * When b is false the stored setting is ignored and 768 is returned; when true, the setting is
     * read with 480 as the default if it was never written.
     */
    public static int getCameraResHeight(final boolean b) throws SurveyException {
        Holder.ensureInitialized();
        if (b) {
            final ActionDispatcher source = (ActionDispatcher)Holder.getInstance().source;
            return (int)SettingsStore.getLong((Context)source.target, SettingKey.CameraResHeight, 480L);
        }
        return 768;
    }

    /**
     * When b is false the stored setting is ignored and 1024 is returned; when true, the setting
     * is read with 640 as the default if it was never written.
     */
    public static int getCameraResWidth(final boolean b) throws SurveyException {
        Holder.ensureInitialized();
        if (b) {
            final ActionDispatcher source = (ActionDispatcher)Holder.getInstance().source;
            return (int)SettingsStore.getLong((Context)source.target, SettingKey.CameraResWidth, 640L);
        }
        return 1024;
    }

    /**
     * Uses webApiUrl with task type 2 only when webApiEnabled is set and the URL is non-empty;
     * otherwise it uses serviceUrl with type 1.
     */
    public static BaselineStore getNetworkService() throws SurveyException {
        final ChoiceItem activeServerConfig = getActiveServerConfig();
        if (activeServerConfig.webApiEnabled && activeServerConfig.webApiUrl.length() != 0) {
            DiagnosticsLogger.logTechnical(SurveyUtils.class, "Using network service xSurvey WebApiV2");
            return BaselineStore.createTask(activeServerConfig.webApiUrl, 2);
        }
        DiagnosticsLogger.logTechnical(SurveyUtils.class, "Using network service ServicesV5");
        return BaselineStore.createTask(activeServerConfig.serviceUrl, 1);
    }

    /**
     * Clamps the same way as getServerConfig, but the index is the stored server connection id,
     * which is 0 when never set.
     */
    public static ChoiceItem getActiveServerConfig() throws SurveyException {
        Holder.ensureInitialized();
        final int serverConnectionId = getServerConnectionId();
        final ChoiceItem[] items = (ChoiceItem[])Holder.getInstance().payload;
        ChoiceItem choiceItem;
        if (serverConnectionId >= items.length) {
            choiceItem = items[items.length - 1];
        }
        else {
            choiceItem = items[serverConnectionId];
        }
        return choiceItem;
    }

    public static int getServerConnectionId() throws SurveyException {
        Holder.ensureInitialized();
        final ActionDispatcher source = (ActionDispatcher)Holder.getInstance().source;
        return (int)SettingsStore.getLong((Context)source.target, SettingKey.ServerConnectionID, 0L);
    }

    /**
     * Returns an empty string when no device UUID has been stored.
     */
    public static String getDeviceUuid() throws SurveyException {
        Holder.ensureInitialized();
        final ActionDispatcher source = (ActionDispatcher)Holder.getInstance().source;
        return SettingsStore.getString((Context)source.target, SettingKey.DeviceUUID, "");
    }

    /**
     * Checks in order: the device-type override forces Large, then a string resource equal to
     * "large" forces Large, and otherwise the detected ScreenUtils.size is used. Unknown and a
     * null context both map to Small, and the result is that size's name from
     * ScreenUtils.sizeNames.
     */
    public static String getScreenSizeName(final Context context) {
        final ScreenSize unknown = ScreenSize.Unknown;
        ScreenSize small = ScreenSize.Small;
        final ScreenSize large = ScreenSize.Large;
        try {
            if (false) {
                throw (SurveyException) null;
            }
            if (isDeviceTypeOverride()) {
                return (String)ScreenUtils.sizeNames.get(large);
            }
            ScreenSize size;
            if (context != null) {
                if (context.getString(2131820769).compareTo("large") == 0) {
                    size = large;
                }
                else {
                    size = ScreenUtils.size;
                    if (size == unknown) {
                        size = small;
                    }
                }
            }
            else {
                size = small;
            }
            return (String)ScreenUtils.sizeNames.get(size);
        }
        catch (SurveyException ex) {
            if (context != null) {
                if (context.getString(2131820769).compareTo("large") == 0) {
                    small = large;
                }
                else {
                    final ScreenSize current = ScreenUtils.size;
                    if (current != unknown) {
                        small = current;
                    }
                }
            }
            return (String)ScreenUtils.sizeNames.get(small);
        }
    }

    /**
     * JobTypeMapper.mapType chooses the endpoint: result 1 uses webApiUrl, and 0 or any other
     * result uses serviceUrl. The webApiEnabled flag is not consulted, and the caller's task value
     * is passed on unchanged.
     */
    public static BaselineStore getNetworkServiceFor(final int task) throws SurveyException {
        final ChoiceItem activeServerConfig = getActiveServerConfig();
        switch (JobTypeMapper.mapType(task)) {
            default: {
                DiagnosticsLogger.logTechnical(SurveyUtils.class, "Using specific network service ServicesV5");
                return BaselineStore.createTask(activeServerConfig.serviceUrl, task);
            }
            case 1: {
                DiagnosticsLogger.logTechnical(SurveyUtils.class, "Using specific network service xSurvey WebApiV2");
                return BaselineStore.createTask(activeServerConfig.webApiUrl, task);
            }
            case 0: {
                DiagnosticsLogger.logTechnical(SurveyUtils.class, "Using specific network service ServicesV5");
                return BaselineStore.createTask(activeServerConfig.serviceUrl, task);
            }
        }
    }

    public static boolean isCameraExternal() throws SurveyException {
        Holder.ensureInitialized();
        final ActionDispatcher source = (ActionDispatcher)Holder.getInstance().source;
        return SettingsStore.getBoolean((Context)source.target, SettingKey.CameraExternal, false);
    }

    public static boolean isDeviceTypeOverride() throws SurveyException {
        Holder.ensureInitialized();
        final ActionDispatcher source = (ActionDispatcher)Holder.getInstance().source;
        return SettingsStore.getBoolean((Context)source.target, SettingKey.DeviceTypeOverride, false);
    }

    /**
     * Checks Holder.instance directly instead of calling ensureInitialized; when it is set, the
     * context argument is not used.
     */
    public static boolean isLandscapeMode(final Context context) throws SurveyException {
        if (Holder.instance != null) {
            final ActionDispatcher source = (ActionDispatcher)Holder.getInstance().source;
            return SettingsStore.getBoolean((Context)source.target, SettingKey.LandscapeMode, false);
        }
        // settings are not loaded yet, read the quick setting directly
        final PreferenceKey key = PreferenceKey.QuickSettingLandscape;
        try {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("teltaRiaConfig", 0);
            final HashMap keys = SettingsStore.keyNames;
            if (keys.containsKey(key)) {
                return sharedPreferences.getBoolean((String)keys.get(key), false);
            }
        }
        catch (Exception ex) {}
        // Any exception while reading the preference, or a key missing from keyNames, gives false.
        return false;
    }

    /**
     * Follows the same rules as getScreenSizeName but only answers whether the result is Large. A
     * failed override read is ignored and falls through to the resource and detected-size checks.
     */
    public static boolean isLargeScreen(final Context context) {
        try {
            if (false) {
                throw (SurveyException) null;
            }
            if (isDeviceTypeOverride()) {
                return true;
            }
        }
        catch (SurveyException ex) {}
        ScreenSize size = ScreenSize.Small;
        final ScreenSize large = ScreenSize.Large;
        if (context != null) {
            if (context.getString(2131820769).compareTo("large") == 0) {
                size = large;
            }
            else {
                final ScreenSize current = ScreenUtils.size;
                if (current != ScreenSize.Unknown) {
                    size = current;
                }
            }
        }
        return size == large;
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) t;
    }
}
