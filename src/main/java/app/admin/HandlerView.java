/*
 * Admin screen for registering the device. It offers a device name field, a PIN field, four action
 * buttons and an optional choice between two servers. Which of these are visible and enabled
 * depends on whether the device is already authenticated. show() reads the device name, resource
 * flags and server list, fills the choice rows, then calls updateButtons and updateLabels and
 * registers statusListener with the SurveyEngine. stop() writes the name back while the device is
 * unauthenticated and unregisters the listener. destroy() detaches handlers and nulls the view
 * fields, so show(), updateButtons and updateLabels must not run after it.
 */
package app.admin;

import com.teltaria.engine.R;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import app.survey.SurveyUtils;
import app.survey.alarm.AlarmResultLoader;
import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineEditText;
import com.teltaria.engine.widget.SurveyEngineTextView;
import settings.ChoiceItem;
import settings.Holder;

public final class HandlerView extends BaseScreen {
    public static final int DEFAULT_STATE = 0;
    public SurveyEngineTextView titleLabel;
    public SurveyEngineEditText nameField;
    public SurveyEngineTextView nameLabel;
    public SurveyEngineEditText pinField;
    public SurveyEngineTextView hintView;
    public SurveyEngineButton primaryButton;
    public SurveyEngineButton secondaryButton;
    public SurveyEngineButton tertiaryButton;
    public SurveyEngineButton skipButton;
    public FieldTextWatcher2 nameWatcher;
    public FieldTextWatcher2 pinWatcher;
    public ScreenMessageHandler statusListener;
    public PasswordCallback passwordCallback;
    public AuthCallback3 authCallback;
    public AlarmResultLoader alarmLoader;
    public PasswordCallback secondPasswordCallback;
    public AuthCallback3 secondAuthCallback;
    public SetupClickListener primaryAction;
    public SetupClickListener secondaryAction;
    public SetupClickListener tertiaryAction;
    public SetupClickListener skipAction;
    public LinearLayout choiceLayout;
    public LinearLayout firstOptionLayout;
    public LinearLayout secondOptionLayout;
    public ImageView firstIcon;
    public ImageView secondIcon;
    public SurveyEngineTextView firstTitle;
    public SurveyEngineTextView secondTitle;
    public ToggleButton firstToggle;
    public ToggleButton secondToggle;
    public SetupClickListener panelAction;
    public SetupClickListener rowAction;
    public CheckedChangeListener firstToggleListener;
    public CheckedChangeListener secondToggleListener;
    public String savedName;
    public String savedPin;
    /**
     * Chooses between the two sets of title, label and button texts in updateLabels. show() sets
     * it to false when a server toggle is checked or the server choice is hidden.
     */
    public boolean nameFieldVisible;
    /**
     * Read from R.bool.hide_lock in show(). When true, the name label and PIN field are hidden
     * whether or not the device is authenticated.
     */
    public boolean pinHidden;
    /**
     * Copied from R.bool.auto_admin each time show() runs.
     */
    public boolean autoStart;
    /**
     * Set in show() from a resource string, and only when pinHidden is true.
     */
    public String headerOverride;
    /**
     * All three counters are reset to 0 at the end of each successful show().
     */
    public int attemptsA;
    public int attemptsB;
    public int attemptsC;
    /**
     * Server configs for indexes 0 and 1, loaded only when the two-server choice is displayed.
     */
    public ChoiceItem firstPage;
    public ChoiceItem secondPage;

    public HandlerView(AdminActivity activity) {
        super(activity);
    }

    /**
     * Gets the input method service from the screen's context and asks it to show the soft
     * keyboard for the view, with no flags.
     */
    public static void showKeyboard(HandlerView screen, View view) {
        ((InputMethodManager) screen.getContext().getSystemService("input_method")).showSoftInput(view, 0);
    }

    /**
     * Puts the screen into its authenticated or unauthenticated layout. If the authentication
     * check throws, the method returns without changing any view.
     */
    public final void updateButtons(boolean resetPinField) {
        boolean isAuthenticated;

        try {
            isAuthenticated = SurveyUtils.isDeviceAuthenticated();
        } catch (SurveyException ex) {
            return;
        }

        // Authenticated: only the secondary and tertiary buttons are offered, the PIN shows a
        // fixed mask and cannot be edited, and the server rows are disabled.
        if (isAuthenticated) {
            this.primaryButton.setEnabled(false);
            this.primaryButton.setVisibility(View.GONE);

            this.secondaryButton.setEnabled(true);
            this.secondaryButton.setVisibility(View.VISIBLE);

            this.tertiaryButton.setEnabled(true);
            this.tertiaryButton.setVisibility(View.VISIBLE);

            this.skipButton.setEnabled(false);
            this.skipButton.setVisibility(View.GONE);

            if (this.pinHidden) {
                this.nameLabel.setVisibility(View.GONE);
                this.pinField.setVisibility(View.GONE);
            } else {
                this.nameLabel.setVisibility(View.VISIBLE);
                this.pinField.setVisibility(View.VISIBLE);
                // The mask is always six asterisks, whatever the length of the real PIN.
                this.pinField.setText("******");
                this.pinField.setEnabled(false);
            }

            this.hintView.setVisibility(View.GONE);
            this.firstToggle.setEnabled(false);
            this.firstIcon.setEnabled(false);
            this.firstTitle.setEnabled(false);
            this.secondToggle.setEnabled(false);
            this.secondIcon.setEnabled(false);
            this.secondTitle.setEnabled(false);
        } else {
            this.primaryButton.setEnabled(true);
            this.primaryButton.setVisibility(View.VISIBLE);

            this.secondaryButton.setEnabled(false);
            this.secondaryButton.setVisibility(View.GONE);

            this.tertiaryButton.setEnabled(false);
            this.tertiaryButton.setVisibility(View.GONE);

            // Unauthenticated with hide_lock set: there is nothing to skip or type, so the skip
            // button, name label and PIN field are all hidden.
            if (this.pinHidden) {
                this.skipButton.setEnabled(false);
                this.skipButton.setVisibility(View.GONE);
                this.nameLabel.setVisibility(View.GONE);
                this.pinField.setVisibility(View.GONE);
            } else {
                // With pin_locked_local the skip button is left untouched here; show() has already
                // hidden it.
                if (!this.getResources().getBoolean(R.bool.pin_locked_local)) {
                    this.skipButton.setEnabled(true);
                    this.skipButton.setVisibility(View.VISIBLE);
                }
                this.nameLabel.setVisibility(View.VISIBLE);
                this.pinField.setVisibility(View.VISIBLE);

                // show() passes true and refresh() passes false, so a refresh keeps a PIN the user
                // is typing.
                if (resetPinField) {
                    this.pinField.setText("");
                }

                this.pinField.setEnabled(true);
            }

            this.hintView.setVisibility(View.VISIBLE);
            this.firstToggle.setEnabled(true);
            this.firstIcon.setEnabled(true);
            this.firstTitle.setEnabled(true);
            this.secondToggle.setEnabled(true);
            this.secondIcon.setEnabled(true);
            this.secondTitle.setEnabled(true);
        }

    }

    /**
     * Sets texts, one-line limits, length filters and input types on both fields while keeping
     * each cursor position. The cursor offsets are read first because setText replaces the
     * contents.
     */
    public final void updateLabels() {
        int nameCursor = this.nameField.getSelectionEnd();
        int pinCursor = this.pinField.getSelectionEnd();
        if (this.nameFieldVisible) {
            this.titleLabel.setText(AppHelper.getString(this.getContext(), R.string.application_text_1066));
            this.nameField.setMaxLines(1);
            // The name is limited to 50 characters and the PIN to 10; both branches apply the same
            // limits and differ only in their texts.
            final InputFilter[] nameFilter = new InputFilter[]{new InputFilter.LengthFilter(50)};
            this.nameField.setFilters(nameFilter);
            this.nameField.setText(this.savedName);
            this.nameLabel.setText(AppHelper.getString(this.getContext(), R.string.application_text_1029));
            this.pinField.setMaxLines(1);
            final InputFilter[] pinFilter = new InputFilter[]{new InputFilter.LengthFilter(10)};
            this.pinField.setFilters(pinFilter);
            this.pinField.setText(this.savedPin);
            this.tertiaryButton.setText(AppHelper.getString(this.getContext(), R.string.application_text_1067));
        } else {
            this.titleLabel.setText(AppHelper.getString(this.getContext(), R.string.application_text_1070));
            this.nameField.setMaxLines(1);
            final InputFilter[] nameFilter = new InputFilter[]{new InputFilter.LengthFilter(50)};
            this.nameField.setFilters(nameFilter);
            this.nameField.setText(this.savedName);
            this.nameLabel.setText(AppHelper.getString(this.getContext(), 2131820621));
            this.pinField.setMaxLines(1);
            final InputFilter[] pinFilter = new InputFilter[]{new InputFilter.LengthFilter(10)};
            this.pinField.setFilters(pinFilter);
            this.pinField.setText(this.savedPin);
            this.tertiaryButton.setText(AppHelper.getString(this.getContext(), R.string.application_text_1068));
        }

        try {
            this.nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Example: with the cursor at 5 and new text 3 long, the cursor moves to 3, the end. A
            // cursor at 2 in the same text stays at 2.
            if (this.nameField.getText().length() > nameCursor) {
                this.nameField.setSelection(nameCursor);
            } else {
                this.nameField.setSelection(this.nameField.getText().length());
            }
            // The number input class makes the PIN field take digits.
            this.pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            if (this.pinField.getText().length() > pinCursor) {
                this.pinField.setSelection(pinCursor);
            } else {
                this.pinField.setSelection(this.pinField.getText().length());
            }
        } catch (Exception ex) {
            return;
        }
    }

    @Override
    public String getHeaderString() {
        return AppHelper.getString(this.getContext(), R.string.application_text_1062);
    }

    /**
     * Re-evaluates the authenticated layout without clearing the PIN field.
     */
    @Override
    public final void refresh() {
        this.updateButtons(false);
    }

    @Override
    public final void show() {
        final SurveyEngine engine;
        try {
            // If the engine or the device name cannot be read, show() stops here. No flags are
            // applied, neither update method runs and no listener is registered.
            engine = SurveyEngine.getInstance(this.getContext());
            this.savedName = SurveyUtils.getDeviceName();
        } catch (SurveyException exception) {
            return;
        }

        this.pinHidden = this.getResources().getBoolean(R.bool.hide_lock);
        if (this.pinHidden) {
            this.headerOverride = this.getResources().getString(R.string.application_text_1146);
        }

        this.autoStart = this.getResources().getBoolean(R.bool.auto_admin);

        if (this.getResources().getBoolean(R.bool.disable_pin_hints)) {
            this.hintView.setText("");
        }

        // pin_locked_local takes priority over pin_locked_server: when it is set, the skip button
        // is hidden and its alternative text is not applied.
        if (this.getResources().getBoolean(R.bool.pin_locked_local)) {
            this.skipButton.setEnabled(false);
            this.skipButton.setVisibility(View.GONE);
        } else if (this.getResources().getBoolean(R.bool.pin_locked_server)) {
            this.skipButton.setText(this.getResources().getString(R.string.application_text_1077));
        }

        final int connectionId;
        final int numServers;
        try {
            // The server list comes from the Holder payload array, which must be initialized
            // before it is read.
            connectionId = survey.SurveyUtils.getServerConnectionId();
            Holder.ensureInitialized();
            numServers = ((ChoiceItem[]) Holder.getInstance().payload).length;
        } catch (SurveyException ex) {
            return;
        }

        // Example: connectionId 1 with 3 servers shows both rows with the second one checked.
        // connectionId 2, or a single server, hides the whole choice. A negative id shows both
        // rows unchecked.
        if (!this.getContext().getResources().getBoolean(R.bool.hide_server_choice) && connectionId <= 1 && numServers >= 2) {
            try {
                this.firstPage = survey.SurveyUtils.getServerConfig(0);
                this.secondPage = survey.SurveyUtils.getServerConfig(1);
            } catch (SurveyException ex) {
                // A failure loading either config leaves the rows unfilled and skips the rest of
                // show(), including the listener registration.
                return;
            }

            this.firstIcon.setImageDrawable(this.firstPage.getIcon(this.getContext()));
            this.firstTitle.setText(this.firstPage.name);
            // A checked toggle makes updateLabels use its second set of texts.
            if (connectionId == 0) {
                this.firstToggle.setChecked(true);
                this.nameFieldVisible = false;
            } else {
                this.firstToggle.setChecked(false);
            }

            this.secondIcon.setImageDrawable(this.secondPage.getIcon(this.getContext()));
            this.secondTitle.setText(this.secondPage.name);
            if (connectionId == 1) {
                this.secondToggle.setChecked(true);
                this.nameFieldVisible = false;
            } else {
                this.secondToggle.setChecked(false);
            }
        } else {
            this.choiceLayout.setVisibility(View.GONE);
            this.nameFieldVisible = false;
        }

        // Passing true clears an unauthenticated PIN field before updateLabels sets the field
        // texts.
        this.updateButtons(true);
        this.updateLabels();
        // Places the cursor at the end of the restored device name.
        if (this.nameField.length() > 0) {
            this.nameField.setSelection(this.nameField.length());
        }
        // statusListener stays registered until stop() removes it.
        engine.addListener(this.statusListener);
        this.attemptsA = 0;
        this.attemptsB = 0;
        this.attemptsC = 0;
    }

    /**
     * In auth-to-survey startup mode, returns false so the press is not consumed here. Otherwise
     * it switches the admin activity to screen 1 and consumes the press.
     */
    @Override
    public final boolean onBackPressed() {
        if (this.getAdminActivity().getIntent().getBooleanExtra("STARTUPMODEAUTHTOSURVEY", false)) {
            return false;
        } else {
            this.getAdminActivity().showScreen(1);
            return true;
        }
    }

    /**
     * The device name is written back only while the device is unauthenticated, so a registered
     * name is never overwritten. A SurveyException is swallowed; if getInstance or the check
     * throws, the listener is not removed.
     */
    @Override
    public final void stop() {
        try {
            final SurveyEngine engine = SurveyEngine.getInstance(this.getContext());
            if (!SurveyUtils.isDeviceAuthenticated()) {
                SurveyUtils.setDeviceName(this.getContext(), this.savedName);
            }
            engine.removeListener(this.statusListener);
        } catch (SurveyException ex) {
        }

    }

    /**
     * Each click listener and text watcher is detached before its view reference is nulled, so the
     * views stop calling into this screen.
     */
    @Override
    public final void destroy() {
        this.secondTitle = null;
        this.secondIcon = null;

        this.secondToggle.setOnClickListener(null);
        this.secondToggleListener = null;
        this.secondToggle = null;

        this.secondOptionLayout.setOnClickListener(null);
        this.rowAction = null;
        this.secondOptionLayout = null;

        this.firstTitle = null;
        this.firstIcon = null;

        this.firstToggle.setOnClickListener(null);
        this.firstToggleListener = null;
        this.firstToggle = null;

        this.firstOptionLayout.setOnClickListener(null);
        this.panelAction = null;
        this.firstOptionLayout = null;

        this.hintView = null;
        this.choiceLayout = null;
        this.skipButton.setOnClickListener(null);
        this.skipAction = null;
        this.skipButton = null;
        this.tertiaryButton.setOnClickListener(null);
        this.tertiaryAction = null;
        this.tertiaryButton = null;
        this.secondaryButton.setOnClickListener(null);
        this.secondaryAction = null;
        this.secondaryButton = null;
        this.primaryButton.setOnClickListener(null);
        this.primaryAction = null;
        this.primaryButton = null;
        this.pinField.removeTextChangedListener(this.pinWatcher);
        this.pinWatcher = null;
        this.pinField = null;
        this.nameLabel = null;
        this.nameField.removeTextChangedListener(this.nameWatcher);
        this.nameWatcher = null;
        this.nameField = null;
        this.titleLabel = null;

        this.firstPage = null;
        this.secondPage = null;
    }
}
