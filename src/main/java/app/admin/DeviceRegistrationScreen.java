/*
 * Runs an admin screen where a device name and a numeric password are entered, and where one of
 * two server profiles can be picked when two exist. show() reads the stored device name and splits
 * it at the first hyphen between the prefix view and deviceNameSuffix. It then applies resource
 * flags, fills the profile rows, calls updateButtonStates and applyInputModes, and registers
 * surveyCallback with the SurveyEngine. stop() saves prefix plus suffix while unauthenticated and
 * removes that callback, so the two pair up. refresh() repeats updateButtonStates without clearing
 * the password, and destroy() nulls the views it touches, so no method using them may run
 * afterwards.
 */
package app.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineEditText;
import com.teltaria.engine.widget.SurveyEngineTextView;

import app.dialog.AppUtils;
import app.survey.alarm.AlarmResultLoader;
import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import settings.ChoiceItem;
import settings.Holder;
import survey.SurveyUtils;

public final class DeviceRegistrationScreen extends BaseScreen {

	public LinearLayout profilesRow;
	public SurveyEngineTextView titleText;
	public LinearLayout firstProfileRow;
	public LinearLayout secondProfileRow;
	public ImageView firstProfileIcon;
	public ToggleButton firstProfileToggle;
	public SurveyEngineTextView firstProfileName;
	public ImageView secondProfileIcon;
	public ToggleButton secondProfileToggle;
	public SurveyEngineTextView secondProfileName;

	public RegistrationClickListener firstProfileListener;
	public RegistrationClickListener secondProfileListener;
	public AuthCallback firstProfileCallback;
	public AuthCallback2 firstProfileClickHandler;
	public AuthCallback secondProfileCallback;
	public AuthCallback2 secondProfileClickHandler;

	/**
	 * Picks the title, password label and reset button text in applyInputModes. show() clears it
	 * when the profile row is hidden, or when connection id 0 or 1 checks its toggle; any other id
	 * reaching that branch keeps its earlier value.
	 */
	public boolean authMode;

	public boolean pendingFlag;
	public ChoiceItem firstProfile;
	public ChoiceItem secondProfile;
	public ExclusiveToggleListener firstProfileToggleListener;
	public ExclusiveToggleListener secondProfileToggleListener;

	public RegistrationClickListener resetListener;
	public SurveyEngineButton resetButton;

	public SurveyEngineTextView statusText;
	public String disclaimerText;
	public SurveyEngineTextView deviceNamePrefix;
	/**
	 * Holds the stored name after the first hyphen, or the whole name when no hyphen sits past
	 * index 0; stop() saves the prefix view's text followed by this value.
	 */
	public String deviceNameSuffix;
	public SurveyEngineEditText deviceNameField;
	public FieldTextWatcher deviceNameWatcher;
	public SurveyEngineTextView passwordLabel;
	public String passwordValue;
	public SurveyEngineEditText passwordField;
	public FieldTextWatcher passwordWatcher;
	public SurveyEngineButton logoutButton;
	public RegistrationClickListener logoutListener;
	public RegistrationClickListener loginListener;
	/**
	 * Read in show(); while authenticated, true hides the reset button and disables the name
	 * field.
	 */
	public boolean deviceNameLocked;
	/**
	 * Read in show(); true hides the password label and field in both layouts, hides skip while
	 * unauthenticated, and makes show() load disclaimerText.
	 */
	public boolean passwordHidden;
	public SurveyEngineButton loginButton;
	public RegistrationClickListener deviceNamePrefixListener;
	public SurveyEngineButton skipButton;
	public RegistrationClickListener skipListener;

	public LinearLayout photoRow;
	public ImageView photoIcon;

	public boolean showDisclaimer;

	public ScreenMessageHandler surveyCallback;

	/**
	 * Each is set to 0 at the end of a successful show().
	 */
	public int tapCountA;
	public int tapCountB;
	public int tapCountC;

	public AlarmResultLoader videoOverlay;

	public static final int DEFAULT_FLAG = 0;

	public DeviceRegistrationScreen(AdminActivity adminActivity) {
		super(adminActivity);
	}

	/**
	 * Each click listener is cleared before its view is nulled, and each text watcher is removed
	 * while the field still holds it, since removeTextChangedListener only drops the instance it
	 * is given.
	 */
	@Override
	public final void destroy() {
		this.deviceNamePrefix.setOnClickListener(null);
		this.deviceNamePrefixListener = null;
		this.deviceNamePrefix = null;
		this.secondProfileName = null;
		this.secondProfileIcon = null;
		this.secondProfileToggle.setOnClickListener(null);
		this.secondProfileToggleListener = null;
		this.secondProfileToggle = null;
		this.secondProfileRow.setOnClickListener(null);
		this.secondProfileListener = null;
		this.secondProfileRow = null;

		this.firstProfileName = null;
		this.firstProfileIcon = null;
		this.firstProfileToggle.setOnClickListener(null);
		this.firstProfileToggleListener = null;
		this.firstProfileToggle = null;
		this.firstProfileRow.setOnClickListener(null);
		this.firstProfileListener = null;
		this.firstProfileRow = null;
		this.statusText = null;
		this.profilesRow = null;

		this.skipButton.setOnClickListener(null);
		this.skipListener = null;
		this.skipButton = null;

		this.resetButton.setOnClickListener(null);
		this.resetListener = null;
		this.resetButton = null;

		this.logoutButton.setOnClickListener(null);
		this.logoutListener = null;
		this.logoutButton = null;
		this.loginButton.setOnClickListener(null);
		this.loginListener = null;
		this.loginButton = null;

		this.passwordField.removeTextChangedListener(this.passwordWatcher);
		this.passwordWatcher = null;
		this.passwordField = null;
		this.passwordLabel = null;

		this.deviceNameField.removeTextChangedListener(this.deviceNameWatcher);
		this.deviceNameWatcher = null;
		this.deviceNameField = null;
		this.titleText = null;

		this.firstProfile = null;
		this.secondProfile = null;
	}

	/**
	 * Returns to screen 1 and consumes the press unless the launch intent carries that boolean
	 * extra set to true, in which case returning false passes the press on.
	 */
	@Override
	public final boolean onBackPressed() {

		if (!this.getAdminActivity().getIntent().getBooleanExtra("STARTUPMODEAUTHTOSURVEY", false)) {
			this.getAdminActivity().showScreen(1);
			return true;
		}
		return false;
	}

	/**
	 * The name is written back only while the device is not authenticated. A SurveyException from
	 * getInstance, the check or the save returns before removeListener, so surveyCallback stays
	 * registered in that case.
	 */
	@Override
	public final void stop() {
		try {
			SurveyEngine engine = SurveyEngine.getInstance(this.getContext());
			if (!app.survey.SurveyUtils.isDeviceAuthenticated()) {
				app.survey.SurveyUtils.setDeviceName(this.getContext(), this.deviceNamePrefix.getText().toString()
						+ this.deviceNameSuffix);
			}
			engine.removeListener(this.surveyCallback);
		} catch (SurveyException se) {
			return;
		}
	}

	@Override
	public final void show() {
		SurveyEngine engine;
		// If the engine or the stored name cannot be read, the rest of show() is skipped,
		// including addListener and the counter reset.
		try {
			engine = SurveyEngine.getInstance(this.getContext());
			this.deviceNameSuffix = app.survey.SurveyUtils.getDeviceName();
		} catch (SurveyException se) {
			return;
		}

		// For "AB-123" the hyphen is at index 2, so the prefix view shows "AB-" and the suffix
		// becomes "123". A hyphen at index 0 keeps the whole name as the suffix and leaves the
		// prefix view alone. For "AB-", with nothing after the hyphen, the suffix becomes empty
		// and the prefix view is also left unchanged.
		int charAt = this.deviceNameSuffix.indexOf('-');
		if (charAt > 0) {
			String prefix = this.deviceNameSuffix.substring(0, charAt + 1);
			int length = this.deviceNameSuffix.length();
			if (length - (charAt + 1) > 0) {
				this.deviceNameSuffix = this.deviceNameSuffix.substring(charAt + 1, this.deviceNameSuffix.length());
				this.deviceNamePrefix.setText(prefix);
			} else {
				this.deviceNameSuffix = "";
			}
		}

		this.passwordHidden = this.getResources().getBoolean(2131034132);
		if (this.passwordHidden) {
			this.disclaimerText = this.getResources().getString(2131820744);
		}
		this.showDisclaimer = this.getResources().getBoolean(2131034113);
		this.deviceNameLocked = this.getResources().getBoolean(2131034123);
		// Clears the status text only; updateButtonStates still decides its visibility.
		if (this.getResources().getBoolean(2131034122)) {
			this.statusText.setText("");
		}

		// The first flag removes skip and wins over the second, which only relabels it;
		// updateButtonStates checks the same first flag before showing skip again.
		if (this.getResources().getBoolean(2131034121)) {
			this.skipButton.setEnabled(false);
			this.skipButton.setVisibility(View.GONE);
		} else if (this.getResources().getBoolean(2131034120)) {
			this.skipButton.setText(this.getResources().getString(2131820735));
		}

		if (this.getResources().getBoolean(2131034137)) {
			// photoIcon can be null, so the image is set only when the view exists.
			if (this.photoIcon != null) {
				this.photoIcon.setImageDrawable(this.getResources().getDrawable(2131230760));
				this.photoIcon.setVisibility(View.VISIBLE);
			}
		}
		int connId;
		try {
			connId = SurveyUtils.getServerConnectionId();

			Holder.checkReady();
			// The row is hidden and authMode cleared in three cases: a resource flag is set, the
			// connection id is above 1, or Holder's payload, read after checkReady(), holds fewer
			// than two ChoiceItems. Otherwise configs 0 and 1 fill the rows, and the toggle whose
			// index equals the id is checked. Id 0 checks the first toggle and unchecks the
			// second, id 1 does the reverse, and a negative id leaves both unchecked.
			if (this.getContext().getResources().getBoolean(2131034131)
					|| connId > 1 || ((ChoiceItem[]) Holder.getInstance().payload).length < 2) {

				this.profilesRow.setVisibility(View.GONE);
				this.authMode = false;
			} else {
				this.firstProfile = SurveyUtils.getServerConfig(0);
				this.secondProfile = SurveyUtils.getServerConfig(1);

				this.firstProfileIcon.setImageDrawable(this.firstProfile.getIcon(this.getContext()));
				this.firstProfileName.setText(this.firstProfile.name);
				if (connId == 0) {
					this.firstProfileToggle.setChecked(true);
					this.authMode = false;
				} else {
					this.firstProfileToggle.setChecked(false);
				}

				this.secondProfileIcon.setImageDrawable(this.secondProfile.getIcon(this.getContext()));
				this.secondProfileName.setText(this.secondProfile.name);
				if (connId == 1) {
					this.secondProfileToggle.setChecked(true);
					this.authMode = false;
				} else {
					this.secondProfileToggle.setChecked(false);
				}
			}
		} catch (SurveyException e1) {
			return;
		}

		// updateButtonStates runs first, so the texts that applyInputModes then writes
		// (deviceNameSuffix into the name, passwordValue into the password) are what the fields
		// end up showing.
		this.updateButtonStates(true);
		this.applyInputModes();

		// A non-empty name gets its cursor placed at the end; an empty one opens a non-cancelable
		// yes/no dialog whose buttons carry ActionClickListener codes 0xA and 0xB.
		if (this.deviceNameField.length() > 0) {
			this.deviceNameField.setSelection(this.deviceNameField.length());
		} else {
			Context c = this.getContext();
			ActionClickListener yesl = new ActionClickListener(this, 0xA);
			ActionClickListener nol = new ActionClickListener(this, 0xB);
			AlertDialog d = AppUtils.createAlertBuilder(c).create();
			d.setTitle("");
			d.setMessage("Are you registering as a Flight Attendant?");
			d.setCancelable(false);
			d.setButton("Yes", yesl);
			d.setButton2("No", nol);
			d.show();
		}

		// Only reached after every earlier step succeeded; stop() removes it.
		engine.addListener(this.surveyCallback);

		this.tapCountA = this.tapCountB = this.tapCountC = 0;
	}

	@Override
	public String getHeaderString() {
		return AppHelper.getString(this.getContext(), 2131820635);
	}

	@Override
	public final void refresh() {
		this.updateButtonStates(false);
	}

	/**
	 * Records both cursor positions first, because the texts are replaced below. Each cursor is
	 * then restored if it still lies inside the new text and moved to the end otherwise: a cursor
	 * at 8 over new text of length 5 ends at 5.
	 */
	public final void applyInputModes() {
		int deviceNameSelectionStart = this.deviceNameField.getSelectionEnd();
		int passwordSelectionStart = this.passwordField.getSelectionEnd();
		int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		// Both branches cap the name at 50 characters and the password at 10, and fill them from
		// deviceNameSuffix and passwordValue. Both pick the email-address variation for the name
		// only when a resource flag is set; they differ only in the title, password label and
		// reset button strings.
		if (this.authMode) {
			this.titleText.setText(AppHelper.getString(this.getContext(), 2131820587));

			this.deviceNameField.setMaxLines(1);
			InputFilter[] afs = { new InputFilter.LengthFilter(50) };
			this.deviceNameField.setFilters(afs);
			this.deviceNameField.setText(this.deviceNameSuffix);

			if (this.getResources().getBoolean(2131034133)) {
				type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			}
			this.passwordLabel.setText(AppHelper.getString(this.getContext(), 2131820582));

			this.passwordField.setMaxLines(1);
			InputFilter[] pfs = { new InputFilter.LengthFilter(10) };
			this.passwordField.setFilters(pfs);
			this.passwordField.setText(this.passwordValue);

			this.resetButton.setText(AppHelper.getString(this.getContext(), 2131820636));
		} else {
			this.titleText.setText(AppHelper.getString(this.getContext(), 2131820639));

			this.deviceNameField.setMaxLines(1);
			InputFilter[] afs = { new InputFilter.LengthFilter(50) };
			this.deviceNameField.setFilters(afs);

			if (this.getResources().getBoolean(2131034133)) {
				type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			}
			this.deviceNameField.setText(this.deviceNameSuffix);
			this.passwordLabel.setText(AppHelper.getString(this.getContext(), 2131820621));

			this.passwordField.setMaxLines(1);
			InputFilter[] pfs = { new InputFilter.LengthFilter(10) };
			this.passwordField.setFilters(pfs);
			this.passwordField.setText(this.passwordValue);

			this.resetButton.setText(AppHelper.getString(this.getContext(), 2131820637));
		}

		try {
			this.deviceNameField.setInputType(type);
			if (this.deviceNameField.getText().length() > deviceNameSelectionStart) {
				this.deviceNameField.setSelection(deviceNameSelectionStart);
			} else {
				this.deviceNameField.setSelection(this.deviceNameField.getText().length());
			}

			// The password always gets the number class, whatever authMode is, and its cursor
			// follows the same fit-or-end rule as the name.
			this.passwordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			if (this.passwordField.getText().length() > passwordSelectionStart) {
				this.passwordField.setSelection(passwordSelectionStart);
			} else {
				this.passwordField.setSelection(this.passwordField.getText().length());
			}
		} catch (Exception e) {
			// selection errors are ignored
		}
	}

	/**
	 * Picks one of two layouts from isDeviceAuthenticated and changes nothing if that call throws.
	 * Authenticated: logout shown; login, skip and status hidden; profile controls disabled;
	 * password hidden, or shown as six asterisks and disabled. Otherwise: login, status and an
	 * editable name shown; logout and reset hidden; profile controls enabled. clearPasword only
	 * matters when unauthenticated with a visible password, where true empties the field;
	 * refresh() passes false so the field's text stays.
	 */
	public final void updateButtonStates(boolean clearPasword) {
		boolean state;
		try {
			state = app.survey.SurveyUtils.isDeviceAuthenticated();
		} catch (SurveyException ex) {
			return;
		}
		if (state) {
			this.loginButton.setEnabled(false);
			this.loginButton.setVisibility(View.GONE);
			this.logoutButton.setEnabled(true);
			this.logoutButton.setVisibility(View.VISIBLE);
			if (!this.deviceNameLocked) {
				this.resetButton.setEnabled(true);
				this.resetButton.setVisibility(View.VISIBLE);
				this.deviceNameField.setEnabled(true);
			} else {
				this.resetButton.setEnabled(false);
				this.resetButton.setVisibility(View.GONE);
				this.deviceNameField.setEnabled(false);
			}
			this.skipButton.setEnabled(false);
			this.skipButton.setVisibility(View.GONE);

			if (this.passwordHidden) {
				this.passwordLabel.setVisibility(View.GONE);
				this.passwordField.setVisibility(View.GONE);
				this.passwordField.setEnabled(false);
			} else {
				this.passwordLabel.setVisibility(View.VISIBLE);
				this.passwordField.setVisibility(View.VISIBLE);
				this.passwordField.setText("******");
				this.passwordField.setEnabled(false);
			}

			this.statusText.setVisibility(View.GONE);

			this.firstProfileToggle.setEnabled(false);
			this.firstProfileIcon.setEnabled(false);
			this.firstProfileName.setEnabled(false);
			this.secondProfileToggle.setEnabled(false);
			this.secondProfileIcon.setEnabled(false);
			this.secondProfileName.setEnabled(false);
		} else {
			this.loginButton.setEnabled(true);
			this.loginButton.setVisibility(View.VISIBLE);
			this.logoutButton.setEnabled(false);
			this.logoutButton.setVisibility(View.GONE);
			this.resetButton.setEnabled(false);
			this.resetButton.setVisibility(View.GONE);
			this.deviceNameField.setEnabled(true);

			// With the password hidden, skip is hidden whatever the flags say. Otherwise skip is
			// shown only when the flag that show() uses to remove it is off, and left as it is
			// when that flag is on.
			if (this.passwordHidden) {
				this.skipButton.setEnabled(false);
				this.skipButton.setVisibility(View.GONE);
				this.passwordLabel.setVisibility(View.GONE);
				this.passwordField.setVisibility(View.GONE);
				this.passwordField.setEnabled(false);
			} else {
				if (!this.getResources().getBoolean(2131034121)) {
					this.skipButton.setEnabled(true);
					this.skipButton.setVisibility(View.VISIBLE);
				}

				this.passwordLabel.setVisibility(View.VISIBLE);
				this.passwordField.setVisibility(View.VISIBLE);
				if (clearPasword) {
					this.passwordField.setText("");
				}
				this.passwordField.setEnabled(true);
			}

			this.statusText.setVisibility(View.VISIBLE);

			this.firstProfileToggle.setEnabled(true);
			this.firstProfileIcon.setEnabled(true);
			this.firstProfileName.setEnabled(true);
			this.secondProfileToggle.setEnabled(true);
			this.secondProfileIcon.setEnabled(true);
			this.secondProfileName.setEnabled(true);
		}
	}

	/**
	 * Asks the input method service of the screen's context to show the soft keyboard for
	 * targetView, with flags 0.
	 */
	public static void showKeyboard(DeviceRegistrationScreen screen, View targetView) {
		InputMethodManager imm = (InputMethodManager) screen.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(targetView, 0);
	}

	/**
	 * Opens a non-cancelable alert whose single button carries ActionClickListener code 0x8.
	 */
	public static void showInvalidDeviceNameDialog(DeviceRegistrationScreen screen) {
		Context c = screen.getContext();
		ActionClickListener dismiss = new ActionClickListener(screen, 0x8);
		AlertDialog a = AppUtils.createAlertBuilder(c).create();
		a.setTitle("Invalid Device Name");
		a.setMessage("Please enter a valid email address for the Device Name");
		a.setCancelable(false);
		a.setButton(AppHelper.getString(c, 2131820818), dismiss);
		a.show();
	}
}
