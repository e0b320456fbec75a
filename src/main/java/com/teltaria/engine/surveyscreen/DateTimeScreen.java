/*
 * A survey screen that asks for a date, a time, or both through Android pickers and stores the
 * answer as a formatted string. onPrepare loads the question's format, default and minimum-answer
 * settings, picks the pattern, fills the pickers from an unsent stored answer or a baseline value,
 * and shows a placeholder over disabled pickers when nothing is set. The picker listeners and
 * onPrepare share the hasValue flag, which isAnswerValid checks for required questions. onValidate
 * formats the picker state with the same pattern and inserts or updates the stored answer.
 * onRelease drops the picker references, so calls that touch the pickers must come before it.
 */
package com.teltaria.engine.surveyscreen;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.ThemedAnswerTextView;

import app.survey.db.ScanResult;
import app.diagnostics.DiagnosticsLogger;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import work.runtime.WorkSpecDao;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.DateTimeMode;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.SettingRegistry;
import app.survey.SurveyUtils;
import app.survey.widget.ClickActionListener;
import app.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateTimeScreen extends BaseSurveyScreen {
    public DateChangeListener dateListener;
    public DatePicker dateView;
    public QuestionProperty dateDefaultAnswer;
    public QuestionProperty dateFormatAnswer;
    public DateTimeMode dateTimeMode;
    public final LinearLayout pickerLayout;
    public final ThemedAnswerTextView placeholderView;
    /**
     * Starting pattern until onPrepare picks a mode-specific one; it stays in use if the settings
     * fail to load.
     */
    public String pattern = "yyyy-MM-dd HH:mm";
    public TimeChangeListener timeListener;
    public TimePicker timeView;
    public QuestionProperty minAnswersAnswer;
    /**
     * True once a stored answer, baseline value or picker change has supplied a value; required
     * questions stay invalid, and onValidate saves nothing, while it is false.
     */
    public boolean hasValue = false;

    public DateTimeScreen(SurveyActivity activity, Question2 question, SurveyScreenListener host) {
        super(activity, question, host);
        ClickActionListener clickListener = new ClickActionListener(4, this);
        this.timeListener = new TimeChangeListener(this);
        this.dateListener = new DateChangeListener(this);
        this.setContentView(2131493015);
        this.pickerLayout = (LinearLayout)this.findViewById(2131296553);
        this.dateView = (DatePicker)this.findViewById(2131296551);
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the date picker starts
        // on today and reports changes to dateListener.
        Calendar now = Calendar.getInstance();
        this.dateView.init(now.get(1), now.get(2), now.get(5), this.dateListener);
        this.timeView = (TimePicker)this.findViewById(2131296554);
        this.timeView.setOnTimeChangedListener(this.timeListener);
        // Follows the device's 12/24-hour setting; field 11 is HOUR_OF_DAY, so only the hour is
        // set to now and the minute keeps the picker's own start value.
        this.timeView.setIs24HourView(DateFormat.is24HourFormat(activity));
        this.timeView.setCurrentHour(Calendar.getInstance().get(11));
        this.placeholderView = (ThemedAnswerTextView)this.findViewById(2131296552);
        this.placeholderView.setClickable(true);
        this.placeholderView.setOnClickListener(clickListener);
        if (this.isLinkedBorder()) {
            this.placeholderView.enableAltColor();
        }

    }

    /**
     * java.util.Date counts years from 1900 and months from 0, and DatePicker also uses 0-based
     * months, so only the year needs shifting: a date in 2024 has getYear() 124, giving 2024.
     */
    private void setCurrentValuesDate(Date date) {
        this.dateView.updateDate(date.getYear() + 1900, date.getMonth(), date.getDate());
        this.timeView.setCurrentHour(date.getHours());
        this.timeView.setCurrentMinute(date.getMinutes());
    }

    /**
     * While the placeholder is visible both pickers are disabled; hiding it re-enables them.
     * onPrepare shows it exactly when hasValue is false.
     */
    public final void setPlaceholderVisible(boolean visible) {
        if (visible) {
            this.placeholderView.setVisibility(View.VISIBLE);
            this.dateView.setEnabled(false);
            this.timeView.setEnabled(false);
        } else {
            this.placeholderView.setVisibility(View.GONE);
            this.dateView.setEnabled(true);
            this.timeView.setEnabled(true);
        }

    }

    @Override
    public final boolean isAnswerValid() {
        QuestionProperty minAnswers = this.minAnswersAnswer;
        // Valid when no minimum is configured, the minimum read with default 0 is not positive, or
        // a value exists; e.g. a minimum of 1 with untouched pickers and no stored answer is
        // invalid.
        return minAnswers == null || minAnswers.getIntValue(0) <= 0 || this.hasValue;
    }

    @Override
    public final void onRelease() {
        // Only the time listener is detached from its view; every picker reference is then nulled,
        // so methods that use the pickers afterwards would throw NullPointerException.
        this.timeView.setOnTimeChangedListener(null);
        this.timeListener = null;
        this.dateView = null;
        this.dateListener = null;
        this.timeView = null;
    }

    @Override
    public final void onAttach() {
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final void onFocusGained() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onPrepare() {
        Question2 screen = this.getScreen();

        try {
            // Each property's setting kind routes it to one field; other kinds are ignored and a
            // repeated kind keeps the last one seen. A load failure is logged and ends preparation
            // before header, pattern, answer or picker visibility are set.
            for (QuestionProperty property : SurveyUtils.loadQuestions(this.getContext(), screen)) {
                if (property.getSetting() == AnswerKind.DateFormat) {
                    this.dateFormatAnswer = property;
                } else if (property.getSetting() == AnswerKind.DateDefault) {
                    this.dateDefaultAnswer = property;
                } else if (property.getSetting() == AnswerKind.MinAnswers) {
                    this.minAnswersAnswer = property;
                }
            }
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(DateTimeScreen.class, e);
            return;
        }

        this.setHeaderText(screen.description);
        this.setScreenText(screen.title);
        this.setTextMaxHeightPercentage(50);
        QuestionProperty minAnswers = this.minAnswersAnswer;
        // Required markers use the same rule as isAnswerValid: a minimum above 0.
        if (minAnswers != null && minAnswers.getIntValue(0) > 0) {
            this.showRequiredMarkers();
        }

        String placeholderText = AppHelper.getString(this.getContext(), 2131820971);
        this.placeholderView.setText(placeholderText);
        QuestionProperty dateFormat = this.dateFormatAnswer;
        // No format property, or a name absent from the registry, falls back to DateAndTime.
        if (dateFormat == null) {
            this.dateTimeMode = DateTimeMode.DateAndTime;
        } else {
            String modeName = dateFormat.value;
            this.dateTimeMode = SettingRegistry.dateTypesByName.get(modeName);
            if (this.dateTimeMode == null) {
                this.dateTimeMode = DateTimeMode.DateAndTime;
            }
        }

        // Pattern chosen by the mode's declaration order
        switch (this.dateTimeMode.ordinal()) {
        // Ordinal 0 stores only the date, ordinal 1 only the time, and any other mode puts a
        // literal T between them, e.g. 5 March 2024 14:30 becomes 2024-03-05T14:30.
        case 0:
            this.pattern = "yyyy-MM-dd";
            break;
        case 1:
            this.pattern = "HH:mm";
            break;
        default:
            this.pattern = "yyyy-MM-dd'T'HH:mm";
        }

        // The default is tried as date-T-time first, then with a space; if both parse attempts
        // fail the outer catch logs it and the pickers keep today's date.
        if (this.dateDefaultAnswer != null) {
            try {
                Date defaultDate;
                try {
                    defaultDate = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US)).parse(this.dateDefaultAnswer.value);
                } catch (Exception isoError) {
                    // Fall back to the space-separated form
                    defaultDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)).parse(this.dateDefaultAnswer.value);
                }

                String defaultValue = this.dateDefaultAnswer.value;
                // The GMT rendering only feeds the debug log line.
                String converted = defaultDate.toGMTString();
                DiagnosticsLogger.logDebug(DateTimeScreen.class, "Default date is " + defaultValue + " Converted to " + converted);
                this.setCurrentValuesDate(defaultDate);
            } catch (Exception e) {
                DiagnosticsLogger.logThrowable(DateTimeScreen.class, e);
            }
        }

        // Stored and baseline values are parsed with the current mode's pattern, so a value saved
        // under a different mode fails to parse; the failure is logged and hasValue keeps its
        // earlier value.
        SimpleDateFormat format = new SimpleDateFormat(this.pattern, Locale.US);

        AnswerRecord record;
        try {
            // A missing or failing answer record ends preparation here, leaving picker visibility
            // and the placeholder as they were.
            record = this.getOrCreateAnswerRecord(true);
        } catch (Exception e) {
            DiagnosticsLogger.logThrowable(DateTimeScreen.class, e);
            return;
        }

        if (record == null) {
            DiagnosticsLogger.logError(DateTimeScreen.class, "Screen result is null");
            return;
        }

        Attachment[] results;
        try {
            // A query failure is treated like having no stored answer, so the baseline path below
            // is used instead.
            results = WorkSpecDao.queryUnsentResults(this.getContext(), record);
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(DateTimeScreen.class, e);
            results = null;
        }

        ScanResult baseline = null;
        if (this.hasResultBaseline()) {
            baseline = AppUtils.queryAlarm(this.getContext(), this.getResultBaseline(), screen.placeholder, record.score);
        }

        // An unsent stored answer takes priority, with the first entry's title holding the
        // formatted value. Only when none exists is the baseline's hashValue tried, and with
        // neither, hasValue is cleared so the placeholder appears.
        if (results != null && results.length > 0) {
            try {
                this.getContext();
                this.setCurrentValuesDate(format.parse(results[0].title));
                this.hasValue = true;
            } catch (ParseException e) {
                DiagnosticsLogger.logThrowable(DateTimeScreen.class, e);
            }
        } else {
            String baselineValue;
            if (baseline != null && (baselineValue = baseline.hashValue) != null) {
                try {
                    this.setCurrentValuesDate(format.parse(baselineValue));
                    this.hasValue = true;
                } catch (ParseException e) {
                    DiagnosticsLogger.logThrowable(DateTimeScreen.class, e);
                }
            } else {
                this.hasValue = false;
            }
        }

        // Date and Time modes hide the other picker; every other mode, including the fallback,
        // shows both.
        if (this.dateTimeMode == DateTimeMode.Date) {
            this.dateView.setVisibility(View.VISIBLE);
            this.timeView.setVisibility(View.GONE);
        } else if (this.dateTimeMode == DateTimeMode.Time) {
            this.dateView.setVisibility(View.GONE);
            this.timeView.setVisibility(View.VISIBLE);
        } else {
            this.dateView.setVisibility(View.VISIBLE);
            this.timeView.setVisibility(View.VISIBLE);
        }

        this.setPlaceholderVisible(!this.hasValue);
    }

    @Override
    public final void onValidate() throws SurveyException {
        this.hideKeyboard();
        // Nothing is saved unless validation passes and a value exists, so an optional question
        // left untouched writes no answer.
        if (this.validateAnswer() && this.hasValue) {
            AnswerRecord record;
            try {
                record = this.getOrCreateAnswerRecord(true);
            } catch (Exception e) {
                DiagnosticsLogger.logThrowable(DateTimeScreen.class, e);
                return;
            }

            if (record == null) {
                DiagnosticsLogger.logError(DateTimeScreen.class, "Screen result is null");
            } else {
                Attachment[] results;
                try {
                    results = WorkSpecDao.queryUnsentResults(this.getContext(), record);
                } catch (SurveyException e) {
                    DiagnosticsLogger.logAppException(DateTimeScreen.class, e);
                    return;
                }

                // Both pickers are read whatever the mode, and the pattern drops the unused
                // fields; Date takes year minus 1900, e.g. picker year 2024 gives 124. With
                // pattern HH:mm and picker time 09:05 the stored string is 09:05.
                String formatted = (new SimpleDateFormat(this.pattern, Locale.US)).format(new Date(this.dateView.getYear() - 1900, this.dateView.getMonth(), this.dateView.getDayOfMonth(), this.timeView.getCurrentHour(), this.timeView.getCurrentMinute()));
                // With no unsent answer a new one is inserted and the result marked changed;
                // otherwise the first one is always rewritten but marked changed only if its
                // content differs from the new string.
                if (results.length == 0) {
                    this.setResultChanged(true);
                    WorkSpecDao.insertAnswer(this.getContext(), record, null, null, true, formatted);
                } else {
                    if (!WorkSpecDao.matches(results[0], null, null, true, formatted)) {
                        this.setResultChanged(true);
                    }

                    WorkSpecDao.updateAnswer(this.getContext(), results[0], null, null, true, formatted);
                }
            }
        }
    }

    @Override
    public final void onResume() {
    }
}
