/*
 * Shows a slider between two scale labels and stores its value as a single answer attachment.
 * onPrepare reads the label and minimum-answer settings, sets the range to 0–100 and starts at 50.
 * It then restores a stored value or a baseline value from AppUtils.queryAlarm, and starts
 * autoAdvanceThread when neither yields a value. onValidate saves the clamped progress only when
 * hasPresetValue is true, and onDetach and onRelease first call awaitSliderIdle, which clears
 * autoAdvanceStarted and waits while sliderBusy is set.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.ThemedAnswerTextView;
import com.teltaria.engine.widget.ThemedSlider;

import app.dispatch.ActionDispatcher;
import app.survey.db.ScanResult;
import app.survey.export.SurveyException;
import work.runtime.WorkSpecDao;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.SurveyUtils;
import app.util.AppUtils;

public final class SliderScreen extends BaseSurveyScreen {

    public static final int[] COLORS = {0xFF, 0xCC, 0x99, 0x66, 0x33, 0x66, 0x99,
            0xCC, 0xCC, 0x99, 0x66, 0x33, 0x66, 0x99, 0xCC, 0xFF};

    public static final int[] WEIGHTS = {1000, 100, 100, 100, 100, 100, 100, 100,
            100, 100, 100, 100, 100, 100, 100, 1000};

    public ThemedSlider slider;

    public ThemedAnswerTextView minLabelView, maxLabelView;

    /**
     * Set in onPrepare when a stored or baseline value is loaded. It gates both isAnswerValid
     * (when answers are required) and saving in onValidate.
     */
    public boolean hasPresetValue = false;

    // settings
    public QuestionProperty scaleMinLabel, scaleMaxLabel, minAnswersSetting;
    public ActionDispatcher valueChangeListener = new ActionDispatcher(20, this);

    /**
     * Public constructor. Creates a new slider control.
     */
    public SliderScreen(SurveyActivity activity, Question2 spec,
                        SurveyScreenListener listener) {
        super(activity, spec, listener);

        // create content view
        this.setContentView(R.layout.screen_slider);

        this.slider = (ThemedSlider) this.findViewById(R.id.slider);
        this.slider.setOnValueChangedListener(this.valueChangeListener);

        this.minLabelView = (ThemedAnswerTextView) this.findViewById(R.id.label_start);
        this.maxLabelView = (ThemedAnswerTextView) this.findViewById(R.id.label_end);

        if (this.isLinkedBorder()) {
            this.minLabelView.enableAltColor();
            this.maxLabelView.enableAltColor();
        }
    }

    @Override
    public boolean isAnswerValid() {
        // The answer is valid when no minimum applies (the setting is absent or at most 0) or a
        // value is present. For example, minAnswers 1 with no loaded value gives false.
        return this.minAnswersSetting == null
                || this.minAnswersSetting.getIntValue(0) <= 0
                || this.hasPresetValue;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {
        this.awaitSliderIdle(true);
    }

    @Override
    public void onFocusGained() {

    }

    public boolean autoAdvanceStarted = false;
    public boolean sliderBusy = false;

    /**
     * When checkIfRunning is true and sliderBusy is set, this polls sliderBusy every 100 ms up to
     * 100 times, blocking the caller for at most about 10 seconds. Interruptions are ignored.
     */
    public void awaitSliderIdle(boolean checkIfRunning) {
        // stop anim thread
        this.autoAdvanceStarted = false;

        if (this.sliderBusy && checkIfRunning) {
            for (int i = 0; i < 100; i++) {
                if (!this.sliderBusy)
                    return;

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    public void onPause() {

    }

    /**
     * Started from onPrepare only when no stored or baseline value is applied, and only if it is
     * not already flagged as started or alive.
     */
    public AnimationThread autoAdvanceThread = new AnimationThread(this, 1);

    @Override
    public void onPrepare() throws SurveyException {
        final Context context = this.getContext();
        final Question2 spec = this.getScreen();

        try {
            // parse settings
            for (QuestionProperty prop : SurveyUtils.loadQuestions(context, spec))
                if (prop.getSetting() == AnswerKind.ScaleMinLabel)
                    this.scaleMinLabel = prop;
                else if (prop.getSetting() == AnswerKind.ScaleMaxLabel)
                    this.scaleMaxLabel = prop;
                else if (prop.getSetting() == AnswerKind.MinAnswers)
                    this.minAnswersSetting = prop;
        } catch (SurveyException e) {
            // When the settings cannot be read, the method returns quietly with no text, labels or
            // value set.
            return;
        }

        // build screen
        this.setScreenText(spec.title);
        this.setHeaderText(spec.description);
        this.setTextMaxHeightPercentage(50);

        if (this.minAnswersSetting != null
                && this.minAnswersSetting.getIntValue(0) > 0)
            this.showRequiredMarkers();

        // init interval settings
        final String scaleLtext = (this.scaleMinLabel != null ? this.scaleMinLabel.value
                : "");
        final String scaleRtext = (this.scaleMaxLabel != null ? this.scaleMaxLabel.value
                : "");

        // 0x64 is 100 and 0x32 is 50, so the scale runs from 0 to 100 and starts in the middle
        // until a loaded value replaces it.
        this.slider.setMax(0x64);
        this.slider.setProgress(0x32);

        this.minLabelView.setText(scaleLtext);
        this.maxLabelView.setText(scaleRtext);

        // load results
        final AnswerRecord record = this.getOrCreateAnswerRecord(true);
        int selValue = 0;

        if (record == null)
            throw new SurveyException("Failed to load result for screen.",
                    8);

        // load results
        Attachment[] attachments;

        try {
            attachments = WorkSpecDao.queryUnsentResults(context,
                    record);
        } catch (SurveyException e) {
            throw new SurveyException(8, e);
        }


        // query baseline value (if available)
        ScanResult alarmResult = null;

        // A baseline is looked up only when the screen has one, using the placeholder and the
        // record's score.
        if (this.hasResultBaseline()) {
            alarmResult = AppUtils.queryAlarm(
                    context,
                    this.getResultBaseline(),
                    spec.placeholder, record.score);
        }

        // show preselected answer (if available)
        if (attachments.length > 0) {
            // A stored attachment takes priority over the baseline. A title that cannot be parsed
            // leaves selValue at 0, so the slider shows 0 while still counting as preset.
            this.hasPresetValue = true;
            try {
                selValue = Integer.parseInt(attachments[0].title);
            } catch (NumberFormatException e) {
            }
            this.slider.setProgress(selValue);
        } else if (alarmResult != null) {
            try {
                // The baseline is used only if it parses as an integer. Otherwise the screen
                // behaves as if no value existed and starts the auto-advance thread.
                selValue = Integer.valueOf(alarmResult.hashValue);
                this.hasPresetValue = true;
                this.slider.setProgress(selValue);
                return;
            } catch (Exception e) {
                if (!this.autoAdvanceStarted && !this.autoAdvanceThread.isAlive()) {
                    this.autoAdvanceStarted = true;
                    this.autoAdvanceThread.start();
                }
                return;
            }

        } else {
            if (!this.autoAdvanceStarted && !this.autoAdvanceThread.isAlive()) {
                this.autoAdvanceStarted = true;
                this.autoAdvanceThread.start();
            }
        }
    }

    @Override
    public void onRelease() {
        // stop animator
        this.awaitSliderIdle(true);

        // After the slider is idle, all references are dropped and the slider is disabled, so the
        // screen cannot be used after this call.
        this.autoAdvanceThread = null;
        this.maxLabelView = null;
        this.minLabelView = null;
        this.slider.setOnValueChangedListener(null);
        final ThemedSlider slider = this.slider;
        slider.disabled = true;
        slider.cachedBitmap = null;
        slider.valueListener = null;
        slider.thumbDrawable = null;
        slider.trackDrawable = null;
        slider.overlayDrawable = null;
        this.slider = null;
        this.valueChangeListener = null;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onValidate() throws SurveyException {
        // save result
        if (!this.hasPresetValue) {
            // Nothing is written until a value is present.
            return;
        }

        final Context context = this.getContext();
        final AnswerRecord record = this.getOrCreateAnswerRecord(true);
        if (record == null)
            throw new SurveyException("Failed to load result for screen.",
                    8);

        // load results
        Attachment[] attachments;

        try {
            attachments = WorkSpecDao.queryUnsentResults(context,
                    record);
        } catch (SurveyException e) {
            throw new SurveyException(8, e);
        }

        // The progress is clamped to 0–100 (0x64), so a progress of 120 would be saved as 100.
        int value = this.slider.getProgress();
        if (value < 0)
            value = 0;
        else if (value > 0x64)
            value = 0x64;

        // The first attachment holds the value: it is inserted when none exists and updated
        // otherwise. The update always runs, but the change flag is raised only when
        // WorkSpecDao.matches reports a difference.
        if (attachments.length == 0) {
            this.setResultChanged(true);
            WorkSpecDao.insertAnswer(
                    context,
                    record,
                    null, null, true, String.valueOf(value));
        } else {
            if (!WorkSpecDao.matches(attachments[0], null,
                    null, true, String.valueOf(value))) {
                this.setResultChanged(true);
            }
            WorkSpecDao.updateAnswer(context, attachments[0], null, null, true,
                    String.valueOf(value));
        }
    }

}
