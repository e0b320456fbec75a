/*
 * Handles taps on the options screen's buttons, choosing the action by the id given at
 * construction. Ids 0 to 2 open screens 3, 4 and 2 directly. Id 3, id 4 and any other id open
 * screens 7, 6 and 5 only when the settings last loaded into OptionsScreen.settings allow it, and
 * otherwise show an alert. Every screen is opened with argument 1.
 */
package app.admin;

import android.content.Context;
import android.view.View;

import app.survey.export.SurveyException;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveySetting;
import app.dialog.AppUtils;
import survey3.SurveyLoader;

public final class OptionsClickListener implements View.OnClickListener {

	public final OptionsScreen home;
	public final int id;
	
	public OptionsClickListener(OptionsScreen home,int id) {
		this.home = home;
		this.id = id;
	}
	
	@Override
	public void onClick(View v) {
		switch (this.id) {
			case 0:
				home.navigator.openScreen(3, 1);
				break;
			case 1:
				home.navigator.openScreen(4, 1);
				break;
			case 2:
				home.navigator.openScreen(2, 1);
				break;
			case 3:
				Context context = home.getContext();
				boolean isSec = false;
				// The override screen opens only when both records exist, the quantity is nonzero
				// and the override flag is set; null settings or a missing record show an alert
				// instead.
				if (home.settings != null) {
					SurveyProperty a = SurveyLoader.queryRecord(context, home.settings, SurveySetting.AutoUploadAfterQty);
					SurveyProperty b = SurveyLoader.queryRecord(context, home.settings, SurveySetting.AllowAutoUploadOverride);
					if (a != null && b != null) {
						// A quantity of 0 blocks screen 7 even when the override flag is true.
						if (a.getIntValue() == 0) {
							isSec = false;
						} else {
							isSec = b.getBooleanValue();
						}
					}
				}
				if (isSec) {
					home.navigator.openScreen(7, 1);
				} else {
					AppUtils.showAlert(home.getContext(), 2131820659, 2131820664);					
				}
				break;
			case 4:
				// multiSelect gates this screen, and null settings count as false. The alert title
				// uses the same resource as the weekly picker's header.
				if (home.settings == null ? false : home.settings.multiSelect) {
					home.navigator.openScreen(6, 1);
				} else {
					AppUtils.showAlert(home.getContext(), 2131820957, 2131820664);
				}
				break;
			default:
				// Like id 4, but it opens screen 5, and the alert title matches the monthly
				// picker's header.
				if (home.settings == null ? false : home.settings.multiSelect) {
					home.navigator.openScreen(5, 1);
				} else {
					AppUtils.showAlert(home.getContext(), 2131820964, 2131820664);
				}
		}
	}
}
