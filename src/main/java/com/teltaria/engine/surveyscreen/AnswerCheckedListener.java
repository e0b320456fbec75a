package com.teltaria.engine.surveyscreen;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.survey.model.ImageMetadata;
import app.survey.model.Option;

import com.teltaria.engine.widget.ThemedCenterRadioButton;

/**
 * Survey screen answer listener for table widget buttons.
 */
public final class AnswerCheckedListener implements CompoundButton.OnCheckedChangeListener {

	public final SurveyTableFragment table;
	/**
	 * 0 is for radio buttons; any other value is for checkboxes.
	 */
	public final int mode;
	
	/**
	 * Construct listener for SurveyTableFragment instance.
	 * 
	 * @param table the SurveyTableFragment instance
	 * @param mode 0 for radio buttons, otherwise for checkboxes
	 */
	public AnswerCheckedListener(SurveyTableFragment table, int mode) {
		this.mode = mode;
		this.table = table;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		switch (mode) {
			case 0: {
				/**
				 * Check radio button selection and update row tracking
				 */
				if (isChecked) {
					TableRow row = (TableRow) button.getParent();
					Option parent = (Option) row.getTag();
					ImageMetadata child = (ImageMetadata) button.getTag();
					table.saveAnswer(parent, child, true);
					
					//Update row answer status
					for (int i = 0; i < ((TableLayout) row.getParent()).getChildCount(); i++ ) {
						View ref = ((TableLayout) row.getParent()).getChildAt(i);
						if (ref == row) {
							//We have the row index
							table.answered[i - 1] = true;
							break;
						}
					}
					
					// Row exclusivity is enforced here: every other button is unchecked and its
					// option is saved as false.
					for (int i = 1; i < row.getChildCount(); i++) {
						ThemedCenterRadioButton other = (ThemedCenterRadioButton) row.getChildAt(i);
						if (other != button) {
							other.setChecked(false);
							ImageMetadata option = (ImageMetadata) other.getTag();
							table.saveAnswer(parent, option, false);
						}
					}
					
					// Rules and validation run after all saves so they see the row's final state.
					SurveyTableFragment.runValidRules(table, parent, child);
					button.invalidate();
					table.validateAnswer();
				}
				break;
			}
			default: {
				/**
				 * Save checkbox state and update row answer status
				 */
				TableRow row = (TableRow) button.getParent();
				Option parent = (Option) row.getTag();
				ImageMetadata child = (ImageMetadata) button.getTag();
				table.saveAnswer(parent, child, isChecked);
				
				//Update row answer status
				for (int i = 0; i < ((TableLayout) row.getParent()).getChildCount(); i++ ) {
					View ref = ((TableLayout) row.getParent()).getChildAt(i);
					if (ref == row) {
						//We have the row index
						table.answered[i - 1] = false;
						
						for (int col = 1; col < row.getChildCount(); col++) {
							CompoundButton option = (CompoundButton) row.getChildAt(col);
							if (option.isChecked()) {
								table.answered[i - 1] = true;
								break;
							}
						}
						
						break;
					}
				}
				
				SurveyTableFragment.runValidRules(table, parent, child);
				button.invalidate();
				table.validateAnswer();
			}
		}		
	}
}
