/*
 * Declares the operations a survey-service client has to provide, with each blocking call taking a
 * CancelSignal and reporting failure as SurveyException, and groups several static helpers beside
 * them. createTask uses a mapped type code to choose which of three concrete clients to build,
 * then gives that client a base URL and an HttpClient of its own. The database helpers delete,
 * list and count baseline rows through SurveyDatabase. The path helpers turn a path-data string
 * into PathDataNode arrays, which can be rendered to a Path, checked for interpolation or
 * deep-copied. readMetadata walks a font's table directory to reach the emoji metadata list inside
 * a mapped buffer.
 */
package app.font;

import app.survey.db.EventTable;
import app.survey.db.SurveyDatabase;

import app.view.BaselineModel;
import app.view.CreateResult;
import app.view.DeviceAuthRequest;
import app.view.DeviceAuthResult;
import app.view.DeviceProfile;
import app.view.ProfileRequest;
import app.view.RemoveDeviceResult;
import app.view.ScreenConfig;
import app.view.SurveyConfig;
import app.view.SurveyDataEditor;
import app.view.UpdateDeviceNameResult;

import app.survey.alarm.WorkRequestBuilder;
import app.survey.data.ResultSerializer;
import app.survey.data.SurveyApiClient;
import app.survey.export.SurveyException;
import app.survey.job.Formatter2;
import app.survey.model.Answer;
import app.http.CancelSignal;
import app.http.HttpClient;
import app.diagnostics.DiagnosticsLogger;
import app.support.DefaultCallbacks;

import settings.Holder;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import dsus.DsusApiService;
import webv5.WebV5ApiService;

import mapping.JobTypeMapper;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Path;

import androidx.core.graphics.PathParser;
import androidx.emoji2.text.flatbuffer.MetadataList;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaselineStore {
    public abstract CreateResult createAdapter(ResultSerializer resultSerializer, CancelSignal cancelSignal) throws SurveyException;

    public abstract DeviceAuthResult openSession(DeviceAuthRequest authRequest, CancelSignal cancelSignal) throws SurveyException;

    public abstract DeviceAuthRequest getConfig();

    public abstract ProfileRequest getSettings();

    public abstract SurveyDataEditor getStore();

    public abstract ResultSerializer getSchema();

    public abstract RemoveDeviceResult openResource(String str, CancelSignal cancelSignal) throws SurveyException;

    public abstract void release();

    public abstract DeviceProfile execute(ProfileRequest profileRequest, CancelSignal cancelSignal) throws SurveyException;

    public abstract HttpClient getCallback();

    public abstract BaselineModel createRecord(long from, long to, String str, CancelSignal cancelSignal) throws SurveyException;

    public abstract SurveyConfig createEntry(long id, String first, String second, CancelSignal cancelSignal) throws SurveyException;

    public abstract void setEnabled(boolean enabled);

    public abstract ScreenConfig createWriter(SurveyDataEditor surveyDataEditor, CancelSignal cancelSignal) throws SurveyException;

    public abstract UpdateDeviceNameResult createRequest(String first, String second, DefaultCallbacks callbacks) throws SurveyException;

    public BaselineStore() {
    }

    /**
     * Deletes the rows of the baseline table whose EventTable.firstColumn equals baselineId,
     * passing the id as a bound string argument. Any failure from opening the database or deleting
     * becomes SurveyException code 7. The returned row count is not checked, so an id that matches
     * no rows passes without notice.
     */
    public static void deleteBaseline(Context context, long baselineId) throws SurveyException {
        String valueOf = String.valueOf(baselineId);
        DiagnosticsLogger.logAction(BaselineStore.class, "Deleting baseline " + valueOf);
        // Built from a single column, so the clause pairs with the one argument in whereArgs.
        String whereClause = SurveyDatabase.buildWhereClause(new WorkRequestBuilder[]{EventTable.firstColumn});
        String[] whereArgs = {String.valueOf(baselineId)};
        try {
            SurveyDatabase.getWritableDb(context).delete("VKJNAAVFFF", whereClause, whereArgs);
        } catch (Exception e) {
            throw new SurveyException(7, e);
        }
    }

    /**
     * Reads every row of the baseline table, closes the query, and then deletes the rows one at a
     * time by their id column. The loop works from the list that readLogs returned. A failure on
     * any row ends the loop with SurveyException code 7 and leaves the later rows in place. An
     * empty table deletes nothing.
     */
    public static void deleteAllBaselines(Context context) throws SurveyException {
        Holder query = SurveyDatabase.queryTable(context, "VKJNAAVFFF", EventTable.allColumns, null, null, 0L, null, false);
        Iterator it = SurveyDatabase.readLogs(query).iterator();
        query.close();
        while (it.hasNext()) {
            Answer answer = (Answer) it.next();
            String valueOf = String.valueOf(answer.questionId);
            DiagnosticsLogger.logAction(BaselineStore.class, "Deleting baseline " + valueOf);
            String whereClause = SurveyDatabase.buildWhereClause(new WorkRequestBuilder[]{EventTable.idColumn});
            String[] whereArgs = new String[]{String.valueOf(answer.id)};
            try {
                SurveyDatabase.getWritableDb(context).delete("VKJNAAVFFF", whereClause, whereArgs);
            } catch (Exception e) {
                throw new SurveyException(7, e);
            }
        }
    }

    /**
     * Queries a subselect of the page table that renames three of its columns to
     * BaselineIdentifier, BaselineName and Complete, so callers select and sort by those names.
     * Null columns selects all three. orderBy is passed through unchanged, so null leaves the row
     * order to the database. The returned Cursor is open, and the caller must close it.
     */
    public static Cursor queryBaselines(Context context, String[] columns, String orderBy) throws SurveyException {
        String tableSql = "(SELECT " + EventTable.secondColumn + " AS BaselineIdentifier, " + EventTable.fourthColumn
                + " AS BaselineName, " + EventTable.sixthColumn + " AS Complete FROM " + SurveyDatabase.pageTable + ")";
        if (columns == null) {
            columns = new String[]{"BaselineIdentifier", "BaselineName", "Complete"};
        }
        try {
            return SurveyDatabase.getReadableDb(context).query(tableSql, columns, null, null, null, null, orderBy);
        } catch (Exception e) {
            throw new SurveyException(7, e);
        }
    }

    /**
     * Counts the page-table rows whose sixth column equals "0". queryBaselines exposes that same
     * column as Complete.
     */
    public static long countIncompleteBaselines(Context context) throws SurveyException {
        return SurveyDatabase.countRows(context, SurveyDatabase.pageTable, "OYFVCIVMVS", SurveyDatabase.buildWhereClause(new WorkRequestBuilder[]{EventTable.sixthColumn}), new String[]{"0"});
    }

    /**
     * Parses str and replays the nodes into a new Path. Null input gives null, not an empty Path.
     * If nodesToPath rejects the nodes, the error is rethrown as a RuntimeException that names the
     * input string.
     */
    public static Path createPathFromString(String str) {
        Path path = new Path();
        PathParser.PathDataNode[] nodes = parsePathData(str);
        if (nodes != null) {
            try {
                PathParser.PathDataNode.nodesToPath(nodes, path);
                return path;
            } catch (RuntimeException e) {
                throw new RuntimeException("Error in parsing " + str, e);
            }
        } else {
            return null;
        }
    }

    /**
     * Cuts str into segments that each start at a command letter and makes one node per segment,
     * with that segment's numbers as float parameters. Example: "M1,2L3-4z" gives M [1, 2], L [3,
     * -4] and z with no numbers. Null input gives null. A number that Float.parseFloat rejects
     * throws a RuntimeException that names the segment.
     */
    public static PathParser.PathDataNode[] parsePathData(String str) {
        if (str == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        // end starts at 1 so the leading command letter is never treated as the break that ends a
        // segment.
        int end = 1;
        int start = 0;
        for (; end < str.length(); end++) {
            // Advance to the next command letter; 'e' and 'E' belong to exponents.
            for (; end < str.length(); end++) {
                char charAt = str.charAt(end);
                // A product of the two differences is zero or negative only when charAt lies
                // between the two letters inclusive, so this checks for A to Z or a to z.
                if (((charAt - 'Z') * (charAt - 'A') <= 0 || (charAt - 'z') * (charAt - 'a') <= 0) && charAt != 'e' && charAt != 'E') {
                    break;
                }
            }
            // trim drops surrounding whitespace, so a segment made only of blanks is skipped by
            // the length check below.
            String segment = str.substring(start, end).trim();
            if (segment.length() > 0) {
                float[] params;
                // A z or Z command takes no numbers, so any text after it in the segment is not
                // scanned.
                if (segment.charAt(0) != 'z' && segment.charAt(0) != 'Z') {
                    try {
                        // The segment length is an upper bound on the count, because each number
                        // takes at least one character. copyFloatArray later trims the array to
                        // count.
                        float[] results = new float[segment.length()];
                        int length = segment.length();
                        // Index 0 is the command letter, so number scanning starts after it.
                        int numberStart = 1;
                        int count = 0;
                        while (numberStart < length) {
                            int numberEnd = numberStart;
                            boolean exponent = false;
                            boolean secondDot = false;
                            boolean separator = false;
                            boolean endsWithSignOrDot = false;
                            for (; numberEnd < segment.length(); numberEnd++) {
                                char current = segment.charAt(numberEnd);
                                switch (current) {
                                    case ' ':
                                    case ',':
                                        exponent = false;
                                        separator = true;
                                        break;
                                    case '-':
                                        // A minus starts a new number unless it follows an exponent marker.
                                        if (numberEnd != numberStart && !exponent) {
                                            separator = true;
                                            endsWithSignOrDot = true;
                                        }
                                        exponent = false;
                                        break;
                                    case '.':
                                        // A second dot starts a new number.
                                        if (!secondDot) {
                                            secondDot = true;
                                        } else {
                                            separator = true;
                                            endsWithSignOrDot = true;
                                        }
                                        exponent = false;
                                        break;
                                    case 'E':
                                    case 'e':
                                        exponent = true;
                                        break;
                                    default:
                                        exponent = false;
                                        break;
                                }
                                if (separator) {
                                    break;
                                }
                            }
                            // An empty piece, such as a comma that follows a space, adds no
                            // number.
                            if (numberStart < numberEnd) {
                                results[count] = Float.parseFloat(segment.substring(numberStart, numberEnd));
                                count++;
                            }
                            // A space or comma is used up, but a '-' or '.' that ended the number
                            // belongs to the next one, so scanning resumes on that character.
                            // Example: "L.5.5" yields 0.5 and then .5.
                            if (endsWithSignOrDot) {
                                numberStart = numberEnd;
                            } else {
                                numberStart = numberEnd + 1;
                            }
                        }
                        params = copyFloatArray(results, count);
                    } catch (NumberFormatException e) {
                        throw new RuntimeException(Formatter2.format("error in parsing \"", segment, "\""), e);
                    }
                } else {
                    params = new float[0];
                }
                char type = segment.charAt(0);
                // PathDataNode's constructor is not public: the library parser makes a node of this
                // command letter, which then takes the numbers.
                PathParser.PathDataNode node = PathParser.createNodesFromPathData(String.valueOf(type))[0];
                node.mParams = params;
                arrayList.add(node);
            }
            start = end;
        }
        // After a segment that ends just before a final command letter, end++ moves past the
        // string and the loop stops, so that letter was never cut out. This block adds it with no
        // numbers. Example: for "M1,2z", start is 4 and end is 5.
        if (end - start == 1 && start < str.length()) {
            char type = str.charAt(start);
            float[] params = new float[0];
            PathParser.PathDataNode node = PathParser.createNodesFromPathData(String.valueOf(type))[0];
            node.mParams = params;
            arrayList.add(node);
        }
        return (PathParser.PathDataNode[]) arrayList.toArray(new PathParser.PathDataNode[arrayList.size()]);
    }

    /**
     * Returns a new array of length newLength holding the first min(newLength, source.length)
     * values, with any extra slots left at 0. Example: [1, 2, 3] with newLength 2 gives [1, 2],
     * and with newLength 5 gives [1, 2, 3, 0, 0]. A negative newLength throws
     * IllegalArgumentException.
     */
    public static float[] copyFloatArray(float[] source, int newLength) {
        if (newLength < 0) {
            throw new IllegalArgumentException();
        } else {
            int length = source.length;
            if (length < 0) {
                throw new ArrayIndexOutOfBoundsException();
            }
            int min = Math.min(newLength, length);
            float[] copy = new float[newLength];
            System.arraycopy(source, 0, copy, 0, min);
            return copy;
        }
    }

    /**
     * Both arrays must be non-null and the same length, and each pair of nodes must have the same
     * command letter and the same parameter count. The parameter values themselves are not
     * compared.
     */
    public static boolean canInterpolate(PathParser.PathDataNode[] from, PathParser.PathDataNode[] to) {
        if (null == from || null == to) {
            return false;
        }
        if (from.length != to.length) {
            return false;
        }
        for (int i = 0; i < from.length; i++) {
            if (from[i].mType != to[i].mType || from[i].mParams.length != to[i].mParams.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Makes fresh nodes with the same command letters and newly allocated parameter arrays, so
     * changing the copy's numbers leaves source unchanged. Null gives null.
     */
    public static PathParser.PathDataNode[] deepCopyPathData(PathParser.PathDataNode[] source) {
        if (null == source) {
            return null;
        }
        PathParser.PathDataNode[] copy = new PathParser.PathDataNode[source.length];
        for (int i = 0; i < source.length; i++) {
            PathParser.PathDataNode node = PathParser.createNodesFromPathData(String.valueOf(source[i].mType))[0];
            node.mParams = copyFloatArray(source[i].mParams, source[i].mParams.length);
            copy[i] = node;
        }
        return copy;
    }

    // Wraps a callback-style task in a future that the task completes.
    public static ListenableFuture runLoader(CallbackToFutureAdapter.Resolver task) {
        // An exception thrown by the task is caught and fails the future; it does not reach the
        // caller. The future is returned in every case.
        return CallbackToFutureAdapter.getFuture(task);
    }

    /**
     * Passes type through JobTypeMapper.resolveType. A result of 0 builds a WebV5ApiService, 1 a
     * SurveyApiClient and 2 a DsusApiService; any other value returns null, which callers must
     * check. Each client receives baseUrl unchanged and a new HttpClient of its own with
     * trustAllCerts set to false.
     */
    public static BaselineStore createTask(String baseUrl, int type) {
        int resolveType = JobTypeMapper.resolveType(type);
        if (resolveType == 0) {
            WebV5ApiService webV5ApiService = new WebV5ApiService();
            webV5ApiService.baseUrl = baseUrl;
            HttpClient httpClient = new HttpClient();
            httpClient.trustAllCerts = false;
            webV5ApiService.session = httpClient;
            return webV5ApiService;
        } else if (resolveType == 1) {
            SurveyApiClient surveyApiClient = new SurveyApiClient();
            surveyApiClient.baseUrl = baseUrl;
            HttpClient httpClient = new HttpClient();
            httpClient.trustAllCerts = false;
            surveyApiClient.httpClient = httpClient;
            return surveyApiClient;
        } else if (resolveType != 2) {
            return null;
        } else {
            DsusApiService dsusApiService = new DsusApiService();
            dsusApiService.baseUrl = baseUrl;
            HttpClient httpClient = new HttpClient();
            httpClient.trustAllCerts = false;
            dsusApiService.session = httpClient;
            return dsusApiService;
        }
    }

    /**
     * Precondition: index 0 and the starting position of the buffer must be the font's first byte,
     * because table and list offsets are used as absolute positions. All reads happen on a
     * duplicate, so position and byte-order changes stay off the caller's buffer. A missing table
     * or list throws IOException.
     */
    public static MetadataList readMetadata(MappedByteBuffer mappedByteBuffer) throws IOException {
        long metadataOffset;
        ByteBuffer duplicate = mappedByteBuffer.duplicate();
        duplicate.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) duplicate).position(duplicate.position() + 4);
        int tableCount = duplicate.getShort() & 65535;
        // A count above 100 is treated as a font that cannot be read.
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        ((Buffer) duplicate).position(duplicate.position() + 6);
        int tableIndex = 0;
        while (true) {
            if (tableIndex >= tableCount) {
                metadataOffset = -1;
                break;
            }
            int tag = duplicate.getInt();
            ((Buffer) duplicate).position(duplicate.position() + 4);
            // Read as unsigned so offsets above 2^31 are not negative.
            metadataOffset = ((long) duplicate.getInt()) & 4294967295L;
            ((Buffer) duplicate).position(duplicate.position() + 4);
            // 'meta' table tag
            if (1835365473 == tag) {
                break;
            }
            tableIndex++;
        }
        if (metadataOffset == -1) {
            throw new IOException("Cannot read metadata.");
        }
        // Moves forward from the current position to the table's absolute offset.
        int skip = (int) (metadataOffset - duplicate.position());
        ((Buffer) duplicate).position(duplicate.position() + skip);
        ((Buffer) duplicate).position(duplicate.position() + 12);
        long listCount = ((long) duplicate.getInt()) & 4294967295L;
        for (int i = 0; ((long) i) < listCount; i++) {
            int tag = duplicate.getInt();
            long listOffset = ((long) duplicate.getInt()) & 4294967295L;
            // Discards the map's length.
            duplicate.getInt();
            // 'Emji' or 'emji' list tag
            if (1164798569 == tag || 1701669481 == tag) {
                ((Buffer) duplicate).position((int) (listOffset + metadataOffset));
                MetadataList metadata = new MetadataList();
                // The list is FlatBuffers data, which is little-endian, unlike the big-endian font
                // tables.
                duplicate.order(ByteOrder.LITTLE_ENDIAN);
                // A FlatBuffers buffer begins with a 32-bit offset to its root table, so the root
                // is that many bytes past the list start, and __assign binds the MetadataList
                // there.
                int position = duplicate.position() + duplicate.getInt(duplicate.position());
                return metadata.__assign(position, duplicate);
            }
        }
        // Reached when no data map carries either of the two list tags.
        throw new IOException("Cannot read metadata.");
    }
}
