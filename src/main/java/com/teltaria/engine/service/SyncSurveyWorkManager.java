package com.teltaria.engine.service;

import com.teltaria.engine.R;
import com.teltaria.engine.surveyscreen.ScreenFactory;

import app.survey.db.DeviceConfig;
import app.survey.db.SurveyDatabase;
import app.survey.db.ThumbnailColumns;
import app.survey.db.ThumbnailMapper;

import app.http.CancelSignal;
import app.http.HttpClient;
import app.http.TaggedHolder;

import app.view.SurveyConfig;
import app.view.SurveyHelper;

import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.alarm.SyncSurveyCondition;
import app.survey.alarm.WorkRequestBuilder;

import app.dialog.AppUtils;
import app.dialog.CachedBitmap;
import app.dialog.ScreenUtils;

import android.content.ContentValues;
import android.content.Context;

import androidx.work.ListenableWorker.Result;
import androidx.work.ListenableWorker.Result.Failure;
import androidx.work.ListenableWorker.Result.Success;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;

import app.survey.job.BaselineRef;
import app.survey.job.JobTarget;
import app.survey.job.ProfileJob;
import app.survey.job.ProfileJobs;

import app.survey.model.CompletionState;
import app.survey.model.ImageMetadata;
import app.survey.model.MediaType;
import app.survey.model.Question;
import app.survey.model.Question2;
import app.survey.model.SurveySetting;
import app.survey.model.SurveyProperty;

import app.font.BaselineStore;
import app.font.CompatHelper;
import app.font.SurveyStore;

import app.diagnostics.DiagnosticsLogger;

import survey.SurveyUtils;
import survey3.SurveyLoader;
import survey2.SyncScheduler;

import app.support.DefaultCallbacks;

/**
 * Runs the sync jobs from the service schedule and reports progress, output and errors through
 * WorkRequestBuilder under id 1.
 */
public class SyncSurveyWorkManager extends Worker {

	// Properties
	public int progress = 0;
	public int maxProgress = 0;

	public SyncSurveyWorkManager(Context context, WorkerParameters workerParams) {
		super(context, workerParams);
	}

	/**
	 * A false result from syncSurveys means the work was stopped, so finish is called. A true
	 * result can still follow an error that syncSurveys already passed to notifyError.
	 */
	@Override
	public final Result doWork() {
		try {
			if (syncSurveys())
				return new Success();
			else {
				WorkRequestBuilder.getInstance().finish();
				return new Failure();
			}
		} catch (SurveyException e) {
			WorkRequestBuilder.getInstance().notifyError(1, e);
			return new Failure();
		}
	}

	/**
	 * Returns false only when the worker is stopped or processSurvey returns null. Job, load and
	 * download errors are reported with notifyError and still return true.
	 */
	public final boolean syncSurveys() throws SurveyException {

		DiagnosticsLogger.logAction(SyncSurveyWorkManager.class, "Starting sync surveys");

		WorkRequestBuilder.getInstance().start(1);

		// Get the application context
		Context context = getApplicationContext();

		// Load the survey engine
		SurveyEngine surveyEngine = SurveyEngine.getInstance(context);

		// Get the device
		String uuid = SurveyUtils.getDeviceUuid();
		String screen = SurveyUtils.getScreenSizeName(context);

		// Build a list of jobs from the service schedule
		ArrayList<ProfileJob> jobs = ProfileJobs.buildProfileJobs(context, SyncScheduler.executeRequest(context));

		// Logs a list of jobs
		ProfileJobs.logJobList(jobs);

		if (isStopped())
			return false;

		// Count how many surveys there are to load
		int totalSurveys = 0;
		// Progress budget: 26 units per survey load or update, 1 per other job. For jobs of types
		// 1, 2, 6 and 4, totalSurveys is 3 and maxProgress is 26 + 26 + 1 + 1 = 54.
		int progressInterval = 0;
		for (ProfileJob job : jobs) {
			switch (job.jobType) {
				case 1: // survey load
				case 2: // survey update
					++totalSurveys;
					progressInterval += 26;
					break;
				case 6: // survey category update
					++totalSurveys;
					progressInterval += 1;
					break;
				default:
					progressInterval += 1;
			}
		}

		// Clear all values
		progress = 0;
		maxProgress = Math.max(progressInterval, 0);

		WorkRequestBuilder.getInstance().updateProgress(1, progress, maxProgress);

		// Process all the surveys
		List<Long> failedSurveys = new ArrayList<>();
		List<SurveyException> downloadExceptions = new ArrayList<>();
		int deleteCount = 0;
		int processCount = 0;
		for (ProfileJob job : jobs) {
			String jobName = job.describe();
			DiagnosticsLogger.logAction(SyncSurveyWorkManager.class, "Running sync job " + jobName);
			JobTarget surveyTarget = job.survey;
			// A delete failure in case 4 or 5 ends the whole run, and the jobs after it are
			// skipped. Download and load failures are collected and the loop continues.
			switch (job.jobType) {
				case 4: { // survey delete
					try {
						// Delete survey
						SurveyStore.deleteSurveyVersion(context, surveyTarget.surveyId, surveyTarget.version);
					} catch (SurveyException e) {
						WorkRequestBuilder.getInstance().notifyError(1, e);
						return true;
					}

					// Increment delete count
					++deleteCount;

					// Update progress
					incrementProgress();
				}
				break;
				case 5: { // delete results
					try {
						// Delete the baseline
						BaselineStore.deleteBaseline(context, job.baseline.baselineId);
					} catch (SurveyException e) {
						WorkRequestBuilder.getInstance().notifyError(1, e);
						return true;
					}

					// Update progress
					incrementProgress();
				}
				break;
				case 3: { // baseline download
					BaselineRef baselineTarget = job.baseline;
					CancelSignal abort = new SyncSurveyCondition(this, 2);

					BaselineStore networkService = SurveyUtils.getNetworkService();
					try {
						// Download the baseline and insert the record
						ProfileJobs.insertBaseline(context, networkService.createRecord(baselineTarget.baselineId, baselineTarget.surveyId, uuid, abort));
					} catch (SurveyException e1) {
						// Release the network client; a failure to release replaces the original error
						try {
							networkService.release();
							// Rethrown only to be caught just below. The loop goes on with the
							// next job either way.
							throw e1;
						} catch (SurveyException e2) {
							downloadExceptions.add(e2);
						}
					}

					// Update progress
					incrementProgress();
				}
				break;
				// Falls through into case 1 on purpose. The jobType checks inside case 1 stop
				// processCount from being incremented twice.
				case 2: { // survey update
					// Update the count of processed surveys
					WorkRequestBuilder.getInstance().setOutput(context.getString(R.string.download_progress_step, ++processCount, totalSurveys), 1);
				}
				case 1: { // survey load
					// Update the count of processed surveys
					if (job.jobType == 1)
						WorkRequestBuilder.getInstance().setOutput(context.getString(R.string.download_progress_step, ++processCount, totalSurveys), 1);

					// The cancel signal differs between a fresh load and an update.
					CancelSignal abort;
					if (job.jobType == 1)
						abort = new SyncSurveyCondition(this, 0);
					else
						abort = new SyncSurveyCondition(this, 1);

					try {
						// Process the survey
						Question processedSurvey = processSurvey(surveyTarget.surveyId, uuid, screen, abort);
						// Null means the worker was stopped mid-download. processSurvey has
						// already removed the partly saved survey.
						if (processedSurvey == null)
							return false;
					} catch (SurveyException e1) {
						failedSurveys.add(surveyTarget.surveyId);
						downloadExceptions.add(e1);
					}
				}
				break;
				// processCount is incremented here whether or not the load succeeded.
				case 6: { // survey category update
					try {
						SurveyLoader.loadSurvey(context, true);
					} catch (SurveyException e) {
						failedSurveys.add(surveyTarget.surveyId);
						downloadExceptions.add(e);
					}

					// Update count of processed surveys
					++processCount;

					// Update progress
					incrementProgress();
				}
				break;
				default:
					DiagnosticsLogger.logError(SyncSurveyWorkManager.class, "Unknown sync job type. Cannot process!");
					// Update progress
					incrementProgress();
			}

			if (isStopped())
				return false;
		}

		// Get the current survey
		DeviceConfig currentSurvey = null;
		try {
			currentSurvey = SurveyHelper.getCurrentSurvey(context);
		} catch (SurveyException e) {
			// Treated as no current survey
		}
		// With no current survey, the first local survey in the Available state is used. If there
		// is none, one is loaded through SurveyLoader.
		if (currentSurvey == null) {
			// Attempt to load one of the surveys
			try {
				Question installedSurvey = null;
				// Load a local survey
				Question[] surveys = SurveyStore.loadAllSurveys(context);
				for (Question survey : surveys) {
					if (survey.state == CompletionState.Available) {
						installedSurvey = survey;
						break;
					}
				}
				Question loadedSurvey;
				if (installedSurvey == null)
					loadedSurvey = SurveyLoader.loadSurvey(context, true);
				else
					loadedSurvey = installedSurvey;

				surveyEngine.setSurvey(loadedSurvey);
			} catch (SurveyException e) {
				// Notify the user the survey cannot be loaded
				WorkRequestBuilder.getInstance().notifyError(1, e);
				return true;
			}
		}

		// Update our profile
		surveyEngine.checkProfile();

		// Check for any errors
		if (downloadExceptions.size() > 0) {
			// Only the last collected error is reported. Returning here skips orphan cleanup, the
			// alarm refresh and the result message, but checkProfile has already run.
			SurveyException downloadException = downloadExceptions.get(downloadExceptions.size() - 1);
			WorkRequestBuilder.getInstance().notifyError(1, downloadException);
			return true;
		}

		if (isStopped())
			return false;

		try {
			// Cleanup any orphaned files
			ScreenFactory.cleanOrphanedResources(context);
		} catch (SurveyException e) {
			// Silently ignore
		}

		// Refresh the survey alarms
		SurveyAlarmScheduler.refreshAlarms(context);

		// Notify the user about the update
		String countError = "";
		// countError names the surveys that failed to download. With 3 failures, the formatted
		// string is given 3.
		if (failedSurveys.size() == 1)
			countError += AppHelper.getString(context, R.string.app_surveydownloadfail);
		else if (failedSurveys.size() > 1)
			countError += AppHelper.getFormattedString(R.string.app_multisurveydownloadfail, context, failedSurveys.size());

		String message;

		if (countError.length() > 0) {
			message = AppHelper.getString(context, R.string.app_surveyupdated);
			message += "\n" + countError;
		} else if (deleteCount > 0)
			message = AppHelper.getString(context, R.string.app_surveyupdated);
		else
			message = AppHelper.getString(context, R.string.app_surveyupdated_success);

		DiagnosticsLogger.logDebug(SyncSurveyWorkManager.class, "Finished sync survey");

		WorkRequestBuilder.getInstance().notifyResult(1, message, true);

		return true;
	}

	/***
	 * Downloads the survey and any media associated with it
	 * @param serverId the surveyId of a survey to download
	 * @param deviceId the device id for the device which is targeted
	 * @param screenType the screen size name of the device
	 * @param handler defines a cancel handler to use
	 * @return the Question downloaded, or null if the work was stopped
	 * @throws SurveyException thrown if an exception occurred
	 */
	public final Question processSurvey(long serverId, String deviceId, String screenType, CancelSignal handler) throws SurveyException {

		Context context = getApplicationContext();

		// Build a http download
		BaselineStore service = SurveyUtils.getNetworkService();

		// Download the survey
		SurveyConfig data = service.createEntry(serverId, deviceId, screenType, handler);

		// Update the progress
		advanceProgress(3);

		// A cancel seen here throws code 11 instead of returning null. Nothing has been saved yet,
		// so there is nothing to delete.
		if (handler.isCancelled())
			throw new SurveyException("Cancelled", 11);

		Question survey;
		// The survey does not exist as a Question yet, so a failed save is cleaned up by server
		// id.
		try {

			// Save the survey
			survey = app.survey.SurveyUtils.saveSurvey(context, data);

		} catch (SurveyException e) {
			SurveyStore.deleteSurveyById(context, serverId);
			throw e;
		}

		// Update the progress
		advanceProgress(3);

		// Attempt to download the header image if available
		if (survey.hasText())
			try {
				HttpClient cbSurveyMis = service.getCallback();
				downloadFileIfMissing(context, cbSurveyMis, survey.text, survey, handler);
			} catch (SurveyException e) {
				SurveyStore.deleteSurveyCascade(context, survey);
				throw e;
			}

		// From here on, a stop at any checkpoint discards the saved survey through
		// deleteSurveyCascade. The survey is only marked Available at the end.
		if (isStopped()) {
			SurveyStore.deleteSurveyCascade(context, survey);
			return null;
		}

		// Download question hints
		Question2[] questions = SurveyAlarmScheduler.loadResultsBySurvey(context, survey);
		for (Question2 question : questions) {
			// Check for an image
			if (question.hasHint())
				try {
					HttpClient cbSurvey = service.getCallback();
					downloadFileIfMissing(context, cbSurvey, question.hint, survey, handler);
				} catch (SurveyException e) {
					SurveyStore.deleteSurveyCascade(context, survey);
					throw e;
				}

			if (isStopped()) {
				SurveyStore.deleteSurveyCascade(context, survey);
				return null;
			}
		}

		// Update our progress
		incrementProgress();

		// Query any survey properties with a URL value and insert it into our db, if they are
		// not background images. If they are background images, download a copy scaled to the
		// current screen size.
		SurveyProperty[] properties;
		try {
			properties = SurveyLoader.queryImageUrls(context, survey);
		} catch (SurveyException e) {
			SurveyStore.deleteSurveyCascade(context, survey);
			throw e;
		}

		if (properties.length > 0) {
			int propertyLength = properties.length;
			// Up to six progress ticks spread over the properties. With 13 properties the interval
			// is 2, so ticks fall at i = 2, 4, 6, 8, 10, 12. With fewer than 6 properties the
			// interval is 0, no tick happens in the loop, and a single advanceProgress(6) runs
			// after it.
			int propertyInterval = propertyLength / 6;
			int propertySingleInterval = 0;
			for (int i = 0; i < propertyLength; ++i) {
				SurveyProperty property = properties[i];
				if (property.getSetting() == SurveySetting.BackgroundImageUrl || property.getSetting() == SurveySetting.LockScreenImageUrl) {
					// Get the current screen sizes
					int screenWidth = ScreenUtils.getUsableWidth(context);
					int screenHeight = ScreenUtils.getScreenWidth(context);
					try {
						HttpClient cbSurveyProperty = service.getCallback();
						String imageUrl = property.value;
						// A resource that is already stored is not downloaded again.
						if (ScreenFactory.findResource(context, imageUrl, survey) == null) {
							// Download the image and scale it to the screen size
							CachedBitmap image = downloadSurveyFile(context, cbSurveyProperty, imageUrl, handler);
							image.scaleTo(context, screenWidth, screenHeight);

							// Insert the media file into the owner table
							survey2.SurveyHelper.uploadImage(context, survey, imageUrl, image);

							// Delete the media file
							image.delete();
						}
					} catch (SurveyException e) {
						SurveyStore.deleteSurveyCascade(context, survey);
						throw e;
					}
				} else
					try {
						HttpClient cbSurveyProperty = service.getCallback();
						downloadFileIfMissing(context, cbSurveyProperty, property.value, survey, handler);
					} catch (SurveyException e) {
						SurveyStore.deleteSurveyCascade(context, survey);
						throw e;
					}

				// Update our progress
				try {
					// i > 0 keeps the first item from ticking. Any exception from the progress
					// update discards the survey and becomes code 11.
					if (propertyInterval > 0 && i > 0 && ((i / propertyInterval) > propertySingleInterval)) {
						propertySingleInterval = i / propertyInterval;
						incrementProgress();
					}
				} catch (Exception e) {
					SurveyStore.deleteSurveyCascade(context, survey);
					throw new SurveyException(11, e);
				}

				if (isStopped()) {
					SurveyStore.deleteSurveyCascade(context, survey);
					return null;
				}
			}

			// Advance the progress
			if (propertyInterval == 0)
				advanceProgress(6);
		} else
			advanceProgress(6);

		// Query any survey media resources and import a copy of it
		ImageMetadata[] resources;
		try {
			resources = ProfileJobs.loadAssetsForDevice(context, survey);
		} catch (SurveyException e) {
			SurveyStore.deleteSurveyCascade(context, survey);
			throw e;
		}

		if (resources.length > 0) {
			int resourceLength = resources.length;
			// Same tick spacing as the properties: 6 resources give an interval of 1 and ticks at
			// i = 1 through 5.
			int resourceInterval = resourceLength / 6;
			int resourceSingleInterval = 0;
			for (int i = 0; i < resourceLength; ++i) {
				// Attempt to download the media resource
				ImageMetadata resource = resources[i];
				try {
					HttpClient cbDevice = service.getCallback();
					downloadFileIfMissing(context, cbDevice, resource.label, survey, handler);
				} catch (SurveyException e) {
					SurveyStore.deleteSurveyCascade(context, survey);
					throw e;
				}

				// Update our progress
				try {
					if (resourceInterval > 0 && i > 0 && ((i / resourceInterval) > resourceSingleInterval)) {
						resourceSingleInterval = i / resourceInterval;
						incrementProgress();
					}
				} catch (Exception e) {
					SurveyStore.deleteSurveyCascade(context, survey);
					throw new SurveyException(11, e);
				}

				if (isStopped()) {
					SurveyStore.deleteSurveyCascade(context, survey);
					return null;
				}
			}

			// Advance the progress if not yet updated
			if (resourceInterval == 0)
				advanceProgress(6);

			if (isStopped()) {
				SurveyStore.deleteSurveyCascade(context, survey);
				return null;
			}
		} else
			advanceProgress(6);

		// Update our progress
		incrementProgress();

		Question2[] urlQuestions;
		try {
			urlQuestions = SurveyAlarmScheduler.loadUrlResults(context, survey);
		} catch (SurveyException e) {
			SurveyStore.deleteSurveyCascade(context, survey);
			throw e;
		}
		if (urlQuestions.length > 0) {

			for (Question2 question : urlQuestions) {
				// Get the prefix
				String videoPrefix = AppUtils.getUrlPrefix(question.title);

				// Questions whose title yields an empty prefix are skipped.
				if (videoPrefix.length() > 0) {
					HttpClient cbTempSurvey = service.getCallback();
					if (ScreenFactory.findResource(context, videoPrefix, survey) == null) {
						String videoUrl = videoPrefix.trim();

						try {
						// Download the video, encoding any spaces in the url
						TaggedHolder download = cbTempSurvey.getWithRetries(videoUrl.replace(" ", "%20"), new DefaultCallbacks(9));
						if (!download.hasContent()) {
							download.deleteFile();
							throw new SurveyException("Server returned invalid response.", 2);
						}

						// Register the video file in the database
						Long surveyId = survey.serverId;
						// The stored file name is a random UUID, so two videos never share a file
						// in the media directory.
						String fileName = UUID.randomUUID().toString();
						MediaType mediaType = MediaType.Video;
						ContentValues values = new ContentValues();
						SurveyDatabase.putLong(values, ThumbnailColumns.ownerIdColumn, surveyId);
						SurveyDatabase.putString(values, ThumbnailColumns.fileNameColumn, videoUrl);
						SurveyDatabase.putString(values, ThumbnailColumns.typeColumn, (String) SurveyStore.findKeyByValue(ThumbnailMapper.typeNames, mediaType));
						SurveyDatabase.putString(values, ThumbnailColumns.uuidColumn, fileName);
						SurveyDatabase.insertRow(context, ThumbnailMapper.thumbnailTable, values);

						// Save the video into the media directory
						File mediaDirectory = CompatHelper.getResourceDirectory(context);
						File file = new File(mediaDirectory, fileName);
						BufferedOutputStream stream;
						try {
							FileOutputStream fileStream = new FileOutputStream(file);
							stream = new BufferedOutputStream(fileStream);
						} catch (Exception e) {
							download.deleteFile();
							throw new SurveyException(2, e);
						}
						download.copyFileWithProgress(stream, new DefaultCallbacks(10));
						try {
							stream.flush();
							stream.close();
						} catch (IOException e) {
							download.deleteFile();
							throw new SurveyException(2, e);
						}
						download.deleteFile();
						} catch (SurveyException e) {
							SurveyStore.deleteSurveyCascade(context, survey);
							throw e;
						}
					}
				}
			}

			// The stop check runs once, after all URL questions.
			if (isStopped()) {
				SurveyStore.deleteSurveyCascade(context, survey);
				return null;
			}
		}

		// Update status to downloaded
		survey.state = CompletionState.Available;
		try {
			SurveyStore.updateSurvey(context, survey);
		} catch (Exception e) {
			SurveyStore.deleteSurveyCascade(context, survey);
			throw new SurveyException(11, e);
		}

		return survey;
	}

	/**
	 * Progress is clamped at maxProgress, so steps beyond the budget leave it at the maximum. With
	 * max 54, a call at 54 stays at 54.
	 */
	public final void incrementProgress() {
		progress = Math.min(progress + 1, maxProgress);
		WorkRequestBuilder.getInstance().updateProgress(1, progress, maxProgress);
	}

	public final void advanceProgress(int count) {
		progress = Math.min(progress + count, maxProgress);
		WorkRequestBuilder.getInstance().updateProgress(1, progress, maxProgress);
	}

	/**
	 * Trims the URL and downloads it into a new CachedBitmap, which the caller must delete. The
	 * temporary download is removed on every path shown. Empty content throws code 2.
	 */
	public static CachedBitmap downloadSurveyFile(Context context, HttpClient client, String url, CancelSignal handler) throws SurveyException {
		// Strip whitespace characters from the url, if any
		url = url.trim();

		TaggedHolder download = client.getWithRetries(url, handler);

		if (!download.hasContent()) {
			download.deleteFile();
			throw new SurveyException("Server returned invalid response.", 2);
		}

		try {
			// Save the resource
			CachedBitmap resource = new CachedBitmap();
			OutputStream stream = resource.openOutputStream(context);

			// Save the file
			download.copyFileTo(stream);

			// Close the stream
			stream.close();

			// Delete the holder
			download.deleteFile();

			// Return the resource
			return resource;
		} catch (Exception e) {
			download.deleteFile();
			throw new SurveyException(2, e);
		}
	}

	/**
	 * Does nothing when the resource is already stored. Otherwise the bitmap is deleted once it
	 * has been passed to uploadImage.
	 */
	public static void downloadFileIfMissing(Context context, HttpClient client, String mediaUrl, Question survey, CancelSignal handler) throws SurveyException {
		// Determine if file exists
		Object resource = ScreenFactory.findResource(context, mediaUrl, survey);
		if (resource != null)
			return; // File has already been downloaded. Nothing else to do!

		// Download the media file
		CachedBitmap image = downloadSurveyFile(context, client, mediaUrl, handler);

		// Insert the media file into the owner table
		survey2.SurveyHelper.uploadImage(context, survey, mediaUrl, image);

		// Delete the media file
		image.delete();
	}

}
