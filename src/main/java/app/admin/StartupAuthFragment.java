/*
 * Runs the startup login form inside AdminActivity. show() reads configuration booleans, fills the
 * server option toggles from the ChoiceItem list, sets the form through updateFormState and
 * refreshInputs, and registers surveyListener with SurveyEngine; it may also auto-submit
 * credentials taken from a URLAUTH intent extra. updateFormState switches buttons, fields and
 * options between an authenticated and an unauthenticated layout based on
 * SurveyUtils.isDeviceAuthenticated. stop() unregisters the listener and saves the device name, so
 * show and stop come in pairs. destroy() detaches listeners and drops view references; it needs
 * bound views, since each one is dereferenced once before being nulled.
 */
package app.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import app.barcode.ScannerView;
import app.controller.Releasable;
import app.dialog.AppUtils;
import app.diagnostics.DiagnosticsLogger;
import app.photo.CameraController;
import settings.ChoiceItem;
import settings.Holder;
import app.survey.SurveyUtils;
import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.model.Question;
import app.theme.BarcodeScannerController;
import app.view.SurveyHelper;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineEditText;
import com.teltaria.engine.widget.SurveyEngineTextView;

/**
 * Startup authentication screen
 */
public final class StartupAuthFragment extends BaseScreen implements Releasable {
    /**
     * Assigned once, to 0, in the static initializer.
     */
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    // strings
    public String deviceName;
    /**
     * Written into the password field by every refreshInputs call.
     */
    public String passwordText;
    /**
     * Filled only when the password field is configured hidden, using the MAC address prompt
     * string.
     */
    public String headerText;

    // device name
    public SurveyEngineTextView deviceLabel;
    public SurveyEngineEditText deviceNameField;
    /**
     * Kept so destroy() can remove this same instance from the field.
     */
    public FieldTextWatcher3 deviceNameWatcher;

    // password
    public SurveyEngineTextView passwordLabel;
    public SurveyEngineEditText passwordField;
    public FieldTextWatcher3 passwordWatcher;

    // connection options
    public ChoiceItem leftOption;
    public ChoiceItem rightOption;

    // connection options (survey version)
    public LinearLayout leftOptionLayout;
    public ImageView leftIcon;
    public SurveyEngineTextView leftTitle;
    public ToggleButton leftToggle;
    public StartupAuthClickListener leftOptionClickListener;
    public ToggleExclusiveListener leftToggleListener;
    public LinearLayout rightOptionLayout;
    public ImageView rightIcon;
    public SurveyEngineTextView rightTitle;
    public ToggleButton rightToggle;
    public StartupAuthClickListener rightOptionClickListener;
    public ToggleExclusiveListener rightToggleListener;

    // buttons
    public SurveyEngineButton submitButton;
    public SurveyEngineButton registerButton;
    public SurveyEngineButton resetButton;
    public SurveyEngineButton deviceButton;
    public SurveyEngineButton demoButton;

    // button listeners
    public StartupAuthClickListener submitClickListener;
    public StartupAuthClickListener resetClickListener;
    public StartupAuthClickListener deviceClickListener;
    public StartupAuthClickListener demoClickListener;
    public StartupAuthClickListener registerClickListener;

    // status area
    public SurveyEngineTextView statusView;

    // layout
    public LinearLayout surveyLayout;
    public LinearLayout headerLayout;
    public ImageView headerImage;

    // engine listener
    public ScreenMessageHandler surveyListener;

    // task callbacks
    public SurveyStartCallback firstLoginCallback;
    public SurveyStartCallback secondLoginCallback;
    public PasswordCallback2 firstCheckCallback;
    public PasswordCallback2 secondCheckCallback;
    public AuthCallback4 endSessionCallback;

    // delegates
    public BarcodeScannerController cameraHolder;

    // input
    public boolean busy;
    public boolean hidePassword;
    public boolean showIntro;
    /**
     * These three counters are reset to zero on every show().
     */
    public int attemptCount;
    public int lastAttemptCount;
    public int loginErrorCount;
    /**
     * Read from config_read_only_login. While the device is authenticated, it hides the device
     * button and locks the device name field.
     */
    public boolean isReadOnly;

    // ===================================================
    // CONSTRUCTOR
    // ===================================================

    public StartupAuthFragment(AdminActivity owner) {
        super(owner);
    }

    // ===================================================
    // CALLBACKS
    // ===================================================

    /** Release screen listeners and delegates */
    @Override
    public final void destroy() {
        // right option layout
        rightTitle = null;
        rightIcon = null;
        rightToggle.setOnClickListener(null);
        rightToggleListener = null;
        rightToggle = null;
        rightOptionLayout.setOnClickListener(null);
        rightOptionClickListener = null;
        rightOptionLayout = null;

        // left option layout
        leftTitle = null;
        leftIcon = null;
        leftToggle.setOnClickListener(null);
        leftToggleListener = null;
        leftToggle = null;
        leftOptionLayout.setOnClickListener(null);
        leftOptionClickListener = null;
        leftOptionLayout = null;

        // Statuses
        statusView = null;

        // Layout
        surveyLayout = null;

        // Buttons, labels, and inputs
        // Register button
        registerButton.setOnClickListener(null);
        registerClickListener = null;
        registerButton = null;

        // demo button
        demoButton.setOnClickListener(null);
        demoClickListener = null;
        demoButton = null;

        // device button
        deviceButton.setOnClickListener(null);
        deviceClickListener = null;
        deviceButton = null;

        // end session button
        resetButton.setOnClickListener(null);
        resetClickListener = null;
        resetButton = null;

        // submit button
        submitButton.setOnClickListener(null);
        submitClickListener = null;
        submitButton = null;

        // password edittext
        passwordField.removeTextChangedListener(this.passwordWatcher);
        // The watcher was detached with this same instance just above; dropping the reference
        // first would leave nothing to detach it with.
        this.passwordWatcher = null;
        passwordField = null;
        passwordLabel = null;

        // device name edittext
        deviceNameField.removeTextChangedListener(this.deviceNameWatcher);
        this.deviceNameWatcher = null;
        deviceNameField = null;
        deviceLabel = null;

        // Variables
        this.leftOption = null;
        this.rightOption = null;

        // Delegates
        this.cameraHolder = null;
    }

    /** Callback for back button press
     * @return true to indicate handling is complete, false otherwise */
    @Override
    public final boolean onBackPressed() {
        // The extra defaults to false when absent, so a plain launch shows screen 1 and consumes
        // the press. Only an intent carrying STARTUPMODEAUTHTOSURVEY as true returns false and
        // leaves the press to default handling.
        if (!this.getAdminActivity().getIntent()
                .getBooleanExtra("STARTUPMODEAUTHTOSURVEY", false)) {
            this.getAdminActivity()
                    .showScreen(1)
            ;
            return true;
        }
        return false;
    }

    /** Callback for show event */
    @Override
    public final void show() {
        // A SurveyException from any step in this block ends setup silently at that step, so later
        // work such as adding surveyListener or handling URLAUTH is skipped.
        try {
            // Get the survey engine and device name
            SurveyEngine engine = SurveyEngine.getInstance(getContext());
            // Reloaded on each show, and refreshInputs writes it into the device name field, so
            // edits left from an earlier showing are replaced.
            this.deviceName = SurveyUtils.getDeviceName();

            // Get layout configs
            Resources resources = getResources();
            // Stored for updateFormState, which uses it to hide the password row and, when
            // unauthenticated, the demo button.
            this.hidePassword = resources.getBoolean(R.bool.config_hide_startup_password_field);
            if (this.hidePassword) {
                headerText = resources.getString(R.string.login_mac_address_prompt);
            }

            this.showIntro = resources.getBoolean(R.bool.config_show_intro_image);
            this.isReadOnly = resources.getBoolean(R.bool.config_read_only_login);
            if (resources.getBoolean(R.bool.config_hide_status)) {
                this.statusView.setText("");
            }
            // Hide the demo button or relabel it, depending on configuration
            if (resources.getBoolean(R.bool.config_hide_demo_button)) {
                // The hide flag wins: when both demo flags are set, the button is hidden and never
                // relabelled.
                this.demoButton.setEnabled(false);
                this.demoButton.setVisibility(View.GONE);
            }
            else if (resources.getBoolean(R.bool.config_demo_survey_text)) {
                this.demoButton.setText(resources.getString(R.string.button_demosurvey));
            }
            if (resources.getBoolean(R.bool.config_show_header_logo)) {
                // Set the custom header image here
                if (this.headerImage != null) {
                    this.headerImage.setImageDrawable(resources.getDrawable(R.drawable.header_logo));
                    this.headerImage.setVisibility(View.VISIBLE);
                }
            }

            // Register button starts hidden
            this.registerButton.setText(R.string.profile_button);
            // Hidden here, but the updateFormState(true) call below makes it visible again
            // whenever the device is not authenticated.
            this.registerButton.setVisibility(View.GONE);

            // Check the server description
            int serverConnectionId = survey.SurveyUtils.getServerConnectionId();
            // Initialized before getInstance so the payload can be read, cast to a ChoiceItem
            // array and its length counted.
            Holder.ensureInitialized();
            ChoiceItem[] choiceItems = (ChoiceItem[]) Holder.getInstance().payload;
            // All three conditions must hold: config does not hide the endpoint layout, the
            // connection id is at most 1, and there are at least two choices. With id 2 and three
            // choices, the option row is hidden.
            boolean showOptions = !getContext().getResources().getBoolean(R.bool.config_hide_endpoint_layout)
                    && serverConnectionId <= 1
                    && choiceItems.length >= 2;
            // Set up the connection options if necessary
            if (!showOptions) {
                this.surveyLayout.setVisibility(View.GONE);
            }
            else {
                // Get the options
                this.leftOption = survey.SurveyUtils.getServerConfig(0);
                // Only the first two server configs are offered, matching the id range of 0 and 1
                // allowed above.
                this.rightOption = survey.SurveyUtils.getServerConfig(1);

                // Set the left option
                this.leftIcon.setImageDrawable(this.leftOption.getIcon(getContext()));
                this.leftTitle.setText(this.leftOption.name);
                // Toggle state mirrors the connection id: 0 checks the left toggle, 1 the right,
                // and a negative id leaves both unchecked.
                if (serverConnectionId == 0) {
                    this.leftToggle.setChecked(true);
                }
                else {
                    this.leftToggle.setChecked(false);
                }

                // Set the right option
                this.rightIcon.setImageDrawable(this.rightOption.getIcon(getContext()));
                this.rightTitle.setText(this.rightOption.name);
                if (serverConnectionId == 1) {
                    this.rightToggle.setChecked(true);
                }
                else {
                    this.rightToggle.setChecked(false);
                }
            }

            // Update buttons and inputs
            this.updateFormState(true);
            // Runs after updateFormState(true), so the password field ends up holding passwordText
            // and the device name field holds deviceName, whatever updateFormState wrote there.
            this.refreshInputs();

            // Move pointer to the end of the field
            if (this.deviceNameField.length() > 0) {
                this.deviceNameField.setSelection(
                        this.deviceNameField.length());
            }

            // Add listeners
            engine.addListener(this.surveyListener);

            // Reset UI state
            this.attemptCount = 0;
            this.lastAttemptCount = 0;
            this.loginErrorCount = 0;

            // Determine status
            boolean isAuthenticated = SurveyUtils.isDeviceAuthenticated();

            // Check for intent with URL AUTHENTICATION
            if (this.getAdminActivity().getIntent().hasExtra("URLAUTH")) {

                // Any exception from here on is caught and logged instead of ending show(). That
                // includes a null path from a URI that has none, which throws at the contains
                // check.
                try {
                    // Parse the URI properly
                    String urlString = this.getAdminActivity().getIntent().getStringExtra("URLAUTH");
                    Uri uri = Uri.parse(urlString);

                    // Get the path
                    String path = uri.getPath();

                    // Attempt to authenticate
                    if (path.contains("imok")) {
                        // Extract uri params
                        String password = uri.getQueryParameter("p");
                        // p carries the password and n the username. A missing parameter comes
                        // back as null and is treated like an empty one.
                        String username = uri.getQueryParameter("n");

                        // Authenticate or notify that already authenticated
                        if (isAuthenticated) {
                            AppUtils.showOkDialog(getContext(), R.string.url_auth_authenticated_title,
                                    R.string.url_auth_already_authenticated,
                                    new DialogActionListener2(this, 4));
                        }
                        else if (password == null
                                || password.length() == 0
                                || username == null
                                || username.length() == 0) {
                            // Show dialog with automatic authentication failure
                            AppUtils.showOkDialog(getContext(), R.string.url_auth_title, R.string.url_auth_fail,
                                    new DialogActionListener2(this, 9));
                        }
                        else {
                            // Authenticate
                            this.deviceNameField.setText(username);
                            // The fields are filled before the click so the submit listener can
                            // read them. The length filters set by refreshInputs also apply to
                            // setText, cutting a password to 10 characters and a name to 50.
                            this.passwordField.setText(password);
                            // performClick runs the submit button's listener at once, on this
                            // thread.
                            this.submitButton.performClick();
                        }
                    }
                    else {
                        // Show dialog with automatic authentication failure
                        AppUtils.showOkDialog(getContext(), R.string.url_auth_title, R.string.url_auth_fail,
                                new DialogActionListener2(this, 10));
                    }
                }
                catch (Exception ex) {
                    DiagnosticsLogger.logThrowable(StartupAuthFragment.class, ex);
                }

            }
        }
        catch (SurveyException ex) {
            // Do nothing
        }
    }

    @Override
    public String getHeaderString() {
        return AppHelper.getString(getContext(), R.string.startup_header);
    }

    /** Callback for refresh action */
    @Override
    public final void refresh() {
        // Passes false so a password typed so far stays in the field on refresh.
        this.updateFormState(false);
    }

    /** Callback for stop event */
    @Override
    public final void stop() {
        // A SurveyException from getInstance skips both the name commit and the listener removal.
        try {
            // Get engine
            SurveyEngine engine = SurveyEngine.getInstance(getContext());

            // Commit the device name if device isn't authenticated
            if (!SurveyUtils.isDeviceAuthenticated()) {
                // Only an unauthenticated device has its name saved. The saved value is deviceName
                // as loaded in show(), not the field's current text.
                SurveyUtils.setDeviceName(getContext(), this.deviceName);
            }

            // Remove the listener
            engine.removeListener(this.surveyListener);
        }
        catch (SurveyException ex) {
            // Do Nothing
        }
    }

    /** Callback for stopping camera to read barcode */
    @Override
    public final void release() {
        // cameraHolder is read without a null check, so release() must run before destroy() clears
        // it. A null scannerView means there is no camera to close.
        ScannerView scannerView = (ScannerView) this.cameraHolder.scannerView;
        if (scannerView != null) {
            CameraController cameraController = scannerView.cameraManager;
            // Orientation updates are switched off before the close task is queued.
            cameraController.orientationListener.listener.disable();
            // Close the camera on its own thread
            if (!cameraController.cameraLock.startTask(cameraController.closeTask)) {
                // startTask returned false, so the close task did not start; the failure is only
                // logged.
                DiagnosticsLogger.logError(CameraController.class, "Failed to start camera close thread");
            }
        }
    }

    /** Update specific input display */
    public final void refreshInputs() {
        // Resources
        Resources resources = this.getResources();

        // device name edittext
        int cursorPos = this.deviceNameField.getSelectionEnd();
        // Both cursor positions are read before the setText calls below move them, so the try
        // block can restore them.
        int cursorPos2 = this.passwordField.getSelectionEnd();
        this.deviceLabel.setText(AppHelper.getString(getContext(), R.string.login_devicename_prompt));
        this.deviceNameField.setMaxLines(1);
        InputFilter[] fArray = new InputFilter[1];
        // Device names are capped at 50 characters; passwords are capped at 10 below.
        fArray[0] = new InputFilter.LengthFilter(50);
        this.deviceNameField.setFilters(fArray);
        // Built here but applied only inside the try block below, after the text has been set.
        int inputType = InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        // Use an email address input for the device name if indicated
        if (resources.getBoolean(R.bool.config_device_name_email)) {
            // Adds the email variation to the text class; the no-suggestions flag stays set.
            inputType |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }
        // Replaces whatever the field held with the stored device name.
        this.deviceNameField.setText(this.deviceName);

        // password edittext
        this.passwordLabel.setText(AppHelper.getString(getContext(), R.string.login_password_prompt));
        this.passwordField.setMaxLines(1);
        InputFilter[] fArray2 = new InputFilter[1];
        // Ten characters at most; this also applies to text set in code, such as a URLAUTH
        // password.
        fArray2[0] = new InputFilter.LengthFilter(10);
        this.passwordField.setFilters(fArray2);
        this.passwordField.setText(this.passwordText);

        // device button
        this.deviceButton.setText(AppHelper.getString(getContext(), R.string.button_check));

        // Attempt to set cursor after refresh
        try {
            // device name edittext
            this.deviceNameField.setInputType(inputType);

            // Restores the old cursor when the new text is longer than it, else moves to the end.
            // A saved cursor of 12 with 8 characters of text lands at 8; the password field below
            // follows the same rule.
            if (this.deviceNameField.getText().length() > cursorPos) {
                this.deviceNameField.setSelection(cursorPos);
            }
            else this.deviceNameField.setSelection(this.deviceNameField.getText().length());

            // password edittext
            this.passwordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            // The password field was just switched to digits-only input.
            if (this.passwordField.getText().length() > cursorPos2) {
                this.passwordField.setSelection(cursorPos2);
            }
            else this.passwordField.setSelection(this.passwordField.getText().length());
        }
        catch (Exception ex) {
            // Do nothing
        }
    }

    /**
     * Show the keyboard for an EditText
     *
     * @param view the EditText
     */
    public static void showKeyboard(final StartupAuthFragment dialog, final View view) {
        // Uses the fragment's context to get the input method service; flag 0 requests the
        // keyboard with no extra options.
        InputMethodManager imm = (InputMethodManager) dialog.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Show a dialog explaining that the device name must be a valid email address.
     */
    public static void showInvalidDeviceNameDialog(final StartupAuthFragment dialog) {
        Context context = dialog.getContext();
        // Mode 7 of DialogActionListener2 handles the OK button. The dialog is made
        // non-cancelable, so only that button closes it.
        DialogActionListener2 listener = new DialogActionListener2(dialog, 7);

        // Create the dialog
        AlertDialog d = AppUtils.createAlertBuilder(context).create();

        // Set title
        d.setTitle("Invalid Device Name");

        // Set message
        d.setMessage("Please enter a valid email address for the Device Name");

        // Set cancelable
        d.setCancelable(false);

        // Set the button
        d.setButton(AppHelper.getString(context, R.string.button_ok), listener);

        // Show dialog
        d.show();
    }

    /**
     * clearPassword only matters when the device is unauthenticated and the password row is shown:
     * it empties that field. A SurveyException from the status check leaves every view unchanged.
     */
    public final void updateFormState(boolean clearPassword) {
        // Determine authentication status
        boolean isAuthenticated;
        try {
            isAuthenticated = SurveyUtils.isDeviceAuthenticated();
        }
        catch (SurveyException ex) {
            return;
        }

        // In the authenticated layout, only the end session button and, unless read-only, the
        // device button stay usable. Password text is masked and the server options are disabled.
        if (isAuthenticated) {
            // Disable submit button
            this.submitButton.setEnabled(false);
            this.submitButton.setVisibility(View.GONE);

            // Disable register button
            this.registerButton.setEnabled(false);
            this.registerButton.setVisibility(View.GONE);

            // Enable end session button
            this.resetButton.setEnabled(true);
            this.resetButton.setVisibility(View.VISIBLE);

            // Update the device button
            if (this.isReadOnly) {
                this.deviceButton.setEnabled(false);
                this.deviceButton.setVisibility(View.GONE);
                this.deviceNameField.setEnabled(false);
            }
            else {
                this.deviceButton.setEnabled(true);
                this.deviceButton.setVisibility(View.VISIBLE);
                this.deviceNameField.setEnabled(true);
            }
            // Disable the demo button
            this.demoButton.setEnabled(false);
            this.demoButton.setVisibility(View.GONE);

            // Update password
            if (this.hidePassword) {
                this.passwordLabel.setVisibility(View.GONE);
                this.passwordField.setVisibility(View.GONE);
                this.passwordField.setEnabled(false);
            }
            else {
                this.passwordLabel.setVisibility(View.VISIBLE);
                this.passwordField.setVisibility(View.VISIBLE);
                // A fixed mask replaces the real text, and the field stays disabled.
                this.passwordField.setText("******");
                this.passwordField.setEnabled(false);
            }

            // Hide status
            this.statusView.setVisibility(View.GONE);

            // Disable options
            this.leftToggle.setEnabled(false);
            this.leftIcon.setEnabled(false);
            this.leftTitle.setEnabled(false);
            this.rightToggle.setEnabled(false);
            this.rightIcon.setEnabled(false);
            this.rightTitle.setEnabled(false);
        }
        else {
            // Enable submit button
            this.submitButton.setEnabled(true);
            this.submitButton.setVisibility(View.VISIBLE);

            // Enable register button
            this.registerButton.setEnabled(true);
            this.registerButton.setVisibility(View.VISIBLE);

            // Disable end session button
            this.resetButton.setEnabled(false);
            this.resetButton.setVisibility(View.GONE);

            // Disable the confirm button
            this.deviceButton.setEnabled(false);
            // The device button is offered only while authenticated.
            this.deviceButton.setVisibility(View.GONE);

            // Allow device name edit
            this.deviceNameField.setEnabled(true);

            // Disable the demo button if password is hidden
            if (this.hidePassword) {
                // hidePassword hides the demo button here, but the config_read_survey_data block
                // at the end can still show it.
                this.demoButton.setEnabled(false);
                this.demoButton.setVisibility(View.GONE);
            }
            else {
                // Show the demo button unless configured hidden
                if (!getResources().getBoolean(R.bool.config_hide_demo_button)) {
                    // When config hides the demo button, it is left untouched here; show() has
                    // already set it to gone.
                    this.demoButton.setEnabled(true);
                    this.demoButton.setVisibility(View.VISIBLE);
                }
            }

            // Update password
            if (this.hidePassword) {
                this.passwordLabel.setVisibility(View.GONE);
                this.passwordField.setVisibility(View.GONE);
                this.passwordField.setEnabled(false);
            }
            else {
                this.passwordLabel.setVisibility(View.VISIBLE);
                this.passwordField.setVisibility(View.VISIBLE);

                // Clear the field if said to
                if (clearPassword) {
                    // show() passes true and refresh() passes false, so only a fresh showing
                    // empties the field.
                    this.passwordField.setText("");
                }

                // Enable the field
                this.passwordField.setEnabled(true);
            }

            // Show status
            this.statusView.setVisibility(View.VISIBLE);

            // Enable options
            this.leftToggle.setEnabled(true);
            this.leftIcon.setEnabled(true);
            this.leftTitle.setEnabled(true);
            this.rightToggle.setEnabled(true);
            this.rightIcon.setEnabled(true);
            this.rightTitle.setEnabled(true);
        }
        // Runs after both layouts. When config_read_survey_data is set and the current survey is
        // visible, it forces the demo button on with fixed text, overriding the hide settings
        // above; for example, hidePassword true with a visible survey still shows "Run Demo
        // Survey".
        if (!isAuthenticated) {
            if (getResources().getBoolean(R.bool.config_read_survey_data)) {
                Question survey;
                try {
                    survey = SurveyHelper.getCurrentSurvey(getContext());
                }
                catch (SurveyException ex) {
                    // A SurveyException here leaves the demo button as the branches above set it.
                    return;
                }
                if (survey.visible) {
                    this.demoButton.setEnabled(true);
                    this.demoButton.setVisibility(View.VISIBLE);
                    this.demoButton.setText("Run Demo Survey");
                }
            }
        }
    }
}
