/*
 * Guides one survey response through its screens and keeps it tied to the stored path log, loop
 * rows, baseline and alarm window. initialise must run first: it loads the survey, its settings,
 * the first alarm and the baseline, applies theme and font settings, creates or resumes the
 * result, and rebuilds screenPath from the last logged screen. getNextScreens and goBack then move
 * along the path: getNextScreens computes a destination id from order links, answer jumps, rules
 * that hide screens and loop containers, and goBack drops the latest log row. Both resolve the id
 * with loadScreens, which refills screenPath and the first/last flags. beginLoop,
 * beginLoopAtLastScreen and finishLoop set and clear loopState, which the navigation methods read
 * and log. completeResult and resetSurvey end or restart the result.
 */
package app.survey.export;

import app.survey.db.AlbumColumns;
import app.survey.db.AnswerColumns;
import app.survey.db.CounterColumns;
import app.survey.db.DeviceConfig;
import app.survey.db.EventTable;
import app.survey.db.FolderColumns;
import app.survey.db.HistoryColumns;
import app.survey.db.InsertBatch;
import app.survey.db.ItemTable;
import app.survey.db.NoteRow;
import app.survey.db.ScreenColumns;
import app.survey.db.GenreColumns;
import app.survey.db.SongColumns;
import app.survey.db.SurveyColumns;
import app.survey.db.SurveyDatabase;

import app.survey.job.Formatter2;

import app.survey.alarm.AlarmParser;
import app.survey.alarm.AlarmResultLoader;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.alarm.AlarmWindowStatus;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.alarm.SurveyAlarm;

import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.ConditionOperator;
import app.survey.model.ImageMetadata;
import app.survey.model.QuestionProperty;
import app.survey.model.QuestionType;
import app.survey.model.Rule;
import app.survey.model.SettingKey;
import app.survey.model.Question2;
import app.survey.model.Reference;
import app.survey.model.RuleAction;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveyResponse;
import app.survey.model.SurveySetting;
import app.survey.model.TimeSpan;
import app.survey.model.Validation;

import app.survey.layout.StorageUtils;

import work.runtime.WorkSpecDao;

import app.view.SurveyHelper;

import app.dispatch.AutoUploadHelper;
import app.dispatch.SurveyLocationHelper;
import app.dispatch.WorkerUtils;

import app.theme.BarcodeScannerController;
import app.theme.DrawableThemeManager;
import app.theme.NavigationBarThemeManager;
import app.theme.TextStyleManager;

import app.diagnostics.DiagnosticsLogger;

import app.controller.SurveyListener;

import app.dialog.SettingsStore;

import app.font.FontFileUtil;

import settings.Holder;

import survey.SurveyUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;

import com.teltaria.engine.activity.SurveyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Future;

import lombok.SneakyThrows;

public final class SurveyFlowController {
    /**
     * Current survey, set by initialise; its serverId, recordId and position drive the settings,
     * alarm and screen queries.
     */
    public DeviceConfig survey;
    /**
     * Response being filled in; completeResult and deleteResult set it to null, and
     * createOrResumeResult sets it again from a stored result or a new one.
     */
    public SurveyResponse result;
    /**
     * Non-null only inside a loop container. elapsed is the iteration index passed to rule checks
     * and answer lookups, and duration is the loop identifier compared with each screen's minValue
     * in validateScreens.
     */
    public TimeSpan loopState;
    /**
     * Baseline row loaded from the stored CurrentBaselineLocalId; its questionId is compared with
     * result.ownerId to decide whether the result belongs to it.
     */
    public NoteRow baseline;
    /**
     * Survey properties searched by getSetting; initialise loads them, so getSetting can only be
     * used after initialise has run.
     */
    public SurveyProperty[] settings;
    /**
     * First alarm parsed for the survey, or null when it has none; a null value makes
     * checkCurrentWindow return at once and makes completeResult skip the repeat count.
     */
    public SurveyAlarm currentWindow;
    /**
     * Screens shown together at this moment, not the history; loadScreens clears and refills it,
     * and getNextScreens treats its last element as the current screen.
     */
    public ArrayList screenPath;
    /**
     * Id that loadScreens compares with to set atFirstScreen; it is the survey's position, or the
     * screen after it when the start screen is hidden.
     */
    public long startScreenId;
    /**
     * True when the loaded screen's order is 0, meaning it links to no next screen.
     */
    public boolean atLastScreen;
    public boolean atFirstScreen;
    /**
     * When true, resetSurvey deletes the result instead of completing it as a partial result.
     */
    public boolean resetAllowed;
    /**
     * Set to true only by getNextScreens, when a loop ends on reaching a loop container that shows
     * its overview; nothing here sets it back.
     */
    public boolean loopOverviewHidden;
    /** Set once start has run for this controller. */
    public boolean resumed;

    /**
     * Optional; when set, completeResult reads its activity's location helper and auto-upload
     * helper.
     */
    public SurveyListener host;
    /** Background work started for the survey, cancelled when the survey is left. */
    public Future activeTask;
    /** Screen result kept for a step that is not yet taken. */
    public AnswerRecord pendingResult;

    /**
     * Returns true when the rules for nextScreenId hide that screen, which callers use to skip it.
     * Matching rule rows are read and each HIDE or SHOW rule overwrites the answer in turn; other
     * actions leave it unchanged. For example, a HIDE whose condition holds followed by a SHOW
     * whose condition holds gives true, then !true, so the screen is visible. With no rules the
     * screen is visible.
     */
    public static boolean hasPendingVisibilityChange(SurveyActivity activity, long surveyId,
            SurveyResponse result, long nextScreenId, TimeSpan loopState) throws SurveyException {
        // Two placeholders take surveyId and nextScreenId in that order; the two other columns
        // must be null for a rule to count.
        StringBuilder selection = new StringBuilder();
        Formatter2.appendColumnClause(AlbumColumns.yearColumn, selection, "=? AND ");
        Formatter2.appendColumnClause(AlbumColumns.trackColumn, selection, "=? AND ");
        Formatter2.appendColumnClause(AlbumColumns.sizeColumn, selection, " IS NULL  AND ");
        selection.append(AlbumColumns.durationColumn.getQualifiedName()).append(" IS NULL");
        Holder cursor = SurveyDatabase.queryTable(activity, "BMZSVLBBTV",
                AlbumColumns.allColumns, selection.toString(),
                new String[] { String.valueOf(surveyId), String.valueOf(nextScreenId) }, 0L,
                "AJNNGNRBHV", false);
        ArrayList responses;
        // The cursor is closed on both paths; on a read failure it is closed before the exception
        // is passed on.
        try {
            responses = SurveyDatabase.readSections(cursor);
        } catch (SurveyException e) {
            cursor.close();
            throw e;
        }
        cursor.close();

        if (responses.size() > 0) {
            // The last HIDE or SHOW rule decides whether the screen is hidden
            boolean hidden = false;
            int size = responses.size();

            for (int index = 0; index < size; index++) {
                Validation resp = (Validation) responses.get(index);

                if (resp.getAction() == RuleAction.HIDE) {
                    // A null loopState passes a null iteration, so conditions are checked outside
                    // any loop.
                    hidden = FontFileUtil.queryConditionTree(activity, resp, result.serverId,
                            loopState == null ? null : loopState.elapsed);
                } else if (resp.getAction() == RuleAction.SHOW) {
                    hidden = !FontFileUtil.queryConditionTree(activity, resp, result.serverId,
                            loopState == null ? null : loopState.elapsed);
                }
            }

            return hidden;
        }

        return false;
    }

    /**
     * Checks that the screens fit the loop context. Inside a loop, each screen must carry the loop
     * identifier in minValue, except the container itself (no minValue, surveyId equal to the
     * identifier), which returns true at once without checking the rest. Outside a loop, any
     * screen with a minValue fails. Example: loop identifier 42 with screens of minValue 42 and 42
     * gives true; one with minValue 17 gives false and an error log entry.
     */
    public static boolean validateScreens(TimeSpan activeLoop, Question2[] screens) {
        if (activeLoop != null) {
            for (Question2 screen : screens) {
                long loopIdentifier = activeLoop.duration;

                if (screen.minValue == null) {
                    if (screen.surveyId == loopIdentifier) {
                        return true;
                    }

                    DiagnosticsLogger.logError(SurveyFlowController.class, "Screen validation failed. Screen is not a child of a loop container. But is in loop state.");
                    return false;
                }

                if (screen.minValue.longValue() != loopIdentifier) {
                    DiagnosticsLogger.logError(SurveyFlowController.class, "Screen validation failed. Screen is not a child of the current loop container.");
                    return false;
                }
            }

            return true;
        }

        for (Question2 screen : screens) {
            if (screen.minValue != null) {
                String loopContainer = String.valueOf(screen.minValue);

                DiagnosticsLogger.logError(SurveyFlowController.class, "Screen validation failed. Screen is for a loop container [" + loopContainer + "] but not in loop state.");
                return false;
            }
        }

        return true;
    }

    /**
     * Order matters here: settings are loaded before any getSetting call, the baseline before
     * createOrResumeResult so a new result can take its questionId, and startScreenId before the
     * path is restored, since loadScreens compares with it.
     */
    public final void initialise(SurveyActivity activity) throws SurveyException {
        this.survey = SurveyHelper.getCurrentSurvey(activity);

        // Load survey settings
        Holder settingsCursor = SurveyDatabase.queryTable(activity, "IXHCHSYJHZ", GenreColumns.allColumns,
                SurveyDatabase.buildWhereClause(new WorkRequestBuilder[] { GenreColumns.surveyIdColumn }),
                new String[] { String.valueOf(this.survey.serverId) }, 0L, "MEYOZRHPDI", false);
        SurveyProperty[] loadedProperties;
        try {
            loadedProperties = SurveyDatabase.readPhotos(settingsCursor);
        } catch (SurveyException e) {
            settingsCursor.close();
            throw e;
        }
        settingsCursor.close();
        this.settings = loadedProperties;

        // --- Alarm restoration: load the first alarm configured for this survey ---
        long currentSurveyId = this.survey.recordId;
        // Only the third selected column is parsed into alarms, and only the first parsed alarm is
        // kept as the current window. The survey id is written into the SQL as a number.
        Cursor c0 = SurveyDatabase.rawQuery2(
                activity,
                "SELECT " + SurveyColumns.defaultZeroIntColumnB + ", "
                        + SurveyColumns.requiredTextColumnD + ", "
                        + SurveyColumns.textColumnV
                        + " FROM " + SurveyDatabase.transitionTable
                        + " WHERE " + SurveyColumns.defaultZeroIntColumnB + "=" + currentSurveyId
                        + " AND " + SurveyColumns.textColumnV + " IS NOT NULL"
        );

        // A null cursor or an empty one leaves the controller without an alarm window.
        if (c0 != null) {
            if (c0.getCount() == 0) {
                c0.close();
                this.currentWindow = null;
            } else {
                c0.moveToFirst();
                String extra = c0.getString(2);
                ArrayList alarms = AlarmParser.parseAlarms(currentSurveyId, extra);
                c0.close();
                this.currentWindow = alarms.size() > 0
                        ? (SurveyAlarm) alarms.get(0)
                        : null;
            }
        } else {
            this.currentWindow = null;
        }
        // --- End alarm restoration ---

        Holder.checkReady();

        // Load the current baseline, if one is set
        long baselineLocalId = SettingsStore.getLong(activity, SettingKey.CurrentBaselineLocalId, -1L);
        NoteRow baselineRow = null;

        // The default of -1 means no baseline is stored; only a non-negative id is looked up,
        // limited to one row.
        if (baselineLocalId >= 0L) {
            String[] whereArgs = new String[] { String.valueOf(baselineLocalId) };
            String whereClause = SurveyDatabase.buildWhereClause(new WorkRequestBuilder[] { EventTable.idColumn });
            Holder ref = SurveyDatabase.queryTable(activity, "VKJNAAVFFF", EventTable.allColumns,
                whereClause, whereArgs, 1L, null, false);

            // A stored id without a matching row leaves the baseline null.
            if (ref.isEmpty()) {
                ref.close();
            } else {
                ref.moveFirst();
                baselineRow = SurveyDatabase.readSurveyRecord(ref);
                ref.close();
            }
        }

        this.baseline = baselineRow;

        if (this.baseline != null) {
            DiagnosticsLogger.logDebug(SurveyFlowController.class, "Using baseline [" + this.baseline.text + "]");
        }

        // Theme setups
        SurveyProperty widgetThemeSetting = getSetting(SurveySetting.WidgetTheme);
        // A missing setting, or a name not found in themeIndexByName, gives theme index 0; the
        // navigation bar theme below uses the same rule.
        if (widgetThemeSetting == null) {
            DrawableThemeManager drawableTheme = (DrawableThemeManager) BarcodeScannerController.getInstance(activity).target;
            drawableTheme.setTheme(0);
        } else {
            DrawableThemeManager drawableTheme = (DrawableThemeManager) BarcodeScannerController.getInstance(activity).target;
            String themeValue = widgetThemeSetting.value;
            HashMap themeMap = DrawableThemeManager.themeIndexByName;
            int themeId = themeMap.containsKey(themeValue) ? (Integer) themeMap.get(themeValue) : 0;
            drawableTheme.setTheme(themeId);
        }

        SurveyProperty navBarThemeSetting = getSetting(SurveySetting.NavigationBarTheme);
        if (navBarThemeSetting == null) {
            NavigationBarThemeManager navBarTheme = (NavigationBarThemeManager) BarcodeScannerController.getInstance(activity).scannerView;
            navBarTheme.setTheme(0);
        } else {
            NavigationBarThemeManager navBarTheme = (NavigationBarThemeManager) BarcodeScannerController.getInstance(activity).scannerView;
            String navValue = navBarThemeSetting.value;
            HashMap navMap = NavigationBarThemeManager.themeIndexByName;
            int navId = navMap.containsKey(navValue) ? (Integer) navMap.get(navValue) : 0;
            navBarTheme.setTheme(navId);
        }

        // Listeners are told once after both themes are set, since setTheme alone is not followed
        // by a notification here.
        TextStyleManager themeManager = (TextStyleManager) BarcodeScannerController.getInstance(activity).context;
        themeManager.notifyThemeListeners();

        SurveyProperty questionFontSize;
        SurveyProperty answerFontSize;

        // Two setting pairs exist for question and answer font sizes; the pair is chosen by the
        // device's screen size.
        if (SurveyUtils.isLargeScreen(activity)) {
            questionFontSize = getSetting(SurveySetting.LargeDeviceQuestionFontSize);
            answerFontSize = getSetting(SurveySetting.LargeDeviceAnswerFontSize);
        } else {
            questionFontSize = getSetting(SurveySetting.SmallDeviceQuestionFontSize);
            answerFontSize = getSetting(SurveySetting.SmallDeviceAnswerFontSize);
        }

        themeManager = (TextStyleManager) BarcodeScannerController.getInstance(activity).context;

        // A missing or unknown size gives size id 2. Listeners are notified only when the stored
        // value changes, so applying the same size twice sends nothing.
        if (questionFontSize == null) {
            if (themeManager.textSize != 2) {
                themeManager.textSize = 2;
                themeManager.notifyThemeListeners();
            }
        } else {
            String qFSValue = questionFontSize.value;
            HashMap qFSMap = TextStyleManager.textSizeByName;
            int qFSId = qFSMap.containsKey(qFSValue) ? (Integer) qFSMap.get(qFSValue) : 2;
            if (themeManager.textSize != qFSId) {
                themeManager.textSize = qFSId;
                themeManager.notifyThemeListeners();
            }
        }

        // The answer font size is kept in the themeVersion field, with the same default of 2 and
        // the same change-only notification.
        if (answerFontSize == null) {
            if (themeManager.themeVersion != 2) {
                themeManager.themeVersion = 2;
                themeManager.notifyThemeListeners();
            }
        } else {
            String aFSValue = answerFontSize.value;
            HashMap aFSMap = TextStyleManager.textSizeByName;
            int aFSId = aFSMap.containsKey(aFSValue) ? (Integer) aFSMap.get(aFSValue) : 2;
            if (themeManager.themeVersion != aFSId) {
                themeManager.themeVersion = aFSId;
                themeManager.notifyThemeListeners();
            }
        }

        SurveyProperty fontColourSetting = getSetting(SurveySetting.FontColour);
        // The colour is stored without its '#', so "FF0000" is parsed as "#FF0000"; a missing
        // setting and a value that fails to parse both get the same fixed default colour.
        if (fontColourSetting == null) {
            themeManager.setTextColor(-16777216);
        } else {
            try {
                themeManager.setTextColor(Color.parseColor("#" + fontColourSetting.value));
            } catch (Exception ignored) {
                themeManager.setTextColor(-16777216);
            }
        }

        // Initialize screen path
        if (this.screenPath == null) {
            // The list is reused when initialise runs again, as it does from resetSurvey after a
            // survey change.
            this.screenPath = new ArrayList();
        } else {
            this.screenPath.clear();
        }

        this.startScreenId = this.survey.position;

        // If reading the hide-start flag fails, the start screen is shown.
        boolean showSecondScreen = true;
        try {
            showSecondScreen = !SurveyHelper.isHideSurveyStartScreen();
        } catch (SurveyException e) {
            showSecondScreen = true;
        }

        // With the start screen hidden, startScreenId moves to the first screen that loadScreens
        // resolves from the start screen's next id. That call also fills screenPath, which later
        // steps overwrite.
        if (!showSecondScreen) {
            Question2 startScreen = SurveyAlarmScheduler.loadResult(
                    activity, this.survey, this.survey.position);

            Question2[] screens = loadScreens(activity, startScreen.order);
            if (screens == null || screens.length == 0) {
                throw new SurveyException(
                        "Unable top load second screen due to hide start screen!",
                        10);
            }
            this.startScreenId = screens[0].surveyId;
        }

        // Resumes the stored result for the survey or creates a new one tied to the current
        // baseline.
        createOrResumeResult(activity);

        // Baseline changed: discard the existing result and create a new one
        if ((this.result.ownerId != null || this.baseline != null)
                && (this.result.ownerId == null || this.baseline == null
                        || this.result.ownerId.longValue() != this.baseline.questionId)) {
            // Reached when exactly one of ownerId and baseline is set, or both are set but differ:
            // for example ownerId 5 with baseline questionId 7. The old result's work is
            // unscheduled and createOrResumeResult runs again so the result in use matches the
            // current baseline.
            WorkSpecDao.unscheduleWorkSpecs(activity, this.result);
            createOrResumeResult(activity);
        }

        // A path log count of zero means nothing has been recorded for this result, so the path
        // starts fresh.
        boolean isNewResult = SurveyStore.queryLongValue(activity, this.survey, this.result) == 0L;
        if (isNewResult) {
            SurveyStore.clearStoredData(activity);

            Reference entry;

            // With a hidden start, startScreenId already points past the start screen and
            // loadScreens fills screenPath and the flags. With a shown start, the start screen is
            // added to screenPath directly, so both flags are set by hand below.
            if (!showSecondScreen) {
                Question2[] screens = loadScreens(activity, this.startScreenId);
                if (screens == null || screens.length == 0) {
                    throw new SurveyException(
                            "Unable top load second screen due to hide start screen!",
                            10);
                }

                entry = new Reference(screens[0], this.result);
                StorageUtils.insertRecord(activity, entry);
            } else {
                Question2 firstScreen = SurveyAlarmScheduler.loadResult(
                        activity, this.survey, this.startScreenId);
                if (firstScreen == null) {
                    throw new SurveyException("Unable to load top screen", 10);
                }
                this.screenPath.add(firstScreen);
                entry = new Reference(firstScreen, this.result);
                StorageUtils.insertRecord(activity, entry);
            }

            this.atFirstScreen = true;
            this.atLastScreen = false;
            return;
        }

        // Resuming: the last logged screen and loop row are read back, and loadScreens rebuilds
        // screenPath around that screen. If any step fails, the stored path is cleared before the
        // exception is passed on, so the broken path is not read again.
        try {
            Question2 lastScreen = SurveyStore.loadSurveyRecord(activity, this.survey, this.result);
            this.loopState = SurveyStore.loadSurveyRow(activity, this.survey, this.result);

            long ruleId = lastScreen.surveyId;
            loadScreens(activity, ruleId);
        } catch (SurveyException e) {
            DiagnosticsLogger.logError(SurveyFlowController.class, "Possible corrupt path controller. Clearing path.");
            SurveyStore.clearStoredData(activity);
            throw e;
        }
    }

    /**
     * Runs once per controller, when the activity resumes with it: the current result is checked
     * against the survey's alarm window. A start from the alarm also moves past the start screen
     * of a result still inside its window.
     */
    public final void start(SurveyActivity activity, boolean fromAlarm) throws SurveyException {
        if (this.resumed) {
            return;
        }
        this.resumed = true;
        // fromAlarm becomes checkLastScreen, so only a start from the alarm may step past the
        // start screen.
        checkCurrentWindow(activity, fromAlarm);
    }

    /**
     * Cancels with interruption and drops the reference, so a second call does nothing.
     */
    public final void cancelTask() {
        if (this.activeTask != null) {
            this.activeTask.cancel(true);
            this.activeTask = null;
        }
    }

    /**
     * Drops what the controller holds for the run in progress. The survey and its settings stay,
     * as the caller still reads them.
     */
    public final void releaseResources(SurveyActivity activity) {
        // result and screenPath are left as they are.
        this.loopState = null;
        this.baseline = null;
        this.currentWindow = null;
        this.pendingResult = null;
    }

    /**
     * Keeps the result in line with the alarm's current window. With no window (or a failed load)
     * the result is reset unless it is still at the first screen. A result started inside the
     * window is kept, and may step past the start screen. A result outside it is reset, and the
     * new one may step past the start screen unless the completion limit is reached.
     */
    public final void checkCurrentWindow(SurveyActivity activity, boolean checkLastScreen)
            throws SurveyException {
        if (this.currentWindow == null) {
            return;
        }

        AlarmWindowStatus status = null;
        try {
            // A load failure is logged and treated the same as having no current window.
            AlarmResultLoader asyncTask = new AlarmResultLoader(0, this.currentWindow);
            status = asyncTask.load();
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(SurveyFlowController.class, e);
            status = null;
        }

        if (status == null) {
            if (this.atFirstScreen) {
                DiagnosticsLogger.logDebug(SurveyFlowController.class, "There is no current window for the alarm and current result is at first screen");
                return;
            }
            DiagnosticsLogger.logDebug(SurveyFlowController.class, "There is no current window for the alarm. Resetting survey result");
            resetSurvey(activity, true, true);
            return;
        }

        boolean limitReached = false;
        // A resultLimit of 0 or less means no limit. Example: a limit of 3 with 3 completed
        // results sets limitReached.
        if (this.currentWindow.resultLimit > 0) {
            long completedCount = status.countCompletedResults(activity);
            if (completedCount >= this.currentWindow.resultLimit) {
                limitReached = true;
            }
        }

        // The window is [openTime, windowEnd), and a windowEnd of 0 leaves it open. Example:
        // openTime 1000, windowEnd 0 and a result started at 1500 count as inside.
        long resultTime = this.result.startedAt.getTime();
        if (resultTime >= status.openTime
                && (status.windowEnd == 0L || resultTime < status.windowEnd)) {
            DiagnosticsLogger.logDebug(SurveyFlowController.class, "Current result is inside the current window.");

            if (limitReached) {
                DiagnosticsLogger.logDebug(SurveyFlowController.class, "User has already completed results. Leaving current result as is");
                return;
            }

            // A null screen result skips all answer-driven jumps, so this only moves from the
            // start screen to its next screen.
            if (checkLastScreen && this.atFirstScreen && !SurveyHelper.isHideSurveyStartScreen()) {
                getNextScreens(activity, null);
            }
            return;
        }

        DiagnosticsLogger.logDebug(SurveyFlowController.class, "Current result is outside the current window. Resetting survey result");
        // Completes or deletes the current result and puts a new result at the start of the
        // survey.
        resetSurvey(activity, true, true);

        if (limitReached) {
            DiagnosticsLogger.logDebug(SurveyFlowController.class, "User has already completed results. Leaving current result as is");
            return;
        }

        if (checkLastScreen && !SurveyHelper.isHideSurveyStartScreen()) {
            getNextScreens(activity, null);
        }
    }

    /**
     * Does nothing without a result; otherwise unschedules its work and drops the reference. Its
     * notes value is read first so the log names the deleted result.
     */
    public final void deleteResult(SurveyActivity activity) throws SurveyException {
        if (this.result == null) {
            return;
        }

        WorkSpecDao.unscheduleWorkSpecs(activity, this.result);

        String recordId = this.result.notes;
        DiagnosticsLogger.logError(SurveyFlowController.class, "Survey result [" + recordId + "] deleted");
        this.result = null;
    }

    /**
     * Clears the loop only in memory; callers that must also drop stored loop rows call
     * SurveyStore.deleteMatching first, as getNextScreens and goBack do.
     */
    public final void finishLoop() throws SurveyException {
        if (this.loopState == null) {
            throw new SurveyException("Unable to finish loop. Not in a loop.", 9);
        }
        this.loopState = null;
    }

    /**
     * Returns a new array holding the screens now shown.
     */
    public final Question2[] getScreens() {
        return (Question2[]) this.screenPath.toArray(new Question2[0]);
    }

    @SneakyThrows
    public final Question2[] getNextScreens(SurveyActivity activity, AnswerRecord state) throws SurveyException {
        // An empty path means initialise or a navigation call has not filled it; error code 8.
        if (this.screenPath.size() == 0) {
            throw new SurveyException(
                    8,
                    new Exception("Cannot get next screen. Controller has no current screen."));
        }

        Question2 currentScreen;
        // Both branches give the last element of the path.
        if (this.screenPath.size() == 1) {
            currentScreen = (Question2) this.screenPath.get(0);
        } else {
            currentScreen = (Question2) this.screenPath.get(this.screenPath.size() - 1);
        }

        Question2 currentScreenRef = currentScreen;
        long destinationId;

        while (true) {
            // Inside a loop, reaching the screen whose id equals endOffset wraps to the loop's
            // first screen. When the record found through the screen's minValue is the screen
            // itself, the destination is the loop identifier. These two cases skip the hide check.
            // In any other case the normal next-screen rules below apply.
            if (this.loopState != null) {
                if (this.loopState.endOffset == currentScreenRef.id.longValue()) {
                    Question2 loopScreen = SurveyDatabase.loadSurveyRecord(activity, currentScreenRef, currentScreenRef.surveyId, false);
                    if (loopScreen == null) {
                        throw new SurveyException(
                                "Unable to find first screen in loop for container [" + currentScreenRef.surveyId + "]",
                                8);
                    }
                    destinationId = loopScreen.surveyId;
                    break;
                }

                Question2 loopContainer = SurveyDatabase.loadSurveyRecord(activity, currentScreenRef, currentScreenRef.minValue, true);
                if (currentScreenRef.equals(loopContainer)) {
                    destinationId = this.loopState.duration;
                    break;
                }
            } else if (WorkerUtils.isLoopContainer(currentScreenRef)) {
                if (currentScreenRef.parentId != null) {
                    destinationId = currentScreenRef.parentId.longValue();
                } else {
                    Question2 loopScreen = SurveyDatabase.loadSurveyRecord(activity, currentScreenRef, currentScreenRef.surveyId, true);
                    if (loopScreen == null) {
                        throw new SurveyException(
                                "Error finding next screen after loop.",
                                9);
                    }
                    destinationId = loopScreen.order;
                }
                if (hasPendingVisibilityChange(activity, currentScreenRef.screenId, this.result, destinationId, this.loopState)) {
                    currentScreenRef = SurveyAlarmScheduler.loadResult(activity, this.survey, destinationId);
                    state = null;
                    continue;
                }
                break;
            }

            // The default destination is the current screen's next id (order).
            destinationId = currentScreenRef.order;

            boolean nextIdUpdated = false;
            // Only a completed screen result can redirect the flow.
            if (state != null && state.complete) {
                // Look for a selected answer of this screen result that sets its own next screen
                String joinedTables = SurveyDatabase.answerRecordTable + " INNER JOIN " + SurveyDatabase.answerTable
                        + " ON (" + SurveyDatabase.answerTable + "."
                        + ScreenColumns.intColumnD + "="
                        + SurveyDatabase.answerRecordTable + ".IKMTAXCHGF)";
                // Picks answers of this screen result whose flag column is 1 and whose record
                // column is set; with a limit of 1, the first row by the given order supplies the
                // destination through its imageId.
                String selection = "(" + SurveyDatabase.answerTable + "." + ScreenColumns.requiredIntColumnB + "="
                        + String.valueOf(state.serverId) + " AND "
                        + SurveyDatabase.answerTable + "." + ScreenColumns.defaultZeroIntColumnE
                        + "=1 AND "
                        + SurveyDatabase.answerRecordTable + ".AKSFJVNSVD IS NOT NULL)";
                Holder answerCur = SurveyDatabase.queryTable(
                        activity,
                        joinedTables,
                        AnswerColumns.allColumns,
                        selection,
                        null,
                        1L,
                        "IKMTAXCHGF",
                        false
                );
                ImageMetadata answerModel;
                if (answerCur.isEmpty()) {
                    answerCur.close();
                    answerModel = null;
                } else {
                    answerCur.moveFirst();
                    answerModel = SurveyDatabase.readSurveyInfo(answerCur);
                    answerCur.close();
                }
                // An answer that names its own destination wins over every other rule.
                if (answerModel != null) {
                    destinationId = answerModel.imageId.longValue();
                    nextIdUpdated = true;
                } else if (currentScreenRef.getType() == QuestionType.Select
                        || currentScreenRef.getType() == QuestionType.Interval) {
                    // Only Interval & Select can have different destinations
                    long answerCount = SurveyDatabase.countRows(
                            activity,
                            SurveyDatabase.answerTable,
                            "QDYEJRTUAF",
                            SurveyDatabase.buildWhereClause(new WorkRequestBuilder[] {
                                    ScreenColumns.requiredIntColumnB, ScreenColumns.defaultZeroIntColumnE }),
                            new String[] { String.valueOf(state.serverId), "1" }
                    );
                    // An Interval screen with any flagged answer keeps its order as destination,
                    // but marking it updated stops parentId from overriding it. Example: order 12
                    // and parentId 30 with one flagged answer leads to 12, not 30.
                    if (answerCount > 0) {
                        if (currentScreenRef.getType() == QuestionType.Interval) {
                            destinationId = currentScreenRef.order;
                            nextIdUpdated = true;
                        } else {
                            // Check for a single select
                            QuestionProperty maxAnswersProp = null;
                            try {
                                maxAnswersProp = app.survey.SurveyUtils.loadSurveyValue(activity, currentScreenRef, AnswerKind.MaxAnswers);
                            } catch (Exception e) {
                                maxAnswersProp = null;
                            }
                            // A Select screen counts as single-choice only when MaxAnswers is 1; a
                            // missing or failing property leaves the destination open to the
                            // parentId override.
                            if (maxAnswersProp != null && maxAnswersProp.getIntValue(0) == 1) {
                                destinationId = currentScreenRef.order;
                                nextIdUpdated = true;
                            }
                        }
                    }
                }
            }

            // When nothing answer-driven chose the destination, parentId replaces the next id.
            if (!nextIdUpdated && currentScreenRef.parentId != null) {
                destinationId = currentScreenRef.parentId.longValue();
            }

            // A skipped screen's own next screen is found with a null state, so answer jumps are
            // never taken from screens the user did not see. This repeats until a visible
            // destination is found.
            if (hasPendingVisibilityChange(activity, currentScreenRef.screenId, this.result, destinationId, this.loopState)) {
                Question2 next = SurveyAlarmScheduler.loadResult(
                        activity, this.survey, destinationId);
                currentScreenRef = next;
                state = null;
                continue;
            }
            break;
        }

        // Terminate survey if current is last screen
        if (destinationId == 0L) {
            return null;
        }

        // loadScreens may pass over screens it cannot show, so the first returned screen can
        // differ from destinationId.
        Question2[] nextScreens = loadScreens(activity, destinationId);
        if (nextScreens == null) {
            throw new SurveyException(
                    10,
                    new Exception(
                            "Unabled to find screen Id:" + destinationId
                                    + " in provider. Requested idNext From Screen Id:"
                                    + currentScreen.surveyId + "."));
        }

        if (!validateScreens(this.loopState, nextScreens)) {
            throw new SurveyException(
                    10,
                    new Exception("Screen validation failed."));
        }

        // Inside a loop, reaching a single loop container means the loop's end is reached.
        if (this.loopState != null) {
            if (nextScreens.length == 1 && WorkerUtils.isLoopContainer(nextScreens[0])) {
                QuestionProperty hideLoopOverview = app.survey.SurveyUtils.loadSurveyValue(activity, nextScreens[0], AnswerKind.HideLoopOverview);
                // With the overview hidden, iterations run on without showing the container.
                // Example: elapsed 1 and trigger count 3 give 2 < 3, so the next iteration starts.
                // elapsed 2 gives 3 < 3, false, so the loop just ends. Either way the recursion
                // starts from the container's screen result.
                if (hideLoopOverview != null && hideLoopOverview.getBooleanValue()) {
                    int newLoopTriggerCount = WorkerUtils.getTriggerCount(activity, this.result, nextScreens[0]);
                    if (this.loopState.elapsed + 1L < newLoopTriggerCount) {
                        finishLoop();
                        beginLoopAtLastScreen(activity);
                        return getNextScreens(activity, createResultEntry(activity, nextScreens[0]));
                    }

                    finishLoop();
                    return getNextScreens(activity, createResultEntry(activity, nextScreens[0]));
                }

                // With the overview shown, the stored rows of this iteration are deleted, the loop
                // ends and the container is returned for display.
                SurveyStore.deleteMatching(activity, this.survey, this.result, this.loopState);
                finishLoop();
                this.loopOverviewHidden = true;
            } else {
                // An ordinary screen inside a loop is logged with the loop row's serverId so
                // goBack can restore the loop state.
                Reference entry = new Reference(nextScreens[0].screenId,
                        this.result.serverId.longValue(), nextScreens[0].id.longValue(), this.loopState.serverId, null);
                StorageUtils.insertRecord(activity, entry);
            }
        } else {
            // Outside a loop, a container with a hidden overview is never shown: a trigger count
            // of 0 skips the loop (the recursion runs with no loop and leaves the container),
            // otherwise the next iteration starts and the recursion enters it.
            if (nextScreens.length == 1 && WorkerUtils.isLoopContainer(nextScreens[0])) {
                QuestionProperty hideLoopOverview = app.survey.SurveyUtils.loadSurveyValue(activity, nextScreens[0], AnswerKind.HideLoopOverview);
                if (hideLoopOverview != null && hideLoopOverview.getBooleanValue()) {
                    int newLoopTriggerCount = WorkerUtils.getTriggerCount(activity, this.result, nextScreens[0]);
                    if (newLoopTriggerCount == 0) {
                        return getNextScreens(activity, createResultEntry(activity, nextScreens[0]));
                    }

                    beginLoopAtLastScreen(activity);
                    return getNextScreens(activity, createResultEntry(activity, nextScreens[0]));
                }

                // Both branches log the screen the same way; the container is then shown with its
                // overview.
                Reference entry = new Reference(nextScreens[0], this.result);
                StorageUtils.insertRecord(activity, entry);
            } else {
                Reference record = new Reference(nextScreens[0], this.result);
                StorageUtils.insertRecord(activity, record);
            }
        }

        return nextScreens;
    }

    /**
     * Returns null when the log holds one entry or none, as there is nothing to go back to.
     * Otherwise the newest log row for this survey and result is deleted. The new last row and its
     * loop state are read back, and screenPath is rebuilt from that screen.
     */
    public final Question2[] goBack(SurveyActivity activity) throws SurveyException {
        long historyCount = SurveyStore.queryLongValue(activity, this.survey, this.result);
        if (historyCount <= 1L) {
            return null;
        }

        // Remove the last entry from the path log table
        String deleteWhereClause = CounterColumns.idColumn
                + "=(SELECT MAX(" + CounterColumns.idColumn + ") FROM " + SurveyDatabase.locationTable
                + " WHERE (" + CounterColumns.recordIdColumn + "=? AND " + CounterColumns.sourceIdColumn + "=?));";

        // Values follow the placeholders in order: survey serverId, then result serverId.
        String[] deleteWhereArgs = new String[] {
                String.valueOf(this.survey.serverId),
                String.valueOf(this.result.serverId)
        };

        // A failed delete is wrapped with error code 7.
        try {
            SurveyDatabase.getWritableDb(activity).delete("PPSCNJNSCC", deleteWhereClause, deleteWhereArgs);
        } catch (Exception e) {
            throw new SurveyException(7, e);
        }

        // Now the updated path log table is read
        Question2 lastRecord = SurveyStore.loadSurveyRecord(activity, this.survey, this.result);
        // loopState is reloaded from the log, so stepping back over a loop boundary sets or clears
        // it to match.
        this.loopState = SurveyStore.loadSurveyRow(activity, this.survey, this.result);

        Question2[] goBackScreens = loadScreens(activity, lastRecord.surveyId);
        if (goBackScreens == null) {
            throw new SurveyException(
                    10,
                    new Exception(
                            "Unabled to find screen Id:" + lastRecord.surveyId
                                    + " in provider. Was last screenId in path controller."));
        }

        if (!validateScreens(this.loopState, goBackScreens)) {
            throw new SurveyException(
                    10,
                    new Exception("Screen validation failed."));
        }

        // Stepping back onto the loop container while in the loop deletes the iteration's stored
        // rows and ends the loop, so the container is shown outside it.
        if (this.loopState != null && WorkerUtils.isLoopContainer(lastRecord)) {
            SurveyStore.deleteMatching(activity, this.survey, this.result, this.loopState);
            finishLoop();
        }

        return goBackScreens;
    }

    @SneakyThrows
    public final AnswerRecord createResultEntry(Context context, Question2 currentScreen) {
        AnswerRecord tmpAnswer;

        // Inside a loop the iteration is passed, so each iteration gets its own screen result.
        if (this.loopState == null) {
            tmpAnswer = SurveyUtils.findResponse(context, this.result, currentScreen, null);
        } else {
            tmpAnswer = SurveyUtils.findResponse(context, this.result, currentScreen, this.loopState.elapsed);
        }

        if (tmpAnswer == null) {
            AnswerRecord answerRecord = new AnswerRecord(
                    this.result.serverId,
                    currentScreen.surveyId,
                    app.font.SurveyStore.currentTimestamp(),
                    false,
                    null,
                    currentScreen.placeholder,
                    currentScreen.title,
                    currentScreen.defaultValue,
                    currentScreen.tag,
                    null
            );
            // A new record is incomplete, so getNextScreens will not follow answer jumps from it.
            answerRecord.complete = false;

            // Inside a loop, score holds the iteration and sortOrder the loop identifier.
            if (this.loopState != null) {
                answerRecord.score = this.loopState.elapsed;
                answerRecord.sortOrder = this.loopState.duration;
            }

            // The insert comes before the rule rows, which bind answerRecord.recordId.
            SurveyUtils.insertRow(context, answerRecord);

            StringBuilder joinedTables = new StringBuilder();
            joinedTables.append(SurveyDatabase.logTable);
            joinedTables.append(" INNER JOIN ");
            joinedTables.append(SurveyDatabase.questionTable);
            joinedTables.append(" ON ");
            Formatter2.appendColumnClause(AlbumColumns.idColumn, joinedTables, " = ");
            String innerJoinTable = joinedTables.append(ItemTable.eighthColumn.getQualifiedName()).toString();

            StringBuilder selection = new StringBuilder();
            Formatter2.appendColumnClause(AlbumColumns.yearColumn, selection, " = ");
            selection.append(String.valueOf(currentScreen.screenId));
            selection.append(" AND ");
            Formatter2.appendColumnClause(ItemTable.thirdColumn, selection, " = ");
            // screenId and surveyId are written into the clause as values, not placeholders.
            String whereClause = Formatter2.appendValue(currentScreen.surveyId, selection);

            Holder cursor = SurveyDatabase.queryTable(
                    context, innerJoinTable, ItemTable.allColumns,
                    whereClause, null, 0L, "MPHZSLUYDF", false
            );

            ArrayList descriptionQuestions;
            try {
                descriptionQuestions = SurveyDatabase.readSurveyRecords(cursor);
            } catch (SurveyException e) {
                cursor.close();
                throw e;
            }
            cursor.close();

            // Rows are added between begin and commit; with no rules the batch commits nothing.
            InsertBatch sectionStatement = new InsertBatch(1);
            sectionStatement.begin(context);

            int size = descriptionQuestions.size();
            for (int index = 0; index < size; index++) {
                Rule descriptionQuestion = (Rule) descriptionQuestions.get(index);

                HashMap operatorsByCode = Rule.OPERATOR_BY_CODE;
                // An unknown operator code maps to NONE, and an operator missing from the chosen
                // map gives a starting flag of false.
                ConditionOperator operator = operatorsByCode.containsKey(descriptionQuestion.operatorCode)
                        ? (ConditionOperator) operatorsByCode.get(descriptionQuestion.operatorCode)
                        : ConditionOperator.NONE;

                boolean isVisible;
                if (descriptionQuestion.required) {
                    HashMap alternateResults = Rule.alternateResults;
                    isVisible = alternateResults.containsKey(operator)
                            ? (Boolean) alternateResults.get(operator)
                            : false;
                } else {
                    HashMap defaultResults = Rule.defaultResults;
                    isVisible = defaultResults.containsKey(operator)
                            ? (Boolean) defaultResults.get(operator)
                            : false;
                }

                sectionStatement.bindLong(1, answerRecord.recordId);
                sectionStatement.bindLong(2, descriptionQuestion.id);
                sectionStatement.bindLong(3, isVisible ? 1L : 0L);

                // Outside a loop the iteration column is null.
                if (answerRecord.hasScore()) {
                    sectionStatement.bindLong(4, answerRecord.score);
                } else {
                    sectionStatement.bindNull(4);
                }

                sectionStatement.insertRow();
            }

            // The batch is committed before it is closed.
            sectionStatement.commit();
            sectionStatement.close();

            return answerRecord;
        } else {
            return tmpAnswer;
        }
    }

    /**
     * Linear search returning the first property for the setting, or null when none matches; the
     * settings array must already be loaded by initialise.
     */
    public final SurveyProperty getSetting(SurveySetting setting) {
        for (SurveyProperty property : this.settings) {
            if (property.getSetting() == setting) {
                return property;
            }
        }

        return null;
    }

    /**
     * Starting at screenId, follows next ids (order) until a screen that can be shown.
     * Unimplemented screens and section containers are passed over, as are Matrix screens on small
     * devices unless they are loop containers. Example: 5 is a SectionContainer with order 6, 6 is
     * a Matrix on a phone with order 7, 7 is plain, so the path becomes [7]. A missing id throws
     * error code 10.
     */
    public final Question2[] loadScreens(SurveyActivity activity, long screenId)
            throws SurveyException {
        boolean isLargeScreen = SurveyUtils.isLargeScreen(activity);
        long screenRef = screenId;

        while (true) {
            Question2 tmpScreen = SurveyAlarmScheduler.loadResult(activity, this.survey, screenRef);
            if (tmpScreen == null) {
                throw new SurveyException(
                        10,
                        new Exception(
                                "Unabled to find screen Id:" + screenRef
                                        + " in provider. Was last screenId in path controller."));
            }

            if (tmpScreen.getType() != QuestionType.Unimplemented
                    && tmpScreen.getType() != QuestionType.SectionContainer
                    && (WorkerUtils.isLoopContainer(tmpScreen) || isLargeScreen
                            || tmpScreen.getType() != QuestionType.Matrix)) {
                this.screenPath.clear();

                // A loop container is shown by itself.
                if (WorkerUtils.isLoopContainer(tmpScreen)) {
                    this.screenPath.add(tmpScreen);
                } else if (isLargeScreen && tmpScreen.required) {
                    this.screenPath.add(tmpScreen);

                    long parentPage = tmpScreen.order;

                    Question2 parentPageRecord;
                    do {
                        parentPageRecord = SurveyAlarmScheduler.loadResult(
                                activity, this.survey, parentPage
                        );
                        if (parentPageRecord == null) {
                            throw new SurveyException(
                                    10,
                                    new Exception(
                                            "Unabled to find screen Id:" + screenRef
                                                    + " in provider. Was last screenId in path controller."));
                        }

                        if (parentPageRecord.getType() != QuestionType.Unimplemented) {
                            // Only add the screen to the path if it is configured to be visible
                            if (!hasPendingVisibilityChange(
                                    activity, this.survey.serverId,
                                    this.result, parentPageRecord.surveyId, this.loopState)
                            ) {
                                this.screenPath.add(parentPageRecord);
                            }
                        }

                        // The chain moves on even past screens left out of the group.
                        parentPage = parentPageRecord.order;
                    } while (parentPageRecord.required);
                } else {
                    this.screenPath.add(tmpScreen);
                }

                // The flags follow the screen found first, not the last member of a group.
                if (tmpScreen.surveyId == this.startScreenId) {
                    this.atFirstScreen = true;
                } else {
                    this.atFirstScreen = false;
                }

                if (tmpScreen.order == 0L) {
                    this.atLastScreen = true;
                } else {
                    this.atLastScreen = false;
                }

                return (Question2[]) this.screenPath.toArray(new Question2[0]);
            }

            // A screen that cannot be shown hands over to its next id.
            screenRef = tmpScreen.order;
        }
    }

    /**
     * Resumes the stored result for the survey when findWorkSpec returns one. Otherwise a new
     * result is built and inserted, with the survey's id and version, a random UUID, synced set to
     * false, and ownerId taken from the baseline.
     */
    public final void createOrResumeResult(SurveyActivity activity) throws SurveyException {
        if ((this.result = WorkSpecDao.findWorkSpec(activity, this.survey)) == null) {
            String uuid = java.util.UUID.randomUUID().toString();
            // The result takes the survey's id and version; its own GUID (notes) is made by the
            // constructor.
            SurveyResponse newResult = new SurveyResponse(this.survey.recordId, this.survey.sortOrder,
                    this.survey.code, uuid);
            // A survey in test mode (required) marks its results the same way.
            newResult.complete = this.survey.required;

            // Panel fields (hint, help and limit on the survey, hash, comment and attempts on the
            // result) are copied only when all three are set, never partly.
            if (this.survey.hint != null && this.survey.help != null
                    && this.survey.limit != null) {
                newResult.hash = this.survey.hint;
                newResult.comment = this.survey.help;
                newResult.attempts = this.survey.limit;
            }

            // The field is set before the insert so the log line below can read its notes value.
            this.result = newResult;
            // A new result is not completed, so it is not waiting for upload.
            newResult.synced = false;

            // ownerId ties the result to the baseline in use, which initialise and completeResult
            // compare against.
            if (this.baseline == null) {
                newResult.ownerId = null;
            } else {
                newResult.ownerId = this.baseline.questionId;
            }

            WorkSpecDao.insertWorkSpec(activity, this.result);

            String recordId = this.result.notes;
            DiagnosticsLogger.logInfo(SurveyFlowController.class, "Survey result [" + recordId + "] created");
            return;
        }

        String recordId = this.result.notes;
        DiagnosticsLogger.logInfo(SurveyFlowController.class, "Survey result [" + recordId + "] resumed");
    }

    /**
     * Decides the fate of the current result, then starts a new one. If resets are not allowed and
     * showPartialResult is set: a survey outside test mode completes the result, and a test-mode
     * survey completes it only when the app resource flag is true, else deletes it. In every other
     * case the result is deleted.
     */
    public final void resetSurvey(SurveyActivity activity, boolean showPartialResult, boolean forcePartial)
            throws SurveyException {
        if (!this.resetAllowed && showPartialResult) {
            if (!this.survey.required) {
                completeResult(activity, forcePartial);
            } else {
                boolean showResultPopup = activity.getResources().getBoolean(2131034128);

                if (showResultPopup) {
                    completeResult(activity, forcePartial);
                } else {
                    deleteResult(activity);
                }
            }
        } else {
            deleteResult(activity);
        }

        // When the current survey has changed, a full initialise loads the new survey and its path
        // before a result is created or resumed.
        if (SurveyHelper.getCurrentSurveyId() != this.survey.recordId) {
            initialise(activity);
            createOrResumeResult(activity);
            return;
        }

        // For the same survey, both the in-memory path and the stored path data are cleared before
        // the new result is logged at the start.
        this.screenPath.clear();
        SurveyStore.clearStoredData(activity);

        createOrResumeResult(activity);

        Reference entry;

        // With a hidden start, startScreenId already points to the screen after the start screen,
        // as set by initialise.
        if (SurveyHelper.isHideSurveyStartScreen()) {
            Question2[] screens = loadScreens(activity, this.startScreenId);
            if (screens == null || screens.length == 0) {
                throw new SurveyException(
                        "Unable top load second screen due to hide start screen!",
                        10);
            }

            entry = new Reference(screens[0], this.result);
            StorageUtils.insertRecord(activity, entry);
        } else {
            Question2 firstScreen = SurveyAlarmScheduler.loadResult(
                    activity, this.survey, this.startScreenId);
            this.screenPath.add(firstScreen);

            entry = new Reference(firstScreen, this.result);
            StorageUtils.insertRecord(activity, entry);
        }

        // Both branches leave the new result at its first screen.
        this.atFirstScreen = true;
        this.atLastScreen = false;
    }

    /**
     * Ends the current result. Without screen results it is deleted. Otherwise completedAt is
     * corrected, the synced and flagged marks and the location are set, and the result is saved.
     * The linked baseline is then marked done, an auto-upload may be queued and the alarm repeat
     * count is raised. result is null afterwards, so createOrResumeResult must run before
     * navigating again.
     */
    public final void completeResult(SurveyActivity activity, boolean isIncomplete)
            throws SurveyException {
        final AnswerRecord[] surveys = SurveyUtils.loadSurveys(activity, this.result);

        // The loop is ended only in memory; its stored rows stay with the result.
        if (this.loopState != null) {
            finishLoop();
        }

        // A result with no screen results is deleted rather than saved.
        if (surveys.length == 0) {
            String recordId = this.result.notes;
            DiagnosticsLogger.logError(SurveyFlowController.class, "Survey result [" + recordId + "] has no screen results");
            deleteResult(activity);
            return;
        }

        // Keeps completedAt from being earlier than startedAt.
        if (this.result.completedAt.before(this.result.startedAt)) {
            this.result.completedAt = app.font.SurveyStore.currentTimestamp();
        }

        // synced marks a completed result, which waits for upload; flagged marks it incomplete.
        this.result.synced = true;
        this.result.flagged = isIncomplete;

        // Location is applied only when a host is set and its location helper is enabled.
        if (this.host != null) {
            SurveyLocationHelper locationHelper = this.host.activity.gpsHelper;
            if (locationHelper.locationEnabled) {
                locationHelper.applyLocation(this.result);
            }
        }

        // The result is saved before the upload count below is taken.
        WorkSpecDao.updateWorkSpec(activity, this.result);

        if (isIncomplete) {
            String recordId = this.result.notes;
            DiagnosticsLogger.logError(SurveyFlowController.class, "Survey result [" + recordId + "] complete and saved as incomplete");
        } else {
            String recordId = this.result.notes;
            DiagnosticsLogger.logError(SurveyFlowController.class, "Survey result [" + recordId + "] complete and saved");
        }

        // Mark the baseline used by this result as completed
        if (this.baseline != null && this.result.ownerId.longValue() == this.baseline.questionId) {
            // Only a baseline tied to this result is marked done; its timestamp and done flag are
            // written back to its row by id, and the baseline is dropped so a later result is not
            // tied to it.
            this.baseline.createdAt = app.font.SurveyStore.currentTimestamp();
            this.baseline.done = true;

            ContentValues contentValues = SurveyDatabase.toAnswerValues(this.baseline);
            String whereClause = SurveyDatabase.buildWhereClause(new WorkRequestBuilder[] { EventTable.idColumn });
            String[] whereArgs = new String[] { String.valueOf(this.baseline.id) };

            try {
                // A failed update is wrapped with error code 7.
                SurveyDatabase.getWritableDb(activity).update("VKJNAAVFFF", contentValues, whereClause, whereArgs);
            } catch (Exception e) {
                throw new SurveyException(7, e);
            }

            this.baseline = null;
        }

        // Start an automatic upload once enough completed results are stored
        SurveyListener host = this.host;
        // Uploads start only when auto-upload is on with a quantity above 0 and the count
        // succeeds. Example: a quantity of 5 and a count of 5 queue an upload, and a count of 4
        // does not.
        if (host != null) {
            SurveyActivity hostActivity = host.activity;
            AutoUploadHelper captureHelper = hostActivity.captureHelper;
            boolean autoUploadEnabled = captureHelper.enabled;

            if (autoUploadEnabled) {
                autoUploadEnabled = captureHelper.enabled;
                if (autoUploadEnabled && captureHelper.quantity > 0) {
                    long completedRecords = 0L;
                    boolean counted = false;

                    try {
                        SurveyEngine.getInstance(hostActivity);
                        completedRecords = WorkSpecDao.countEligibleWorkSpecs(hostActivity);
                        counted = true;
                    } catch (SurveyException e) {
                        counted = false;
                    }

                    if (counted && completedRecords >= captureHelper.quantity) {
                        WorkRequestBuilder.getInstance();
                        WorkRequestBuilder.enqueueAutoUpload(hostActivity);
                    }
                }
            }
        }

        // Keep track of how many times the user completed a scheduled survey for the current repeat.
        SurveyAlarm currentWin = this.currentWindow;
        // Counts completions per alarm window in the "dsalarm-pref" preferences. The window start
        // and the new count are stored under keys built from the survey id and alarm id. Example:
        // getRepeatCount returns 2, so 3 is stored.
        if (currentWin != null) {
            AlarmWindowStatus alarmWindowStatus = null;
            try {
                alarmWindowStatus = new AlarmResultLoader(0, currentWin).load();
            } catch (SurveyException e) {
                DiagnosticsLogger.logAppException(SurveyFlowController.class, e);
                alarmWindowStatus = null;
            }

            // If the window cannot be loaded, the count is left unchanged.
            if (alarmWindowStatus != null) {
                long surveyId = alarmWindowStatus.surveyId;
                int alarmId = alarmWindowStatus.alarmId;
                long currentWindowStart = alarmWindowStatus.windowStart;

                // The read, increment and write happen under one class lock, so two completions at
                // once cannot both store the same count.
                synchronized (app.survey.SurveyUtils.class) {
                    int newCount = app.survey.SurveyUtils.getRepeatCount(
                            activity, surveyId, alarmId, currentWindowStart) + 1;
                    SharedPreferences prefs =
                            activity.getSharedPreferences("dsalarm-pref", Context.MODE_PRIVATE);
                    prefs.edit()
                         .putLong(app.survey.SurveyUtils.alarmKey(surveyId, alarmId, "r_millis"),
                                  currentWindowStart)
                         .putInt(app.survey.SurveyUtils.alarmKey(surveyId, alarmId, "r_count"),
                                  newCount)
                         .commit();
                }
            }
        }

        // The result is done; the next result must be created with createOrResumeResult.
        this.result = null;
    }

    /**
     * Requires that the path holds only one loop container and that no loop is active; both errors
     * use code 9. importId fills the same place that beginLoopAtLastScreen fills with the next
     * iteration number.
     */
    public final void beginLoop(SurveyActivity activity, long importId) throws SurveyException {
        if (this.screenPath.size() != 1 ||
                !WorkerUtils.isLoopContainer((Question2) this.screenPath.get(0))) {
            throw new SurveyException("Unable to begin loop. Not on loop container.", 9);
        }

        Question2 sectionScreen = (Question2) this.screenPath.get(0);

        if (this.loopState != null) {
            throw new SurveyException("Unable to begin loop. Already in loop for loop container.", 9);
        }

        this.loopState = WorkerUtils.getOrInsertRecord(
                activity, sectionScreen, this.result, importId);
    }

    /**
     * Starts the next iteration after the highest one already recorded. That is the larger of the
     * baseline's highest iteration for this container (only when the result has an ownerId) and
     * the highest completed iteration in this result, plus 1. Example: baseline highest 2 and
     * result highest 4 give 5; with neither found, -1 + 1 gives 0.
     */
    public final void beginLoopAtLastScreen(SurveyActivity activity) throws SurveyException {
        if (this.screenPath.size() != 1 ||
                !WorkerUtils.isLoopContainer((Question2) this.screenPath.get(0))) {
            throw new SurveyException("Unable to begin loop. Not on loop container.", 9);
        }

        Question2 sectionScreen = (Question2) this.screenPath.get(0);

        if (this.loopState != null) {
            throw new SurveyException("Unable to begin loop. Already in loop for loop container.", 9);
        }

        boolean loadById = this.result.ownerId != null;
        long lastIteration = -1L;

        // Highest loop iteration recorded for the baseline of this result
        if (loadById) {
            // The container's ids and the owner id are written into the SQL as values; the highest
            // iteration comes first through the descending order and LIMIT 1.
            String rawQuery = "SELECT " + FolderColumns.loopIterationColumn
                    + " FROM " + SurveyDatabase.ruleTable
                    + " INNER JOIN " + SurveyDatabase.pageTable
                    + " ON " + EventTable.idColumn + "=" + FolderColumns.answerIdColumn
                    + " INNER JOIN " + SurveyDatabase.responseTable
                    + " ON " + SongColumns.uuidColumn + "=" + FolderColumns.screenCustomIdColumn
                    + " AND " + SongColumns.sizeColumn + "=" + String.valueOf(sectionScreen.surveyId)
                    + " AND " + SongColumns.surveyIdColumn + "=" + String.valueOf(sectionScreen.screenId)
                    + " WHERE " + EventTable.firstColumn + "="
                    + String.valueOf(this.result.ownerId)
                    + " ORDER BY " + FolderColumns.loopIterationColumn + " DESC LIMIT 1";
            Cursor tmpCur = SurveyDatabase.rawQuery2(activity, rawQuery);
            if (tmpCur.getCount() > 0) {
                    tmpCur.moveToFirst();
                    lastIteration = tmpCur.getLong(0);
            }
            tmpCur.close();
        }

        // Highest loop iteration already completed in this result
        String rawQuery = " SELECT " + HistoryColumns.scoreColumn
                + " FROM " + SurveyDatabase.skipRuleTable
                + " INNER JOIN " + SurveyDatabase.responseTable
                + " ON " + SongColumns.recordIdColumn + "=" + HistoryColumns.questionIdColumn
                + " AND " + SongColumns.sizeColumn + "=" + String.valueOf(sectionScreen.surveyId)
                + " AND " + SongColumns.surveyIdColumn + "=" + String.valueOf(sectionScreen.screenId)
                + " WHERE " + HistoryColumns.recordIdColumn + "=" + String.valueOf(this.result.serverId)
                + " AND " + HistoryColumns.completeColumn + "=1"
                + " ORDER BY " + HistoryColumns.scoreColumn + " DESC LIMIT 1";
        // Only screen results marked complete count toward this result's highest iteration.
        Cursor tmpCur = SurveyDatabase.rawQuery2(activity, rawQuery);
        if (tmpCur.getCount() > 0) {
                tmpCur.moveToFirst();
                long importMatch = tmpCur.getLong(0);
                // The larger of the two highest iterations is kept.
                if (importMatch > lastIteration) {
                        lastIteration = importMatch;
                }
        }
        tmpCur.close();

        // The stored loop row for the container and iteration is fetched or inserted and becomes
        // the active loop.
        this.loopState = WorkerUtils.getOrInsertRecord(
                activity, sectionScreen, this.result, lastIteration + 1L);
    }
}
