/*
 * Lets an admin set the survey's columns field on a 97-row wheel. show loads the survey, builds
 * the adapter once and positions the wheel. stop maps the chosen row back and saves through
 * SurveyStore. Row 0's label carries s.minValue, row 1 a fixed string, and rows 2 to 96 the
 * numbers 5 to 99. pause and back both open screen 1 with argument 2.
 */
package app.admin;

import android.content.Context;
import android.content.res.Resources;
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

public final class WeeklyLimitPicker extends BaseScreen {

	public WheelView wheel;
	public SurveyEngineTextView descriptionText;
	/**
	 * Built once on the first show, so row 0's label keeps the minValue seen then.
	 */
	public OptionsAdapter adapter;
	public ScreenHost navigator;
	public DeviceConfig s;
	
	public WeeklyLimitPicker(AdminActivity activity) {
		super(activity);
	}

	@Override
	public void show() {
		
		try {
			s = SurveyHelper.getCurrentSurvey(getContext());
		} catch (SurveyException e) {
			// On a load failure the wheel is left untouched and no back button is shown.
			return;
		}
		
		descriptionText.setText(AppHelper.getString(getContext(), 2131820955));
		
		if (adapter == null) {
		
			int sWeeklyCount = s.minValue;
			
			String[] values = new String[97];
			values[0] = AppHelper.getFormattedString(2131820671, getContext(), sWeeklyCount);
			values[1] = AppHelper.getString(getContext(), 2131820661);
			// Index i - 3 maps 5 to row 2 and 99 to row 96.
			for (int i=5;i<100;i++) {
				values[i - 3] = Integer.valueOf(i).toString();
			}
			
			Context context = getContext();
	    	Resources res = getResources();
	    	int keySize = res.getDimensionPixelSize(2131166080);
	    	OptionsAdapter opts = new OptionsAdapter(1, context, values);
	    	opts.currentIndex = 0;
			opts.gravity = Gravity.CENTER;
			opts.textSize = keySize;
			
			adapter = opts;
		}
		
		wheel.setViewAdapter(adapter);
		
		if (s == null || s.columns == -1) {
			wheel.setCurrentItem(0);
		} else {
			if (s == null || SurveyTimer.effectiveMinimum(s) == 0) {
				wheel.setCurrentItem(1);
			} else {
				// Example: an effective minimum of 12 selects row 9, labelled "12"; stop stores 9
				// + 3 = 12.
				wheel.setCurrentItem(SurveyTimer.effectiveMinimum(s) - 3);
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
			s.columns = -1;
		} else if (pos == 1) {
			s.columns = 0;
		} else {
			s.columns = (pos + 3);
		}
		
		try {
			// A failed save is caught silently, and the edit stays only on s.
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
		return AppHelper.getString(getContext(), 2131820957);
	}
	
	@Override
	public void refresh() {
	}
}
