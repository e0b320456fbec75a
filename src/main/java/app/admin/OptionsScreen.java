/*
 * Shows the admin options menu and keeps its button labels in step with the current survey. show
 * may reveal a logo, depending on a boolean resource, and then calls refreshStatus, which refresh
 * also calls. refreshStatus reloads settings and writes the quantity, minimum and maximum texts.
 * OptionsClickListener reads settings to decide whether its gated screens may open, so those
 * decisions use the survey loaded by the last refresh. destroy detaches all six button listeners
 * and drops the references.
 */
package app.admin;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineButton;

import app.survey.db.DeviceConfig;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.dispatch.AutoUploadHelper;
import app.dispatch.SurveyTimer;
import app.view.SurveyHelper;

public final class OptionsScreen extends BaseScreen {

	public LinearLayout firstLayout;
	public LinearLayout secondLayout;
	public LinearLayout thirdLayout;
	public ImageView logoImage;
	
	public SurveyEngineButton uploadButton;
	public SurveyEngineButton qtyButton;
	public SurveyEngineButton syncButton;
	public SurveyEngineButton trialButton;
	public SurveyEngineButton afterQtyButton;
	public SurveyEngineButton secondaryButton;
	
	public OptionsClickListener uploadClickListener;
	public OptionsClickListener afterQtyClickListener;
	public OptionsClickListener rollbackClickListener;
	public OptionsClickListener syncClickListener;
	public OptionsClickListener qtyClickListener;
	public OptionsClickListener trialClickListener;
	
	public ScreenHost navigator;
	/**
	 * Replaced on every refreshStatus call; if loading throws, the previous value and the old
	 * button texts stay.
	 */
	public DeviceConfig settings;
	
	public OptionsScreen(AdminActivity activity) {
		super(activity);
	}

	@Override
	public void show() {
		Resources res = getResources();
		boolean showLogo = res.getBoolean(2131034137);
		if (showLogo) {
			// A missing logo view is skipped even when the resource asks for a logo.
			if (logoImage != null) {
				Drawable icon = res.getDrawable(2131230760);
				
				logoImage.setImageDrawable(icon);
				logoImage.setVisibility(View.VISIBLE);
			}
		}
				
		refreshStatus();
	}

	@Override
	public void stop() {
		
	}
	
	public void refreshStatus() {
		
		try {
			settings = SurveyHelper.getCurrentSurvey(getContext());
		} catch (SurveyException e) {
			return;
		}
				
		boolean limitAutoUpload = AutoUploadHelper.shouldAutoUpload(getContext(), settings);
		
		// When auto upload is off, the label is the same as for a quantity of 0. Otherwise 0 and 1
		// get fixed strings, and 2 or more are formatted into the text, for example "7".
		if (limitAutoUpload) {
			int qty = AutoUploadHelper.getAutoUploadQty(getContext(), settings);
			if (qty == 0) {
				qtyButton.setText(AppHelper.getString(getContext(), 2131820669));
			} else if (qty == 1) {
				qtyButton.setText(AppHelper.getString(getContext(), 2131820668));
			} else {
				qtyButton.setText(AppHelper.getFormattedString(2131820667, getContext(), qty));
			}
		} else {
			qtyButton.setText(AppHelper.getString(getContext(), 2131820669));
		}
		
		boolean isSurveyTracked = false;
		if (settings != null) {
			if (settings.hidden) {
				// Tracked only when the survey's timer is on (hidden) and the device override
				// (allowed by multiSelect) does not set the minimum (columns) to 0.
				if (! (settings.multiSelect && (settings.columns == 0))) {
					isSurveyTracked = true;
				}
			}
		}
		
		if (isSurveyTracked) {
			int minimumCount = SurveyTimer.effectiveMinimum(settings);
			// A minimum of 0 hides the maximum button and returns early, so the maximum is never
			// read in that case.
			if (minimumCount == 0) {
				afterQtyButton.setText(AppHelper.getString(getContext(), 2131820954));
				secondaryButton.setVisibility(View.GONE);
				return;
			} else {
				afterQtyButton.setText(AppHelper.getFormattedString(2131820956, getContext(), minimumCount));
			}
			
			secondaryButton.setVisibility(View.VISIBLE);
			// Read only when the minimum is nonzero; a maximum of 0 shows a fixed string instead
			// of a number.
			int maximumCount = SurveyTimer.effectiveMaximum(settings);
			if (maximumCount == 0) {
				secondaryButton.setText(AppHelper.getString(getContext(), 2131820961));
			} else {
				secondaryButton.setText(AppHelper.getFormattedString(2131820963, getContext(), maximumCount));
			}
		} else {
			afterQtyButton.setText(AppHelper.getString(getContext(), 2131820954));
			secondaryButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void destroy() {
		// Needs all six buttons to be non-null; calling destroy twice would hit a null button on
		// the first line.
		secondaryButton.setOnClickListener(null);
		rollbackClickListener = null;
		secondaryButton = null;
		
		afterQtyButton.setOnClickListener(null);
		afterQtyClickListener = null;
		afterQtyButton = null;
		
		qtyButton.setOnClickListener(null);
		qtyClickListener = null;
		qtyButton = null;
		
		trialButton.setOnClickListener(null);
		trialClickListener = null;
		trialButton = null;
		
		syncButton.setOnClickListener(null);
		syncClickListener = null;
		syncButton = null;
		
		uploadButton.setOnClickListener(null);
		uploadClickListener = null;
		uploadButton = null;
	}

	@Override
	public String getHeaderString() {
		return "Options";
	}
	
	@Override
	public void refresh() {
		refreshStatus();
	}
}
