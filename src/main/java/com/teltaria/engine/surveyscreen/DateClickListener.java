/*
 * Click handler for the date screen: field 0 stamps the current time as the answer, refreshes the
 * display and revalidates, while any other field clicks the screen's clear button instead.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;

import java.util.Calendar;

public final class DateClickListener implements View.OnClickListener {

	
	public final DateScreen screen;
	// 0: set the current date and time, otherwise: forward to the clear button
	public final int field;
	
	
	public DateClickListener(DateScreen screen, int field) {
		this.field = field;
		this.screen = screen;
	}
	

	@Override
	public final void onClick(View v) {
		switch (field) {
			case 0:
				Calendar calendar = Calendar.getInstance();
				this.screen.date = calendar.getTime();
				// Both flags go up, so updateDisplay shows the value and onValidate saves it.
				this.screen.hasDate = true;
				this.screen.dateSet = true;
				this.screen.updateDisplay();
				
				this.screen.validateAnswer();
				break;
			default:
				this.screen.clearButton.performClick();
				break;
		}
	}
	
	
	
}
