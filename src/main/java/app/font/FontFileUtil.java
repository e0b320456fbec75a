/*
 * Combines survey database queries, a yes/no evaluator over a tree of condition rows, and file
 * helpers for fonts. queryByKey and queryJoined build WHERE clauses from a question's screenId and
 * surveyId and read sections through SurveyDatabase. queryConditionTree reads joined rows into
 * Assignment objects, links them into a ListPair tree by id and parentId, and hands that tree to
 * isConditionMet, which walks it recursively. The remaining helpers copy streams into cache files,
 * map a content URI into memory, and reuse or replace the FrameworkSQLiteDatabase wrapper cached
 * in a ConnectionHolder.
 */
package app.font;

import app.survey.db.AlbumColumns;
import app.survey.db.ChunkTable;
import app.survey.db.ItemTable;
import app.survey.db.SurveyDatabase;
import app.survey.db.TrackTable;

import app.survey.job.Formatter2;

import app.survey.export.SurveyException;

import app.survey.model.Assignment;
import app.survey.model.ConditionGroup;
import app.survey.model.ConditionOperator;
import app.survey.model.ImageMetadata;
import app.survey.model.LogicalOperator;
import app.survey.model.Option;
import app.survey.model.Question2;
import app.survey.model.Rule;
import app.survey.model.Validation;

import app.diagnostics.DiagnosticsLogger;

import jvm.Checks;

import connection.ConnectionHolder;

import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import settings.Holder;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds only static members and is abstract, so it is never instantiated.
 */
public abstract class FontFileUtil {
    public static Field cachedField;
    public static boolean loaded;

    /**
     * Returns the sections whose yearColumn equals question.screenId and whose trackColumn equals
     * question.surveyId. The holder is closed on success and also before a SurveyException is
     * rethrown.
     */
    public static ArrayList queryByKey(Context context, Question2 question) throws SurveyException {
        StringBuilder sb = new StringBuilder();
        Formatter2.appendColumn(AlbumColumns.yearColumn, sb, "=? AND ");
        sb.append(AlbumColumns.trackColumn.getQualifiedName());
        sb.append("=?");
        // The bind values follow placeholder order: screenId goes to the yearColumn "?" and
        // surveyId goes to the trackColumn "?".
        Holder holder = SurveyDatabase.queryTable(context, "BMZSVLBBTV", AlbumColumns.allColumns, sb.toString(), new String[]{String.valueOf(question.screenId), String.valueOf(question.surveyId)}, 0L, "AJNNGNRBHV", false);
        ArrayList sections;
        try {
            sections = SurveyDatabase.readSections(holder);
        } catch (SurveyException e) {
            holder.close();
            throw e;
        }
        holder.close();
        return sections;
    }

    /**
     * Unlike queryByKey, this puts the values into the SQL text and passes no bind arguments. A
     * null option or imageMetadata becomes an IS NULL test on its column. For example, a null
     * option with recordId 42 gives "fourth IS NULL AND fifth = 42" after the screen and survey
     * tests.
     */
    public static ArrayList queryJoined(Context context, Question2 question, Option option, ImageMetadata imageMetadata) throws SurveyException {
        StringBuilder sb = new StringBuilder();
        sb.append(SurveyDatabase.logTable);
        sb.append(" INNER JOIN ");
        sb.append(SurveyDatabase.questionTable);
        sb.append(" ON ");
        Formatter2.appendColumn(ItemTable.eighthColumn, sb, " = ");
        sb.append(AlbumColumns.idColumn.getQualifiedName());
        String string = sb.toString();
        StringBuilder sb2 = new StringBuilder();
        Formatter2.appendColumn(AlbumColumns.yearColumn, sb2, " = ");
        sb2.append(String.valueOf(question.screenId));
        sb2.append(" AND ");
        Formatter2.appendColumn(AlbumColumns.trackColumn, sb2, " = ");
        sb2.append(String.valueOf(question.surveyId));
        sb2.append(" AND ");
        sb2.append(ItemTable.fourthColumn.getQualifiedName());
        // Formatter2.appendToString builds the " = <position>" text from the option, so only a
        // non-null option is dereferenced.
        String optionClause = option == null ? " IS NULL " : Formatter2.appendToString(option.position, new StringBuilder(" = "));
        sb2.append(optionClause);
        sb2.append(" AND ");
        sb2.append(ItemTable.fifthColumn.getQualifiedName());
        String imageClause = imageMetadata == null ? " IS NULL " : Formatter2.appendToString(imageMetadata.recordId, new StringBuilder(" = "));
        sb2.append(imageClause);
        // The join text from sb is passed where the table name goes, so both joined tables are
        // queried.
        Holder holder = SurveyDatabase.queryTable(context, string, AlbumColumns.allColumns, sb2.toString(), null, 0L, "AJNNGNRBHV", false);
        ArrayList sections;
        try {
            sections = SurveyDatabase.readSections(holder);
        } catch (SurveyException e) {
            holder.close();
            throw e;
        }
        holder.close();
        return sections;
    }

    // The operator at ordinal 1 combines children with OR, any other with AND.
    public static boolean isConditionMet(ListPair listPair) {
        // A missing node, or one with no assignments, counts as met. This is also why the type
        // read below can always use index 0.
        if (listPair == null || listPair.primary.size() == 0) {
            return true;
        }
        // The group's logical operator comes from the first assignment's type code. Codes not
        // found in LOGIC_BY_CODE fall back to NONE.
        int typeCode = ((Assignment) listPair.primary.get(0)).type;
        HashMap map = ConditionGroup.LOGIC_BY_CODE;
        LogicalOperator operator = !map.containsKey(typeCode) ? LogicalOperator.NONE : (LogicalOperator) map.get(typeCode);
        // For OR, result starts false and only turns true on a met child or an active assignment.
        // For AND, it starts true and fails on the first unmet item. So an AND node with nothing
        // to check returns true.
        boolean result = operator.ordinal() != 1;
        // Children are checked before this node's own assignments. AND returns at the first
        // failing child, while OR keeps evaluating every child.
        Iterator it = listPair.secondary.iterator();
        while (it.hasNext()) {
            boolean childMet = isConditionMet((ListPair) it.next());
            if (operator.ordinal() == 1) {
                if (childMet) {
                    result = true;
                }
            } else if (!childMet) {
                return false;
            }
        }
        Iterator it2 = listPair.primary.iterator();
        while (it2.hasNext()) {
            Assignment assignment = (Assignment) it2.next();
            // Assignments with a null order, which are rows with no matching question row, are
            // skipped. Example: an OR node with one unmet child and actives [false, true] returns
            // true.
            if (assignment.order != null) {
                boolean active = assignment.active;
                if (operator.ordinal() != 1) {
                    if (!active) {
                        return false;
                    }
                } else if (active) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns false when no rows match validation.id or no top-level group exists. Otherwise it
     * returns the result of isConditionMet on the first top-level group.
     */
    public static boolean queryConditionTree(Context context, Validation validation, long firstColumnValue, Long fourthColumnValue) throws SurveyException {
        boolean active;
        ArrayList arrayList = new ArrayList();
        StringBuilder sb = new StringBuilder("SELECT ");
        Formatter2.appendColumn(TrackTable.idColumn, sb, ",");
        Formatter2.appendColumn(TrackTable.thirdColumn, sb, ",");
        Formatter2.appendColumn(TrackTable.fourthColumn, sb, ",");
        Formatter2.appendColumn(ItemTable.idColumn, sb, ",");
        Formatter2.appendColumn(ItemTable.sixthColumn, sb, ",");
        Formatter2.appendColumn(ItemTable.tenthColumn, sb, ",");
        // Result columns come back in this order: 0 id, 1 parent, 2 type, 3 question id, 4
        // operator code, 5 alternate flag, 6 stored condition value. The cursor reads below rely
        // on these indexes.
        Formatter2.appendColumn(ChunkTable.thirdColumn, sb, " FROM ");
        sb.append(SurveyDatabase.sectionTable);
        sb.append(" LEFT JOIN ");
        sb.append(SurveyDatabase.questionTable);
        sb.append(" ON ");
        sb.append(ItemTable.secondColumn.getQualifiedName());
        sb.append(" =");
        sb.append(TrackTable.idColumn.getQualifiedName());
        sb.append(" LEFT JOIN ");
        sb.append(SurveyDatabase.conditionTable);
        sb.append(" ON ");
        sb.append(ChunkTable.secondColumn.getQualifiedName());
        sb.append(" = ");
        sb.append(ItemTable.idColumn.getQualifiedName());
        sb.append(" AND ");
        sb.append(ChunkTable.firstColumn.getQualifiedName());
        sb.append(" = ");
        sb.append(firstColumnValue);
        // The parenthesis opened here is closed in both branches. With a null fourthColumnValue,
        // only condition rows whose fourth column is NULL join; otherwise NULL or equal rows join.
        sb.append(" AND  (");
        Formatter2.appendColumn(ChunkTable.fourthColumn, sb, " IS NULL");
        if (fourthColumnValue != null) {
            sb.append(" OR " + ChunkTable.fourthColumn.getQualifiedName() + " = " + fourthColumnValue + " ) ");
        } else {
            sb.append(" )");
        }
        sb.append(" WHERE ");
        Formatter2.appendColumn(TrackTable.fifthColumn, sb, " = ");
        sb.append(validation.id);
        sb.append(" ORDER BY ");
        // Sorting ascending on the parent column puts NULL parents first in SQLite, so top-level
        // rows attach to the root entry before their children appear.
        sb.append(TrackTable.thirdColumn.getQualifiedName());
        sb.append(" ASC");
        Cursor cursor = SurveyDatabase.rawQuery2(context, sb.toString());
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (true) {
                Assignment assignment = new Assignment();
                assignment.id = 0L;
                assignment.parentId = null;
                assignment.type = 0;
                assignment.order = null;
                assignment.active = false;
                assignment.id = cursor.getLong(0);
                if (!cursor.isNull(1)) {
                    assignment.parentId = Long.valueOf(cursor.getLong(1));
                }
                assignment.type = cursor.getInt(2);
                if (cursor.isNull(3)) {
                    assignment.order = null;
                } else {
                    assignment.order = Long.valueOf(cursor.getLong(3));
                }
                // A stored condition value in column 6 decides activity directly, with 1 meaning
                // active. Without one, activity comes from the operator code and alternate flag.
                if (cursor.isNull(6)) {
                    if (cursor.isNull(4) || cursor.isNull(5)) {
                        active = false;
                    } else {
                        int operatorCode = cursor.getInt(4);
                        boolean alternate = cursor.getInt(5) == 1;
                        HashMap map = Rule.OPERATOR_BY_CODE;
                        ConditionOperator operator = !map.containsKey(operatorCode) ? ConditionOperator.NONE : (ConditionOperator) map.get(operatorCode);
                        // With alternate set, the operator's value comes from alternateResults;
                        // otherwise it comes from defaultResults. An operator missing from the
                        // chosen table gives false.
                        active = alternate ? Rule.alternateResults.containsKey(operator) ? ((Boolean) Rule.alternateResults.get(operator)).booleanValue() : false : Rule.defaultResults.containsKey(operator) ? ((Boolean) Rule.defaultResults.get(operator)).booleanValue() : false;
                    }
                    assignment.active = active;
                } else {
                    assignment.active = cursor.getInt(6) == 1;
                }
                arrayList.add(assignment);
                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }
        cursor.close();
        if (arrayList.size() == 0) {
            return false;
        }
        // The map is keyed by assignment id and points to the ListPair for that id. The null key
        // holds the root, whose secondary list collects the top-level groups.
        HashMap map2 = new HashMap();
        ListPair listPair = new ListPair();
        map2.put(null, listPair);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Assignment assignment2 = (Assignment) it.next();
            // The left join can return one id several times, once per question row. Repeats join
            // the primary list of the existing pair instead of creating a new node.
            if (map2.containsKey(assignment2.id)) {
                ((ListPair) map2.get(assignment2.id)).primary.add(assignment2);
            } else {
                ListPair listPair2 = map2.containsKey(assignment2.parentId) ? (ListPair) map2.get(assignment2.parentId) : null;
                // If the parent has not been seen yet, a placeholder pair is stored under the
                // parentId and an error is logged. A later row with that id then joins the
                // placeholder's primary list.
                if (listPair2 == null) {
                    DiagnosticsLogger.logError(FontFileUtil.class, "Missing parent in condition map");
                    ListPair listPair3 = new ListPair();
                    map2.put(assignment2.parentId, listPair3);
                    listPair2 = listPair3;
                }
                ListPair listPair4 = new ListPair();
                listPair4.primary.add(assignment2);
                map2.put(assignment2.id, listPair4);
                listPair2.secondary.add(listPair4);
            }
        }
        if (listPair.secondary.size() == 0) {
            return false;
        }
        // Only the first top-level group decides the result; any further top-level groups are not
        // evaluated.
        return isConditionMet((ListPair) listPair.secondary.get(0));
    }

    public static void addSuppressedSafely(Throwable throwable, Throwable exception) {
        Checks.checkNotNull(throwable, "<this>");
        Checks.checkNotNull(exception, "exception");
        // Throwable.addSuppressed throws IllegalArgumentException when given its own receiver, so
        // self-suppression is skipped.
        if (throwable != exception) {
            throwable.addSuppressed(exception);
        }
    }

    /**
     * Null is ignored and only IOException is swallowed, so unchecked exceptions from close still
     * propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The resource stream is opened inside the try, so closeQuietly runs on null or on the open
     * stream, even when the copy fails.
     */
    public static boolean copyResourceToFile(File file, Resources resources, int resourceId) {
        InputStream stream = null;
        try {
            stream = resources.openRawResource(resourceId);
            return copyStreamToFile(file, stream);
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Truncates the target, copies until end of stream, and returns false on IOException, which
     * can leave partial contents. The input stream belongs to the caller and stays open.
     */
    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        // Disk writes are allowed on this thread only for the copy. The previous StrictMode policy
        // is restored in finally, even on failure.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(fileOutputStream);
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Returns a new empty file in the cache directory, or null when there is no cache directory or
     * 100 names are taken. The caller owns the file and must delete it.
     */
    public static File createTempFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // The process and thread ids keep concurrent callers apart. For example, pid 1234 and tid
        // 5678 give names from ".font1234-5678-0" to ".font1234-5678-99".
        String str = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, str + i);
            try {
                // createNewFile returns false when the name already exists, so the loop moves on
                // to the next suffix.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * The cached wrapper is reused only when isDelegate reports it wraps this same database.
     * Otherwise a new wrapper replaces it in refHolder and is returned.
     */
    public static FrameworkSQLiteDatabase getOrCreateHolder(ConnectionHolder refHolder, SQLiteDatabase database) {
        Checks.checkNotNull(refHolder, "refHolder");
        FrameworkSQLiteDatabase sqlConnection = refHolder.connection;
        if (sqlConnection != null && sqlConnection.isDelegate(database)) {
            return sqlConnection;
        }
        FrameworkSQLiteDatabase sqlConnection2 = new FrameworkSQLiteDatabase(database);
        refHolder.connection = sqlConnection2;
        return sqlConnection2;
    }

    // Maps the file behind the URI read-only; returns null on I/O failure.
    public static MappedByteBuffer mapFileUri(Context context, Uri uri) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // openFileDescriptor may return null for some providers, and that is reported as a
            // null result.
            ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r", null);
            MappedByteBuffer mappedByteBuffer;
            try {
                if (descriptor == null) {
                    if (descriptor != null) {
                        descriptor.close();
                    }
                    return null;
                }
                FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor());
                try {
                    FileChannel channel = stream.getChannel();
                    // Maps the whole file from offset 0. A mapping stays valid after its channel
                    // and descriptor are closed, so closing both below does not invalidate the
                    // returned buffer.
                    mappedByteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
                } catch (Throwable error) {
                    try {
                        stream.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                    throw error;
                }
                stream.close();
            } catch (Throwable error) {
                try {
                    descriptor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            descriptor.close();
            return mappedByteBuffer;
        } catch (IOException ignored) {
            return null;
        }
    }
}
