/*
 * Handles taps on the setup view's buttons, choosing the action by the id given at construction.
 * Id 0 validates the name and PIN, stores the server choice and starts a DeviceAuthTask. Id 1
 * counts pending work and asks for confirmation. Id 2 starts a UsernameUpdateTask. Id 3 opens a
 * web page. Id 4 and other ids select one of two toggles. Validation failures show dialogs whose
 * ActionClickListener2 ids tell that listener which message was shown. Task results return through
 * the view's passwordCallback or secondAuthCallback.
 */
package app.admin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.dialog.AppUtils;
import app.support.DeviceAuthTask;
import app.support.SurveyTask;
import app.support.UsernameUpdateTask;
import survey.SurveyUtils;
import work.runtime.WorkSpecDao;

public final class SetupClickListener implements View.OnClickListener {

	public final HandlerView view;
	public final int id;
	
	public SetupClickListener(HandlerView view,int id) {
		this.view = view;
		this.id = id;
	}
	
	@Override
	public void onClick(View v) {
		
		switch(this.id) {
			case 0:
				// The button is disabled before validation and is not re-enabled here; every later
				// path hands control to a dialog or a task.
				view.primaryButton.setEnabled(false);
				// The name is checked before the PIN, so an empty name is reported first. The
				// dialog listener id depends on nameFieldVisible.
				if (view.nameField.length() == 0) {
					if (view.nameFieldVisible) {
						AppUtils.showOkDialog(view.getContext(), 2131820604, 2131820605,new ActionClickListener2(view,6));
					} else {
						AppUtils.showOkDialog(view.getContext(), 2131820608, 2131820609,new ActionClickListener2(view,7));
					}
				} else if (view.pinHidden == false && view.pinField.length() == 0) {
					if (view.nameFieldVisible) {
						AppUtils.showOkDialog(view.getContext(), 2131820602, 2131820603,new ActionClickListener2(view,5));
					} else {
						AppUtils.showOkDialog(view.getContext(), 2131820606, 2131820607,new ActionClickListener2(view,8));
					}
				} else {
					// Both fields give up the keyboard before the task runs, whichever one had
					// focus.
					InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.nameField.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(view.pinField.getWindowToken(), 0);
					
					// With the PIN field hidden, headerOverride is sent in place of typed text.
					String pinStr = (view.pinHidden) ? view.headerOverride : view.pinField.getText().toString();
					String nameStr = view.nameField.getText().toString();
					
					try {
						// If neither toggle is checked, the stored connection id is left unchanged.
						if (view.firstToggle.isChecked()) {
							SurveyUtils.setServerConnectionId(view.getContext(), 0);
						} else if (view.secondToggle.isChecked()) {
							SurveyUtils.setServerConnectionId(view.getContext(), 1);
						}
					} catch (SurveyException e) {
						// If storing the server id fails, no task is started.
						return;
					}
		
					SurveyTask task = new DeviceAuthTask(view.getContext(), pinStr, nameStr);
					// The callback is set before execute so that the task's result reaches the
					// view.
					task.callback = view.passwordCallback;
					task.execute();
				}
				break;
				
			case 1:
				view.secondaryButton.setEnabled(false);
				long unsentCount = 0l;
				try {
					// The count is taken before any dialog is built, and a failure shows the
					// exception in an error dialog and stops.
					unsentCount = WorkSpecDao.countEligibleWorkSpecs(view.getContext());
				} catch (SurveyException e) {
					SurveyResultExporter.showErrorDialog(view.getContext(), e, null);
					return;
				}
				
				if (unsentCount > 0) {
					
					// The long is narrowed to int for formatting, so counts above
					// Integer.MAX_VALUE would wrap.
					String warn = AppHelper.getFormattedString(2131820631, view.getContext(), (int) unsentCount);
					
					// With pending work the dialog has three choices, routed to ids 2 to 4;
					// without it a plain two-button confirm uses ids 0 and 1.
					AppUtils.showCustomDialog(view.getContext(), warn, new ActionClickListener2(view,2), new ActionClickListener2(view,3), new ActionClickListener2(view,4));
				} else {
					AppUtils.showConfirmDialog(view.getContext(), 2131820801, 2131820626, new ActionClickListener2(view,0), new ActionClickListener2(view,1));
				}
				break;
				
			case 2:
				view.tertiaryButton.setEnabled(false);
				// Only the name is required here, with the same dialogs as id 0's empty-name case.
				if (view.nameField.length() == 0) {
					if (view.nameFieldVisible) {
						AppUtils.showOkDialog(view.getContext(), 2131820604, 2131820605,new ActionClickListener2(view,6));
					} else {
						AppUtils.showOkDialog(view.getContext(), 2131820608, 2131820609,new ActionClickListener2(view,7));
					}
				} else {
					InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.nameField.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(view.pinField.getWindowToken(), 0);
					
					String nameStr = view.nameField.getText().toString();
					
					SurveyTask task = new UsernameUpdateTask(view.getContext(), nameStr);
					task.callback = view.secondAuthCallback;
					task.execute();
				}
				break;
				
			case 3:
				String link = "https://www.survey-vendor.example/landing/free-trial/";
				// A boolean resource decides whether a string resource replaces the built-in
				// address.
				if (view.getResources().getBoolean(2131034120)) {
					link = view.getResources().getString(2131820734);
				}
				
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				view.getAdminActivity().startActivity(i);
				break;
				
			case 4:
				 // A disabled toggle shows an alert instead of changing the selection.
				 if (! view.firstToggle.isEnabled()) {
					 AppUtils.showAlert(view.getContext(), 2131820625, 2131820767);
				 } else {
					view.firstToggle.setChecked(true);
				 }
				 break;
				 
			default:
				 if (! view.secondToggle.isEnabled()) {
					 AppUtils.showAlert(view.getContext(), 2131820625, 2131820767);
				 } else {
					view.secondToggle.setChecked(true);
				 }
		}
	}
}
