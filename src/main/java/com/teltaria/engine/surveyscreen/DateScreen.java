/*
 * Shows a date, a time or both as one answer and stores it as a formatted string. onPrepare reads
 * the screen's properties, picks the storage pattern and the visible rows, then restores a value
 * from an unsent record or from the baseline result. updateDisplay renders the date text, the time
 * text and the clear-button label from date and hasDate. DateClickListener sets date to now or
 * clicks clearButton, and onValidate writes date with the same pattern, so saved strings and
 * restored ones share one format. onPrepare has to run before onValidate, since it sets pattern.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.teltaria.engine.R;
import com.teltaria.engine.widget.SurveyEngineTextView;
import com.teltaria.engine.widget.button2.GenericButtonNormal;

import app.survey.db.ScanResult;
import app.diagnostics.DiagnosticsLogger;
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
import app.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateScreen extends BaseSurveyScreen {

	
	// screen controls
	public SurveyEngineTextView dateText, timeText;
	public LinearLayout clearRow, dateRow, timeRow;
	public GenericButtonNormal clearButton;
	public DateClickListener clickListener3;
	
	
	// attributes
	public QuestionProperty formatAttr, minAnswersAttr;
	/**
	 * The value shown and saved; onPrepare starts it at the current time, so it is non-null before
	 * any answer exists.
	 */
	public Date date;
	public DateTimeMode dateMode;
	/**
	 * Storage pattern chosen in onPrepare; parsing restored strings and formatting saved ones both
	 * use it with Locale.US, so the stored text does not depend on the device locale.
	 */
	public String pattern;
	/**
	 * hasDate decides whether updateDisplay shows the value or the placeholder labels and whether
	 * a required answer is valid; dateSet decides whether onValidate stores anything.
	 */
	public boolean hasDate, dateSet;
	

	
	
	



	// *************************
	// lifecycle methods:
	// *************************
	    
	
	@Override
	public final void onResume() {}
	

	@Override
	public final void onPause() {}
		

	@Override
	public final void onAttach() {}


	@Override
	public final void onDetach() {}



	// *************************
	// BaseSurveyScreen methods:
	// *************************


	@Override
	public final void onRelease() {

		clearButton.setOnClickListener(null);
		clickListener3 = null;
		clearButton = null;

		timeText = null;
		timeRow = null;
		
		dateText = null;
		dateRow = null;
		
		clearRow = null;
	}


	@Override
	public final boolean isAnswerValid() {

		// Markers appear in onPrepare for any minimum above 0, but only a minimum of exactly 1
		// demands a date here; any other value, or no property, accepts an empty answer.
		if (this.minAnswersAttr != null && minAnswersAttr.getIntValue(0) == 1) {
			return hasDate;
		}
		return true;
	}


	@Override
	public final void onFocusGained() {}

	
	

	@Override
	public final void onPrepare() {
	
		
		Question2 screen = getScreen();
		
		try {
			// Each recognised property kind keeps its last occurrence; a load failure is logged
			// and leaves the screen unconfigured.
			for (QuestionProperty property : SurveyUtils.loadQuestions(getContext(), screen)) {
				if (property.getSetting() == AnswerKind.DateFormat) {
					this.formatAttr = property;
				} else if (property.getSetting() == AnswerKind.DateDefault) {
					// default date setting is ignored
				} else if (property.getSetting() == AnswerKind.MinAnswers) {
					this.minAnswersAttr = property;
				}
			}
		} catch (SurveyException e) {
			DiagnosticsLogger.logAppException(DateTimeScreen.class, e);
			return;
		}

		
		// apply banner
		setHeaderText(screen.description);

		
		
		// build question
		setScreenText(screen.title);

		setTextMaxHeightPercentage(50);

		
		// show required markers
		if (minAnswersAttr != null && minAnswersAttr.getIntValue(0) > 0) {
			showRequiredMarkers();
		}

		
		
		// Fallback value: a date that is neither restored nor set by a click stays at the moment
		// of preparation.
		this.date = Calendar.getInstance().getTime();

		// A missing format property and a name absent from SettingRegistry.dateTypesByName both
		// fall back to DateAndTime.
		if (formatAttr == null) {
			this.dateMode = DateTimeMode.DateAndTime; 
		} else {
			String key = formatAttr.value;
			this.dateMode = SettingRegistry.dateTypesByName.get(key);
			if (this.dateMode == null) {
				this.dateMode = DateTimeMode.DateAndTime;
			}
		}
		
		// Ordinal 0 stores only the date, ordinal 1 only the 24-hour time (2:05:09 pm becomes
		// 14:05:09), and any other ordinal both, joined by a literal T.
		switch (this.dateMode.ordinal()) {
			case 0 :
				this.pattern = "yyyy-MM-dd";
				break;
			case 1 :
				this.pattern = "HH:mm:ss";
				break;
			default :
				this.pattern = "yyyy-MM-dd'T'HH:mm:ss";
				break;
		}
		
		
		if (this.dateMode == DateTimeMode.Date) {
			this.dateRow.setVisibility(View.VISIBLE);
			this.timeRow.setVisibility(View.GONE);
		} else if (this.dateMode == DateTimeMode.Time) {
			this.dateRow.setVisibility(View.GONE);
			this.timeRow.setVisibility(View.VISIBLE);
		} else {
			this.dateRow.setVisibility(View.VISIBLE);
			this.timeRow.setVisibility(View.VISIBLE);
		}

		java.text.DateFormat format = new SimpleDateFormat(pattern, Locale.US);

		
		AnswerRecord result;
		try {
			result = getOrCreateAnswerRecord(true);
		} catch (Exception e) {
			DiagnosticsLogger.logThrowable(DateTimeScreen.class, e);
			return;
		}
		
		// check for null result
		if (result == null) {
			DiagnosticsLogger.logError(DateTimeScreen.class, "Screen result is null");
			return;
		}
		
		// check for unsent results
		Attachment[] records = null;
		try {
			// A failed query is only logged; records stays null and the baseline path below is
			// taken.
			records = WorkSpecDao.queryUnsentResults(getContext(), result);
		} catch (SurveyException e) {
			DiagnosticsLogger.logAppException(DateTimeScreen.class, e);
		}
		
		ScanResult timePoint = null;
		if (hasResultBaseline()) {
			timePoint = AppUtils.queryAlarm(getContext(), getResultBaseline(), screen.placeholder, result.score);
		}
		
		// Unsent records take precedence over the baseline, and only the first record's title is
		// parsed; a parse failure leaves date at now and both flags unchanged.
		if (records != null && records.length > 0) {
			try {
				// resume data input from unsent results
				this.date = format.parse(records[0].title);
				this.dateSet = true;
				this.hasDate = true;
			} catch (ParseException e) {
				DiagnosticsLogger.logThrowable(DateTimeScreen.class, e);
			}
			
		} else {
			
			// no unsent results, but check for pre-saved data restore
			if (timePoint == null || timePoint.hashValue == null) {
				// With nothing to restore, dateSet false keeps onValidate from writing the
				// fallback current time.
				dateSet = false;
			} else {
				try {
					this.date = format.parse(timePoint.hashValue);
					this.dateSet = true;
					this.hasDate = true;
				} catch (ParseException e) {
					DiagnosticsLogger.logThrowable(DateTimeScreen.class, e);
				}
			} 
		}
		
		// Runs after the restore so the shown text matches the restored value.
		updateDisplay();
		
	}

	
	@Override
	public final void onValidate() throws SurveyException {

		// A false result from the base validateAnswer skips saving, as does an answer never set by
		// a restore or a click.
		if (!validateAnswer()) {
			return;
		}
		
		if (!dateSet) {
			return;
		}
		
		AnswerRecord result;
		try {
			result = getOrCreateAnswerRecord(true);
		} catch (Exception e) {
			DiagnosticsLogger.logThrowable(DateTimeScreen.class, e);
			return;
		}
		
		// check for null result
		if (result == null) {
			DiagnosticsLogger.logError(DateTimeScreen.class, "Screen result is null");
			return;
		}
		
		// check for unsent results
		Attachment[] records;
		try {
			records = WorkSpecDao.queryUnsentResults(getContext(), result);
		} catch (SurveyException e) {
			DiagnosticsLogger.logAppException(DateTimeScreen.class, e);
			// Unlike onPrepare, a failed query here aborts the save.
			return;
		}
		
		java.text.DateFormat format = new SimpleDateFormat(pattern, Locale.US);
		String key = format.format(date);

		// With no record yet the answer is inserted and marked changed; otherwise the change flag
		// goes up only when matches returns false, but the record is rewritten either way.
		if (records.length == 0) {
			
			setResultChanged(true);

			// new input, insert into database
			WorkSpecDao.insertAnswer(getContext(), result, null, null, true, key);
			
		} else {

			// previous attempted input, update database
			boolean outcome = WorkSpecDao.matches(records[0], null, null, true, key);
			if (!outcome) {
				setResultChanged(true);
			}
			WorkSpecDao.updateAnswer(getContext(), records[0], null, null, true, key);
		}
	}

	
	
	public DateScreen(Context context, Question2 screen, SurveyScreenListener host) {
		super(context, screen, host);
	}
	
	
	
	public final void updateDisplay() {

		if (hasDate) {
			
			// The date row uses DateUtils with the year always shown, in the device's locale.
			final String dateString = DateUtils.formatDateTime(
				getContext(),
				date.getTime(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
			dateText.setText(dateString);
			dateText.setTextColor(getResources().getColor(R.color.surveyengine_background));

			
			// create time string using the system locale
			final String answerTimeDateString;
			// The visible time joins the locale time format with the seconds taken from the
			// default date-time format. For example, df1 "3:45 PM" and df2 ending "3:45:12 PM"
			// both lose " PM", df2 then ends in ":12", and the result is "3:45" + ":12" + " PM" =
			// "3:45:12 PM".
			java.text.DateFormat df = DateFormat.getTimeFormat(getContext());
			String df1 = df.format(new Date(date.getTime()));
			String df2 = java.text.DateFormat.getDateTimeInstance().format(new Date(date.getTime()));

			String timeAmPm = "";
			// remove am/pm designation from the time string
			if (Character.isDigit(df1.charAt(df1.length() - 1))) {
				// there is no am/pm designation, do nothing
			} else {
				if (df1.contains(new SimpleDateFormat().getDateFormatSymbols().getAmPmStrings()[0])) {
					timeAmPm = " " + new SimpleDateFormat().getDateFormatSymbols().getAmPmStrings()[0];
				} else {
					timeAmPm = " " + new SimpleDateFormat().getDateFormatSymbols().getAmPmStrings()[1];
				}
				df1 = df1.replace(timeAmPm, "");
			}

			// remove am/pm designation from the date-time string
			if (Character.isDigit(df2.charAt(df2.length() - 1))) {
				// there is no am/pm designation, do nothing
			} else {
				df2 = df2.replace(" " + new SimpleDateFormat().getDateFormatSymbols().getAmPmStrings()[0], "");
				df2 = df2.replace(" " + new SimpleDateFormat().getDateFormatSymbols().getAmPmStrings()[1], "");
			}

			// append the last three characters of the date-time string, then the am/pm designation
			answerTimeDateString = df1 + df2.substring(df2.length() - 3) + timeAmPm;
			this.timeText.setText(answerTimeDateString);
			this.timeText.setTextColor(getResources().getColor(R.color.surveyengine_background));
			
			this.clearButton.setText(getResources().getString(R.string.DateTime_clear));
		} else {
			// Placeholder labels in the background-text color mark an unanswered screen.
			this.dateText.setText(getResources().getString(R.string.DateTime_date));
			this.dateText.setTextColor(getResources().getColor(R.color.surveyengine_backgroundtext));

			this.timeText.setText(getResources().getString(R.string.DateTime_time));
			this.timeText.setTextColor(getResources().getColor(R.color.surveyengine_backgroundtext));
			this.clearButton.setText(getResources().getString(R.string.DateTime_reset));
		}
	}
	


}
