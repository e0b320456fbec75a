/*
 * Combines an abstract base for view callbacks with static helpers for database rows, trace
 * detection, coroutine contexts and an HTTP upload. Subclasses implement the capture, clamp,
 * position, release and drag-state callbacks; the other callbacks return 0 or do nothing. postFile
 * is the main path: it streams the file behind an ElementsJsonWriter to a URL by POST, and on 200
 * or 201 saves the reply to a temporary file. It then parses that reply with Gson and returns the
 * outcome in an HttpResult. isTraceEnabled and logReflectionFailure rely on the static reflection
 * cache, which is filled on the first call below API 29.
 */
package app.sync;

import app.survey.db.AccountTable;
import app.survey.db.SurveyDatabase;
import app.survey.db.MediaRow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import app.survey.alarm.WorkRequestBuilder;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.os.Build;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import jvm.Checks;
import mapping.JobTypeMapper;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import app.survey.export.SurveyException;

import app.http.HttpClient;

import app.diagnostics.DiagnosticsLogger;

import settings.Holder;

import app.survey.model.Link;
import app.survey.model.Question;

public abstract class SyncHelper {

    /**
     * isTagEnabledMethod stays null until the reflective lookup succeeds, and while it is null
     * each call repeats the lookup.
     */
    public static Method isTagEnabledMethod;
    public static long traceTagApp;
    public static Method traceBeginMethod;
    public static Method traceEndMethod;

    /**
     * These defaults return 0 or do nothing, so subclasses override them only when needed.
     */
    public int getChildOrder() {
        return 0;
    }
    public int getHorizontalRange(View child) {
        return 0;
    }
    public abstract boolean canCapture(View child, int pointerId);
    public void onCapture(View capturedChild, int activePointerId) {
    }
    public abstract int clampVertical(View child, int proposedTop);
    public abstract int clampHorizontal(View child, int proposedLeft);
    public abstract void onPositionChanged(View changedView, int left, int top);
    public abstract void onReleased(View releasedChild, float xvel, float yvel);
    public abstract void onDragStateChanged(int i);

    /**
     * Returns the single matching row, or null when none matches. The where arguments must follow
     * the column order given to buildWhereClause: entity.serverId binds to secondColumn and recordId to
     * firstColumn. The query asks for at most one row.
     */
    public static MediaRow loadRecord(Context context, Question entity, long recordId) {

        WorkRequestBuilder[] columnList = AccountTable.allColumns;
        Holder cursor = SurveyDatabase.queryTable(context, "MCCCLKSIOP", columnList, SurveyDatabase.buildWhereClause(new WorkRequestBuilder[]{
        AccountTable.secondColumn, AccountTable.firstColumn}), new String[]{String.valueOf(entity.serverId), String.valueOf(recordId)}, 1L, null, false);

        // isEmpty is checked first so moveFirst and the getters run only when a row exists.
        if (!cursor.isEmpty()) {
            cursor.moveFirst();

            // MediaRow takes fromId, toId, position and label in constructor order; the row id is
            // set on its field afterwards.
            long id = cursor.getLong2(AccountTable.idColumn);
            long fromId = cursor.getLong2(AccountTable.firstColumn);
            long toId = cursor.getLong2(AccountTable.secondColumn);
            long position = cursor.getLong2(AccountTable.thirdColumn);
            String label = cursor.getString2(AccountTable.fourthColumn);

            MediaRow result = new MediaRow(fromId, toId, position, label);
            result.id = id;
            // The cursor is closed on both the found and the not-found path before returning.
            cursor.close();
            return result;
        }
        cursor.close();
        return null;

    }

    /**
     * Inserts link as a new row and writes the generated row id back to link.id. A -1 result or an
     * SQLException both become SurveyException code 6, and link.id is then left unchanged.
     */
    public static void saveRecord(Context context, Link link) throws SurveyException {

        ContentValues values = new ContentValues();
        SurveyDatabase.putRequiredLong(values, AccountTable.firstColumn, link.fromId);
        SurveyDatabase.putRequiredLong(values, AccountTable.secondColumn, link.toId);
        SurveyDatabase.putRequiredLong(values, AccountTable.thirdColumn, link.position);
        SurveyDatabase.putRequiredString(values, AccountTable.fourthColumn, link.label);

        try {
            long identity = SurveyDatabase.getWritableDb(context).insertOrThrow("MCCCLKSIOP", null, values);
            if (identity == -1) {
                throw new SurveyException("Insert returned invalid identitiy value", 6);
            }
            link.id = identity;
        } catch (SQLException e) {
            throw new SurveyException(6, e);
        }
    }

    /**
     * Keeps at most 127 characters: a 200-character string returns its first 127, and a string of
     * 127 or fewer returns as is. s must not be null.
     */
    public static String truncate(String s) {
        if (s.length() > 127) {
            return s.substring(0, 127);
        }
        return s;
    }

    /**
     * API 29 and up asks Trace.isEnabled. Below that it looks up the Trace members by
     * reflection once, caches them in the static fields, and reuses them on later calls.
     */
    public static boolean isTraceEnabled() {
        if (Build.VERSION.SDK_INT >= 29) {
            return Trace.isEnabled();
        }
        // Lookup errors log and return false. An exception thrown inside isTagEnabled itself
        // arrives as InvocationTargetException, and logReflectionFailure rethrows it, so the
        // caller sees that exception instead of false.
        try {
            if (isTagEnabledMethod == null) {
                Field fieldTagApp = Trace.class.getField("TRACE_TAG_APP");
                traceTagApp = fieldTagApp.getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", long.class);
            }
            return (Boolean)isTagEnabledMethod.invoke(null, traceTagApp);
        } catch (Exception e) {
            logReflectionFailure("isTagEnabled", e);
            return false;
        }
    }

    /**
     * Unwraps InvocationTargetException: a RuntimeException cause is rethrown as is, and any other
     * cause is wrapped in a new RuntimeException. Every other exception is only logged at verbose
     * level.
     */
    public static void logReflectionFailure(String name, Exception e) {
        if (e instanceof InvocationTargetException) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else {
                throw new RuntimeException(cause);
            }
        } else {
            Log.v("Trace", "Unable to call " + name + " via reflection", e);
        }
    }

    /**
     * Streams the writer's temp file as the POST body. Only 200 and 201 yield success with a
     * parsed CreatedResult body. Other codes return success false with responseCode set. Failures on
     * the way throw SurveyException code 2.
     */
    public static HttpResult postFile(ElementsJsonWriter entityWriter, String url) throws SurveyException {

        HttpResult result = new HttpResult();

        DiagnosticsLogger.logDebug(HttpClient.class, "Create POST [" + url + "]");

        URL urlObj;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException e) {
            throw new SurveyException(2, e);
        }
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) urlObj.openConnection();
        } catch (IOException e) {
            throw new SurveyException(2, e);
        }
        // Read timeout is 120000 ms (2 minutes) and connect timeout is 15000 ms (15 seconds).
        connection.setReadTimeout(120000);
        connection.setConnectTimeout(15000);
        try {
            connection.setRequestMethod("POST");
        } catch (ProtocolException e) {
            throw new SurveyException(2, e);
        }
        connection.setDoInput(true);
        connection.setDoOutput(true);
        if (JobTypeMapper.ordinal(1) == 0) {
            connection.addRequestProperty("Accept", "application/json");
            connection.addRequestProperty("Content-Type", "application/json");
        }
        // The writer's tempFile must already be complete, because its length at this point fixes
        // the request's Content-Length.
        File inputFile = (File)entityWriter.tempFile;
        long length = inputFile.length();
        // Fixed-length streaming sends the body without buffering it in memory. The bytes written
        // must equal length, so the file must not change during the upload.
        connection.setFixedLengthStreamingMode(length);
        OutputStream os;
        try {
            os = connection.getOutputStream();
        } catch (IOException e) {
            throw new SurveyException(2, e);
        }

        FileInputStream fis;
        try {
            fis = new FileInputStream(inputFile);
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, the output stream is closed before the exception is
            // thrown.
            try {
                os.close();
            } catch (IOException closeError) {
                DiagnosticsLogger.logThrowable(HttpClient.class, closeError);
            }
            throw new SurveyException(2, e);
        }
        byte[] buffer = new byte[4096];
        int progress, read, progressSum;
        progress = 0;
        try {
            // progress is logged after every 40000 bytes written
            transfer:
            while (true) {
                // progressSum counts bytes since the last log and is reset here. With full
                // 4096-byte reads, the tenth read brings it to 40960, so a 100000-byte file logs
                // at 40960 and 81920 and then reports completion.
                progressSum = 0;
                while (true) {
                    read = fis.read(buffer);
                    if (read > 0) {
                        os.write(buffer, 0, read);
                        progress += read;
                        progressSum += read;
                        if (progressSum > 40000) {
                            DiagnosticsLogger.logVerbose(HttpClient.class, "Transfer: " + progress + " of " + length);
                            break;
                        }
                    } else {
                        DiagnosticsLogger.logVerbose(HttpClient.class, "Transfer: " + progress + " complete");
                        break transfer;
                    }
                }
            }

        } catch (IOException e) {
            // On a copy error both streams are closed and the error becomes SurveyException code
            // 2; the finally block closes them again on every path.
            try {
                fis.close();
            } catch (IOException closeError) {
                DiagnosticsLogger.logThrowable(HttpClient.class, closeError);
            }
            try {
                os.close();
            } catch (IOException closeError) {
                DiagnosticsLogger.logThrowable(HttpClient.class, closeError);
            }
            throw new SurveyException(2, e);
        } finally {

            // Both streams are closed on every path before the response code is requested.
            try {
                fis.close();
            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(HttpClient.class, e);
            }
            try {
                os.close();
            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(HttpClient.class, e);
            }
        }

        int responseCode;
        try {
            // The status is read for every outcome and stored in result before the body is
            // considered.
            responseCode = connection.getResponseCode();
        }
        catch (IOException e) {
            throw new SurveyException(2, e);
        }

        DiagnosticsLogger.logDebug(SyncHelper.class, "Response code is " + responseCode);
        result.responseCode = responseCode;

        // Only 200 and 201 read the body; for any other code the body is left unread and success
        // stays false.
        if (responseCode == 200 || responseCode == 201) {

            File tempFile;
            try {
                // The reply goes to a temp file with prefix netresponse and suffix call in the
                // default temp directory, deleted when the JVM exits. The connection stream is
                // fully drained before any parsing starts.
                tempFile = File.createTempFile("netresponse", "call");
            } catch (IOException e) {
                throw new SurveyException(2, e);
            }
            tempFile.deleteOnExit();

            InputStream is;
            try {
                is = connection.getInputStream();
            } catch (IOException e) {
                throw new SurveyException(2, e);
            }

            FileOutputStream fos;
            try {
                fos = new FileOutputStream(tempFile);
            }
            catch (FileNotFoundException e) {
                try {
                    is.close();
                }
                catch (IOException closeError) {
                    DiagnosticsLogger.logThrowable(HttpClient.class, closeError);
                }
                throw new SurveyException(2, e);
            }
            byte[] transferBuffer = new byte[4096];
            try {
                // read returns -1 at end of stream; each chunk of up to 4096 bytes is written as
                // it arrives.
                while (true) {
                    int cnt = is.read(transferBuffer);
                    if (cnt == -1) {
                        break;
                    }
                    fos.write(transferBuffer, 0, cnt);
                }
            }
            catch (IOException e) {
                try {
                    fos.close();
                }
                catch (IOException ioe) {
                    DiagnosticsLogger.logThrowable(HttpClient.class, ioe);
                }
                try {
                    is.close();
                }
                catch (IOException closeError) {
                    DiagnosticsLogger.logThrowable(HttpClient.class, closeError);
                }
                throw new SurveyException(2, e);
            }
            // After a full copy, close errors are only logged, because the file already holds the
            // data.
            try {
                fos.close();
            }
            catch (IOException e) {
                DiagnosticsLogger.logThrowable(HttpClient.class, e);
            }

            try {
                is.close();
            }
            catch (IOException e) {
                DiagnosticsLogger.logThrowable(HttpClient.class, e);
            }

            InputStreamReader responseReader;
            try {
                // The temp file is read back through InputStreamReader, which uses the platform
                // default charset.
                InputStream responseStream = new FileInputStream(tempFile);
                responseReader = new InputStreamReader(responseStream);
            }
            catch (FileNotFoundException e) {
                throw new SurveyException(2, e);
            }

            Gson jsonHelper;
            Object stateStore;
            try {
                jsonHelper = new GsonBuilder().create();
                // The whole response is parsed as a CreatedResult. A parse error becomes
                // SurveyException code 2.
                stateStore = jsonHelper.fromJson(responseReader, CreatedResult.class);
            }
            catch (JsonSyntaxException e) {
                throw new SurveyException(2, e);
            }

            // An error while closing the reader fails the whole call with code 2, even though
            // parsing already succeeded.
            try {
                responseReader.close();
            }
            catch (IOException e) {
                throw new SurveyException(2, e);
            }

            // body holds the parsed CreatedResult, typed as Object.
            result.body = stateStore;
            result.success = true;
            return result;


        }

        result.success = false;
        return result;
    }

    /**
     * context must be non-null. When it is EmptyCoroutineContext.INSTANCE, context1 is returned as
     * is.
     */
    public static CoroutineContext plusContext(CoroutineContext context1, CoroutineContext context) {
        Checks.checkNotNullParameter(context, "context");
        if (context == EmptyCoroutineContext.INSTANCE) {
            return context1;
        } else {
            // DefaultImpls.plus merges the two, and elements of context replace elements of
            // context1 that have the same key.
            return CoroutineContext.DefaultImpls.plus(context1, context);
        }
    }

    /**
     * An input type of 0 is InputType.TYPE_NULL, a field that takes no typed text, so this returns
     * false only in that case.
     */
    public static boolean hasInputType(EditText editText) {
        return editText.getInputType() != 0;
    }

}
