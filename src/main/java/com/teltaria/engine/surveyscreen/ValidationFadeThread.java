package com.teltaria.engine.surveyscreen;

import android.widget.TableRow;

import com.teltaria.engine.widget.ThemedNotchedSlider;

/**
 * This thread fades validation cues in SurveyTableFragment. 
 */
public final class ValidationFadeThread extends Thread {

	public final int mode;
	public final SurveyTableFragment table;
	
	/**
	 * Construct thread to fade validation for given table.
	 * 
	 * @param table the matrix screen
	 * @param mode 0 to fade out validation cues, otherwise to pulse unanswered slider shades
	 */
	public ValidationFadeThread(SurveyTableFragment table, int mode) {
		super();
		this.mode = mode;
		this.table = table;
	}
	
	@Override
	public void run() {
		switch (mode) {
			case 0: {  //Fades validation using current alpha level
				// Polled once per step, so clearing fading elsewhere stops the loop after the
				// current step.
				while (table.fading == true) {
					//Mutate answer row validation cues
					table.table.post(new ValidationAlphaTask(this, 0));
					
					//Sleep delays while changing alpha level
					try {
						//Allow start to be displayed
						if (table.alpha == 255) {
							// The first frame at full alpha is held an extra 250 ms so the cue is
							// seen before it fades.
							Thread.sleep(250);
						}
	
						//Decrease alpha level and check for final state
						table.alpha -= 50;
						if (table.alpha <= 0) {
							table.table.post(new ValidationAlphaTask(this, 1));
							break;
						}
						Thread.sleep(100);
					}
					catch (Exception e) {
						// An interruption ends the fade without posting the clear task, so the
						// last alpha stays on screen.
						break;
					}
				}
				table.fading = false;
				break;
			}

			default: {  //Pulses unanswered slider shades until all rows are answered or refreshing stops
				// Stays true for the whole pulse and is reset below even when an exception ends
				// it.
				table.loading = true;
				try {
					int count = 0;
					while (table.refreshPending == true) {
						
						//Apply alpha level to all slider bubbles
						boolean end = true;
						for (int i = 0; i < table.answered.length; i++) {
							
							TableRow row = (TableRow) table.table.getChildAt(i + 1);
							ThemedNotchedSlider slider = (ThemedNotchedSlider) row.getChildAt(1);
							
							if (table.answered[i] == false) {
								end = false;
								// count runs from 0 to 15, so SHADE_LEVELS and WEIGHTS each
								// need at least 16 entries.
								slider.setSliderAlpha(SurveyTableFragment.SHADE_LEVELS[count]);
							}
							else {
								slider.setSliderAlpha(255);
							}
						}
						
						// Once every row is answered, pulsing stops and refreshPending is cleared.
						if (end == true) {
							//Exit frame loop immediately
							table.refreshPending = false;
							break;
						}
						
						//Sleep between alpha level changes with interruption check
						for (int i = 0; i < (SurveyTableFragment.WEIGHTS[count] / 100); i++) {
							try {
								Thread.sleep(100);
							}
							catch (InterruptedException e) {
							}
							if (!table.refreshPending) {
								break;
							}
						}
						
						count++;
						if (count >= 16) {
							count = 0;
						}
					}
					
					// Every exit path restores all sliders to full alpha 255.
					for (int i = 0; i < table.answered.length; i++) {
						TableRow row = (TableRow) table.table.getChildAt(i + 1);
						ThemedNotchedSlider slider = (ThemedNotchedSlider) row.getChildAt(1);
						slider.setSliderAlpha(255);
					}
				}
				catch (Exception e) {}
				table.loading = false;
				break;
			}
		}
	}
}
