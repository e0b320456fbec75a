/*
 * Lets an admin choose a per-survey count on a scroll wheel and saves it in the survey's rows
 * field. show loads the current survey, builds a 33-row adapter once and turns the wheel to the
 * stored value. stop reads the wheel back, maps the position to rows and saves the survey through
 * SurveyStore. Row 0's label carries the AutoUploadAfterQty quantity, row 1 a fixed string, and
 * rows 2 to 32 the numbers 1 to 31. wheel, descriptionText and navigator must be assigned before
 * show, and destroy clears the first two.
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
import app.survey.model.SurveyProperty;
import app.survey.model.SurveySetting;
import app.dispatch.AutoUploadHelper;
import app.view.SurveyHelper;
import app.font.SurveyStore;
import survey3.SurveyLoader;

import kankan.wheel.widget.WheelView;

public final class DailyLimitPicker extends BaseScreen {

	public WheelView wheel;
	public SurveyEngineTextView descriptionText;
	/**
	 * Built on the first show and reused afterwards, so row 0's label keeps the quantity read at
	 * that first show.
	 */
	public OptionsAdapter adapter;
	public ScreenHost navigator; 
	/**
	 * Reloaded at the start of both show and stop; stop edits this object and saves it.
	 */
	public DeviceConfig s;
	
	public DailyLimitPicker(AdminActivity activity) {
		super(activity);
	}

	@Override
	public void show() {
		
		try {
			s = SurveyHelper.getCurrentSurvey(getContext());
		} catch (SurveyException e) {
			// When the survey cannot be loaded, the wheel is neither filled nor positioned and no
			// back button is shown.
			return;
		}
		
		descriptionText.setText(AppHelper.getString(getContext(), 2131820670));
		
		if (adapter == null) {
		
			Context contextClosure = this.getContext();
			// Stays 0 when there is no survey or no AutoUploadAfterQty record, so row 0's label
			// then shows 0.
			int sAutoUploadQty = 0;
			if (s != null) {
				SurveyProperty p = SurveyLoader.queryRecord(contextClosure, s, SurveySetting.AutoUploadAfterQty);
				if (p != null) {
					sAutoUploadQty = p.getIntValue(); 
				}
			}
			
			String[] values = new String[33];
			values[0] = AppHelper.getFormattedString(2131820671, getContext(), sAutoUploadQty);
			values[1] = AppHelper.getString(getContext(), 2131820661);
			// Each i from 1 to 31 lands at index i + 1, so index 2 shows "1" and index 32 shows
			// "31", filling every slot left after rows 0 and 1.
			for (int i=1;i<32;i++) {
				values[i + 1] = Integer.valueOf(i).toString();
			}
			
			Context context = getContext();
	    	Resources res = getResources();
	    	int keySize = res.getDimensionPixelSize(2131166080);
	    	OptionsAdapter opts = new OptionsAdapter(0, context, values);
	    	opts.currentIndex = 0;
			opts.gravity = Gravity.CENTER;
			opts.textSize = keySize;
			
			adapter = opts;
		}
		
		wheel.setViewAdapter(adapter);
		
		if (s == null || s.rows == -1) {
			wheel.setCurrentItem(0);
		} else {
			// Example: a limit of 5 turns the wheel to row 6, labelled "5"; stop maps row 6 back
			// to 5.
			int limit = AutoUploadHelper.getAutoUploadQty(getContext(), s);
			if (limit == 0) {
				wheel.setCurrentItem(1);
			} else {
				wheel.setCurrentItem(limit + 1);
			}
		}
				
		showBackButton();
	}
	
	@Override
	public void pause() {
		// Leaving the screen sends the host to screen 1 with argument 2, the same call the back
		// key makes.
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
		
		// Row 0 keeps the survey default (-1), row 1 stores 0, later rows are shifted by one.
		if (pos == 0) {
			s.rows = -1;
		} else if (pos == 1) {
			s.rows = 0;
		} else {
			// Example: row 32, labelled "31", stores 31.
			s.rows = pos - 1;
		}
		
		try {
			// A SurveyException from the save is caught with no message, and the edited value
			// stays only on s.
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
		return AppHelper.getString(getContext(), 2131820659);
	}
	
	@Override
	public void refresh() {
	}
}
