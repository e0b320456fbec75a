/*
 * Collects one typed answer whose rules come from the screen's properties. onPrepare caches those
 * properties, sets the keyboard type, length filter, prefix and suffix, and restores text from an
 * unsent record or the baseline result. isAnswerValid checks length, pattern and required rules on
 * each call and leaves any failure text in messageView, which onScreenShown then animates in.
 * onValidate writes the text through WorkSpecDao and then calls saveNumericAnswer. In landscape,
 * onResume and onPause switch the question text between single-line and full and swap the collapse
 * and expand buttons.
 */
package com.teltaria.engine.surveyscreen;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineTextView;
import com.teltaria.engine.widget.ThemedAnswerTextView;
import com.teltaria.engine.widget.ThemedEditText;

import app.survey.db.ScanResult;
import app.survey.db.SurveyDatabase;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import input.AnswerTextWatcher;
import work.runtime.WorkSpecDao;
import app.survey.model.AnswerKind;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.AttributeType;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.SurveyUtils;
import app.util.AppUtils;

import java.util.regex.Pattern;

/**
 * Screen for a single typed answer, either text, numeric or e-mail. It checks length, pattern and
 * required rules, stores the text through WorkSpecDao, and for numeric keyboards also stores the
 * parsed number.
 */
public final class TextInputScreen extends BaseSurveyScreen {


	
	// screen attributes
	public QuestionProperty keyboardTypeAttr, regExAttr, regExFailAttr, prefixTextAttr, suffixTextAttr, decimalPlacesAttr, minCharsAttr, maxCharsAttr, minAnswersAttr, overrideAttr;



	
	// screen controls
	public SurveyEngineTextView messageView;

	public LinearLayout container;
	public ThemedEditText inputField;
	public ThemedAnswerTextView prefixView, suffixView;
	
	public SurveyEngineButton collapseButton, expandButton;
	public ActionClickListener2 collapseListener, expandListener;
	
	
	// misc
	public AnswerTextWatcher textWatcher;
	/**
	 * allowNegative is raised by the questions_allow_negative resource or by an override property
	 * set true, and nothing here lowers it; hasInput is raised in onPrepare when restored text
	 * exists and gates every error message.
	 */
	public boolean allowNegative, hasInput;
	/**
	 * Set once onPrepare has made the input container the text anchor.
	 */
	public boolean linkedBorder;




	// *************************
	// lifecycle methods:
	// *************************
	    
	@Override
	public final void onPause() {
		// Leaving the screen in landscape restores the full question text and the expand button;
		// onResume reverses both.
		if (isLandscape()) {
			setScreenTextSingleLine(false);
			collapseButton.setVisibility(View.GONE);
			expandButton.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public final void onResume() {
		if (isLandscape()) {
			setScreenTextSingleLine(true);
			expandButton.setVisibility(View.GONE);
			collapseButton.setVisibility(View.VISIBLE);
		}
	}
		

	@Override
	public final void onAttach() {}


	@Override
	public final void onDetach() {}



	// *************************
	// BaseSurveyScreen methods:
	// *************************

	@Override
	public final boolean isInteractive() {
		// False in landscape, matching onFocusGained, which then skips the keyboard.
		return !isLandscape();
	}
	
	
	
	@Override
	public final void onRelease() {

		collapseButton.setOnClickListener(null);
		collapseListener = null;
		collapseButton = null;
		
		expandButton.setOnClickListener(null);
		expandListener = null;
		expandButton = null;
		
		messageView = null;

		// The watcher is detached from the field before both references are cleared.
		inputField.removeTextChangedListener(textWatcher);
		textWatcher = null;
		inputField = null;
		
		suffixView = null;
		prefixView = null;
	}
	
	
	@Override
	public final boolean isAnswerValid() {

		boolean isValid = true;
	
		
		// Without input, any earlier message is cleared so an untouched screen shows no error.
		if (!hasInput) {
			// hide message because no attempt has been made to enter input
			messageView.setText("");
		}
		
		// Text of 1024 characters or more fails with no message, since both branches below need
		// fewer.
		int enteredLength = inputField.getText().length();
		
		// Taken with no minimum, with enough characters, or with an empty field. For example, with
		// a minimum of 3, "ab" goes to the length-message branch, while "" or "abc" stays here.
		if (enteredLength < 1024 && (minCharsAttr == null || enteredLength >= minCharsAttr.getIntValue(0) || enteredLength == 0)) {

			// check if null allowed:
			if ((minCharsAttr == null || minCharsAttr.getIntValue(0) == 0) && enteredLength == 0) {
				
				// check if regex for null allowed:
				if (regExAttr != null && regExAttr.value.compareTo("^.{1,255}$") == 0) {
					
					isValid = false;
					if (regExFailAttr != null && hasInput) {
						messageView.setTextColor(0xFF000000);
						messageView.setText(regExFailAttr.value);
					}
					return isValid;
				}
			}

			// no character limits or enough entered characters
			if (regExAttr != null) {
				String pattern = regExAttr.value;
				String testValue = inputField.getText().toString();
				
				// handle decimalPlaces
				if (keyboardTypeAttr != null && keyboardTypeAttr.getValueType() == AttributeType.Numeric && decimalPlacesAttr != null && decimalPlacesAttr.getIntValue(0) != 0) {
					if (testValue.startsWith(".")) {
						testValue = "0" + testValue;
					}
					if (allowNegative) {
						pattern = "^-?((\\d+)(\\.\\d{"+decimalPlacesAttr.getIntValue(0)+"})?)?$";
					} else {
						pattern = "^((\\d+)(\\.\\d{"+decimalPlacesAttr.getIntValue(0)+"})?)?$";
					}
				} else
				
				// handle negatives
				if (keyboardTypeAttr != null && keyboardTypeAttr.getValueType() == AttributeType.Numeric) {
					if (allowNegative) {
						pattern = "^-?[0-9]*$";
					} else {
						pattern = "^[0-9]*$";
					}
				}
				// A malformed configured pattern throws here and is ignored, leaving isValid as it
				// was.
				try {
					if (!Pattern.matches(pattern, testValue)) {
						isValid = false;
					}
				} catch (Exception e) {
					// pattern error
				}

			}
			
			// test for minAnswers
			if (minAnswersAttr != null && minAnswersAttr.getIntValue(0) > 0) {
				if (inputField.getText().length() == 0) {
					isValid = false;
				}
			}
			
			// text input that fails the pattern is still accepted
			if (!isValid && (keyboardTypeAttr == null || keyboardTypeAttr.getValueType() == AttributeType.Text) && inputField.getText().length() > 0) {
				return true;
			}
			
			if (isValid) {
				messageView.setText("");
				return true;
			}
			
			// if validation isn't passed, then display fail message
			if (regExFailAttr != null && hasInput) {
				messageView.setTextColor(0xFF000000);
				messageView.setText(regExFailAttr.value);
			}
			
		} else if (enteredLength < 1024) {
			if (hasInput) {
				messageView.setTextColor(0xFF000000);
				int minChars = minCharsAttr.getIntValue(0);
				int maxChars;
				if (maxCharsAttr != null) {
					maxChars = maxCharsAttr.getIntValue(0);
				} else {
					maxChars = 1024;
				}
				if (minChars == maxChars) {
					messageView.setText(AppHelper.getFormattedString(R.string.question_input_requiredlength, getContext(), minChars));
				} else {
					messageView.setText(AppHelper.getFormattedString(R.string.question_input_requiredlengths, getContext(), minChars, maxChars, maxChars));
				}
				return false;
			}
		}

		return false;
	}
	
	
	
	@Override
	public final void onScreenShown() {
		
		// A pending message is recolored from the black set by isAnswerValid to the error-popup
		// color and slid in.
		if (messageView.getText().length() > 0) {
			messageView.setTextColor(getContext().getResources().getColor(R.color.surveyengine_errorpopup));
			AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.survey_actionbuttons_slide_in);
			messageView.clearAnimation();
			messageView.startAnimation(animation);
		}

	}


	@Override
	public final void onFocusGained() {
		if (!isLandscape()) {
			focusAndShowKeyboard(inputField);
		}
	}

	@Override
	public final void clearFocus() {
		inputField.clearFocus();
		super.clearFocus();
	}


	@Override
	public final void onPrepare() throws SurveyException {
	
		Question2 screen = getScreen();
		
		// Each recognised property kind keeps its last occurrence; a load failure returns before
		// any view setup.
		try {
			for (QuestionProperty property : SurveyUtils.loadQuestions(getContext(), screen)) {
				if (property.getSetting() == AnswerKind.KeyboardType) {
					this.keyboardTypeAttr = property;
				} else if (property.getSetting() == AnswerKind.RegEx) {
					this.regExAttr = property;
				} else if (property.getSetting() == AnswerKind.RegExFailMessage) {
					this.regExFailAttr = property;
				} else if (property.getSetting() == AnswerKind.CustomPrefixText) {
					this.prefixTextAttr = property;
				} else if (property.getSetting() == AnswerKind.CustomSuffixText) {
					this.suffixTextAttr = property;
				} else if (property.getSetting() == AnswerKind.DecimalPlaces) {
					this.decimalPlacesAttr = property;
				} else if (property.getSetting() == AnswerKind.MinCharacters) {
					this.minCharsAttr = property;
				} else if (property.getSetting() == AnswerKind.MaxCharacters) {
					this.maxCharsAttr = property;
				} else if (property.getSetting() == AnswerKind.MinAnswers) {
					this.minAnswersAttr = property;
				} else if (property.getSetting() == AnswerKind.OverrideAllowedOnDevice) {
					this.overrideAttr = property;
				}
			}
		} catch (SurveyException e) {
			return;
		}

		// apply banner
		setHeaderText(screen.description);

		
		// build question
		setScreenText(screen.title);
		
		// The input container becomes the text anchor only once; linkedBorder records that it was
		// set.
		if (!isLinkedBorder()) {
			setAnchorView(container);
			linkedBorder = true;
		}

		
		// show required markers
		if (minAnswersAttr != null && minAnswersAttr.getIntValue(0) > 0) {
			showRequiredMarkers();
		}

		
		// custom prefix text
		if (prefixTextAttr != null) {
			prefixView.setText(prefixTextAttr.value);
		}
		
		// custom suffix text
		if (suffixTextAttr != null) {
			suffixView.setText(suffixTextAttr.value);
		}
		
	
		

		if (getResources().getBoolean(R.bool.questions_allow_negative)) {
			allowNegative = true;
		}
		if (overrideAttr != null && overrideAttr.getBooleanValue()) {
			allowNegative = true;
		}
		
		// A missing property, or one with no value type, falls back to the text keyboard.
		AttributeType keyboardType = AttributeType.Text;
		if (keyboardTypeAttr != null && keyboardTypeAttr.getValueType() != null) {
			keyboardType = keyboardTypeAttr.getValueType();
		}
		// Ordinal 1 gets a number keyboard whose sign and decimal flags follow allowNegative and
		// the decimal-places count; ordinal 2 gets an e-mail keyboard without suggestions;
		// anything else gets text, and only that case hides the prefix and suffix.
		switch (keyboardType.ordinal()) {
			case 1:
				if (allowNegative && decimalPlacesAttr != null && decimalPlacesAttr.getIntValue(0) > 0) {
					// negative decimal point numbers
					inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
				} else if (allowNegative) {
					// negative whole numbers
					inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				} else if (decimalPlacesAttr != null && decimalPlacesAttr.getIntValue(0) > 0) {
					// positive decimal point numbers
					inputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				} else {
					// plain numeric only
					inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				inputField.setSingleLine();
				break;
			case 2: 
				// e-mail address, NO autosuggest
				inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				inputField.setSingleLine();
				break;
			default: 
				if (getResources().getBoolean(R.bool.questions_allow_suggestions)) {
					// plain text
					inputField.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					// text, NO autosuggest
					inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				}
				if (getResources().getBoolean(R.bool.questions_singleline_entry)) {
					inputField.setSingleLine(true);
				} else {
					inputField.setSingleLine(false);
				}
				prefixView.setVisibility(View.GONE);
				suffixView.setVisibility(View.GONE);
				break;
		}
	
		// A positive maximum installs a length filter that stops typing beyond it; setFilters
		// replaces the field's whole filter array, and zero or less adds no limit here.
		if (maxCharsAttr != null) {
			int maxLength = maxCharsAttr.getIntValue(0);
			if (maxLength > 0) {
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(maxLength);
				inputField.setFilters(FilterArray);
			}
		}
		
		
		// A missing answer record aborts loading with a SurveyException.
		AnswerRecord result = getOrCreateAnswerRecord(true);
		if (result == null) {
			throw new SurveyException("Error in screen load. Screen has no result.", 10);
		}
		
		// check for unsent results
		Attachment[] records = WorkSpecDao.queryUnsentResults(getContext(), result);
		
		
		// check for data resumption or data re-load
		ScanResult timePoint = null;
		if (hasResultBaseline()) {
			timePoint = AppUtils.queryAlarm(getContext(), getResultBaseline(), screen.placeholder, result.score);
		}
		
		// The first unsent record is restored only when enabled; otherwise a baseline result sets
		// the text and is written again as a number.
		if (records.length > 0 && records[0].enabled) {
			
			// resume data input from unsent results
			inputField.setText(records[0].title);

		} else {
			
			// no unsent results, but check for pre-saved data restore
			if (timePoint != null) {
				inputField.setText(timePoint.hashValue);
				saveNumericAnswer(timePoint.hashValue);
			} 
		}
		
		
		String defaultText = AppHelper.getString(getContext(), R.string.short_label_default);
		inputField.setHint(defaultText);

		
		
		// Restored text puts the cursor at its end and counts as input, so validation messages
		// show at once.
		if (inputField.getText().length() > 0) {
			inputField.setSelection(inputField.getText().length());
			hasInput = true;
		}
		
		
		// Both toggle buttons stay hidden in portrait; landscape starts with expand shown.
		if (isLandscape()) {
			collapseButton.setVisibility(View.GONE);
			expandButton.setVisibility(View.VISIBLE);
		} else {
			collapseButton.setVisibility(View.GONE);
			expandButton.setVisibility(View.GONE);
		}
	}
	
	
	
	@Override
	public final void onValidate() throws SurveyException {

		AnswerRecord result = getOrCreateAnswerRecord(true);
		if (result == null) {
			throw new SurveyException("Error in screen save. Screen has no result.", 9);
		}
		
		// check for unsent results
		Attachment[] records = WorkSpecDao.queryUnsentResults(getContext(), result);
		String key = inputField.getText().toString();
		
		// check for decimal only number begins with '.' use '0.xx'
		if (keyboardTypeAttr != null && keyboardTypeAttr.getValueType() == AttributeType.Numeric && decimalPlacesAttr != null) {
			if (key.startsWith(".")) {
				key = "0" + key;
			}
		}
		
		// A new answer is inserted and marked changed; an existing one is marked changed only when
		// matches returns false, and is rewritten either way.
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
		
		// The numeric condition is written after the text answer on every save.
		saveNumericAnswer(key);
	}

	
	
	
	
	/**
	 * Writes the numeric form of key for conditions, only for a numeric keyboard. With decimal
	 * places above 0, "0.5" is stored as the string of a Double typed REAL; otherwise "12" is
	 * stored as a Long, while "1.5" fails Long parsing and nothing is written. An empty or null
	 * key stores null, typed REAL or INTEGER by the same decimal rule. SurveyException is
	 * rethrown, other parse errors are dropped.
	 */
	public final void saveNumericAnswer(String key) throws SurveyException {
		
		AttributeType keyboardType = AttributeType.Text;
		if (keyboardTypeAttr != null) {
			keyboardType = keyboardTypeAttr.getValueType();
		}
		
		if (keyboardType == AttributeType.Numeric) {
			if (key != null && key.length() > 0) {
				if (decimalPlacesAttr != null && decimalPlacesAttr.getIntValue(0) > 0) {
					try {
						Double val = Double.valueOf(key);
						SurveyDatabase.updateConditions(
							getContext(), 
							getOrCreateAnswerRecord(true), 
							getScreen(), 
							null, 
							val == null ? null : String.valueOf(val),
							"REAL");
					} catch (SurveyException e) {
						throw e;
					} catch (Exception e) {
						// unparsable input is not saved
					}
				} else {
					try {
						Long val = Long.valueOf(key);
						SurveyDatabase.updateConditionsInt(getContext(), getOrCreateAnswerRecord(true), getScreen(), null, val);
					} catch (SurveyException e) {
						throw e;
					} catch (Exception e) {
						// unparsable input is not saved
					}
				}
			} else {
				// null value and distinguish if is an float or int
				if (decimalPlacesAttr != null && decimalPlacesAttr.getIntValue(0) > 0) {
					SurveyDatabase.updateConditions(getContext(), getOrCreateAnswerRecord(true), getScreen(), null, null, "REAL");
				} else {
					SurveyDatabase.updateConditions(getContext(), getOrCreateAnswerRecord(true), getScreen(), null, null, "INTEGER");
				}
			}
		}
	}
	


	public TextInputScreen(SurveyActivity activity, Question2 screen, SurveyScreenListener host) {
		super(activity, screen, host);
	}


}
