/*
 * Downloads and removes surveys and baselines according to a list of sync jobs, then makes sure
 * the engine has a survey selected. run builds the jobs from a device profile (fetched once and
 * kept in the database field), sizes the progress bar from the job types, and dispatches each job.
 * Survey downloads go through syncSurvey, which saves the survey definition and then fetches each
 * referenced image, answer asset, device asset and video through downloadAsset and fetchResponse.
 * The progress range set in run is used up step by step inside syncSurvey, and a failure after the
 * survey is saved deletes the whole survey. Deletion failures stop run at once, while download
 * failures are collected and reported after the remaining jobs have run.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import app.dialog.AppUtils;
import app.dialog.CachedBitmap;
import app.dialog.ScreenUtils;
import app.diagnostics.DiagnosticsLogger;
import app.font.BaselineStore;
import app.font.CompatHelper;
import app.font.SurveyStore;
import app.http.HttpClient;
import app.http.TaggedHolder;
import app.survey.SurveyUtils;
import app.survey.alarm.AlarmResultLoader;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.db.DeviceConfig;
import app.survey.db.SurveyDatabase;
import app.survey.db.ThumbnailColumns;
import app.survey.db.ThumbnailMapper;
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
import app.survey.model.QuestionProperty;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveySetting;
import app.view.DeviceProfile;
import app.view.SurveyConfig;
import app.view.SurveyHelper;
import com.teltaria.engine.surveyscreen.ScreenFactory;
import mapping.JobTypeMapper;
import survey2.SyncScheduler;
import survey3.SurveyLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public final class DownloadSurveysTask
        extends SurveyTask {
    /**
     * Device profile the sync job list is built from. run fetches it through SyncScheduler only
     * when it is still null, so a caller may set it beforehand and a second run reuses the first
     * one.
     */
    public DeviceProfile database = null;

    public DownloadSurveysTask(Context context) {
        super(context);
    }

    /**
     * Fetches a URL, trimmed first, with retries into a new CachedBitmap that the caller owns and
     * must delete. The temporary download held by the TaggedHolder is deleted on each path: when
     * it has no content (error code 2), after a successful copy, and when the copy fails, where
     * the cause is wrapped with code 2.
     */
    public static CachedBitmap fetchResponse(Context context, HttpClient client, String url)
            throws SurveyException {
        TaggedHolder taggedHolder = client.getWithRetries(url.trim(), new DefaultCallbacks(20));
        if (!taggedHolder.hasContent()) {
            taggedHolder.deleteFile();
            throw new SurveyException("Server returned invalid response.", 2);
        }
        try {
            CachedBitmap cachedBitmap = new CachedBitmap();
            OutputStream outputStream = cachedBitmap.openOutputStream(context);
            taggedHolder.copyFileTo(outputStream);
            outputStream.close();
            taggedHolder.deleteFile();
            return cachedBitmap;
        } catch (Exception exception) {
            taggedHolder.deleteFile();
            throw new SurveyException(2, exception);
        }
    }

    @Override
    public final void onError() {
    }

    @Override
    public final TaskResult run()
            throws SurveyException {
        // Outcome returned by each early exit that stores this.exception; only the disable check
        // and the final success path return anything else.
        TaskResult taskResult = TaskResult.Exception;
        Context context = this.context;
        DiagnosticsLogger.logAction(DownloadSurveysTask.class, "Starting download surveys");
        try {
            // A boolean resource acts as a kill switch: when it is true the task ends as Failure
            // with a user-facing message before any job runs. An error while reading it is wrapped
            // with code 11.
            if (context.getResources().getBoolean(2131034129)) {
                DiagnosticsLogger.logAction(DownloadSurveysTask.class,
                        "Survey download is disabled in this release. Please update to download surveys.");
                this.resultMessage = "Survey download is disabled in this release. Please update to download surveys.";
                return TaskResult.Failure;
            }
        } catch (Exception exception) {
            this.exception = new SurveyException(11, exception);
            return taskResult;
        }
        SurveyTask.pause();
        SurveyEngine engine;
        String deviceUuid;
        String screenSizeName;
        try {
            engine = SurveyEngine.getInstance(context);
            deviceUuid = survey.SurveyUtils.getDeviceUuid();
            screenSizeName = survey.SurveyUtils.getScreenSizeName(context);
        } catch (SurveyException surveyException) {
            this.exception = surveyException;
            return taskResult;
        }
        // A one-step range is shown while the profile is fetched; the real total is set once the
        // jobs have been counted.
        setMaxProgress(1);
        setProgress(0);
        if (this.database == null) {
            try {
                this.database = SyncScheduler.executeRequest(context);
            } catch (SurveyException surveyException) {
                this.exception = surveyException;
                return taskResult;
            }
        }
        context.getResources().getBoolean(2131034124);
        ArrayList jobs = ProfileJobs.buildProfileJobs(context, this.database);
        ProfileJobs.logJobList(jobs);
        int totalProgress = 0;
        int surveyJobCount = 0;
        // Sizes the progress bar from the mapped job types: a mapped type 0 or 1 is a survey
        // download worth 26 steps, and any other job is one step. Types 0, 1 and 5 count toward
        // the total shown in the "n of m" message. For example, two downloads and one other job
        // give 26 + 26 + 1 = 53 steps and a survey job count of 2.
        for (Object item : jobs) {
            int type = JobTypeMapper.mapType(((ProfileJob) item).jobType);
            if (type != 0 && type != 1) {
                if (type == 5) {
                    surveyJobCount++;
                }
                totalProgress++;
                continue;
            }
            // A survey download reports many progress steps of its own.
            surveyJobCount++;
            totalProgress += 26;
        }
        if (totalProgress < 1) {
            setMaxProgress(1);
        } else {
            setMaxProgress(totalProgress);
        }
        setProgress(0);
        ArrayList failedSurveyIds = new ArrayList<>();
        ArrayList errors = new ArrayList<>();
        int downloadedCount = 0;
        // Dispatch uses the raw jobType, not the mapped type used for counting. downloadedCount
        // grows only when a type 1 or 2 download or a type 6 load succeeds; it feeds both the "n
        // of m" message and the final summary.
        for (Object item : jobs) {
            ProfileJob profileJob = (ProfileJob) item;
            String description = profileJob.describe();
            DiagnosticsLogger.logAction(DownloadSurveysTask.class, "Running sync job " + description);
            JobTarget jobTarget = profileJob.survey;
            int jobType = profileJob.jobType;
            int nextCount;
            // Deleting a survey version or a baseline is fatal on failure: run returns at once
            // with the exception, skipping the remaining jobs and the engine checks after the
            // loop.
            if (jobType == 4) {
                try {
                    SurveyStore.deleteSurveyVersion(context, jobTarget.surveyId, jobTarget.version);
                } catch (SurveyException surveyException) {
                    this.exception = surveyException;
                    return taskResult;
                }
                incrementProgress();
                nextCount = downloadedCount;
            } else {
                BaselineRef baselineRef = profileJob.baseline;
                if (jobType == 5) {
                    try {
                        BaselineStore.deleteBaseline(context, baselineRef.baselineId);
                    } catch (SurveyException surveyException) {
                        this.exception = surveyException;
                        return taskResult;
                    }
                    incrementProgress();
                    nextCount = downloadedCount;
                } else if (jobType == 1 || jobType == 2) {
                    // nextCount is the n shown as "n of surveyJobCount" for this download. On
                    // failure it falls back to the old count, so the next download shows the same
                    // n. The error is collected instead of ending the loop, so later jobs still
                    // run.
                    nextCount = downloadedCount + 1;
                    setDialogMessage(AppHelper.getFormattedString(2131820644, context, nextCount, surveyJobCount));
                    try {
                        syncSurvey(jobTarget.surveyId, deviceUuid, screenSizeName);
                    } catch (SurveyException surveyException) {
                        failedSurveyIds.add(Long.valueOf(jobTarget.surveyId));
                        errors.add(surveyException);
                        nextCount = downloadedCount;
                    }
                } else if (jobType == 3) {
                    // Fetches a baseline record through the network service and inserts it
                    // locally. A failure is recorded as an error, but the job still advances one
                    // step and the survey id is not added to the failed list.
                    try {
                        BaselineStore baselineStore = survey.SurveyUtils.getNetworkService();
                        ProfileJobs.insertBaseline(context, baselineStore.createRecord(baselineRef.baselineId,
                                baselineRef.surveyId, deviceUuid, new DefaultCallbacks(18)));
                    } catch (SurveyException surveyException) {
                        errors.add(surveyException);
                    }
                    incrementProgress();
                    nextCount = downloadedCount;
                } else if (jobType == 6) {
                    try {
                        SurveyLoader.loadSurvey(context, true);
                        nextCount = downloadedCount + 1;
                    } catch (SurveyException surveyException) {
                        failedSurveyIds.add(Long.valueOf(jobTarget.surveyId));
                        errors.add(surveyException);
                        nextCount = downloadedCount;
                    }
                } else {
                    // Unknown job types are logged and skipped, still advancing one progress step.
                    DiagnosticsLogger.logError(DownloadSurveysTask.class,
                            "Unknown sync job type. Cannot process!");
                    incrementProgress();
                    nextCount = downloadedCount;
                }
            }
            downloadedCount = nextCount;
        }
        // Makes sure the engine has a survey after syncing. An error reading the current survey is
        // treated as no survey; the first stored survey is then used, or one is loaded when none
        // is stored. A SurveyException from SurveyLoader.loadSurvey here propagates out of run.
        DeviceConfig activeSurvey = null;
        try {
            activeSurvey = SurveyHelper.getCurrentSurvey(context);
        } catch (SurveyException surveyException) {
        }
        if (activeSurvey == null) {
            Question[] allSurveys = SurveyStore.loadAllSurveys(context);
            if (allSurveys.length == 0) {
                engine.setSurvey(SurveyLoader.loadSurvey(context, true));
            } else {
                engine.setSurvey(allSurveys[0]);
            }
        }
        engine.checkProfile();
        // Success only when no job recorded an error. The summary depends on downloadedCount: 0
        // gives the plain message, 1 a fixed line, and more a formatted count under the heading
        // string, so 3 downloads format the number 3.
        if (errors.size() <= 0) {
            String summary = "";
            if (downloadedCount == 1) {
                summary = "" + AppHelper.getString(context, 2131820652);
            } else if (downloadedCount > 1) {
                summary = "" + AppHelper.getFormattedString(2131820651, context, downloadedCount);
            }
            this.resultMessage = (summary.length() == 0)
                    ? AppHelper.getString(context, 2131820678)
                    : (AppHelper.getString(context, 2131820679) + "\n" + summary);
            try {
                // Orphan cleanup and the alarm refresh happen only on success. A cleanup failure
                // is ignored, so it cannot turn a completed download into an error.
                ScreenFactory.cleanOrphanedResources(context);
            } catch (SurveyException surveyException) {
            }
            SurveyAlarmScheduler.refreshAlarms(context);
            DiagnosticsLogger.logAction(DownloadSurveysTask.class, "Download surveys complete");
            return TaskResult.Success;
        }
        // With several errors, only the last one collected is reported; earlier ones are dropped.
        this.exception = (SurveyException) errors.get(errors.size() - 1);
        return taskResult;
    }

    @Override
    public final void setupDialog() {
        showTitleRes(3, 2131820674);
    }

    /**
     * Skips the fetch when findResource already has the asset for this URL and question, so an
     * asset repeated across screens or properties is fetched once. Otherwise the fetched bitmap is
     * passed to uploadImage and the temporary bitmap is then deleted.
     */
    public final void downloadAsset(HttpClient client, String assetUrl, Question question) throws SurveyException {
        Context context = this.context;
        if (ScreenFactory.findResource(context, assetUrl, question) != null) {
            return;
        }
        CachedBitmap cachedBitmap = fetchResponse(context, client, assetUrl);
        survey2.SurveyHelper.uploadImage(context, question, assetUrl, cachedBitmap);
        cachedBitmap.delete();
    }

    /**
     * Downloads one survey and all its assets, using up the progress steps that run reserved for
     * it. Assets come from the saved survey in this order: text image, screen hints, survey
     * properties, answer values, device assets, then video URLs. Before saveSurvey succeeds there
     * is no Question, so that failure deletes by id; each later failure deletes the survey with
     * deleteSurveyCascade and rethrows.
     */
    public final void syncSurvey(long surveyId, String deviceUuid, String screenSizeName)
            throws SurveyException {
        Context context = this.context;
        BaselineStore baselineStore = survey.SurveyUtils.getNetworkService();
        // Requests the survey configuration for this device and screen size through the network
        // service; three steps are credited once it returns.
        SurveyConfig surveyConfig = baselineStore.createEntry(surveyId, deviceUuid, screenSizeName, new DefaultCallbacks(19));
        incrementProgress();
        incrementProgress();
        incrementProgress();
        Question question;
        try {
            question = SurveyUtils.saveSurvey(context, surveyConfig);
        } catch (SurveyException surveyException) {
            SurveyStore.deleteSurveyById(context, surveyId);
            throw surveyException;
        }
        incrementProgress();
        incrementProgress();
        incrementProgress();
        if (question.hasText()) {
            try {
                downloadAsset(baselineStore.getCallback(), question.text, question);
            } catch (SurveyException surveyException) {
                SurveyStore.deleteSurveyCascade(context, question);
                throw surveyException;
            }
        }
        Question2[] screens = SurveyAlarmScheduler.loadResultsBySurvey(context, question);
        for (Question2 screen : screens) {
            if (screen.hasHint()) {
                try {
                    downloadAsset(baselineStore.getCallback(), screen.hint, question);
                } catch (SurveyException surveyException) {
                    SurveyStore.deleteSurveyCascade(context, question);
                    throw surveyException;
                }
            }
        }
        incrementProgress();
        SurveyProperty[] surveyProperties;
        try {
            surveyProperties = SurveyLoader.queryImageUrls(context, question);
        } catch (SurveyException surveyException) {
            SurveyStore.deleteSurveyCascade(context, question);
            throw surveyException;
        }
        // Progress for each asset list is split into about six increments. step is the list length
        // divided by six, and a step is credited whenever index / step passes the last value
        // reported. With 13 properties step is 2, so increments fire at indices 2, 4, ..., 12, six
        // in all. Lists shorter than six give step 0 and get one advanceProgress call instead.
        if (surveyProperties.length > 0) {
            int step = surveyProperties.length / 6;
            int reportedSteps = 0;
            for (int index = 0; index < surveyProperties.length; index++) {
                SurveyProperty surveyProperty = surveyProperties[index];
                // Background and lock-screen images are scaled to the usable and full screen width
                // before upload. Every other property value is fetched as a plain asset through
                // downloadAsset. The scaled path makes the same already-stored check itself.
                if (surveyProperty.getSetting() != SurveySetting.BackgroundImageUrl
                        && surveyProperty.getSetting() != SurveySetting.LockScreenImageUrl) {
                    try {
                        downloadAsset(baselineStore.getCallback(), surveyProperty.value, question);
                    } catch (SurveyException surveyException) {
                        SurveyStore.deleteSurveyCascade(context, question);
                        throw surveyException;
                    }
                } else {
                    int usableWidth = ScreenUtils.getUsableWidth(context);
                    int screenWidth = ScreenUtils.getScreenWidth(context);
                    try {
                        HttpClient client = baselineStore.getCallback();
                        String url = surveyProperty.value;
                        if (ScreenFactory.findResource(context, url, question) == null) {
                            CachedBitmap bitmap = fetchResponse(context, client, url);
                            bitmap.scaleTo(context, usableWidth, screenWidth);
                            survey2.SurveyHelper.uploadImage(context, question, url, bitmap);
                            bitmap.delete();
                        }
                    } catch (SurveyException surveyException) {
                        SurveyStore.deleteSurveyCascade(context, question);
                        throw surveyException;
                    }
                }
                try {
                    // step > 0 is tested first because with step 0, index / step would throw; such
                    // lists rely on the single advanceProgress call after the loop.
                    if (step > 0 && index > 0 && index / step > reportedSteps) {
                        reportedSteps = index / step;
                        incrementProgress();
                    }
                } catch (Exception exception) {
                    SurveyStore.deleteSurveyCascade(context, question);
                    throw new SurveyException(11, exception);
                }
            }
            if (step == 0) {
                advanceProgress();
            }
        } else {
            advanceProgress();
        }
        QuestionProperty[] questionProperties;
        try {
            questionProperties = SurveyUtils.loadAnswers(context, question);
        } catch (SurveyException surveyException) {
            SurveyStore.deleteSurveyCascade(context, question);
            throw surveyException;
        }
        if (questionProperties.length > 0) {
            // Answer values are fetched with the same six-way progress split as the properties
            // above.
            int step = questionProperties.length / 6;
            int reportedSteps = 0;
            for (int index = 0; index < questionProperties.length; index++) {
                QuestionProperty questionProperty = questionProperties[index];
                try {
                    downloadAsset(baselineStore.getCallback(), questionProperty.value, question);
                } catch (SurveyException surveyException) {
                    SurveyStore.deleteSurveyCascade(context, question);
                    throw surveyException;
                }
                try {
                    if (step > 0 && index > 0 && index / step > reportedSteps) {
                        reportedSteps = index / step;
                        incrementProgress();
                    }
                } catch (Exception exception) {
                    SurveyStore.deleteSurveyCascade(context, question);
                    throw new SurveyException(11, exception);
                }
            }
            if (step == 0) {
                advanceProgress();
            }
        } else {
            advanceProgress();
        }
        ImageMetadata[] imageMetadata;
        try {
            imageMetadata = ProfileJobs.loadAssetsForDevice(context, question);
        } catch (SurveyException surveyException) {
            SurveyStore.deleteSurveyCascade(context, question);
            throw surveyException;
        }
        if (imageMetadata.length > 0) {
            // Device assets use their label as the URL, with the same progress split.
            int step = imageMetadata.length / 6;
            int reportedSteps = 0;
            for (int index = 0; index < imageMetadata.length; index++) {
                ImageMetadata metadata = imageMetadata[index];
                try {
                    downloadAsset(baselineStore.getCallback(), metadata.label, question);
                } catch (SurveyException surveyException) {
                    SurveyStore.deleteSurveyCascade(context, question);
                    throw surveyException;
                }
                try {
                    if (step > 0 && index > 0 && index / step > reportedSteps) {
                        reportedSteps = index / step;
                        incrementProgress();
                    }
                } catch (Exception exception) {
                    SurveyStore.deleteSurveyCascade(context, question);
                    throw new SurveyException(11, exception);
                }
            }
            if (step == 0) {
                advanceProgress();
            }
        } else {
            advanceProgress();
        }
        incrementProgress();
        Question2[] urlScreens;
        try {
            urlScreens = SurveyAlarmScheduler.loadUrlResults(context, question);
        } catch (SurveyException surveyException) {
            SurveyStore.deleteSurveyCascade(context, question);
            throw surveyException;
        }
        if (urlScreens.length > 0) {
            // Video downloads report their own 0..100 progress; the outer progress is restored afterwards.
            savedMaxProgress = maxProgress;
            savedProgress = progress;
            setProgress(0);
            setMaxProgress(100);
            int screenCount = urlScreens.length;
            DiagnosticsLogger.logDebug(DownloadSurveysTask.class, "Got " + screenCount + " Screens with URLS in them!!");
            for (Question2 screen : urlScreens) {
                // Only screens whose title yields a URL prefix are downloaded, and only when no
                // resource is yet stored for that URL and question.
                String mediaUrl = AppUtils.getUrlPrefix(screen.title);
                if (mediaUrl.length() > 0) {
                    HttpClient client = baselineStore.getCallback();
                    if (ScreenFactory.findResource(context, mediaUrl, question) == null) {
                        String trimmed = mediaUrl.trim();
                        try {
                        // Spaces in the trimmed URL are encoded as %20 for the request, while the
                        // row below stores the trimmed URL with its spaces.
                        TaggedHolder taggedHolder = client.getWithRetries(trimmed.replace(" ", "%20"), new DefaultCallbacks(21));
                        if (!taggedHolder.hasContent()) {
                            taggedHolder.deleteFile();
                            throw new SurveyException("Server returned invalid response.", 2);
                        }
                        // Records a Video thumbnail row holding the survey's serverId, the trimmed
                        // URL and a random UUID. The UUID is also the file name in the resource
                        // directory, which ties the row to the file. The row is inserted before
                        // the file is written.
                        Long parentId = question.serverId;
                        String mediaFileName = UUID.randomUUID().toString();
                        MediaType mediaType = MediaType.Video;
                        TaggedHolder mediaTable = ThumbnailMapper.thumbnailTable;
                        ContentValues contentValues = new ContentValues();
                        SurveyDatabase.putRequiredLong(contentValues, ThumbnailColumns.ownerIdColumn, parentId);
                        SurveyDatabase.putRequiredString(contentValues, ThumbnailColumns.fileNameColumn, trimmed);
                        SurveyDatabase.putRequiredString(contentValues, ThumbnailColumns.typeColumn,
                                (String) SurveyStore.findKeyByValue(ThumbnailMapper.typeNames, mediaType));
                        SurveyDatabase.putRequiredString(contentValues, ThumbnailColumns.uuidColumn, mediaFileName);
                        SurveyDatabase.insertRow(context, mediaTable, contentValues);
                        File dir = CompatHelper.getResourceDirectory(context);
                        File mediaFile = new File(dir, mediaFileName);
                        BufferedOutputStream progressStream;
                        try {
                            FileOutputStream fos = new FileOutputStream(mediaFile);
                            progressStream = new BufferedOutputStream(fos);
                        } catch (Exception exception) {
                            taggedHolder.deleteFile();
                            throw new SurveyException(2, exception);
                        }
                        // Copies the body into the file while reporting progress against the
                        // 0..100 range set above. The temporary download is deleted both when
                        // flush and close fail and after they succeed.
                        taggedHolder.copyFileWithProgress(progressStream, new AlarmResultLoader(11, this));
                        try {
                            progressStream.flush();
                            progressStream.close();
                        } catch (IOException ioException) {
                            taggedHolder.deleteFile();
                            throw new SurveyException(2, ioException);
                        }
                        taggedHolder.deleteFile();
                        } catch (SurveyException surveyException) {
                            SurveyStore.deleteSurveyCascade(context, question);
                            throw surveyException;
                        }
                    }
                }
            }
            maxProgress = savedMaxProgress;
            progress = savedProgress;
            // Posts to the progress handler only when a dialog exists, so that the restored outer
            // values can reach the display.
            if (dialog != null) {
                Handler handler = this.progressHandler;
                handler.sendMessage(handler.obtainMessage());
            }
        }
        // Marking the survey Available and saving it is the last step. A failure here still
        // removes the whole survey, with the cause wrapped with code 11.
        question.state = CompletionState.Available;
        try {
            SurveyStore.updateSurvey(context, question);
        } catch (Exception exception) {
            SurveyStore.deleteSurveyCascade(context, question);
            throw new SurveyException(11, exception);
        }
        baselineStore.release();
    }
}
