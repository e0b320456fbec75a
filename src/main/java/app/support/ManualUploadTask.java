/*
 * Uploads stored survey responses one at a time and reports how many went through. run returns a
 * success message early when an engine session is active or no response is eligible. Otherwise it
 * fetches the device identity, the network service and the server config, and routes each response
 * to uploadResults or submitResults. A successful upload unschedules the response's record,
 * falling back to updating it; a failed one updates the record and feeds the first exception and
 * the latest server message into the final result. Every return from run calls releaseLock.
 */
package app.support;

import android.content.Context;

import app.dialog.DialogManager;
import app.diagnostics.DiagnosticsLogger;
import app.font.BaselineStore;
import app.survey.SurveyUtils;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.model.SurveyResponse;
import settings.ChoiceItem;
import survey2.SurveyHelper;
import work.runtime.WorkSpecDao;

import java.util.ArrayList;

public final class ManualUploadTask
        extends SurveyTask {
    /**
     * Collects the sessionId of each failed response whose ownerId is non-null. It is public so a
     * caller can read it after run.
     */
    public final ArrayList failedSurveyIds = new ArrayList<>();

    public ManualUploadTask(Context context) {
        super(context);
    }

    public static synchronized void releaseLock() {
    }

    @Override
    public final void onError() {
        // Acquires and releases the class lock.
        synchronized (ManualUploadTask.class) {
        }
    }

    @Override
    public final TaskResult run() {
        DiagnosticsLogger.logAction(ManualUploadTask.class, "Starting manual upload results");
        synchronized (ManualUploadTask.class) {
        }
        try {
            // While an engine session is active, nothing is uploaded and the task reports Success
            // with the count message formatted with 0.
            if (SurveyEngine.getInstance(this.context).isSessionActive()) {
                Object[] args = {0};
                this.resultMessage = AppHelper.getFormattedString(2131820690, this.context, args);
                releaseLock();
                return TaskResult.Success;
            }
        } catch (SurveyException surveyException) {
            this.exception = surveyException;
            releaseLock();
            return TaskResult.Exception;
        }
        SurveyTask.pause();
        SurveyResponse[] responses;
        try {
            responses = WorkSpecDao.getEligibleWorkSpecs(this.context);
        } catch (SurveyException surveyException) {
            this.exception = surveyException;
            releaseLock();
            return TaskResult.Exception;
        }
        // No eligible responses gives the same zero-count message as an active session, also as
        // Success.
        if (responses.length == 0) {
            Object[] args = {0};
            this.resultMessage = AppHelper.getFormattedString(2131820690, this.context, args);
            releaseLock();
            return TaskResult.Success;
        }
        String deviceUuid;
        String deviceName;
        BaselineStore baselineStore;
        ChoiceItem serverConfig;
        try {
            deviceUuid = survey.SurveyUtils.getDeviceUuid();
            deviceName = SurveyUtils.getDeviceName();
            baselineStore = survey.SurveyUtils.getNetworkService();
            serverConfig = survey.SurveyUtils.getActiveServerConfig();
        } catch (SurveyException surveyException) {
            this.exception = surveyException;
            releaseLock();
            return TaskResult.Exception;
        }
        // One progress step per response; the loop credits a step after each response, whatever
        // its outcome.
        int length = responses.length;
        setMaxProgress(length);
        setProgress(0);
        String serverMessage = "";
        SurveyException firstError = null;
        int successCount = 0;
        int failureCount = 0;
        boolean hasError = false;
        boolean hasServerMessage = false;
        for (SurveyResponse response : responses) {
            // A single response gets a fixed message. Otherwise the dialog shows "n of length",
            // where n = successCount + failureCount + 1, so the third of five responses shows 3
            // and 5.
            if (length == 1) {
                setMessageRes(2131820685);
            } else {
                Object[] args = {successCount + failureCount + 1, length};
                setDialogMessage(AppHelper.getFormattedString(2131820684, this.context, args));
            }
            DialogManager uploadResult;
            // Responses carrying their survey's own endpoint (hash the endpoint, comment its key,
            // attempts its version) always go through uploadResults. Only the others may take the
            // direct route when the server config enables it.
            if (response.hash != null && response.comment != null && response.attempts != null) {
                uploadResult = SurveyHelper.uploadResults(this.context, response, deviceUuid, deviceName, baselineStore,
                        new DefaultCallbacks(22));
            } else if (serverConfig.legacy) {
                uploadResult = AppHelper.submitResults(this.context, response, deviceUuid, deviceName,
                        serverConfig.endpoint);
            } else {
                uploadResult = SurveyHelper.uploadResults(this.context, response, deviceUuid, deviceName, baselineStore,
                        new DefaultCallbacks(23));
            }
            // The visible flag marks a successful upload. If unscheduling the record fails or
            // returns false, the record is updated instead so it is kept; the response still
            // counts as a success.
            if (uploadResult.visible) {
                boolean deleted = false;
                try {
                    deleted = WorkSpecDao.unscheduleWorkSpecs(this.context, response);
                } catch (SurveyException surveyException) {
                }
                if (!deleted) {
                    String notes = response.notes;
                    DiagnosticsLogger.logError(ManualUploadTask.class,
                            "Failed to delete survey result [" + notes + "]. Updating result details.");
                    try {
                        WorkSpecDao.updateWorkSpec(this.context, response);
                    } catch (SurveyException surveyException) {
                    }
                }
                successCount++;
            } else {
                // On failure, progressDialog carries the exception and alertDialog the server
                // message. Only the first exception is kept, while each new server message
                // replaces the previous one. An error while updating the record is ignored.
                SurveyException error = (SurveyException) uploadResult.progressDialog;
                if (error != null && !hasError) {
                    firstError = error;
                    hasError = true;
                }
                String message = (String) uploadResult.alertDialog;
                if (message != null) {
                    serverMessage = message;
                    hasServerMessage = true;
                }
                if (response.ownerId != null) {
                    this.failedSurveyIds.add(response.sessionId);
                }
                try {
                    WorkSpecDao.updateWorkSpec(this.context, response);
                } catch (SurveyException surveyException) {
                }
                failureCount++;
            }
            incrementProgress();
        }
        // Releasing the network service, the profile check and the old-database cleanup run
        // whatever the upload outcome, and their exceptions are ignored.
        baselineStore.release();
        try {
            SurveyEngine.getInstance(this.context).checkProfile();
        } catch (SurveyException surveyException) {
        }
        try {
            SurveyDatabaseHelper.cleanupOldDatabase(this.context);
        } catch (SurveyException surveyException) {
        }
        // Any upload exception makes the whole task end as Exception, even when other responses
        // succeeded.
        if (hasError) {
            DiagnosticsLogger.logAppError(ManualUploadTask.class, "Manual upload results failed.", firstError);
            this.exception = firstError;
            releaseLock();
            return TaskResult.Exception;
        }
        // With no successes the task ends as Failure, and the last server message is appended when
        // one was received.
        if (successCount == 0) {
            String failures = String.valueOf(failureCount);
            DiagnosticsLogger.logAction(ManualUploadTask.class, "Manual upload results failed. FailureCount:" + failures);
            this.resultMessage = hasServerMessage
                    ? "Failed to upload any results\n\n" + serverMessage
                    : "Failed to upload any results";
            releaseLock();
            return TaskResult.Failure;
        }
        // Exactly one success uses a fixed string; more use the count message also used for zero,
        // so 3 successes format the count 3.
        if (successCount == 1) {
            String successes = String.valueOf(successCount);
            String failures = String.valueOf(failureCount);
            DiagnosticsLogger.logAction(ManualUploadTask.class,
                    "Manual upload results succeeded. SuccessCount:" + successes + " FailureCount:" + failures);
            this.resultMessage = AppHelper.getString(this.context, 2131820691);
            releaseLock();
            return TaskResult.Success;
        }
        String successes = String.valueOf(successCount);
        String failures = String.valueOf(failureCount);
        DiagnosticsLogger.logAction(ManualUploadTask.class,
                "Manual upload results succeeded. SuccessCount:" + successes + " FailureCount:" + failures);
        Object[] args = {successCount};
        this.resultMessage = AppHelper.getFormattedString(2131820690, this.context, args);
        releaseLock();
        return TaskResult.Success;
    }

    @Override
    public final void setupDialog() {
        showTitleRes(3, 2131820687);
    }
}
