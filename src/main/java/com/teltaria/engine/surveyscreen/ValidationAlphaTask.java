/*
 * Updates the validation cues of a survey table through tasks that ValidationFadeThread posts to
 * the table view. Mode 0 applies the table's current alpha to each button or slider in unanswered
 * rows; any other mode sets alpha 0 on every radio button and checkbox. answered[i] matches table
 * child i + 1, because the loops skip child 0 of the table and of each row.
 */
package com.teltaria.engine.surveyscreen;

import android.widget.TableRow;

import app.survey.model.AnswerType;

import com.teltaria.engine.widget.ThemedCenterCheckBox;
import com.teltaria.engine.widget.ThemedCenterRadioButton;
import com.teltaria.engine.widget.ThemedNotchedSlider;

/**
 * This runnable applies bubble alpha setting for invalid answers. 
 */
public final class ValidationAlphaTask implements Runnable {

	public final int mode;
	public final ValidationFadeThread owner;
	
	/**
	 * Construct runnable operation for given thread.
	 * 
	 * @param thread the fade thread
	 * @param mode 0 to apply the current alpha level, otherwise to clear the validation cues
	 */
	public ValidationAlphaTask(ValidationFadeThread thread, int mode) {
		this.mode = mode;
		this.owner = thread;
	}
	
	@Override
	public void run() {
		switch (mode) {
			case 0: {  //Fades validation using current alpha level
				// alpha is read when this task runs, and the fade thread may already have lowered
				// it by then, so each task shows the level current at that moment.
				for (int i = 0; i < owner.table.answered.length; i++) {
					if (owner.table.answered[i] == true)
						continue;
					
					TableRow row = (TableRow) owner.table.table.getChildAt(i + 1);
					if (owner.table.answerType == AnswerType.RadioButton) {
						for (int col = 1; col < row.getChildCount(); col++) {
							ThemedCenterRadioButton button = (ThemedCenterRadioButton) row.getChildAt(col);
							button.setValidationAlpha(owner.table.alpha);
						}	
					}
					else if (owner.table.answerType == AnswerType.Checkboxes) {
						for (int col = 1; col < row.getChildCount(); col++) {
							ThemedCenterCheckBox button = (ThemedCenterCheckBox) row.getChildAt(col);
							button.setValidationAlpha(owner.table.alpha);
						}	
					}
					else if (owner.table.answerType == AnswerType.LikertSlider && row.getChildCount() == 2) {
						// A slider row is faded only when it holds exactly two children, with the
						// slider at index 1.
						ThemedNotchedSlider slider = (ThemedNotchedSlider) row.getChildAt(1);
						slider.setValidationAlpha(owner.table.alpha);
					}
				}
				break;
			}
			default: {//Invisible validation
				// Clearing touches every row, answered or not, but leaves sliders at their current
				// alpha.
				for (int i = 0; i < owner.table.answered.length; i++) {
					TableRow row = (TableRow) owner.table.table.getChildAt(i + 1);
					if (owner.table.answerType == AnswerType.RadioButton) {
						for (int col = 1; col < row.getChildCount(); col++) {
							ThemedCenterRadioButton button = (ThemedCenterRadioButton) row.getChildAt(col);
							button.setValidationAlpha(0);
						}	
					}
					else if (owner.table.answerType == AnswerType.Checkboxes) {
						for (int col = 1; col < row.getChildCount(); col++) {
							ThemedCenterCheckBox button = (ThemedCenterCheckBox) row.getChildAt(col);
							button.setValidationAlpha(0);
						}	
					}
				}
				break;
			}
		}
		
	}

}
