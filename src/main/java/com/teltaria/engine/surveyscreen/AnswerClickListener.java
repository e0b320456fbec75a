package com.teltaria.engine.surveyscreen;

import android.view.View;
import android.widget.CompoundButton;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;

import app.diagnostics.DiagnosticsLogger;
import app.dialog.AppUtils;
import app.survey.export.AppHelper;
import app.survey.layout.BaseSurveyView;
import app.survey.model.ImageMetadata;
import app.survey.widget.ImageTextCheckBox;

/**
 * Click listener of a multiple choice screen. Mode 0 handles clicks on answer
 * rows, any other mode handles clicks on check boxes.
 */
public final class AnswerClickListener implements View.OnClickListener {
	/**
	 * mode selects the branch in onClick: 0 for answer rows, anything else for check boxes.
	 */
	public AnswerClickListener(MultipleChoiceScreen multiplechoicescreen, int i) {
		mode = i;
		this.screen = multiplechoicescreen;
	}

	public void onClick(View view) {
		final MultipleChoiceScreen screen;

		screen = this.screen;

		switch (this.mode) {
		case 0: {
			CompoundButton compoundButton;
			boolean screenIsSelected;
			boolean checked;
			boolean showNoAnswerInput;

			DiagnosticsLogger.logDebug(MultipleChoiceScreen.class, "Answer onClick");

			// reset highlight of last activated layout
			screen.answerContainer.setBackgroundDrawable(null);

			// Answer rows must carry their button and their answer in these tags.
			compoundButton = (CompoundButton) view.getTag(R.id.TAG_ANSWER_CHECK);
			final ImageMetadata answerResult2 = (ImageMetadata) view.getTag(R.id.TAG_ANSWER);

			DiagnosticsLogger.logDebug(MultipleChoiceScreen.class, (new StringBuilder())
					.append("Answer onClick answerId")
					.append(answerResult2.id).toString());

			// get checked
			checked = compoundButton.isChecked();
			// checked is the state before this click, and screenIsSelected is the requested new
			// state.
			screenIsSelected = !checked;

			// The "other" answer is the one whose id equals the other-answer setting.
			showNoAnswerInput = (screen.otherAnswerSetting != null &&
                    answerResult2.id == screen.otherAnswerSetting.getIntValue(0) );

			// There are four cases: single or multiple choice, each for either the "other" answer
			// or a regular one.
			if (screen.singleChoice && !showNoAnswerInput) {
				final boolean selected = screen.setAnswerChecked(compoundButton, answerResult2, screenIsSelected);
				MultipleChoiceScreen.deselectOtherAnswers(screen, view);

				screen.userInteracted = true;
				screen.screenHost.onScreenReady();

				if (selected) {
					MultipleChoiceScreen.onAnswerSelected(screen, answerResult2);
				}
			} else if( screen.singleChoice && showNoAnswerInput) {

				// Selecting "other" shows its input and cancels auto-next, so the user can type
				// before the screen moves on; Next stays visible.
				if (!checked) {
					final boolean selected = screen.setAnswerChecked(compoundButton, answerResult2, true);
					MultipleChoiceScreen.deselectOtherAnswers(screen, view);
					if (screen.hasOtherInput) {
						screen.otherInputView.setVisibility(View.VISIBLE);
						screen.otherInputView.requestFocus();
						screen.focusAndShowKeyboard(screen.otherInputField);
					}

					// indicate input is possible to proceed or submit
					SurveyActivity tmpActivity = ((BaseSurveyView) screen.screenHost).activity;
					tmpActivity.autoNextController.cancel();
					tmpActivity.header.setNextVisible(true);

					// if answer
					if (selected) {
						MultipleChoiceScreen.onAnswerSelected(screen, answerResult2);
					}
				} else {
					// Deselecting "other" hides its input and reports interaction without marking
					// the screen ready.
					final boolean selected = screen.setAnswerChecked(compoundButton, answerResult2, false);

					MultipleChoiceScreen.deselectOtherAnswers(screen, view);

					if (screen.hasOtherInput) {
						screen.otherInputView.setVisibility(View.GONE);
						screen.hideKeyboard();
					}

					// indicate input is possible, but do not check next / submit
					screen.onUserInteraction();
					if (selected) {
						MultipleChoiceScreen.onAnswerSelected(screen, answerResult2);
					}
				}
			} else if (!screen.singleChoice && showNoAnswerInput) {

				if (!checked) {
					// In multiple choice, selecting "other" clears the other answers only when
					// "other" is exclusive.
					final boolean selected = screen.setAnswerChecked(compoundButton, answerResult2, true);

					// if "other" is exclusive, deselect all others
					if(screen.exclusiveOtherSetting != null && screen.exclusiveOtherSetting.getBooleanValue()) {
						MultipleChoiceScreen.deselectOtherAnswers(screen, view);
					}

					if (screen.hasOtherInput) {
						screen.otherInputView.setVisibility(View.VISIBLE);
						screen.otherInputView.requestFocus();
						screen.focusAndShowKeyboard(screen.otherInputField);
					}

                    // indicate input is possible to proceed or submit
                    SurveyActivity tmpActivity = ((BaseSurveyView) screen.screenHost).activity;
                    tmpActivity.autoNextController.cancel();
                    tmpActivity.header.setNextVisible(true);

                    // if answer
                    if (selected) {
                        MultipleChoiceScreen.onAnswerSelected(screen, answerResult2);
                    }
                } else {
                    final boolean selected = screen.setAnswerChecked(compoundButton, answerResult2, false);

                    if (screen.hasOtherInput) {
                        screen.otherInputView.setVisibility(View.GONE);
                        screen.hideKeyboard();
                    }

                    // indicate input is possible, but do not check next / submit
                    screen.onUserInteraction();
                    if (selected) {
                        MultipleChoiceScreen.onAnswerSelected(screen, answerResult2);
                    }
                }
            } else {
                // check if result should be set null
                if ( !checked ) {
                    // maximum number of answers already selected
                    if ( ( screen.maxAnswersSetting != null && screen.maxAnswersSetting.getIntValue(0) > 0) &&
                            MultipleChoiceScreen.getSelectedCount(screen)
                                   == screen.maxAnswersSetting.getIntValue( 0 ) ) {
                        // Selection is refused once a positive maximum is reached, checked before
                        // the new answer is counted. With a maximum of 3 and 3 selected, a fourth
                        // click only shows the notice.
                        MultipleChoiceScreen.showMaxAnswersReached(screen);
                    } else {
                        // While an exclusive "other" is active, by visible input or a checked
                        // button, regular answers cannot be added. The warning gets otherLabel for
                        // both format arguments.
                        if ( ( screen.hasOtherInput ) &&
                                ( screen.exclusiveOtherSetting != null &&
                                        screen.exclusiveOtherSetting.getBooleanValue() ) &&
                                screen.otherInputView.getVisibility() == View.VISIBLE ) {
                            final String string = AppHelper.getString(
                                    screen.getContext(), R.string.text_info );
                            String hasClick = screen.otherLabel;
                            Object[] o5 = new Object[]{
                                    hasClick, hasClick
                            };
                            final String formattedString = AppHelper.getFormattedString(
                                    R.string.text_other_selected_warning,
                                    screen.getContext(), o5 );

                            AppUtils.showDialog(
                                    screen.getContext(),
                                    string,
                                    formattedString );
                        }
                        else {
                            final CompoundButton checkboxView = screen.otherButton;
                            if ( ( screen.exclusiveOtherSetting != null &&
                                    screen.exclusiveOtherSetting.getBooleanValue() ) && checkboxView != null &&
                                    checkboxView.isChecked() ) {
                                final String string = AppHelper.getString(
                                        screen.getContext(),
                                        R.string.text_info );
                                String hasClick = screen.otherLabel;
                                Object[] o5 = new Object[]{
                                        hasClick, hasClick
                                };
                                final String formattedString = AppHelper.getFormattedString(
                                        R.string.text_other_selected_warning,
                                        screen.getContext(),
                                        o5 );
                                AppUtils.showDialog(
                                        screen.getContext(),
                                        string,
                                        formattedString );
                            } else if ( screen.setAnswerChecked( compoundButton, answerResult2, true ) ) {
                                MultipleChoiceScreen.onAnswerSelected(screen, answerResult2);
                            }
                        }
                    }
                } else {
                    // Deselecting is always allowed.
                    screen.setAnswerChecked( compoundButton, answerResult2, false );
                }
            }
			// Every row click ends in revalidation, whichever branch ran.
			screen.validateAnswer();
			return;
		}
		default: {
			screen.checkBoxContainer.setBackgroundDrawable(null);
			final CompoundButton checkBox = (ImageTextCheckBox) view;
			final ImageMetadata answer = (ImageMetadata) view.getTag(R.id.TAG_ANSWER);
			// A CompoundButton toggles before its click listener runs, so isSelected is already
			// the new state.
			final boolean isSelected = checkBox.isChecked();
			screen.updateCheckBoxAnswer(checkBox, answer, isSelected);
            if ( screen.singleChoice ) {
                if ( !isSelected ) {
                    if (screen.exclusiveCheckBoxSetting != null && screen.exclusiveCheckBoxSetting.getBooleanValue() ) {
                        // 取消选择所有其他项（单选按钮）
                        for (int children = screen.checkBoxContainer.getChildCount(), i = 0; i < children; ++i ) {
                            final View findViewById = screen.checkBoxContainer.getChildAt(i);
                            final ImageMetadata tag = (ImageMetadata) findViewById.getTag(R.id.TAG_ANSWER);
                            screen.setAnswerChecked((CompoundButton)findViewById, tag, false);
                        }
                    }else {
                        for ( int childCount2 = screen.answerContainer.getChildCount(), j = 0; j < childCount2; ++j ) {
                            final View findViewById2 = screen.answerContainer.getChildAt(j);
                            // The other-input view sits among the answer rows and is skipped when
                            // present.
                            if ( !screen.hasOtherInput || findViewById2 != screen.otherInputView ) {
                                final CompoundButton compoundButton = (CompoundButton) findViewById2.getTag(R.id.TAG_ANSWER_CHECK);
                                final ImageMetadata tag2 = (ImageMetadata) findViewById2.getTag(R.id.TAG_ANSWER);
                                screen.setAnswerChecked(compoundButton, tag2, false);
                                if ( screen.otherAnswerSetting != null && screen.hasOtherInput && tag2.id == screen.otherAnswerSetting.getIntValue(0) ) {
                                    screen.otherInputView.setVisibility(View.GONE);
                                    screen.hideKeyboard();
                                }
                            }
                        }
                    }
                } else {
                    MultipleChoiceScreen.deselectOtherAnswers(screen, view);
                }
            } else if ( isSelected ) {
                // This runs after the box is checked, hence > rather than the row handler's ==.
                // With a maximum of 3, checking a fourth gives 4 > 3 and the box is unchecked
                // again.
                if ( screen.maxAnswersSetting != null && screen.maxAnswersSetting.getIntValue(0) > 0 &&
                     MultipleChoiceScreen.getSelectedCount(screen) > screen.maxAnswersSetting.getIntValue(0) ) {
                    MultipleChoiceScreen.showMaxAnswersReached(screen);
                    screen.setAnswerChecked(checkBox, answer, false);
                }
            }
            // Box clicks always mark interaction and readiness before revalidating.
            screen.userInteracted = true;
            screen.screenHost.onScreenReady();
            screen.validateAnswer();
			return;
		}
		}
	}

    public final int mode;

    public final MultipleChoiceScreen screen;
}
