/*
 * Uploads completed survey results from an older local database to a communication endpoint, and
 * deletes each result the server accepts. run() first checks that the database file exists, then
 * loads the completed result ids, reads a default system state value that picks an endpoint from a
 * resource array, and reads the device id. For each id it fills an editor from the store, creates
 * a writer, and counts the outcome as a success or a failure, updating dialog progress as it goes.
 * The store is released on every return after it is created, and the outcome is reported through
 * resultMessage or exception.
 */
package app.results;

import com.teltaria.engine.R;

import app.diagnostics.DiagnosticsLogger;
import app.font.BaselineStore;
import app.support.DefaultCallbacks;
import app.support.SurveyTask;
import app.support.TaskResult;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.view.ScreenConfig;
import app.view.SurveyDataEditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class LegacyUploadWorker extends SurveyTask {

    public LegacyUploadWorker(Context context) {
        super(context);
    }

    @Override
    public final TaskResult run() {
        // Returned on every exception path, with the cause stored in the exception field.
        TaskResult legacyError = TaskResult.Exception;

        Context context = this.context;
        DiagnosticsLogger.logAction(LegacyUploadWorker.class, "Starting Legacy old database upload results");
        SurveyTask.pause();
        String dbName = this.context.getString(R.string.database_name) + ".db";

        // A missing database file is reported as a plain Failure with a message, not as an
        // exception.
        if (!this.context.getDatabasePath(dbName).exists()) {
            this.resultMessage = "Failed to load old database";
            return TaskResult.Failure;
        }

        SurveyDatabaseHelper dbHelper = new SurveyDatabaseHelper(this.context, dbName);
        Long[] resultIdArray;
        try {
            resultIdArray = SurveyResultQueries.loadCompletedResultIds(dbHelper);
        } catch (SurveyException e) {
            this.exception = e;
            return legacyError;
        }

        // No completed results still counts as success, and the message is formatted with a count
        // of 0.
        if (resultIdArray.length == 0) {
            this.resultMessage =  AppHelper.getFormattedString(R.string.SURVEY_ERROR_SUCCESS_UPLOADS, context, 0);
            return TaskResult.Success;
        }
        // Stays 0 when there is no default SystemState row, so the first endpoint entry is used.
        long ensState = 0L;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor;
            try {
                // Any query failure is wrapped as SurveyException code 7, which the outer catch
                // turns into legacyError.
                cursor = db.query("SystemState", SurveyQueries.SYSTEM_STATE_COLUMNS, "defaultState=1", null, null, null, "_id");
            } catch (Exception e) {
                SurveyException surveyException = new SurveyException(7, e);
                throw surveyException;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                // Column 12 of SYSTEM_STATE_COLUMNS selects the endpoint index.
                ensState = cursor.getLong(12);
                cursor.close();
            }
        } catch (SurveyException e) {
            this.exception = e;
            return legacyError;
        }

        TypedArray listEntries = context.getResources().obtainTypedArray(R.array.communication_endpoint);
        int i;
        String error = "";
        String commEndpoint = "";

        // Each entry is itself a typed array whose index 5 holds the endpoint, and the loop stops
        // at index ensState. For example, ensState 2 with four entries yields the third entry;
        // ensState 7 with four entries runs past the end and leaves the last entry's value.
        for (i = 0; i < listEntries.length(); i++) {
            int allEntites = listEntries.getResourceId(i, 0);
            TypedArray commArray = context.getResources().obtainTypedArray(allEntites);
            commEndpoint = commArray.getString(5);
            commArray.recycle();
            if (i == ensState) {
                break;
            }
        }
        listEntries.recycle();

        if (commEndpoint.length() == 0) {
            this.exception = new SurveyException("Legacy Unable to get communication Endpoint", 3);
            return legacyError;
        }

        // From here on, each return path releases baselineStore.
        BaselineStore baselineStore = BaselineStore.createTask(commEndpoint, 1);

        int resultCount = resultIdArray.length;
        // Progress runs from 0 to the result count and advances once per id.
        this.setMaxProgress(resultCount);
        this.setProgress(0);

        String deviceId = null;
        try {
            deviceId = SurveyQueries.getDeviceUuid(dbHelper);
        } catch (SurveyException e) {
            baselineStore.release();
            this.exception = e;
            return legacyError;
        }

        // An empty device id is an error, just like a failed lookup.
        if (deviceId.length() == 0) {
            baselineStore.release();
            this.exception = new SurveyException("Legacy Unable to get local device identifier", 3);
            return legacyError;
        }

        // Only the first writer exception is kept, and later writer exceptions are dropped while
        // the loop continues.
        SurveyException surveyException = null;
        int successCount = 0;
        boolean exceptionThrown = false;
        int failCount = 0;
        boolean errorSet = false;

        for (Long l : resultIdArray) {
            // With several results the message shows the 1-based position; for example, after one
            // success and one failure out of five it shows 3 and 5.
            if (resultCount == 1) {
                this.setMessageRes(R.string.UPLOAD_PROGRESS_ONE);
            } else {
                this.setDialogMessage(AppHelper.getFormattedString(R.string.UPLOAD_PROGRESS_MANY, context, successCount + failCount + 1, resultCount));
            }

            SurveyDataEditor dataEditor = baselineStore.getStore();
            try {
                // Unlike writer errors, a failure to fill the editor aborts the whole run at once.
                SurveyResultQueries.fillSurveyResult(this.context, dbHelper, deviceId, l, dataEditor);
            } catch (SurveyException e) {
                baselineStore.release();
                this.exception = e;
                return legacyError;
            }

            ScreenConfig screenConfig = null;
            try {
                // If the writer throws, screenConfig stays null, so the result is also counted as
                // a failure.
                screenConfig = baselineStore.createWriter(dataEditor, new DefaultCallbacks(2));
            } catch (SurveyException e) {
                if (!exceptionThrown) {
                    exceptionThrown = true;
                    surveyException = e;
                }
            }

            if (screenConfig != null) {
                // An enabled config means the upload was accepted, so the row is deleted by id. A
                // delete error is only printed, and the result still counts as a success.
                if (screenConfig.isEnabled()) {
                    long longValue = l;
                    try {
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        try {
                            String[] array = {String.valueOf(longValue)};
                            db.delete("SurveyResult", "_id=?", array);
                        } catch (Exception e) {
                            throw new SurveyException(6, e);
                        }
                    } catch (SurveyException e) {
                        e.printStackTrace();
                    }
                    successCount++;
                } else {
                    // Only visible failures supply error text, and each one overwrites the last,
                    // so the final message shows the most recent screen name.
                    if (screenConfig.isVisible()) {
                        error = screenConfig.getScreenName();
                        DiagnosticsLogger.logError(LegacyUploadWorker.class, "Legacy UploadResults returned with failure! Error \"" + error + "\". Updating result details.");
                        error = screenConfig.getScreenName();
                        errorSet = true;
                    }
                    failCount++;
                }
            } else {
                failCount++;
            }
            this.incrementProgress();
        }
        baselineStore.release();
        // A recorded writer exception outranks the counts; otherwise 0 successes is Failure, 1
        // uses the singular message, and more use the formatted count.
        if (!exceptionThrown) {
            if (successCount == 0) {
                String failCountStr = String.valueOf(failCount);
                DiagnosticsLogger.logAction(LegacyUploadWorker.class, "Legacy upload results failed. FailureCount:" + failCountStr);
                this.resultMessage = errorSet ? "Failed to upload any results\n\n" + error : "Failed to upload any results";
                return TaskResult.Failure;
            } else {
                if (successCount == 1) {
                    String successCountStr = String.valueOf(successCount);
                    String failCountStr = String.valueOf(failCount);
                    DiagnosticsLogger.logAction(LegacyUploadWorker.class, "Legacy upload results succeeded. SuccessCount:" + successCountStr + " FailureCount:" + failCountStr);
                    this.resultMessage = AppHelper.getString(context, R.string.SURVEY_ERROR_SUCCESS_UPLOAD);
                    return TaskResult.Success;
                } else {
                    String successCountStr = String.valueOf(successCount);
                    String failCountStr = String.valueOf(failCount);
                    DiagnosticsLogger.logAction(LegacyUploadWorker.class, "Legacy upload results succeeded. SuccessCount:" + successCountStr + " FailureCount:" + failCountStr);
                    this.resultMessage = AppHelper.getFormattedString(R.string.SURVEY_ERROR_SUCCESS_UPLOADS, context, successCount);
                    return TaskResult.Success;
                }
            }

        } else {
            DiagnosticsLogger.logAppError(LegacyUploadWorker.class, "Legacy upload results failed.", surveyException);
            this.exception = surveyException;
            return legacyError;
        }
    }

    @Override
    public final void setupDialog() {
        this.showTitleRes(3, R.string.UPLOAD_RESULTS_TITLE);
    }

    @Override
    public final void onError() {

    }
}
