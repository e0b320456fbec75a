package com.teltaria.engine.surveyscreen;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import app.barcode.CaptureListener;
import app.barcode.ScannerView;
import app.diagnostics.DiagnosticsLogger;
import app.dispatch.ActionDispatcher;
import app.http.TaggedHolder;
import app.survey.export.SurveyException;
import work.runtime.WorkSpecDao;
import mapping.JobTypeMapper;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.photo.CameraController;
import app.survey.SurveyUtils;
import app.survey.layout.BaseSurveyView;

import com.teltaria.engine.widget.barcode2.SurveyBarcodeCapture;

import java.util.ArrayList;

/**
 * Barcode screen holding either one value from the capture widget or a list of values. Both modes
 * are stored in one answer as a serialized string array.
 */
public final class BarcodeSurveyScreen extends BaseSurveyScreen implements CaptureListener {

    // Barcode capture widget for displaying the camera
    public SurveyBarcodeCapture barcodeCapture;

    // Each item in this list will appear on the screen as an item in the listview
    public BarcodeListAdapter listAdapter;

    // If this is false, use the barcodeCapture.getBarcodeData() to return single value
    public boolean multipleAnswers;

    // If set, the camera is closed when the screen is detached
    public boolean cameraOpened;

    public QuestionProperty minAnswers;
    public QuestionProperty maxAnswers;

    public Dialog dialog;

    // Navigation action waiting to be performed
    public boolean actionPending;
    public int pendingAction;

    // Passed to the dialog info when the screen is attached
    public TaggedHolder scanListener;

    // Closes the camera when it is released (kind 13), for the camera view shown over the screens
    public ActionDispatcher onBarcodeFound;

    /**
     * Runs the queued navigation action once, then clears the flag. It does nothing when no action
     * is queued. A mapped value outside 0 to 5 performs no navigation but still clears the flag.
     */
    public static void performPendingAction(BarcodeSurveyScreen barcodeScreen) {
        if(!barcodeScreen.actionPending) {
            return;
        }

        switch(JobTypeMapper.ordinal(barcodeScreen.pendingAction)) {
        case 0:
            ((BaseSurveyView) barcodeScreen.screenHost).activity.completeSurvey();
            break;
        case 1:
            ((BaseSurveyView) barcodeScreen.screenHost).activity.saveAndExit();
            break;
        case 2:
            ((BaseSurveyView) barcodeScreen.screenHost).activity.checkSurveyFinished();
            break;
        case 3:
            ((BaseSurveyView) barcodeScreen.screenHost).activity.finishSurvey(false, false, false, false);
            break;
        case 4:
            ((BaseSurveyView) barcodeScreen.screenHost).activity.finishSurvey(true, true, false, false);
            break;
        case 5:
            ((BaseSurveyView) barcodeScreen.screenHost).activity.exitToMenu(true, true, false);
            break;
        default:
            break;
        }

        barcodeScreen.actionPending = false;
    }

    /**
     * When min answers is above 0, only non-emptiness is checked, not the count. A min of 3 is met
     * by one list entry.
     */
    @Override
    public final boolean isAnswerValid() {

        if(multipleAnswers) {

            // Detect if min answers apply
            if(minAnswers != null && minAnswers.getIntValue(0) > 0) {

                // Does the listAdapter have answers?
                if(listAdapter.isEmpty()) {
                    return false;
                }
            }

            // Else anything in the list is fine
        }
        else {
            // Single result - just see if the result text is set
            if(minAnswers != null && minAnswers.getIntValue(0) > 0) {

                if(barcodeCapture.hasData) {
                    return true;
                }
                else {
                    return false;
                }
            }
        }

        // Answer valid
        return true;
    }

    /**
     * Single mode also produces an array, so one value is stored as a one-element array, the same
     * shape setBarcodeDataString reads back.
     */
    private String getBarcodeDataString() {

        // Collect the scanned values
        String[] scanValues;
        if(multipleAnswers) {
            ArrayList items = listAdapter.items;
            scanValues = (String[]) items.toArray(new String[items.size()]);
        }
        else {
            scanValues = new String[]{barcodeCapture.getBarcodeData()};
        }

        return new GsonBuilder().create().toJson(scanValues);
    }

    private void setBarcodeDataString(String questionString) {

        Gson serializer = new GsonBuilder().create();
        String[] scanValues;
        try {
            // A string that fails to parse is treated as no values.
            scanValues = serializer.fromJson(questionString, TypeToken.get(String[].class));
        } catch (JsonParseException e) {

            // Set as empty array
            scanValues = new String[0];
        }

        // List mode replaces the whole list, so an unparsable string empties it. Single mode
        // leaves the widget unchanged when there are no values.
        if(multipleAnswers) {

            // Replace all existing elements in the list
            BarcodeListAdapter adapter = this.listAdapter;
            ArrayList items = adapter.items;
            items.clear();
            for(String item : scanValues) {
                items.add(item);
            }

            adapter.notifyDataSetChanged();
        }
        else if(scanValues.length > 0) {
            barcodeCapture.setBarcodeData(scanValues[0]);
        }
    }

    /**
     * In list mode, appends the current capture and resets the widget to its placeholder so the
     * next scan starts empty. In single mode, only revalidates.
     */
    public final void commitBarcode() {

        if(multipleAnswers) {

            // Create a new item and place into the list
            String barcode = barcodeCapture.getBarcodeData();
            BarcodeListAdapter adapter = listAdapter;
            adapter.items.add(barcode);

            // Notify Changes
            adapter.notifyDataSetChanged();

            // Remove text from the barcode widget
            SurveyBarcodeCapture capture = barcodeCapture;
            // Cleared so the widget no longer reports the committed value as captured data.
            capture.hasData = false;
            capture.textView.setText(capture.getContext().getString(2131820968));
            capture.refreshState();
            capture.invalidate();
        }

        // Make sure answer is valid
        validateAnswer();
    }

    /**
     * A failure loading the properties returns quietly, with no texts set and no stored data
     * restored. A missing answer record or a failed result query throws with code 8.
     */
    @Override
    public final void onPrepare() throws SurveyException {

        Question2 screen = this.getScreen();
        try {

            for(QuestionProperty value : SurveyUtils.loadQuestions(this.getContext(), screen)) {

                // Check if this is a min answers property
                if(value.getSetting() == AnswerKind.MinAnswers) {
                    minAnswers = value;
                }
                // Check if this is a max answers property
                else if(value.getSetting() == AnswerKind.MaxAnswers) {
                    maxAnswers = value;
                }
            }

        } catch (SurveyException e) {
            return;
        }

        this.setScreenText(screen.title);

        this.setHeaderText(screen.description);

        this.setTextMaxHeightPercentage(30);

        // A max of exactly 1 switches to single-value mode and shows the required markers,
        // whatever min answers holds.
        if(maxAnswers != null && maxAnswers.getIntValue(0) == 1) {

            showRequiredMarkers();

            multipleAnswers = false;
        }

        AnswerRecord answerResponse = this.getOrCreateAnswerRecord(true);
        if(answerResponse == null) {
            throw new SurveyException("Failed to load result for screen.", 8);
        }

        final Attachment[] existingResults;
        try {
            existingResults = WorkSpecDao.queryUnsentResults(this.getContext(), answerResponse);
        } catch (SurveyException e) {
            throw new SurveyException(8, e);
        }

        // Only the first result is used, and a disabled one is not restored.
        if(existingResults.length > 0 && existingResults[0].enabled) {

            // Restore the stored barcode data from the first result
            this.setBarcodeDataString(existingResults[0].title);
        }
    }

    /**
     * If the answer record cannot be loaded or queried, a SurveyException with code 8 is thrown.
     */
    @Override
    public final void onValidate() throws SurveyException {

        // Make sure editing is stopped...
        SurveyBarcodeCapture capture = barcodeCapture;
        // Simulates a left-button click so edit mode ends before the data is serialized below.
        if(capture.editMode) {
            capture.leftEditListener.onClick(capture.leftButton);
        }

        final AnswerRecord answerResponse;
        final Attachment[] existingResults;
        try {
            answerResponse = this.getOrCreateAnswerRecord(true);
            if(answerResponse == null) {
                throw new SurveyException("Failed to load result for screen.", 8);
            }

            existingResults = WorkSpecDao.queryUnsentResults(this.getContext(), answerResponse);
        } catch (SurveyException e) {
            throw new SurveyException(8, e);
        }

        if(existingResults.length == 0) {

            this.setResultChanged(true);

            // A first save always inserts, even when the serialized array is empty.
            WorkSpecDao.insertAnswer(this.getContext(), answerResponse, null, null, true, this.getBarcodeDataString());
            return;
        }

        final String textData = this.getBarcodeDataString();

        final boolean b4 = WorkSpecDao.matches(
                existingResults[0], null, null, true, textData);

        if(!b4) {
            this.setResultChanged(true);
        }

        // The update runs even when nothing changed. Only the change flag depends on the
        // comparison.
        WorkSpecDao.updateAnswer(this.getContext(),
                existingResults[0], null, null, true, textData);
    }

    @Override
    public final void onAttach() {

        if(!isLinkedBorder()) {
            this.showDialogInfo(scanListener);
        }
    }

    @Override
    public final void onDetach() {

        if(!isLinkedBorder()) {
            this.showDialogInfo(null);
        }

        // Close the camera on its own thread
        if(this.cameraOpened) {
            ScannerView scanner = this.barcodeCapture.scanner;
            if(scanner != null) {
                CameraController camera = scanner.cameraManager;
                // Only the close task runs on the camera thread. If that thread fails to start,
                // the failure is logged and the camera is not closed.
                camera.orientationListener.listener.disable();
                if(!camera.cameraLock.startTask(camera.closeTask)) {
                    DiagnosticsLogger.logError(CameraController.class, "Failed to start camera close thread");
                }
            }
        }
    }

    @Override
    public final void onFocusGained() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onPause() {
    }

    /**
     * barcodeCapture is null afterwards, so methods that read it must not run after release.
     */
    @Override
    public final void onRelease() {
        barcodeCapture.setSurveyBarcodeCaptureListener(null);
        barcodeCapture = null;
    }

    public BarcodeSurveyScreen(Context context, Question2 screen, SurveyScreenListener screenListener) {
        super(context, screen, screenListener);
    }
}
