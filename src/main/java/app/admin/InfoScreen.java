/*
 * Fills an admin info screen from plain resources when a resource flag is set, or else sets only
 * the first and third lines from AppHelper strings. Back returns to screen 1, and stop() and
 * refresh() do nothing.
 */
package app.admin;

import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineTextView;

import app.survey.export.AppHelper;

public final class InfoScreen extends BaseScreen {

	public SurveyEngineTextView headingText;
	public SurveyEngineTextView firstLineText;
	public SurveyEngineTextView secondLineText;
	public SurveyEngineTextView thirdLineText;
	public SurveyEngineButton okButton;
	public SurveyClickHandler helperListener;

	public InfoScreen(AdminActivity adminActivity) {
		super(adminActivity);
	}

	@Override
	public final void destroy() {
		// The click listener is cleared before okButton is nulled, so the button keeps no
		// reference to helperListener.
		this.okButton.setOnClickListener(null);
		this.helperListener = null;
		this.okButton = null;

		this.thirdLineText = null;
		this.secondLineText = null;
		this.firstLineText = null;
		this.headingText = null;
	}

	@Override
	public final boolean onBackPressed() {
		this.getAdminActivity().showScreen(1);
		return true;
	}

	@Override
	public final void stop() {
		return;
	}

	@Override
	public final void show() {
		// When the flag is off, the heading and second line are not set here.
		if (this.getResources().getBoolean(2131034115)) {
			this.headingText.setText(this.getResources().getString(2131820726));
			this.firstLineText.setText(this.getResources().getString(2131820727));
			this.secondLineText.setText(this.getResources().getString(2131820728));
			this.thirdLineText.setText(this.getResources().getString(2131820729));
		} else {
			this.firstLineText.setText(AppHelper.getString(this.getContext(), 2131820645));
			this.thirdLineText.setText(AppHelper.getString(this.getContext(), 2131820647));
		}
	}

	@Override
	public String getHeaderString() {
		return AppHelper.getString(this.getContext(), 2131820649);
	}

	@Override
	public final void refresh() {
		return;
	}

}
