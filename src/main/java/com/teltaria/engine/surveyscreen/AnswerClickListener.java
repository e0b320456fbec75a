/*
 * Turns clicks on a multiple choice screen into selection changes, reading and changing the
 * screen's fields and helpers directly. Each click reads the answer that the clicked view carries
 * under the R.id.q_tag tag. In mode 0 the view is an answer row that also carries its check box
 * under R.id.q_checkbox. The row path has four branches, one for each pairing of radio or
 * multi-select mode with the 'other' answer or an ordinary answer. In those branches
 * MultipleChoiceScreen.applyRules runs only when setSelection returns true. In any other mode the
 * view is itself an ImageTextCheckBox, and radio clearing and the maximum answer count are handled
 * there.
 */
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
	 * Mode 0 selects the answer row path in onClick, and every other value selects the check box
	 * path.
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
			screen.answerList.setBackgroundDrawable(null);

			// A row must carry both tags, because the answer is dereferenced at once for the log
			// line below.
			compoundButton = (CompoundButton) view.getTag(R.id.q_checkbox);
			final ImageMetadata answer = (ImageMetadata) view.getTag(R.id.q_tag);

			DiagnosticsLogger.logDebug(MultipleChoiceScreen.class, (new StringBuilder())
					.append("Answer onClick answerId")
					.append(answer.recordId).toString());

			// get checked
			checked = compoundButton.isChecked();
			// The click inverts the current state, so an unchecked box (checked false) gives
			// screenIsSelected true, and that is passed to setSelection.
			screenIsSelected = !checked;

			// The clicked answer is treated as 'other' when its recordId equals
			// otherAnswerId.getIntValue(0). Without an otherAnswerId, every answer takes an
			// ordinary branch.
			showNoAnswerInput = (screen.otherAnswerId != null &&
                    answer.recordId == screen.otherAnswerId.getIntValue(0) );

			// The four cases below are: radio with an ordinary answer, radio with 'other',
			// multi-select with 'other', and multi-select with an ordinary answer.
			if (screen.radioMode && !showNoAnswerInput) {
				final boolean selected = screen.setSelection(compoundButton, answer, screenIsSelected);
				// The clicked row is set first and the other rows are cleared afterwards, so the
				// clicked answer is the sole choice.
				MultipleChoiceScreen.uncheckOthers(screen, view);

				// The flag is set before onScreenReady so that the host's callback can already
				// read it.
				screen.triggeredForAutomation = true;
				screen.screenHost.onScreenReady();

				if (selected) {
					MultipleChoiceScreen.applyRules(screen, answer);
				}
			} else if( screen.radioMode && showNoAnswerInput) {

				// Selecting 'other' opens its text field with focus and keyboard, cancels the
				// auto-next timer and shows Next. Applying the rules still depends on
				// setSelection's result.
				if (!checked) {
					final boolean selected = screen.setSelection(compoundButton, answer, true);
					MultipleChoiceScreen.uncheckOthers(screen, view);
					if (screen.hasOtherField) {
						screen.otherContainer.setVisibility(View.VISIBLE);
						screen.otherContainer.requestFocus();
						screen.focusAndShowKeyboard(screen.otherEditText);
					}

					// indicate input is possible to proceed or submit
					SurveyActivity tmpActivity = ((BaseSurveyView) screen.screenHost).activity;
					tmpActivity.autoNextController.cancelTimer();
					tmpActivity.header.setNextVisible(true);

					// if answer
					if (selected) {
						MultipleChoiceScreen.applyRules(screen, answer);
					}
				} else {
					// Deselecting 'other' hides its field and keyboard and only dispatches a user
					// interaction, without touching the timer or the Next button.
					final boolean selected = screen.setSelection(compoundButton, answer, false);

					MultipleChoiceScreen.uncheckOthers(screen, view);

					if (screen.hasOtherField) {
						screen.otherContainer.setVisibility(View.GONE);
						screen.hideKeyboard();
					}

					// indicate input is possible, but do not check next / submit
					screen.dispatchUserInteraction();
					if (selected) {
						MultipleChoiceScreen.applyRules(screen, answer);
					}
				}
			} else if (!screen.radioMode && showNoAnswerInput) {

				// In multi-select mode the other rows are cleared only when otherDeselectAll is
				// true, which makes 'other' exclusive. Otherwise it joins the existing choices.
				if (!checked) {
					final boolean selected = screen.setSelection(compoundButton, answer, true);

					// if "other" is exclusive, deselect all others
					if(screen.otherDeselectAll != null && screen.otherDeselectAll.getBooleanValue()) {
						MultipleChoiceScreen.uncheckOthers(screen, view);
					}

					if (screen.hasOtherField) {
						screen.otherContainer.setVisibility(View.VISIBLE);
						screen.otherContainer.requestFocus();
						screen.focusAndShowKeyboard(screen.otherEditText);
					}

                    // indicate input is possible to proceed or submit
                    SurveyActivity tmpActivity = ((BaseSurveyView) screen.screenHost).activity;
                    tmpActivity.autoNextController.cancelTimer();
                    tmpActivity.header.setNextVisible(true);

                    // if answer
                    if (selected) {
                        MultipleChoiceScreen.applyRules(screen, answer);
                    }
                } else {
                    // Deselecting 'other' in multi-select mode leaves the other rows as they are.
                    final boolean selected = screen.setSelection(compoundButton, answer, false);

                    if (screen.hasOtherField) {
                        screen.otherContainer.setVisibility(View.GONE);
                        screen.hideKeyboard();
                    }

                    // indicate input is possible, but do not check next / submit
                    screen.dispatchUserInteraction();
                    if (selected) {
                        MultipleChoiceScreen.applyRules(screen, answer);
                    }
                }
            } else {
                // check if result should be set null
                if ( !checked ) {
                    // maximum number of answers already selected
                    if ( ( screen.maxAnswers != null && screen.maxAnswers.getIntValue(0) > 0) &&
                            MultipleChoiceScreen.countChecked(screen)
                                   == screen.maxAnswers.getIntValue( 0 ) ) {
                        // With maxAnswers 3 and three boxes already checked, the dialog is shown
                        // and setSelection is not called, so the click changes nothing. A
                        // maxAnswers of 0 or less disables the limit.
                        MultipleChoiceScreen.showMaxAnswersDialog(screen);
                    } else {
                        // An exclusive 'other' answer whose field is visible blocks any ordinary
                        // selection, and a warning naming the 'other' answer is shown instead.
                        if ( ( screen.hasOtherField ) &&
                                ( screen.otherDeselectAll != null &&
                                        screen.otherDeselectAll.getBooleanValue() ) &&
                                screen.otherContainer.getVisibility() == View.VISIBLE ) {
                            final String string = AppHelper.getString(
                                    screen.getContext(), R.string.text_info );
                            String hasClick = screen.otherAnswerText;
                            // The 'other' answer text is passed twice, once for each format
                            // argument of the warning string.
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
                            // When the field is not visible, the 'other' check box itself is
                            // tested for the same exclusivity, so the warning still appears if
                            // 'other' is checked.
                            final CompoundButton checkboxView = screen.otherButton;
                            if ( ( screen.otherDeselectAll != null &&
                                    screen.otherDeselectAll.getBooleanValue() ) && checkboxView != null &&
                                    checkboxView.isChecked() ) {
                                final String string = AppHelper.getString(
                                        screen.getContext(),
                                        R.string.text_info );
                                String hasClick = screen.otherAnswerText;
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
                            } else if ( screen.setSelection( compoundButton, answer, true ) ) {
                                // An ordinary selection that passes both checks applies the rules
                                // only when setSelection returns true.
                                MultipleChoiceScreen.applyRules(screen, answer);
                            }
                        }
                    }
                } else {
                    // Unchecking an ordinary answer in multi-select mode skips both the limit and
                    // the rules.
                    screen.setSelection( compoundButton, answer, false );
                }
            }
			// Validation runs after every one of the four mode-0 branches.
			screen.validateAnswer();
			return;
		}
		default: {
			// Clears the image layout highlight in the same way the answer list highlight is
			// cleared in mode 0.
			screen.imageLayout.setBackgroundDrawable(null);
			// Here the clicked view must itself be an ImageTextCheckBox. A CompoundButton toggles
			// before its click listener runs, so isSelected is already the new state.
			final CompoundButton checkBox = (ImageTextCheckBox) view;
			final ImageMetadata answer = (ImageMetadata) view.getTag(R.id.q_tag);
			final boolean isSelected = checkBox.isChecked();
			// The new state is saved before the radio and limit handling, which may undo it
			// afterwards.
			screen.saveSelection(checkBox, answer, isSelected);
            if ( screen.radioMode ) {
                // In radio mode, unchecking one item clears every item. These are the image items
                // when selectableImages is on, and otherwise every answer row.
                if ( !isSelected ) {
                    if (screen.selectableImages != null && screen.selectableImages.getBooleanValue() ) {
                        // 取消选择所有其他项（单选按钮）
                        for (int children = screen.imageLayout.getChildCount(), i = 0; i < children; ++i ) {
                            final View findViewById = screen.imageLayout.getChildAt(i);
                            final ImageMetadata tag = (ImageMetadata) findViewById.getTag(R.id.q_tag);
                            screen.setSelection((CompoundButton)findViewById, tag, false);
                        }
                    }else {
                        for ( int childCount2 = screen.answerList.getChildCount(), j = 0; j < childCount2; ++j ) {
                            final View findViewById2 = screen.answerList.getChildAt(j);
                            // When the screen has an 'other' field, its container row is skipped.
                            // If the cleared row is the 'other' answer, its field and keyboard are
                            // hidden.
                            if ( !screen.hasOtherField || findViewById2 != screen.otherContainer ) {
                                final CompoundButton compoundButton = (CompoundButton) findViewById2.getTag(R.id.q_checkbox);
                                final ImageMetadata tag2 = (ImageMetadata) findViewById2.getTag(R.id.q_tag);
                                screen.setSelection(compoundButton, tag2, false);
                                if ( screen.otherAnswerId != null && screen.hasOtherField && tag2.recordId == screen.otherAnswerId.getIntValue(0) ) {
                                    screen.otherContainer.setVisibility(View.GONE);
                                    screen.hideKeyboard();
                                }
                            }
                        }
                    }
                } else {
                    // Checking an item in radio mode clears all the others.
                    MultipleChoiceScreen.uncheckOthers(screen, view);
                }
            } else if ( isSelected ) {
                // The count already includes the new check, so the test is strictly greater. With
                // maxAnswers 2 and a third box checked, countChecked gives 3, the dialog appears
                // and the box is set back to unselected.
                if ( screen.maxAnswers != null && screen.maxAnswers.getIntValue(0) > 0 &&
                     MultipleChoiceScreen.countChecked(screen) > screen.maxAnswers.getIntValue(0) ) {
                    MultipleChoiceScreen.showMaxAnswersDialog(screen);
                    screen.setSelection(checkBox, answer, false);
                }
            }
            // Both the radio and the multi-select path end by notifying the host and validating.
            screen.triggeredForAutomation = true;
            screen.screenHost.onScreenReady();
            screen.validateAnswer();
			return;
		}
		}
	}

    public final int mode;

    /**
     * The screen whose fields and helpers every click of this listener reads and changes.
     */
    public final MultipleChoiceScreen screen;
}
