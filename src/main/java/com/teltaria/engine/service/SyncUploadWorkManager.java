/*
 * Uploads pending survey responses one at a time and reports the outcome through
 * WorkRequestBuilder under an upload mode chosen from the worker's input data. doWork runs
 * uploadResults: it loads eligible records, uploads each through either the shared network client
 * or a legacy endpoint, then deletes or updates every record depending on the response. Progress
 * goes up by one per record, whatever the outcome. The run returns false when stopped or when
 * nothing uploaded, and throws the first exception a response carried.
 */
package com.teltaria.engine.service;

import com.teltaria.engine.R;

import app.survey.db.SurveyDatabaseHelper;

import app.survey.alarm.SyncUploadCondition;
import app.survey.alarm.WorkRequestBuilder;

import app.http.CancelSignal;

import settings.ChoiceItem;

import app.dialog.DialogManager;

import android.content.Context;

import androidx.work.ListenableWorker.Result;
import androidx.work.ListenableWorker.Result.Failure;
import androidx.work.ListenableWorker.Result.Success;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.List;

import app.diagnostics.DiagnosticsLogger;

import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;

import app.survey.model.SurveyResponse;

import app.font.BaselineStore;

import work.runtime.WorkSpecDao;

import survey.SurveyUtils;
import survey2.SurveyHelper;

public class SyncUploadWorkManager extends Worker {

	// Properties
	public final int uploadMode;
	/**
	 * Read from the "Fallback" input flag, false when absent, and passed to setEnabled on the
	 * network client before any upload.
	 */
	public final boolean useFallback;

	public int progress = 0;
	public int maxProgress = 0;

	/**
	 * The "AutoUpload" flag selects mode 3 (automatic), otherwise 2 (manual); this value is the
	 * first argument of every WorkRequestBuilder call made by this worker.
	 */
	public SyncUploadWorkManager(Context context, WorkerParameters workerParams) {
		super(context, workerParams);

		// Determine whether this is an automatic or a manual upload
		if (workerParams.getInputData().getBoolean("AutoUpload", false))
			uploadMode = 3;
		else
			uploadMode = 2;

		// Get any fallback args
		useFallback = workerParams.getInputData().getBoolean("Fallback", false);

	}

	@Override
	public final Result doWork() {
		try {
			// False means stopped, or no record uploaded; finish() is then called and Failure
			// returned, while a thrown SurveyException is reported as an error under the same
			// mode.
			if (uploadResults())
				return new Success();
			else {
				WorkRequestBuilder.getInstance().finish();
				return new Failure();
			}
		} catch (SurveyException e) {
			WorkRequestBuilder.getInstance().notifyError(uploadMode, e);
			return new Failure();
		}
	}

	public final boolean uploadResults() throws SurveyException {

		// Insert log entries
		String backgroundLabel;
		if (uploadMode == 3) {
			backgroundLabel = "Auto upload results";
			DiagnosticsLogger.logAction(SyncUploadWorkManager.class, "Starting auto upload results");
			WorkRequestBuilder.getInstance().start(3);
		} else {
			backgroundLabel = "Manual upload results";
			DiagnosticsLogger.logAction(SyncUploadWorkManager.class, "Starting manual upload results");
			WorkRequestBuilder.getInstance().start(2);
		}

		// Get the application context
		Context context = getApplicationContext();

		// Initialize the result
		String message;

		// Get SurveyResult data
		SurveyResponse[] matchingWorkSpecs = WorkSpecDao.getEligibleWorkSpecs(context);

		// With no eligible records the no-pending message (formatted with 0) is sent as a success
		// and the method returns before a network client is obtained.
		if (matchingWorkSpecs.length == 0) {
			message = AppHelper.getFormattedString(R.string.app_surveyupload_nopending, context, matchingWorkSpecs.length);
			WorkRequestBuilder.getInstance().notifyResult(uploadMode, message, true);
			return true;
		}

		// Get the device
		String deviceId = SurveyUtils.getDeviceUuid();
		String clientId = app.survey.SurveyUtils.getDeviceName();

		if (isStopped()) {
			return false;
		}

		// Load the network client
		BaselineStore dataServiceClient = SurveyUtils.getNetworkService();

		dataServiceClient.setEnabled(useFallback);

		SurveyException exception = null;

		// Get the active server configuration
		ChoiceItem choiceItem;
		// If the server config lookup fails the client is released before rethrowing, since the
		// release after the loop is never reached.
		try {
			choiceItem = SurveyUtils.getActiveServerConfig();
		} catch (SurveyException e) {
			dataServiceClient.release();
			throw e;
		}

		// Initialize our success count
		int successCount = 0;
		int failureCount = 0;

		// Get a list of sync errors
		List<Long> syncErrors = new ArrayList<>();
		String syncErrorMessage = "";
		SurveyException syncErrorException = null;
		boolean syncErrorExistsException = false;
		boolean syncErrorExistsMessage = false;

		// Initialize the total item count
		int totalItems = matchingWorkSpecs.length;

		// Clear all values
		progress = 0;
		// maxProgress equals the record count, e.g. 4 records let progress run from 0 to 4.
		maxProgress = Math.max(totalItems, 0);

		WorkRequestBuilder.getInstance().updateProgress(uploadMode, progress, maxProgress);

		// Submit one at a time
		for (SurveyResponse record : matchingWorkSpecs) {
			// The position shown is successCount + failureCount + 1; e.g. the third of five
			// records shows 3 and 5.
			if (totalItems == 1)
				WorkRequestBuilder.getInstance().setOutput(AppHelper.getString(context, R.string.survey_uplaoding_single), uploadMode);
			else
				WorkRequestBuilder.getInstance().setOutput(AppHelper.getFormattedString(R.string.survey_uploading_progress, context, successCount + failureCount + 1, totalItems), uploadMode);

			// Upload the record
			DialogManager response;
			try {

				// Records with hash, comment and attempts all set go through the network client
				// with cancel signal 0; the rest use the legacy endpoint when the config is marked
				// legacy, else the client with signal 1.
				boolean hasResult = record.hash != null && record.comment != null && record.attempts != null;

				if (hasResult) {
					CancelSignal submissionHandler = new SyncUploadCondition(this, 0);
					// Upload the record
					response = SurveyHelper.uploadResults(getApplicationContext(), record, deviceId, clientId, dataServiceClient, submissionHandler);
				} else {
					if (choiceItem.legacy)
						response = AppHelper.submitResults(context, record, deviceId, clientId, choiceItem.endpoint);
					else {
						CancelSignal submissionHandler = new SyncUploadCondition(this, 1);
						// Upload the record
						response = SurveyHelper.uploadResults(getApplicationContext(), record, deviceId, clientId, dataServiceClient, submissionHandler);
					}
				}
			} catch (Exception e) {
				// Any exception from the upload call ends the whole run: the client is released
				// and the error wrapped with code 11 for doWork to report.
				dataServiceClient.release();
				throw new SurveyException(11, e);
			}

			// A visible response counts as success; the record is unscheduled, and if that fails
			// or returns false it is updated instead so it stays recorded.
			if (response.visible) {
				boolean deleted = false;
				try {
					deleted = WorkSpecDao.unscheduleWorkSpecs(context, record);
				} catch (SurveyException e) {
					// Treated as not deleted
				}
				if (!deleted) {

					DiagnosticsLogger.logError(SyncUploadWorkManager.class, "Failed to delete survey result [" + record.notes + "]. Updating result details.");

					try {
						WorkSpecDao.updateWorkSpec(context, record);
					} catch (SurveyException e) {
						// Silently continue
					}
				}
				// Increment the success counter
				++successCount;
			}else {
				// Only the first non-null exception is kept, whereas the error message is
				// overwritten by each later non-null one, so the last wins.
				exception = (SurveyException) response.progressDialog;
				if (exception!=null && !syncErrorExistsException) {
					syncErrorException = exception;
					syncErrorExistsException = true;
				}

				// Set any error messages
				if (response.alertDialog!=null) {
					syncErrorMessage = (String) response.alertDialog;
					syncErrorExistsMessage = true;
				}

				// Add an entry for this survey
				if (record.ownerId != null)
					syncErrors.add(record.ownerId);

				// The failed record is updated so it remains for a later run; update errors are
				// ignored.
				try {
					WorkSpecDao.updateWorkSpec(context, record);
				} catch (SurveyException e) {
					// Silently continue
				}

				// Increment our error count
				++failureCount;
			}

			// Increment our progress
			progress = Math.min(progress + 1, maxProgress);
			WorkRequestBuilder.getInstance().updateProgress(uploadMode, progress, maxProgress);

			// Checked after each record, so a stop takes effect between uploads.
			if (isStopped())
				return false;
		}

		// Release the network client
		dataServiceClient.release();

		// Refresh our profile
		try {
			SurveyEngine.getInstance(context).checkProfile();
		} catch (SurveyException e) {
			// Silently continue
		}

		if (isStopped()) {
			return false;
		}

		// Attempt to clean up the old database
		try {
			SurveyDatabaseHelper.cleanupOldDatabase(context);
		} catch (SurveyException e) {
			// Silently ignore
		}

		// A captured exception outranks the counts: it is logged and thrown even when some records
		// succeeded, so doWork reports an error.
		if (syncErrorExistsException) {
			// Notify the user about the failure
			DiagnosticsLogger.logAppError(SyncUploadWorkManager.class, backgroundLabel + " failed.", syncErrorException);
			throw (syncErrorException);
		}

		// Check if 0 items were uploaded
		if (successCount == 0) { // All items failed to upload

			// Reached only when every record failed without an exception; the result is sent with
			// the success flag false and the last server message appended when one exists.
			DiagnosticsLogger.logAction(SyncUploadWorkManager.class, backgroundLabel + " failed. FailureCount:" + String.valueOf(failureCount));

			if (syncErrorExistsMessage)
				message = "Failed to upload any results\n\n" + syncErrorMessage;
			else
				message = "Failed to upload any results";

			WorkRequestBuilder.getInstance().notifyResult(uploadMode, message, false);
			return false;
		}

		// One success uses the single-record string; two or more use the formatted string with the
		// count, e.g. 3.
		if (successCount == 1) {
			DiagnosticsLogger.logAction(SyncUploadWorkManager.class, backgroundLabel + " succeeded. SuccessCount:" + String.valueOf(successCount) + " FailureCount:" + String.valueOf(failureCount));
			message = AppHelper.getString(context, R.string.survey_upload_success_single);
		} else {
			DiagnosticsLogger.logAction(SyncUploadWorkManager.class, backgroundLabel + " succeeded. SuccessCount:" + String.valueOf(successCount) + " FailureCount:" + String.valueOf(failureCount));
			message = AppHelper.getFormattedString(R.string.survey_upload_success_multiple, context, successCount);
		}

		WorkRequestBuilder.getInstance().notifyResult(uploadMode, message, true);

		return true;
	}

}
