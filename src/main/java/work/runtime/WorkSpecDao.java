package work.runtime;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.lifecycle.MutableLiveData;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import app.diagnostics.DiagnosticsLogger;
import app.dialog.CachedBitmap;
import app.font.BaselineStore;
import app.font.CapturedImage;
import app.font.SurveyStore;
import app.font.TypefaceProvider;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.data.ResultSerializer;
import app.survey.db.DeviceConfig;
import app.survey.db.HistoryColumns;
import app.survey.db.MediaColumns;
import app.survey.db.MediaMapper;
import app.survey.db.ResponseColumns;
import app.survey.db.ScreenColumns;
import app.survey.db.SubmissionRecord;
import app.survey.db.SurveyDatabase;
import app.survey.export.SurveyException;
import app.survey.job.Formatter2;
import app.survey.job.ProfileJobs;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.AttachmentFile;
import app.survey.model.AttachmentKind;
import app.survey.model.FileFormat;
import app.survey.model.ImageMetadata;
import app.survey.model.Option;
import app.survey.model.Question;
import app.survey.model.SurveyResponse;
import app.view.SurveyHelper;
import jvm.Checks;
import settings.Holder;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;

public abstract class WorkSpecDao {

    /**
     * Returns the drawable resolved through the attribute's resource id. It falls back to the
     * TypedArray's own value when the attribute is absent, the id is 0, or the lookup returns
     * null.
     */
    public static Drawable getDrawable(@NonNull Context context, @NonNull TypedArray typedArray,
                                       int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable val = ProfileJobs
                        .getDrawable(context, resourceId);
                if (val != null) {
                    return val;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    @Nullable
    public static ColorStateList getColorStateList(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList val = AppCompatResources
                        .getColorStateList(context, resourceId);
                if (val != null) {
                    return val;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }
    @Nullable
    public static ColorStateList getColorStateListFromValues(Context context, TintTypedArray typedArray, int index) {
        TypedArray attributes = typedArray.getWrappedTypeArray();
        if (attributes.hasValue(index)) {
            int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList val = AppCompatResources
                        .getColorStateList(context, resourceId);
                if (val != null) {
                    return val;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    @NonNull
    public static final Clock startTracedTask(@NonNull Clock tracer,
                                                        @NonNull String label, @NonNull Executor executor, @NonNull Function0 block) {
        Checks.checkParameterNotNull(tracer, "tracer");
        Checks.checkParameterNotNull(label, "label");
        Checks.checkParameterNotNull(executor, "executor");
        MutableLiveData liveData = new MutableLiveData();
        TracedTaskResolver resolver = new TracedTaskResolver(executor, tracer, label, block, liveData);
        BaselineStore.runLoader(resolver);
        return new Clock(0);
    }

    /**
     * Lookup order is the exact name, then the backquoted name, then a table-prefix suffix match
     * on API 25 and below. If none matches, throws IllegalArgumentException listing the available
     * columns.
     */
    public static final int getColumnIndexOrThrow(
            @NonNull Cursor c,
            @NonNull String name) {
        Checks.checkParameterNotNull(c, "c");
        int index = c.getColumnIndex(name);
        if (index < 0) {
            index = c.getColumnIndex("`" + name + "`");
        }
        if (index < 0) {
            // On older platforms column names may carry a table prefix
            if (Build.VERSION.SDK_INT <= 25 && name.length() != 0) {
                String[] columnNames = c.getColumnNames();
                Checks.checkValueNotNull(columnNames, "columnNames");
                index = findColumnIndexBySuffix(columnNames, name);
            } else {
                index = -1;
            }
        }
        if (index >= 0) {
            return index;
        }
        String names;
        try {
            String[] columnNames = c.getColumnNames();
            Checks.checkValueNotNull(columnNames, "c.columnNames");
            StringBuilder builder = new StringBuilder();
            builder.append("");
            int count = 0;
            for (String columnName : columnNames) {
                // A separator goes before every name except the first, so ["a", "b"] gives "a, b".
                if (++count > 1) {
                    builder.append(", ");
                }
                builder.append(columnName);
            }
            builder.append("");
            names = builder.toString();
        } catch (Exception e) {
            android.util.Log.d("RoomCursorUtil",
                    "Cannot collect column names for debug purposes", e);
            // Failing to list the columns must not hide the real error, so "unknown" is used
            // instead.
            names = "unknown";
        }
        throw new IllegalArgumentException("column '" + name + "' does not exist."
                + " Available columns: " + names);
    }

    /**
     * Returns the first index whose name ends in ".name", or starts with a backquote and ends in
     * ".name`". Returns -1 when none matches. For name "id", "t.id" and "`t.id`" both match, while
     * ".id" (3 chars, under the 4 required) is skipped.
     */
    private static int findColumnIndexBySuffix(String[] columnNames, String name) {
        String suffix = "." + name;
        String barSuffix = "." + name + "`";
        for (int i = 0; i < columnNames.length; i++) {
            String columnName = columnNames[i];
            int length = columnName.length();
            int nameLength = name.length();
            if (length < nameLength + 2) {
                // entries will either end with ".columnName" or ".columnName`".
                // it is always more than 2 chars longer than the name
                continue;
            }
            if (columnName.endsWith(suffix)) {
                return i;
            }
            //noinspection SimplifiableIfStatement
            if (columnName.charAt(0) == '`' && columnName.endsWith(barSuffix)) {
                return i;
            }
        }
            return -1;

    }
    /**
     * The boundary is inclusive: a font scale of exactly 1.3 counts as large.
     */
    public static boolean isLargeFontScale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        {
            if (configuration.fontScale >= 1.3f) {
                return true;
            }
        }
        return false;
    }


    /**
     * Sums the first float column over matching rows. Returns 0 when the cursor is null or empty.
     * serverId is written into the query text as a number, not bound as an argument.
     */
    public static float sumProgress(Context context,
                                    SurveyResponse pregeneratedSurvey) throws SurveyException {
        String query = "SELECT " + ScreenColumns.defaultZeroRealColumnO + " FROM " + SurveyDatabase.answerTable + " INNER JOIN "
                + SurveyDatabase.skipRuleTable + " ON " + HistoryColumns.idColumn + "=" + ScreenColumns.requiredIntColumnB + " WHERE "
                + HistoryColumns.recordIdColumn + "=" + pregeneratedSurvey.serverId + " AND " + ScreenColumns.defaultZeroIntColumnE + "=1";
        Cursor cursor = SurveyDatabase.rawQuery2(context, query);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0f;
        }
        cursor.moveToFirst();
        float progress = 0f;
        do {
            progress += cursor.getFloat(0);
        } while (cursor.moveToNext());
        cursor.close();
        return progress;
    }

    // Bits of defaultsMask replace capacity (bit 0) and onBufferOverflow (bit 1) with their defaults
    public static Channel createChannel(int capacity, int onBufferOverflow, int defaultsMask) {
        if ((defaultsMask & 1) != 0) {
            capacity = 0;
        }
        if ((defaultsMask & 2) != 0) {
            onBufferOverflow = 1;
        }
        // onBufferOverflow counts BufferOverflow's constants from 1 (1 SUSPEND, 2 DROP_OLDEST,
        // 3 DROP_LATEST). The library factory picks the channel kind from capacity and overflow:
        // an unbounded queue for Integer.MAX_VALUE, the default capacity for -2, a conflated
        // channel for -1 (only with SUSPEND), and a size-1 dropping channel for 0 with a
        // non-default overflow.
        return ChannelKt.Channel(capacity, BufferOverflow.values()[onBufferOverflow - 1], null);
    }

    /**
     * Media files are loaded and deleted only if at least one row matching serverId was removed.
     * Returns whether any row was removed. The holder is closed on both the success and failure
     * paths.
     */
    public static boolean unscheduleWorkSpecs(Context context, SurveyResponse surveyDetails) throws SurveyException {
        if (SurveyDatabase.deleteRows(context, SurveyDatabase.userTable, new WorkRequestBuilder[] {ResponseColumns.rowIdColumn}, new String[]{String.valueOf(surveyDetails.serverId)}) > 0) {
            AttachmentFile[] attachmentFiles = new AttachmentFile[0];
            Holder holder = SurveyDatabase.queryRows(context, MediaMapper.tableName, MediaColumns.allColumns, new WorkRequestBuilder[] {
                    MediaColumns.widthColumn }, new String[]{String.valueOf(surveyDetails.serverId)}, 0L);
            try {
                attachmentFiles = MediaMapper.readAll(holder);
            } catch (SurveyException e) {
                holder.close();
                throw e;
            }
            holder.close();
            for (AttachmentFile surveyRecord : attachmentFiles) {
                SurveyHelper.deleteSurveyRecord(context, surveyRecord);
            }
            return true;
        }
        return false;
    }

    /**
     * On success the generated row id is written back into serverId. Both an SQLException and a -1
     * result surface as code 6.
     */
    public static void insertWorkSpec(Context context, SurveyResponse surveyDetails) throws SurveyException {
        ContentValues cv = SurveyDatabase.toResponseValues(surveyDetails);
        long id;
        try {
            SQLiteDatabase db = SurveyDatabase.getWritableDb(context);
            id = db.insertOrThrow("AVHLASAYMI", null, cv);
        } catch (SQLException e) {
            throw new SurveyException(6, e);
        }
        if (id == -1) {
            throw new SurveyException("Insert returned invalid identitiy value", 6);
        }
        surveyDetails.serverId = id;
    }

    /**
     * Matches on the row id equal to serverId. A serverId with no matching row updates nothing and
     * raises no error. Any failure surfaces as code 7.
     */
    public static void updateWorkSpec(@NonNull Context context, SurveyResponse surveyDetails) throws SurveyException {
        ContentValues cv = SurveyDatabase.toResponseValues(surveyDetails);
        WorkRequestBuilder[] selectionColumns = new WorkRequestBuilder[] {ResponseColumns.rowIdColumn};
        String[] selectionArgs = new String[] {String.valueOf(surveyDetails.serverId)};
        String whereClause = SurveyDatabase.buildWhereClause(selectionColumns);
        try {
            SQLiteDatabase db = SurveyDatabase.getWritableDb(context);
            db.update("AVHLASAYMI", cv, whereClause, selectionArgs);
        } catch (Exception e) {
            throw new SurveyException(7, e);
        }
    }
    /**
     * All rows are deleted before the media list is read. If the read then fails, the rows are
     * already gone and no files are removed.
     */
    public static void pruneWorkSpecs(Context context) throws SurveyException {
        try {
            SQLiteDatabase db = SurveyDatabase.getWritableDb(context);
            db.delete("AVHLASAYMI", null, null);
        } catch (Exception e) {
            throw new SurveyException(7, e);
        }
        AttachmentFile[] attachmentFiles;
        Holder holder
                = SurveyDatabase.queryRows(context, MediaMapper.tableName, MediaColumns.allColumns, null, null, 0L);
        try {
            attachmentFiles = MediaMapper.readAll(holder);
        } catch (SurveyException e) {
            holder.close();
            throw e;
        }
        holder.close();
        for (AttachmentFile surveyRecord : attachmentFiles) {
            SurveyHelper.deleteSurveyRecord(context, surveyRecord);
        }
    }
    /**
     * Returns every row whose flag column is 1, with no row limit.
     */
    public static SurveyResponse[] getEligibleWorkSpecs(Context context) throws SurveyException {
        Holder holder
                = SurveyDatabase.queryTable(context, "AVHLASAYMI", ResponseColumns.allColumns, SurveyDatabase.buildWhereClause(new WorkRequestBuilder[] {ResponseColumns.defaultZeroIntColumnL
        }), new String[]{"1"}, 0, "UEQSJRZHBD", false);
        SurveyResponse[] responses;
        try {
            responses = SurveyDatabase.readOptions(holder);
        } catch (SurveyException e) {
            holder.close();
            throw e;
        }
        holder.close();
        return responses;
    }
    /**
     * Returns at most 50 rows matching the settings' recordId and sortOrder whose flag column is
     * 1.
     */
    public static SurveyResponse[] getWorkSpecsBatch(Context context, DeviceConfig settings) throws SurveyException {
        Holder holder
                = SurveyDatabase.queryTable(context, "AVHLASAYMI", ResponseColumns.allColumns, SurveyDatabase.buildWhereClause(new WorkRequestBuilder[] {ResponseColumns.requiredIntColumnB, ResponseColumns.defaultZeroIntColumnC, ResponseColumns.defaultZeroIntColumnL
        }), new String[] {String.valueOf(settings.recordId), String.valueOf(settings.sortOrder), "1"}, 50, "UEQSJRZHBD", true);
        SurveyResponse[] responses;
        try {
            responses = SurveyDatabase.readOptions(holder);
        } catch (SurveyException e) {
            holder.close();
            throw e;
        }
        holder.close();
        return responses;
    }
    /**
     * Counts rows in userTable whose flag column is 1.
     */
    public static long countEligibleWorkSpecs(Context context) throws SurveyException {
        return SurveyDatabase.countRows(context, SurveyDatabase.userTable, "UEQSJRZHBD",
                SurveyDatabase.buildWhereClause(new WorkRequestBuilder[] {ResponseColumns.defaultZeroIntColumnL}), new String[]{"1"}
        );
    }

    /**
     * Looks for at most one row for this question whose flag column is 0. Returns null when none
     * exists.
     */
    public static SubmissionRecord findWorkSpec(Activity context, Question questionEntry) throws SurveyException {
        Holder holder = SurveyDatabase.queryTable(
                context, "AVHLASAYMI", ResponseColumns.allColumns,
                SurveyDatabase.buildWhereClause(new WorkRequestBuilder[] {
                        ResponseColumns.requiredIntColumnB,
                        ResponseColumns.defaultZeroIntColumnC,
                        ResponseColumns.defaultZeroIntColumnL}), new String[] {
                        String.valueOf(questionEntry.recordId),
                        String.valueOf(questionEntry.sortOrder), "0"}, 1, "UEQSJRZHBD",
                false);
        if (holder.isEmpty()) {
            holder.close();
            return null;
        }
        holder.moveFirst();
        SubmissionRecord record = SurveyDatabase.readResponse(holder);
        holder.close();
        return record;
    }

    // Answer rows: the values stored for one AnswerRecord, one row each in
    // SurveyDatabase.answerTable. The row's localId is the record's serverId, parentId and the
    // other parent fields come from a matrix Option, surveyId and the other survey fields from an
    // ImageMetadata answer option, enabled says whether the value is selected, and title holds
    // the value itself.

    /**
     * Returns every answer row of the record, enabled or not, in row order. A record that has no
     * rows yet gives an empty array.
     */
    public static Attachment[] queryUnsentResults(Context context, AnswerRecord record) throws SurveyException {
        Holder holder = SurveyDatabase.queryRows(context, SurveyDatabase.answerTable, ScreenColumns.allColumns,
                new WorkRequestBuilder[] {ScreenColumns.requiredIntColumnB}, new String[] {String.valueOf(record.serverId)}, 0L);
        return readAnswerRows(holder);
    }

    /** Reads the answer rows the holder's query found, and closes it. */
    private static Attachment[] readAnswerRows(Holder holder) throws SurveyException {
        Attachment[] rows;
        try {
            rows = SurveyDatabase.readConditions(holder);
        } catch (SurveyException e) {
            holder.close();
            throw e;
        }
        holder.close();
        return rows;
    }

    /**
     * Returns the record's enabled answer rows in row order, the answers that a result's report,
     * export and upload carry. A record whose answers are all deselected gives an empty array.
     */
    public static Attachment[] queryScreenResultsById(Context context, AnswerRecord record) throws SurveyException {
        Holder holder = SurveyDatabase.queryRows(context, SurveyDatabase.answerTable, ScreenColumns.allColumns,
                new WorkRequestBuilder[] {ScreenColumns.requiredIntColumnB, ScreenColumns.defaultZeroIntColumnE},
                new String[] {String.valueOf(record.serverId), "1"}, 0L);
        return readAnswerRows(holder);
    }

    /**
     * Builds a new row for the record from the given values, inserts it and returns it with its
     * row id in serverId.
     */
    public static Attachment insertAnswer(Context context, AnswerRecord record, Option option, ImageMetadata answer,
                                          boolean enabled, String value) throws SurveyException {
        Attachment row = new Attachment(record);
        applyAnswer(row, option, answer, enabled, value);
        insertResult(context, row);
        return row;
    }

    /**
     * True when writing these values into the row would leave it unchanged. The row itself is not
     * touched.
     */
    public static boolean matches(Attachment row, Option option, ImageMetadata answer, boolean enabled, String value) {
        Attachment copy = new Attachment(row.localId, row.parentId, row.surveyId, row.enabled, row.mimeType,
                row.title, row.sortOrder, row.caption, row.path, row.checksum, row.text, row.source,
                row.reference, row.scale);
        copy.serverId = row.serverId;
        applyAnswer(copy, option, answer, enabled, value);
        return row.equals(copy);
    }

    /**
     * Writes the values into the row and stores it, whether or not anything changed.
     */
    public static void updateAnswer(Context context, Attachment row, Option option, ImageMetadata answer,
                                    boolean enabled, String value) throws SurveyException {
        applyAnswer(row, option, answer, enabled, value);
        updateResult(context, row);
    }

    /**
     * A null option or answer leaves the row's parent or survey fields as they are. A null value
     * is stored as an empty string, since the value column does not take NULL.
     */
    private static void applyAnswer(Attachment row, Option option, ImageMetadata answer, boolean enabled, String value) {
        if (option != null) {
            row.copyFromParent(option);
        }
        if (answer != null) {
            row.copyFromSurvey(answer);
        }
        row.enabled = enabled;
        row.title = value == null ? "" : value;
    }

    /**
     * Inserts the row as it is and writes the new row id into serverId. A failed insert surfaces
     * from insertRow.
     */
    public static void insertResult(Context context, Attachment row) throws SurveyException {
        row.serverId = SurveyDatabase.insertRow(context, SurveyDatabase.answerTable, SurveyDatabase.toAttachmentValues(row));
    }

    /**
     * Stores the row as it is, matched on its row id. Any failure surfaces as code 7.
     */
    public static void updateResult(Context context, Attachment row) throws SurveyException {
        ContentValues cv = SurveyDatabase.toAttachmentValues(row);
        String whereClause = SurveyDatabase.buildWhereClause(new WorkRequestBuilder[] {ScreenColumns.rowIdColumn});
        try {
            SQLiteDatabase db = SurveyDatabase.getWritableDb(context);
            db.update(String.valueOf(SurveyDatabase.answerTable), cv, whereClause, new String[] {String.valueOf(row.serverId)});
        } catch (Exception e) {
            throw new SurveyException(7, e);
        }
    }

    /**
     * Inserts a new row for the record, with the bitmap as its image file when one is given and as
     * plain text otherwise. If the file cannot be written, the row reverts to plain text, the file
     * record is deleted and the error is rethrown; the row remains.
     */
    public static void saveAnswer(Context context, SurveyResponse response, AnswerRecord record, boolean enabled,
                                  CachedBitmap bitmap) throws SurveyException {
        Attachment row = new Attachment(record);
        row.enabled = enabled;
        if (bitmap == null) {
            row.setContentType(FileFormat.TextPlain);
            insertResult(context, row);
            return;
        }
        row.setContentType(FileFormat.ImageJPG);
        // The row is inserted before its file record, which is built from it.
        insertResult(context, row);
        AttachmentFile file = new AttachmentFile(response, row);
        file.kind = AttachmentKind.Image;
        SurveyHelper.saveSurveyRecord(context, file);
        try {
            file.writeContents(context, bitmap);
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(WorkSpecDao.class, e);
            row.setContentType(FileFormat.TextPlain);
            updateResult(context, row);
            SurveyHelper.deleteSurveyRecord(context, file);
            throw e;
        }
    }

    /**
     * Updates an existing row with a captured image. With an image of some size the row becomes
     * an image and its file is written, reusing the row's file record when it has one. Without
     * one, the row becomes plain text and any old file record is deleted. A failed write reverts
     * the row to plain text, deletes the file record and rethrows.
     */
    public static void storeImageResult(Context context, SurveyResponse response, Attachment row, boolean enabled,
                                        CapturedImage image) throws SurveyException {
        AttachmentFile file = SurveyHelper.findSurveyRecord(context, row);
        row.enabled = enabled;
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            row.setContentType(FileFormat.TextPlain);
            updateResult(context, row);
            if (file != null) {
                SurveyHelper.deleteSurveyRecord(context, file);
            }
            return;
        }
        row.setContentType(FileFormat.ImageJPG);
        updateResult(context, row);
        if (file == null) {
            file = new AttachmentFile(response, row);
            file.kind = AttachmentKind.Image;
            SurveyHelper.saveSurveyRecord(context, file);
        }
        try {
            file.copyFrom(context, image);
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(WorkSpecDao.class, e);
            row.setContentType(FileFormat.TextPlain);
            updateResult(context, row);
            SurveyHelper.deleteSurveyRecord(context, file);
            throw e;
        }
    }

    /**
     * The row's image file as base64 PNG data, for embedding in a data URI. A row without a
     * readable image file gives an empty string.
     */
    public static String encodeImage(Context context, Attachment row) {
        AttachmentFile file = SurveyHelper.findSurveyRecord(context, row);
        if (file == null) {
            return "";
        }
        Bitmap bitmap = BitmapFactory.decodeFile(TypefaceProvider.getResourceFile(context, file).getPath());
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Writes the result, one entry per answer row of each of its screen results, into the
     * serializer's temp file and seals it for upload. The serializer's mode picks the field names
     * (camelCase in mode 0, capitalized otherwise) and which answer fields go out. apiKey, the key
     * of the survey's own endpoint, is written only when given. Image answers go out as their
     * base64 data, and a screen result without answer rows as one empty text entry. A result
     * without screen results fails with code 5 and a write failure with code 2; on failure the
     * temp file is removed.
     */
    public static void writeResultToFile(Context context, SurveyResponse result, ResultSerializer serializer,
                                         String deviceIdentifier, String deviceName, String apiKey)
            throws SurveyException {
        AnswerRecord[] screenResults = survey.SurveyUtils.loadSurveys(context, result);
        if (screenResults.length == 0) {
            throw new SurveyException(5, new Exception("No screen results found for survey result"));
        }
        boolean camelCase = serializer.mode == 0;
        try {
            serializer.openWriter(context);
            serializer.writeLong(camelCase ? "surveyId" : "SurveyId", result.recordId);
            serializer.writeLong(camelCase ? "surveyVersion" : "SurveyVersion", result.surveyId);
            serializer.writeStringField(camelCase ? "deviceIdentifier" : "DeviceIdentifier", deviceIdentifier);
            serializer.writeStringField(camelCase ? "deviceName" : "DeviceName", deviceName);
            serializer.writeStringField(camelCase ? "resultUniqueIdentifier" : "ResultUniqueIdentifier", result.notes);
            serializer.writeStringField(camelCase ? "surveyedDate" : "SurveyedDate", SurveyStore.formatTimestamp(result.startedAt));
            serializer.writeStringField(camelCase ? "surveyEndDate" : "SurveyEndDate", SurveyStore.formatTimestamp(result.completedAt));
            serializer.writeBoolean(camelCase ? "isIncomplete" : "IsIncomplete", result.flagged);
            serializer.writeInteger(camelCase ? "locationStatus" : "LocationStatus", result.locationCode);
            serializer.writeDouble(camelCase ? "locationLatitude" : "LocationLatitude", result.latitude);
            serializer.writeDouble(camelCase ? "locationLongitude" : "LocationLongitude", result.longitude);
            serializer.writeDouble(camelCase ? "locationAltitude" : "LocationAltitude", result.altitude);
            serializer.writeDouble(camelCase ? "locationAccuracy" : "LocationAccuracy", result.accuracy);
            if (apiKey != null) {
                serializer.writeStringField(camelCase ? "apiKey" : "ApiKey", apiKey);
            }
            serializer.writeStringValue(camelCase ? "screenResults" : "ScreenResults");
            for (AnswerRecord screenResult : screenResults) {
                Attachment[] answers = queryScreenResultsById(context, screenResult);
                if (answers.length == 0) {
                    answers = new Attachment[]{new Attachment(screenResult)};
                }
                for (Attachment answer : answers) {
                    serializer.beginObject();
                    serializer.writeScreenId(screenResult.questionId);
                    serializer.writeStatementIdentifier(screenResult.code);
                    serializer.writeStatementText(screenResult.title);
                    serializer.writeCustomStatementAttribute(screenResult.description);
                    serializer.writeQuestionType(screenResult.reference);
                    serializer.writeQuestionId(answer.isParentIdUnset() ? null : answer.parentId);
                    serializer.writeQuestionIdentifier(answer.caption);
                    serializer.writeQuestionText(answer.path);
                    serializer.writeCustomQuestionAttribute(answer.checksum);
                    serializer.writeAnswerId(answer.isSurveyIdUnset() ? null : answer.surveyId);
                    serializer.writeAnswerIdentifier(answer.text);
                    serializer.writeAnswerTextAttribute(answer.source);
                    serializer.writeCustomAnswerAttribute(answer.reference);
                    serializer.writeAnswerText(answer.getContentType() == FileFormat.ImageJPG
                            ? encodeImage(context, answer) : answer.title);
                    serializer.writeContentType(answer.mimeType);
                    serializer.writeAnswerDate(SurveyStore.formatTimestamp(screenResult.timestamp));
                    serializer.writeLoopIteration(screenResult.hasScore() ? Integer.valueOf((int) screenResult.score.longValue()) : null);
                    serializer.endObject();
                }
            }
            serializer.endArray();
            serializer.finishWriting();
        } catch (IOException e) {
            DiagnosticsLogger.logThrowable(WorkSpecDao.class, e);
            serializer.cleanup();
            throw new SurveyException(2, e);
        } catch (SurveyException e) {
            serializer.cleanup();
            throw e;
        }
    }

    /**
     * `this` is cast to WorkManagerImpl, so a subclass that is not one throws ClassCastException
     * here. The single request is enqueued under the unique name "SyncWork", kept if one exists.
     */
    public void enqueue(OneTimeWorkRequest request) {
        Formatter2.checkValue("existingWorkPolicy", 2);
        List<? extends OneTimeWorkRequest> enqueueRequests
                = ProfileJobs.singleton(request);
        new WorkContinuationImpl((WorkManagerImpl) (Object) this, "SyncWork", ExistingWorkPolicy.KEEP, enqueueRequests).enqueue();
    }

}
