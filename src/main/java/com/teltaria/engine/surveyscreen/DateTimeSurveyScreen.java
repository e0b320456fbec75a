/*
 * Presents a survey question whose answer is a date, a time, or both, picked on up to four wheel
 * views, and stores the choice as text in a pattern chosen by picker mode. The constructor builds
 * either an inline layout or a split layout with a separately inflated popover panel. onPrepare
 * then reads the question's properties and picks the mode. It seeds selectedDate from a saved
 * answer, a baseline result, a default property or the current time, and binds the mode's wheels
 * to the generic slots A–D. Wheel and click listeners hold this screen and act on its public
 * fields, and onValidate writes the formatted selectedDate back as the answer once hasValue is
 * set.
 */
package com.teltaria.engine.surveyscreen;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.LinearLayout;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.ThemedAnswerTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.survey.db.ScanResult;
import work.runtime.WorkSpecDao;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.DateTimeMode;
import app.survey.model.QuestionProperty;
import app.survey.model.SettingRegistry;
import app.survey.model.Question2;
import app.survey.SurveyUtils;
import app.util.AppUtils;

import kankan.wheel.widget.WheelView;

/**
 * Date / time / date-time survey screen with three or four wheel pickers, shown inline or in a popover panel.
 */
public final class DateTimeSurveyScreen extends BaseSurveyScreen {

    // ── Picker mode ───────────────────────────────────────────────────────────
    public DateTimeMode          pickerType;

    /** true in panel layout — changes view setup/wiring. */
    public final boolean         isPanelLayout;

    /** SimpleDateFormat pattern derived from pickerType. */
    public String                pattern = "yyyy-MM-dd HH:mm";

    // ── Wheels (Date mode) ────────────────────────────────────────────────────
    public WheelView             dayWheel;       // slot A
    /**
     * Mode-specific wheel names are aliases of the generic slots wheelA–wheelD, assigned in
     * onPrepare; only the aliases of the active mode are set, and the rest stay null.
     */
    public WheelView             monthWheel;     // slot B
    public WheelView             yearWheel;      // slot C

    // ── Wheels (Time mode) ────────────────────────────────────────────────────
    public WheelView             hourWheel;      // slot A
    /**
     * In DateTime mode these three shift to slots B, C and D while slot A holds dayListWheel.
     */
    public WheelView             minuteWheel;    // slot B
    public WheelView             amPmWheel;      // slot C

    // ── Wheels (DateTime mode) ────────────────────────────────────────────────
    public WheelView             dayListWheel;   // slot A  — scrollable "Sun 1 Jul" list
    // hourWheel  (slot B) reused
    // minuteWheel (slot C) reused
    // amPmWheel  (slot D) reused

    // ── Wheel slots and inline widgets ────────────────────────────────────────
    public WheelView             wheelA, wheelB, wheelC, wheelD;
    /**
     * Inline layout only: a tappable prompt, shown while no value is chosen and set to GONE once
     * hasValue is set. It is null in panel layout, so each use is guarded by isPanelLayout.
     */
    public ThemedAnswerTextView  answerText;

    // ── Panel views (panel layout only) ────────────────────────────────────────
    public ThemedAnswerTextView  panelAnswerText;
    /**
     * Set only in panel layout; updateSummary returns at once when it is null, which covers the
     * inline layout.
     */
    public ThemedAnswerTextView  summaryText;
    public LinearLayout          dateSection;
    public LinearLayout          timeSection;
    public LinearLayout          buttonPanel;
    public LinearLayout          wheelsRow;
    public android.view.View     panelView;
    public android.widget.ImageView arrowImage;

    // ── Wheel text size (px) ──────────────────────────────────────────────────
    public int                   wheelTextSize;

    // ── Calendar / date tracking ──────────────────────────────────────────────
    public Date                  selectedDate;
    /**
     * Wall-clock time captured in onPrepare. It supplies the selected index given to the day and
     * month adapters and centres the year wheel's range, independently of selectedDate.
     */
    public Date                  currentDate;
    /**
     * Four-digit year computed as 1900 + Date.getYear(), because the Date API counts years from
     * 1900.
     */
    public int                   currentYear     = 0;

    /**
     * Set in onPrepare when a saved or baseline value parses. While it is false, onValidate stores
     * nothing and a required question fails isAnswerValid.
     */
    public boolean               hasValue        = false;

    /**
     * When true, onPause re-runs positionPanel so the popover is placed again.
     */
    public boolean               pendingPosition = false;

    // ── Question properties ───────────────────────────────────────────────────
    public QuestionProperty      dateFormatAnswer;
    public QuestionProperty      dateDefaultAnswer;
    public QuestionProperty      minAnswersAnswer;

    /**
     * The integer distinguishes the tapped view: type 1 is attached to this screen and type 2 to
     * the panel sections. The constructor also makes a type-0 listener for the inline answer
     * prompt.
     */
    public ScreenClickListener rootClickListener  = new ScreenClickListener(this, 1);
    public ScreenClickListener panelClickListener = new ScreenClickListener(this, 2);

    /**
     * Created lazily during the first DateTime day-list build and reused afterwards; it measures
     * each label at the wheel text size in bold sans-serif to find the widest one.
     */
    public TextPaint measurePaint = null;

    // ── Wheel change listeners ────────────────────────────────────────────────
    public final WheelChangeListener dayChangeListener     = new WheelChangeListener(this, 1);
    /**
     * Each wheel listener carries a code for the wheel it watches: 1 day, 2 month, 3 year, 4 hour,
     * 5 minute, 6 AM/PM, and 0 for the DateTime day list. onPrepare attaches only the listeners of
     * the active mode.
     */
    public final WheelChangeListener monthChangeListener   = new WheelChangeListener(this, 2);
    public final WheelChangeListener yearChangeListener    = new WheelChangeListener(this, 3);
    public final WheelChangeListener hourChangeListener    = new WheelChangeListener(this, 4);
    public final WheelChangeListener minuteChangeListener  = new WheelChangeListener(this, 5);
    public final WheelChangeListener amPmChangeListener    = new WheelChangeListener(this, 6);
    public final WheelChangeListener dayListChangeListener = new WheelChangeListener(this, 0);

    // ======================================================================================
    //  Constructor
    // ======================================================================================

    public DateTimeSurveyScreen(SurveyActivity surveyActivity,
                         Question2 screen, SurveyScreenListener listener) {
        super(surveyActivity, screen, listener);

        // Type 0 marks taps on the inline answer prompt and is attached only in the inline layout.
        ScreenClickListener bgListener = new ScreenClickListener(this, 0);

        // Layout types None and Landscape use the inline layout, with wheels embedded in the
        // screen; every other type uses the split layout with a popover panel.
        if (listener.getScreenLayoutType() == SurveyScreenLayoutType.SurveyScreenLayoutTypeNone
                || listener.getScreenLayoutType() == SurveyScreenLayoutType.SurveyScreenLayoutTypeLandscape) {
            // ── Non-panel layout ─────────────────────────────────────────────
            isPanelLayout = false;

            // The landscape boolean resource picks the layout. Either layout must define
            // list1–list4 and answer1, since they are looked up straight after.
            if (getResources().getBoolean(R.bool.landscape)) {
                setContentView(R.layout.survey_layout_landscape);
                // Zero bottom padding in landscape
                contentFrame.setPadding(
                    contentFrame.getPaddingLeft(),
                    contentFrame.getPaddingTop(),
                    contentFrame.getPaddingRight(), 0);
            } else {
                setContentView(R.layout.layout_generic_wheel_view);
            }

            // Find wheels and the answer text
            wheelA = (WheelView) findViewById(R.id.list1);
            wheelB = (WheelView) findViewById(R.id.list2);
            wheelC = (WheelView) findViewById(R.id.list3);
            wheelD = (WheelView) findViewById(R.id.list4);

            answerText = (ThemedAnswerTextView) findViewById(R.id.answer1);
            answerText.setClickable(true);
            answerText.setOnClickListener(bgListener);
            answerText.setText("");

            if (isLinkedBorder()) {
                answerText.enableAltColor();

            }
        } else {
            // ── Panel layout ──────────────────────────────────────────────────
            isPanelLayout = true;
            setContentView(R.layout.layout_generic_split_wheel_view);

            panelAnswerText  = (ThemedAnswerTextView) findViewById(R.id.right_answer1);
            summaryText      = (ThemedAnswerTextView) findViewById(R.id.right_answer2);

            // ── Inflate the popover panel ─────────────────────────────────────
            panelView = getLayoutInflater().inflate(
                    R.layout.layout_date_time_survey_panel, null);

            // The panel is inflated with no parent, so it is not in this screen's view tree here.
            // Its parts are therefore found through panelView rather than through the screen's
            // findViewById.
            dateSection   = (LinearLayout) panelView.findViewById(R.id.panel_date_section);
            timeSection   = (LinearLayout) panelView.findViewById(R.id.panel_time_section);
            buttonPanel   = (LinearLayout) panelView.findViewById(R.id.panel_buttons);
            wheelsRow     = (LinearLayout) panelView.findViewById(R.id.panel_wheels_row);
            arrowImage    = (android.widget.ImageView) panelView.findViewById(R.id.panel_arrow);

            // Gather the 4 wheel slots once
            wheelA = (WheelView) panelView.findViewById(R.id.panel_wheel_a);
            wheelB = (WheelView) panelView.findViewById(R.id.panel_wheel_b);
            wheelC = (WheelView) panelView.findViewById(R.id.panel_wheel_c);
            wheelD = (WheelView) panelView.findViewById(R.id.panel_wheel_d);

            // ── Click listeners ───────────────────────────────────────────────
            // Listener on the screen itself
            setOnClickListener(rootClickListener);
            // Listener on the panel sections
            dateSection.setOnClickListener(panelClickListener);
            timeSection.setOnClickListener(panelClickListener);
            buttonPanel.setOnClickListener(panelClickListener);

            if (isLinkedBorder()) {
                panelAnswerText.enableAltColor();
                summaryText.enableAltColor();
            }
        }

    }

    // ======================================================================================
    //  Wheel initialisation
    // ======================================================================================

    public final void initDayWheel() {
        // Builds the day-of-month wheel for selectedDate's month and year, so it must run after
        // selectedDate is set and dayWheel is assigned.
        Calendar cal = Calendar.getInstance();
        // Start at day 1 so that setting the month does not roll over into the next one
        cal.set(Calendar.DATE,  1);
        // getYear() counts from 1900 and getMonth() is 0-based like Calendar.MONTH; for February
        // of a leap year the actual maximum is 29.
        cal.set(Calendar.YEAR,  selectedDate.getYear() + 1900);
        cal.set(Calendar.MONTH, selectedDate.getMonth());
        int maxDays = cal.getActualMaximum(Calendar.DATE);

        // Items start at 1, so a wheel index is the day minus one; the last item, for example 31,
        // is flagged as the widest.
        NumberRangeAdapter dayAdapter = new NumberRangeAdapter(this, getContext(), 1, maxDays, wheelTextSize);
        dayAdapter.widestItemIndex = dayAdapter.getItemCount() - 1;
        // The adapter's selected index is today's day minus one, while the wheel's current item
        // below comes from selectedDate.
        dayAdapter.selected = currentDate.getDate() - 1;
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(selectedDate.getDate() - 1);
        dayWheel.setCyclic(true);
    }

    public final void initHourWheel() {
        // Twelve labels "1" to "12" at indices 0 to 11, so a 12-hour value h sits at index h-1.
        String[] hours = new String[12];
        for (int i = 0; i < hours.length; i++)
            hours[i] = String.valueOf(i + 1);
        StringArrayAdapter hourAdapter = new StringArrayAdapter(this, getContext(), hours, wheelTextSize);
        hourAdapter.widestItemIndex = hourAdapter.items.length - 1;
        hourWheel.setViewAdapter(hourAdapter);

        // Maps 24-hour to index. Hours 0 and 12 both go to index 11 ("12"). Hours 13–23 subtract
        // 13, so 15 becomes 2 ("3"). Hours 1–11 subtract 1, so 9 becomes 8 ("9").
        int hour24 = selectedDate.getHours();
        if (hour24 >= 12) {
            if (hour24 == 12) hourWheel.setCurrentItem(12 - 1);
            else              hourWheel.setCurrentItem(hour24 - (12 + 1));
        } else {
            if (hour24 == 0)  hourWheel.setCurrentItem(12 - 1);
            else              hourWheel.setCurrentItem(hour24 - 1);
        }
        hourWheel.setCyclic(true);
    }

    public final void initMinuteWheel() {
        // Sixty zero-padded labels "00" to "59", so a minute value is its own index;
        // Locale.ENGLISH keeps ASCII digits whatever the device locale.
        String[] minutes = new String[60];
        for (int i = 0; i < minutes.length; i++)
            minutes[i] = String.format(Locale.ENGLISH, "%02d", i);
        StringArrayAdapter minAdapter = new StringArrayAdapter(this, getContext(), minutes, wheelTextSize);
        minAdapter.widestItemIndex = minAdapter.items.length - 1;
        minuteWheel.setViewAdapter(minAdapter);
        minuteWheel.setCurrentItem(selectedDate.getMinutes());
        minuteWheel.setCyclic(true);
    }

    public final void initAmPmWheel() {
        // Index 0 is AM and 1 is PM, and hours 12–23 select PM. Unlike the other wheels, this one
        // is not made cyclic.
        String[] labels = {"AM", "PM"};
        StringArrayAdapter ampmAdapter = new StringArrayAdapter(this, getContext(), labels, wheelTextSize);
        ampmAdapter.widestItemIndex = 0;
        amPmWheel.setViewAdapter(ampmAdapter);
        if (selectedDate.getHours() >= 12)
            amPmWheel.setCurrentItem(1);
        else
            amPmWheel.setCurrentItem(0);
    }

    // ======================================================================================
    //  Panel positioning
    // ======================================================================================

    public final void positionPanel() {
        // Keep the panel hidden until it is positioned.
        panelView.setVisibility(android.view.View.INVISIBLE);

        // Absolute screen Y of this screen view.
        int[] location = new int[2];
        // Screen coordinates of this view; location[1] feeds both the panel top and the arrow
        // position.
        getLocationOnScreen(location);
        int targetY = location[1];

        int height      = getSurveyViewHeight();
        int headerH     = getHeaderHeight();
        // Screen Y where the survey area begins, below the status bar and header, so targetY -
        // headerY is a Y inside the survey view.
        int headerY     = headerH + getStatusBarHeight();

        int arrowH = arrowImage.getDrawable().getIntrinsicHeight();

        // Measure the panel at its natural size.
        if (timeSection.getMeasuredHeight() == 0) {
            // Measured only when no height is recorded yet, so a non-zero height from an earlier
            // pass is reused. The panel height is taken from timeSection alone.
            timeSection.measure(
                    android.view.View.MeasureSpec.makeMeasureSpec(
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                            android.view.View.MeasureSpec.UNSPECIFIED),
                    android.view.View.MeasureSpec.makeMeasureSpec(
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                            android.view.View.MeasureSpec.UNSPECIFIED));
        }
        int panelH = timeSection.getMeasuredHeight();

        // Keep the panel inside the survey view
        int topY = targetY - headerY;
        // Clamps the panel into [0, height - panelH], bottom edge first and then the top, so a
        // panel taller than the view starts at 0. With height 800, panelH 300, targetY 700 and
        // headerY 100, topY 600 would reach 900, so it becomes 500.
        if (topY + panelH > height) {
            topY = height - panelH;
        }
        if (topY < 0) {
            topY = 0;
        }

        // Arrow centred on this view, clamped to the panel
        int centerY = getHeight() / 2;
        // Arrow top relative to the panel: this view's vertical centre in survey coordinates,
        // minus the panel top and half the arrow. Continuing the example with a view height of 100
        // and arrowH 40: 50 + 700 - 100 - 500 - 20 = 130.
        int arrowY = centerY + location[1] - headerY - topY - (arrowH / 2);
        // The lower bound is one arrow height. The upper bound, panelH - arrowH - 10 (250 in the
        // example), is checked last and wins when the two cross on a short panel.
        if (arrowY < arrowH) {
            arrowY = arrowH;
        }

        int arrowMaxY = panelH - arrowH - 10;
        if (arrowY > arrowMaxY) {
            arrowY = arrowMaxY;
        }

        final int FTOPY        = topY;
        final int FARROWTOPY   = arrowY;

        // Geometry is handed to ResizeRunnable through the panel's message queue, so it is applied
        // after this call returns. This method made the panel INVISIBLE above and does not make it
        // visible again.
        panelView.post(new ResizeRunnable(this, FTOPY, FARROWTOPY));
    }

    // ======================================================================================
    //  Summary text updater (panel layout only)
    // ======================================================================================

    public final void updateSummary() {
        // The inline layout has no summary view, so the method does nothing there.
        if (summaryText == null) return;
        if (pickerType == DateTimeMode.Date) {
            if (!hasValue) {
                summaryText.setText(AppHelper.getString(getContext(), R.string.click_to_select));
            } else {
                // Day/month/year with no zero padding; +1 turns the 0-based month into a calendar
                // month and +1900 gives the full year.
                String dtText = selectedDate.getDate() + "/" + (selectedDate.getMonth() + 1) + "/" + (selectedDate.getYear() + 1900);
                summaryText.setText(dtText);
            }
        } else if (pickerType == DateTimeMode.Time) {
            if (!hasValue) {
                summaryText.setText(AppHelper.getString(getContext(), R.string.click_to_select));
            } else {
                // 12-hour clock. The AM/PM half comes from amPmWheel's current item, not from
                // selectedDate. In the AM half hour 0 shows as 12; in the PM half hour 12 stays 12
                // and other hours subtract 12, so 15:07 prints "3:07 PM".
                String dtText =  String.format(Locale.ENGLISH, "%d:%02d %s",
                        (amPmWheel.getCurrentItem() == 0)
                                ? (selectedDate.getHours() != 0 ? selectedDate.getHours() : 12)
                                : (selectedDate.getHours() != 12 ? selectedDate.getHours() - 12 : 12),
                        selectedDate.getMinutes(),
                        (amPmWheel.getCurrentItem() == 0) ? "AM" : "PM");
                summaryText.setText(dtText);
            }
        } else {
            if (!hasValue) {
                summaryText.setText(AppHelper.getString(getContext(), R.string.click_to_select));
            } else {
                String dtText = selectedDate.getDate() + "/" + (selectedDate.getMonth() + 1) + "/" + (selectedDate.getYear() + 1900) + " " +
                        String.format(Locale.ENGLISH, "%d:%02d %s",
                                (amPmWheel.getCurrentItem() == 0)
                                        ? (selectedDate.getHours() != 0 ? selectedDate.getHours() : 12)
                                        : (selectedDate.getHours() != 12 ? selectedDate.getHours() - 12 : 12),
                                selectedDate.getMinutes(),
                                (amPmWheel.getCurrentItem() == 0) ? "AM" : "PM");
                summaryText.setText(dtText);
            }
        }
    }

    // ======================================================================================
    //  isAnswerValid
    // ======================================================================================

    @Override
    public final boolean isAnswerValid() {
        // A MinAnswers property whose integer value is above 0 makes the question required. With
        // no value chosen, the inline prompt is shown again and the check fails.
        if (minAnswersAnswer != null && minAnswersAnswer.getIntValue(0) > 0) {
            if (!hasValue) {
                if (!isPanelLayout) {
                    answerText.setVisibility(android.view.View.VISIBLE);
                }
                    return false;
            }
        }

        // Otherwise the answer always passes, and this block only keeps the prompt's visibility in
        // step with hasValue.
        if (!hasValue) {
            if (!isPanelLayout) {
                answerText.setVisibility(android.view.View.VISIBLE);
            }
        } else {
            if (!isPanelLayout) {
                answerText.setVisibility(android.view.View.GONE);
            }
        }
        return true;
    }

    // ======================================================================================
    //  BaseSurveyScreen overrides
    // ======================================================================================

    @Override
    public final void onPrepare() {
        // ── Load question properties ──────────────────────────────────────────
        Question2 q = getScreen();
        // If loading the properties throws SurveyException, preparation stops before any label or
        // wheel is set. Properties are matched by kind, and a later property of the same kind
        // replaces an earlier one.
        try {
            for (QuestionProperty answer : SurveyUtils.loadQuestions(getContext(), q)) {
                if (answer.getSetting() == AnswerKind.DateFormat) {
                    dateFormatAnswer = answer;
                } else if (answer.getSetting() == AnswerKind.DateDefault) {
                    dateDefaultAnswer = answer;
                } else if (answer.getSetting() == AnswerKind.MinAnswers) {
                    minAnswersAnswer = answer;
                }
            }
        } catch (SurveyException exp) {
            return;
        }

        // ── Screen labels ─────────────────────────────────────────────────────
        setHeaderText(q.description);
        // Panel layout puts the title in the split view's own text and sets the screen text mode
        // to None; inline layout shows it as screen text capped at 50% height.
        if (isPanelLayout) {
            setScreenTextMode(VerticalAlignment.None);
            panelAnswerText.setText(q.title);
        } else  {
            setScreenText(q.title);
            setTextMaxHeightPercentage(50);
        }
        // ── Required-field marker ─────────────────────────────────────────────
        if (minAnswersAnswer != null && minAnswersAnswer.getIntValue(0) > 0) {
            showRequiredMarkers();
        }

        // ── Wheel text size ───────────────────────────────────────────────────
        wheelTextSize = getResources().getDimensionPixelSize(R.dimen.wheel_text_size);

        // ── Calendar ──────────────────────────────────────────────────────────
        Calendar cal = Calendar.getInstance();
        // Today's time is captured once per prepare and feeds currentDate and currentYear.
        cal.setTimeInMillis(System.currentTimeMillis());
        currentDate = cal.getTime();
        currentYear = 1900 + currentDate.getYear();

        // ── Detect picker type from dateFormat property ───────────────────────
        if (dateFormatAnswer != null) {
            // Everything from here on runs only when a DateFormat property exists; without one,
            // pickerType, selectedDate and the wheels are left unset.
            String formatName = dateFormatAnswer.value;
            pickerType = SettingRegistry.dateTypesByName.get(formatName);
            // A format name missing from the registry falls back to the combined date-and-time
            // mode.
            if (pickerType == null) {
                pickerType = DateTimeMode.DateAndTime;
            }

            // The pattern fixes both the default-value parse and the stored answer text, so Time
            // mode stores text such as "09:05".
            switch (pickerType) {
                case Date:     pattern = "yyyy-MM-dd";       break;
                case Time:     pattern = "HH:mm";            break;
                default:       pattern = "yyyy-MM-dd HH:mm"; break;
            }

            // ── Init selectedDate ─────────────────────────────────────────────
            SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
            Calendar cal0 = Calendar.getInstance(); // use system current time
            // selectedDate starts as the DateDefault value parsed with the pattern. It falls back
            // to the current time when there is no such property or its value does not parse.
            if (dateDefaultAnswer != null) {
                try {
                    selectedDate = formatter.parse(dateDefaultAnswer.value);
                } catch (Exception exp) {
                    selectedDate = cal0.getTime();
                }
            } else {
                selectedDate = cal0.getTime();
            }

            // ── Check saved answer / result baseline ──────────────────────────
            AnswerRecord answerRecord;
            try {
            	// A null record or any exception here ends preparation with selectedDate set but
            	// no wheel populated.
            	answerRecord = getOrCreateAnswerRecord(true);
                if (answerRecord == null) return;
            } catch (Exception exp) {
                return;
            }

            Attachment[] records = null;
            try {
                // A SurveyException leaves records null, which is handled like having no saved
                // answer.
                records = WorkSpecDao.queryUnsentResults(getContext(), answerRecord);
            } catch (SurveyException exp) {
                // No saved answers
            }

            ScanResult caResult = null;
            // A baseline result is looked up only when the screen has a baseline, and it is used
            // below only when there is no saved answer.
            if (hasResultBaseline()) {
                caResult = AppUtils.queryAlarm(getContext(), getResultBaseline(), q.placeholder, answerRecord.score);
            }

            // A saved answer wins over the baseline, and the first record's title is parsed with
            // the current pattern. If that parse fails, preparation ends before any wheel is set
            // up, while a bad baseline value only keeps the default date.
            if (records != null && records.length > 0) {
                // Prefer saved attachment answer
                SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
				try {
					selectedDate = parser.parse(records[0].title);
				} catch (ParseException exp) {
					return;
				}
                if (!isPanelLayout) {
                	answerText.setVisibility(android.view.View.GONE);
                }
                hasValue = true;
            }
            else if (caResult != null && caResult.hashValue != null) {
                SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
                try {
                    selectedDate = parser.parse(caResult.hashValue);
                    if (!isPanelLayout) {
                    	answerText.setVisibility(android.view.View.GONE);
                    }
                    hasValue = true;
                } catch (ParseException exp) {
                    // Keep the default date
                }
            }

            // ── Assign wheel references and populate ──────────────────────────
            if (pickerType == DateTimeMode.Date) {
                // Each mode puts the prompt text on the inline answer view and binds its wheels to
                // slots; the three-wheel modes hide slot D.
                if (!isPanelLayout) {
                    answerText.setText(AppHelper.getString(getContext(), R.string.click_to_select));
                }
                dayWheel = wheelA; monthWheel = wheelB; yearWheel = wheelC;
                wheelD.setVisibility(android.view.View.GONE);

                // Must run after dayWheel is assigned and selectedDate is final, because it reads
                // both.
                initDayWheel();

                String[] months = {"January", "February", "March", "April", "May", "June",
                        "July", "August", "September", "October", "November", "December"};
                StringArrayAdapter monthAdapter = new StringArrayAdapter(this, getContext(), months, wheelTextSize);
                // "September" is the widest month name
                monthAdapter.widestItemIndex = 8;
                // Month indices are 0-based in both the adapter and Date, so no offset is needed.
                monthAdapter.selected = currentDate.getMonth();
                monthWheel.setViewAdapter(monthAdapter);
                monthWheel.setCurrentItem(selectedDate.getMonth());
                monthWheel.setCyclic(true);

                // The year wheel spans currentYear ± range with the current year at index range; a
                // selected year four before the current one gives index 1000 - 4 = 996.
                int range = 1000;
                NumberRangeAdapter yearAdapter = new NumberRangeAdapter(this, getContext(),
                        currentYear - range, currentYear + range, wheelTextSize);
                yearAdapter.selected = range;
                yearWheel.setViewAdapter(yearAdapter);
                yearWheel.setCurrentItem(selectedDate.getYear() + 1900 - currentYear + range);
                yearWheel.setCyclic(true);

                // Listeners are added after the initial setCurrentItem calls, so seeding the
                // wheels does not notify them.
                dayWheel.addChangingListener(dayChangeListener);
                monthWheel.addChangingListener(monthChangeListener);
                yearWheel.addChangingListener(yearChangeListener);
            }
            else if (pickerType == DateTimeMode.Time) {
                if (!isPanelLayout) {
                    answerText.setText(AppHelper.getString(getContext(), R.string.click_to_select));
                }
                hourWheel = wheelA; minuteWheel = wheelB; amPmWheel = wheelC;
                wheelD.setVisibility(android.view.View.GONE);

                // Hour, minute and AM/PM wheels are each seeded from selectedDate's 24-hour hours
                // and its minutes.
                initHourWheel();
                initMinuteWheel();
                initAmPmWheel();

                hourWheel.addChangingListener(hourChangeListener);
                minuteWheel.addChangingListener(minuteChangeListener);
                amPmWheel.addChangingListener(amPmChangeListener);

            } else {
                // DateTime: wheelA=dayListWheel (scrollable), B=hour, C=minute, D=ampm
                if (!isPanelLayout) {
                    answerText.setText(AppHelper.getString(getContext(), R.string.click_to_select));
                }
                dayListWheel = wheelA;
                hourWheel    = wheelB;
                minuteWheel  = wheelC;
                amPmWheel    = wheelD;

                // ── Build day list adapter for the current year ───
                String[] monthAbbr = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
                String[] dayAbbr = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
                List<String> days = new ArrayList<String>();

                // Builds one label per day of the current year, not of selectedDate's year, from 1
                // January until the calendar rolls into the next year: 365 or 366 entries.
                Calendar cal1 = Calendar.getInstance();
                int year = 1900 + currentDate.getYear();
                int targetMonth = selectedDate.getMonth();
                int targetDate = selectedDate.getDate();
                int targetIdx = 0;
                int maxWIdx = 0;
                int maxW = 0;
                cal1.set(year, 0, 1);
                while (true) {
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1 into dayAbbr.
                    String dont = dayAbbr[cal1.get(Calendar.DAY_OF_WEEK)-1] + " "
                         + cal1.get(Calendar.DAY_OF_MONTH) + " " + monthAbbr[cal1.get(Calendar.MONTH)];
                    if (measurePaint == null) {
                        measurePaint = new TextPaint();
                        measurePaint.setTextSize(wheelTextSize);
                        measurePaint.setTypeface(Typeface.SANS_SERIF);
                        measurePaint.setFakeBoldText(true);
                    }
                    // Tracks the widest label's index for the adapter's widestItemIndex. Because
                    // the check is strictly greater, a tie keeps the earlier index.
                    int dontWidth = (int) measurePaint.measureText(dont);
                    if (dontWidth > maxW) {
                        maxW = dontWidth;
                        maxWIdx = days.size();
                    }

                    // Index of selectedDate's month and day within this year's list. If nothing
                    // matches, such as 29 February when the current year is not a leap year,
                    // targetIdx stays 0 (1 January).
                    if (targetMonth == cal1.get(Calendar.MONTH) &&
                         targetDate == cal1.get(Calendar.DAY_OF_MONTH)) {
                        targetIdx = days.size();
                    }
                    days.add(dont);
                    cal1.add(Calendar.DAY_OF_MONTH, 1);
                    // The loop ends after adding 31 December, once adding a day changes the year.
                    if (cal1.get(Calendar.YEAR) != year) break;
                }
                String[] dayList = days.toArray(new String[0]);
                StringArrayAdapter dayListAdapter = new StringArrayAdapter(this, getContext(), dayList, wheelTextSize);
                dayListAdapter.widestItemIndex = maxWIdx;
                dayListWheel.setViewAdapter(dayListAdapter);
                dayListWheel.setCurrentItem(targetIdx);
                days.clear();

                initHourWheel();
                initMinuteWheel();
                initAmPmWheel();

                dayListWheel.addChangingListener(dayListChangeListener);
                hourWheel.addChangingListener(hourChangeListener);
                minuteWheel.addChangingListener(minuteChangeListener);
                amPmWheel.addChangingListener(amPmChangeListener);
            }

            // The panel summary is filled once here from the seeded values.
            if (isPanelLayout) {
                updateSummary();
            }
        }
    }

    @Override
    public final void onRelease() {
        // Panel layout detaches the click listeners from the panel sections and the screen, then
        // drops all view and listener references. Inline layout drops only the four slot
        // references, so the mode aliases such as dayWheel keep theirs.
        if (isPanelLayout) {
            buttonPanel.setOnClickListener(null);
            timeSection.setOnClickListener(null);
            dateSection.setOnClickListener(null);

            panelClickListener = null;
            this.setOnClickListener(null);
            rootClickListener = null;

            wheelD = null; wheelC = null; wheelB = null; wheelA = null;
            arrowImage = null; wheelsRow = null; buttonPanel = null;
            timeSection = null; dateSection = null;
            panelView = null; summaryText = null; panelAnswerText = null;
        } else {
            wheelD = null; wheelC = null; wheelB = null; wheelA = null;
        }
    }

    @Override
    public final void onFocusGained() { }

    @Override
    public final void onAttach() { }

    @Override
    public final void onDetach() { }

    @Override
    public final void onPause() {
        if (pendingPosition)
            positionPanel();
    }

    @Override
    public final void onValidate() throws SurveyException {
        // Nothing is written unless validation passes and a value has been chosen; both cases
        // return quietly rather than throw.
        if (!validateAnswer() || !hasValue)
            return;

        AnswerRecord answerRecord;
        Attachment[] records;
        try {
            answerRecord = getOrCreateAnswerRecord(true);
            if (answerRecord == null)
                return;
            // A SurveyException from the record lookup or the query also returns without saving.
            records = WorkSpecDao.queryUnsentResults(getContext(), answerRecord);
        } catch (SurveyException exp) {
            return;
        }

        // The stored text uses the same pattern that onPrepare parses with, so a saved answer
        // reads back; Date mode, for example, stores "yyyy-MM-dd" text.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        String fullDateTime = formatter.format(selectedDate);
        // With no saved record, the answer is inserted and always marked changed. Otherwise the
        // first record is updated, and it is marked changed only when WorkSpecDao.matches reports
        // that its content differs.
        if (records.length == 0) {
            setResultChanged(true);
            WorkSpecDao.insertAnswer(getContext(), answerRecord, null, null, true, fullDateTime);
        } else {
            if (!WorkSpecDao.matches(records[0], null, null, true, fullDateTime))
                setResultChanged(true);
            WorkSpecDao.updateAnswer(getContext(), records[0], null, null, true, fullDateTime);
        }
    }

    @Override
    public final void onResume() { }
}
