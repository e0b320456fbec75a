/*
 * Serves outside callers by intent action. Two actions only queue background work through
 * WorkRequestBuilder. The run-survey action finds a survey, either through a baseline record or
 * directly by survey id. It stores the choice through SurveyHelper and starts SurveyActivity for a
 * result under request code 1101. onActivityResult turns that result into a reply of SUCCESS with
 * RESULTGUID, or of SUCCESS false with ERROR, and every failure goes through finishWithError. The
 * surveyRunner and dialog manager built in onCreate are attached while the activity is resumed and
 * detached in onPause.
 */
package com.teltaria.engine.external;

import app.dialog.DialogManager;
import app.diagnostics.DiagnosticsLogger;
import app.font.SurveyStore;
import app.http.TaggedHolder;
import app.survey.alarm.SurveyRunner;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.EventTable;
import app.survey.db.SurveyDatabase;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.model.Answer;
import app.survey.model.Question;
import app.view.SurveyHelper;

import settings.Holder;

import app.support.DefaultCallbacks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltaria.engine.activity.SurveyActivity;

public class ExternalActivity extends Activity {

    /**
     * Created with the activity, so it exists before onCreate hands it to surveyRunner as its
     * holder.
     */
    public final TaggedHolder resultListener = new TaggedHolder(2, this);
    public Intent launchIntent;
    public SurveyRunner surveyRunner;
    public DialogManager surveyController;

    /**
     * Every failure path ends here. Result code 0 equals Activity.RESULT_CANCELED and the success
     * reply uses it too, so callers must read the SUCCESS extra rather than the result code. ERROR
     * carries the same text written to the diagnostics log.
     */
    public final void finishWithError(String error) {

        DiagnosticsLogger.logError(ExternalActivity.class, error);
        Intent finalIntent = new Intent();
        finalIntent.putExtra("SUCCESS", false);
        finalIntent.putExtra("ERROR", error);
        setResult(RESULT_CODE_NONE, finalIntent);
        finish();

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1101 is the request code both run-survey branches pass to startActivityForResult; any
        // other code is treated as a failed run.
        if(requestCode == 1101) {

            if(data == null || !data.hasExtra("SUCCESS")) {
                finishWithError("Survey ran with invalid result");
                return;
            }

            // Both flags must be true: SUCCESS for a normal end of the survey activity,
            // SURVEYRUNSUCCESS for a run the user finished rather than quit.
            if(data.getBooleanExtra("SUCCESS", false)) {

                if (data.getBooleanExtra("SURVEYRUNSUCCESS", false)) {
                    String result_guid = data.getStringExtra("SURVEYRESULTGUID");

                    // A missing GUID becomes an empty string, so a successful reply always carries
                    // RESULTGUID.
                    if (result_guid == null) result_guid = "";

                    final Intent finalIntent = new Intent();
                    finalIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finalIntent.putExtra("SUCCESS", true);
                    finalIntent.putExtra("RESULTGUID", result_guid);

                    setResult(RESULT_CODE_NONE, finalIntent);
                    finish();
                } else {
                    finishWithError("User quit survey");
                }

            } else {
                finishWithError("Survey ran with invalid result");
            }

        } else {

            finishWithError("Survey ran with invalid result");
        }
    }

    /**
     * Used by both the success and the error reply; callers tell them apart only by the SUCCESS
     * extra.
     */
    public final static int RESULT_CODE_NONE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVisible(true);

        this.surveyController = new DialogManager();
        // The runner gets the dialog manager created just before it. onResume and onPause later
        // use both objects, so they must exist before the first onResume.
        this.surveyRunner = new SurveyRunner(this, surveyController, true, new DefaultCallbacks(3));
        this.surveyRunner.holder = resultListener;

        this.launchIntent = this.getIntent();
        // An intent with no action cannot be routed, so it is rejected before a session is
        // started.
        if(this.launchIntent.getAction() == null) {
            DiagnosticsLogger.logError(ExternalActivity.class, "Invalid External Call");
            finishWithError("Invalid external action.");
            return;
        }

        SurveyEngine.startSession(this);

        String action = this.launchIntent.getAction();
        // Actions match ignoring case. The download and upload branches only queue work and do not
        // finish the activity here.
        if(action.compareToIgnoreCase("com.teltaria.DOWNLOAD") == 0) {

            WorkRequestBuilder.getInstance().enqueueSurveySync(this);

        } else if(action.compareToIgnoreCase("com.teltaria.UPLOAD") == 0) {

            WorkRequestBuilder.getInstance().enqueueUploadWithFallback(this, false);

        } else if(action.compareToIgnoreCase("com.teltaria.RUNSURVEY") == 0) {

            // When both extras are present, the baseline branch wins and SurveyId is ignored.
            if(this.launchIntent.hasExtra("BaselineIdentifier")) {

                String baselineIdentifier = this.launchIntent.getStringExtra("BaselineIdentifier");
                if(baselineIdentifier == null) {
                    finishWithError("Invalid baseline identifier [null]!");
                    return;
                }

                Answer baseline = null;
                try {
                    // Reads at most one row (limit 1L) whose EventTable.secondColumn equals the
                    // given identifier.
                    Holder dbViewer = SurveyDatabase.queryTable(this, "VKJNAAVFFF", 
                            EventTable.allColumns, 
                            SurveyDatabase.buildWhereClause(new WorkRequestBuilder[] { 
                                    EventTable.secondColumn }), 
                            new String[] { baselineIdentifier }, 1L, "VWKPYJQYKH", false);

                    // An empty result leaves baseline null, which is reported as an invalid
                    // identifier below. The holder is closed on both paths.
                    if(dbViewer.isEmpty()) {

                        dbViewer.close();
                        baseline = null;
                    } else {

                        dbViewer.moveFirst();
                        baseline = SurveyDatabase.readSurveyRecord(dbViewer);
                        dbViewer.close();
                    }
                } catch (Exception ex) {
                    // queryTable reports its SurveyException undeclared, so it is caught as Exception.
                    SurveyException e = ex instanceof SurveyException ? (SurveyException) ex : new SurveyException(7, ex);
                    finishWithError(e.describe(this));
                    return;
                }

                if(baseline == null) {
                    finishWithError("Invalid baseline identifier [" + baselineIdentifier + "]!");
                    return;
                }

                // A completed baseline cannot be run again.
                if(baseline.done) {
                    finishWithError("Cannot run baseline [" + baselineIdentifier + "]. Baseline has been completed!");
                    return;
                }

                Question question = null;
                try {

                    // The baseline's optionId selects the survey. The survey record id and the
                    // baseline's local id are stored through SurveyHelper, because SurveyActivity
                    // receives neither as an extra.
                    question = SurveyStore.findSurvey(this, baseline.optionId);
                    if(question == null) {
                        finishWithError("Invalid survey in baseline [" + baseline.optionId + "]! Survey not found on device!");
                        return;
                    } else {
                        SurveyHelper.setCurrentSurveyId(this, question.recordId);
                        SurveyHelper.setCurrentBaselineLocalId(this, baseline.id);
                    }

                } catch (SurveyException e) {
                    finishWithError(e.describe(this));
                    return;
                }

                Boolean skipstart = this.launchIntent.getBooleanExtra("SkipStart", false);
                Intent surveyNext = new Intent(this, SurveyActivity.class);
                // This branch clears the task, while the survey-id branch below uses CLEAR_TOP
                // with SINGLE_TOP instead.
                surveyNext.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                surveyNext.putExtra("SINGLECALLMODE", true);
                surveyNext.putExtra("SKIPSTART", skipstart);
                this.startActivityForResult(surveyNext, 1101);

            } else if(this.launchIntent.hasExtra("SurveyId")) {

                // hasExtra was already checked, so 0 appears only when the stored value is not a
                // long.
                Long surveyIdentifier = this.launchIntent.getLongExtra("SurveyId", 0L);
                Question surveyInformation = null;
                try {
                    surveyInformation = SurveyStore.findSurvey(this, surveyIdentifier);
                    if (surveyInformation == null) {
                        finishWithError("Invalid Survey [" + surveyIdentifier + "]! Survey not found on device!");
                        return;
                    } else {
                        SurveyHelper.setCurrentSurveyId(this, surveyInformation.recordId);
                        // -1 is stored as the baseline local id, marking a run with no baseline.
                        SurveyHelper.setCurrentBaselineLocalId(this, -1L);
                    }
                } catch (SurveyException e) {
                    finishWithError(e.describe(this));
                    return;
                }

                Boolean skipstart = this.launchIntent.getBooleanExtra("SkipStart", false);
                Intent surveyNext = new Intent(this, SurveyActivity.class);
                surveyNext.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                surveyNext.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                surveyNext.putExtra("SINGLECALLMODE", true);
                surveyNext.putExtra("SKIPSTART", skipstart);
                this.startActivityForResult(surveyNext, 1101);

            } else {
                finishWithError("Unknown run survey command");
            }

        } else {
            DiagnosticsLogger.logError(ExternalActivity.class, "Invalid external action value. " + action);
            finishWithError("Invalid external action.");
            return;
        }
    }

    @Override
    public final void onResume() {
        // surveyRunner receives WorkRequestBuilder callbacks only while the activity is resumed.
        // Exceptions from adding or removing it are swallowed, so neither step can stop the
        // activity.
        this.surveyController.setVisible(true);

        try {
            WorkRequestBuilder.getInstance().addCallback(this.surveyRunner);
        } catch (Exception ignored) {

        }

        super.onResume();

    }

    @Override
    public final void onPause() {
        try {
            WorkRequestBuilder.getInstance().removeCallback(this.surveyRunner);
        } catch (Exception ignored) {

        }

        this.surveyController.setVisible(false);
        super.onPause();
    }

}
