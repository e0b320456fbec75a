/*
 * Lets an admin pick a value for the survey's weight field on a 97-row wheel. show loads the
 * survey, shows a scrollable description formatted with SurveyTimer.effectiveMaximum, builds the
 * adapter once and sets the wheel position. stop maps the wheel position back to weight and saves
 * the survey through SurveyStore. Row 0's label carries s.maxValue, row 1 a fixed string, and rows
 * 2 to 96 the numbers 5 to 99. Back and pause both open screen 1 with argument 2.
 */
package app.admin;

import android.content.Context;
import android.content.res.Resources;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;

import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineTextView;

import app.survey.db.DeviceConfig;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.dispatch.SurveyTimer;
import app.font.SurveyStore;
import app.view.SurveyHelper;

import kankan.wheel.widget.WheelView;

public final class MonthlyLimitPicker extends BaseScreen {

	public WheelView wheel;
	public SurveyEngineTextView descriptionText;
	/**
	 * Created on the first show and kept, so row 0's label keeps the maxValue read at that time.
	 */
	public OptionsAdapter adapter;
	public ScreenHost navigator;
	public DeviceConfig s;
	
	public MonthlyLimitPicker(AdminActivity activity) {
		super(activity);
	}
	
	@Override
	public void show() {
		
		try {
			s = SurveyHelper.getCurrentSurvey(getContext());
		} catch (SurveyException e) {
			// With no survey, nothing below runs: the wheel keeps its old state and no back button
			// appears.
			return;
		}
		
		int maximum = SurveyTimer.effectiveMaximum(s);
		
		descriptionText.setText(AppHelper.getFormattedString(2131820962, getContext(), maximum));
		// Makes a long formatted description scroll inside the text view.
		descriptionText.setMovementMethod(new ScrollingMovementMethod());
		
		if (adapter == null) {
		
			int sMonthlyCount = s.maxValue;
			
			String[] values = new String[97];
			values[0] = AppHelper.getFormattedString(2131820671, getContext(), sMonthlyCount);
			values[1] = AppHelper.getString(getContext(), 2131820661);
			// i from 5 to 99 goes to index i - 3, so row 2 shows "5" and row 96 shows "99",
			// matching the 97 slots.
			for (int i=5;i<100;i++) {
				values[i - 3] = Integer.valueOf(i).toString();
			}
			
			Context context = getContext();
	    	Resources res = getResources();
	    	int keySize = res.getDimensionPixelSize(2131166080);
	    	OptionsAdapter opts = new OptionsAdapter(2, context, values);
	    	opts.currentIndex = 0;
			opts.gravity = Gravity.CENTER;
			opts.textSize = keySize;
			
			adapter = opts;
		}
		
		wheel.setViewAdapter(adapter);
		
		if (s == null || s.weight == -1) {
			wheel.setCurrentItem(0);
		} else {
			if (s == null || SurveyTimer.effectiveMaximum(s) == 0) {
				wheel.setCurrentItem(1);
			} else {
				// Example: an effective maximum of 20 selects row 17, labelled "20"; stop turns
				// row 17 back into 3 + 17 = 20.
				wheel.setCurrentItem(SurveyTimer.effectiveMaximum(s) - 3);
			}
		}
				
		showBackButton();
	}
	
	@Override
	public void pause() {
		navigator.openScreen(1, 2);
	}
	
	@Override
	public void stop() {
		hideBackButton();
		try {
			s = SurveyHelper.getCurrentSurvey(getContext());
		} catch (SurveyException e) {
			return;
		}
		
		int pos = wheel.getCurrentItem();
		// Row 0 keeps the survey default (-1), row 1 stores 0, later rows hold pos + 3.
		if (pos == 0) {
			s.weight = -1;
		} else if (pos == 1) {
			s.weight = 0;
		} else {
			s.weight = (3 + pos);
		}
		
		try {
			// A failed save is caught and ignored, so the user is not told.
			SurveyStore.updateSurvey(getContext(), s);
		} catch (SurveyException e) {
		}
	}

	@Override
	public void destroy() {
		wheel = null;
		descriptionText = null;
	}

	@Override
	public boolean onBackPressed() {
		navigator.openScreen(1, 2);
		return true;
	}

	@Override
	public String getHeaderString() {
		return AppHelper.getString(getContext(), 2131820964);
	}
	
	@Override
	public void refresh() {
	}
}
