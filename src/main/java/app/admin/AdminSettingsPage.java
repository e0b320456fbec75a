/*
 * Shows the admin screen for device authentication and keeps its widgets in step with two stored
 * values: whether the device is authenticated, and which server connection is selected.
 * updateState reads both through SurveyUtils and falls back to "not authenticated" and connection
 * 0 when a read throws SurveyException. It then swaps icons, texts, enabled states and
 * visibilities. The dialog listeners and task callbacks in this package refresh the page by
 * calling it again. The public guard flags and retry counters are shared state that those classes
 * set and clear, so that only one request of each kind runs at a time.
 */
package app.admin;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.AppUtils;
import app.diagnostics.DiagnosticsLogger;
import app.dispatch.ActionDispatcher;
import app.http.TaggedHolder;
import app.survey.SurveyUtils;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.uxui.UiIconTextBox;
import com.teltaria.engine.widget.uxui.UiLabel;
import settings.ChoiceItem;
import settings.Holder;

/**
 * Admin screen for authenticating the device and switching the server connection.
 */
public final class AdminSettingsPage extends BaseScreen {
    public static final int DEFAULT_FLAGS;

    /**
     * Holds the device name. updateState fills it from the stored name when asked to reload,
     * isInputValid requires it to be non-blank, and its text is sent with both the authentication
     * task and the username-update task.
     */
    public UiIconTextBox secondaryField;
    /**
     * While the device is authenticated, updateState puts a fixed mask in this box and disables
     * it, so its text is not a typed password in that state.
     */
    public UiIconTextBox passwordField;
    public LinearLayout contentLayout;
    public ImageView headerIcon;
    public UiLabel hintLabel;
    public UiLabel titleLabel;
    public UiLabel subtitleLabel;
    public SurveyEngineButton primaryButton;
    public UiLabel separator;
    public SurveyEngineButton secondaryButton;
    public ImageView footerIcon;

    /**
     * Cached result of SurveyUtils.isDeviceAuthenticated from the last updateState.
     * ButtonClickListener branches on it to choose between authenticating and updating the name,
     * or between deauthorizing and opening the trial web page.
     */
    public boolean protectionEnabled;
    /**
     * Guards that are set before a task or dialog starts and cleared by its callback or dialog
     * button, so repeated taps are ignored in between: pendingSubmit covers authentication,
     * purchasePending covers deauthorization and pendingRequest covers the username update.
     */
    public boolean pendingSubmit;
    public boolean purchasePending;
    public boolean pendingRequest;
    /**
     * Count consecutive network failures of the authentication task (A) and the username update
     * (B). PageCallback shows a retry prompt for the first two failures, then on the third shows
     * the full error dialog and resets the count to 0.
     */
    public int retryCountA;
    public int retryCountB;
    public int counter;

    /**
     * Callbacks handed to the tasks started from this page: submitCallback goes to device
     * authentication, resetCallback to the username update, trialCallback to deauthorization and
     * purchaseCallback to the manual upload.
     */
    public PageCallback submitCallback;
    public ActionDispatcher trialCallback;
    public TaggedHolder purchaseCallback;
    public PageCallback resetCallback;

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * Only the device name is checked, after trimming. When it is blank, an OK dialog is shown
     * whose button (DialogActionListener mode 4, its default branch) refreshes the page and opens
     * the keyboard on the name box. The method then returns false, so the caller clears its guard
     * flag.
     */
    public static boolean isInputValid(AdminSettingsPage page) {
        String username = page.secondaryField.getText().toString().trim();
        
        if (username.length() == 0) {
            AppUtils.showOkDialog(page.getContext(), 2131821186, 2131821185, new DialogActionListener(page, 4));
            return false;
        }
        
        return true;
    }
    
    public static void hideKeyboards(AdminSettingsPage page) {
        InputMethodManager ime = (InputMethodManager) page.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        ime.hideSoftInputFromWindow(page.secondaryField.getWindowToken(), 0);
        ime.hideSoftInputFromWindow(page.passwordField.getWindowToken(), 0);
    }
    
    /**
     * Toggles the stored server connection between 0 and 1, but only when the ChoiceItem array
     * from Holder has at least two entries. If reading that array throws, the count stays 1 and
     * nothing is changed or refreshed.
     */
    public static void switchMode(AdminSettingsPage page) {
        int modeCount = 1;
        
        try {
            page.getContext();
            Holder.ensureInitialized();
            ChoiceItem[] modes = (ChoiceItem[]) Holder.getInstance().payload;
            modeCount = modes.length;
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(AdminSettingsPage.class, e);
        }
        
        if (modeCount >= 2) {
            int currentMode = 0;
            
            try {
                page.getContext();
                currentMode = survey.SurveyUtils.getServerConnectionId();
            } catch (SurveyException e) {
                DiagnosticsLogger.logAppException(AdminSettingsPage.class, e);
            }
            
            // Example: a stored id of 0 becomes 1, and 1 becomes 0. An id of 2 matches neither
            // branch and is kept. If reading the id threw, currentMode stays 0, so the connection
            // is set to 1.
            try {
                if (currentMode == 0) {
                    survey.SurveyUtils.setServerConnectionId(page.getContext(), 1);
                } else if (currentMode == 1) {
                    survey.SurveyUtils.setServerConnectionId(page.getContext(), 0);
                }
            } catch (SurveyException e) {
                DiagnosticsLogger.logAppException(AdminSettingsPage.class, e);
            }
            
            page.updateState(false, false);
        }
    }
    
    public AdminSettingsPage(AdminActivity activity) {
        super(activity);
    }
    
    @Override
    public void show() {
        // Showing the screen does a full refresh: the password box is cleared and the stored
        // device name is reloaded.
        updateState(true, true);
    }
    
    @Override
    public String getHeaderString() {
        return AppHelper.getString(getContext(), 2131820635);
    }
    
    @Override
    public void refresh() { }
    
    /**
     * clearPassword empties the password box only in the unauthenticated state. reloadDeviceName
     * overwrites the name box with the stored name, or with an empty string if that read fails. A
     * read failure of the authentication state or connection id leaves the defaults: not
     * authenticated, connection 0.
     */
    public final void updateState(boolean clearPassword, boolean reloadDeviceName) {
        try {
            getContext();
            protectionEnabled = SurveyUtils.isDeviceAuthenticated();
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(AdminSettingsPage.class, e);
            protectionEnabled = false;
        }
        
        if (reloadDeviceName) {
            String deviceName = "";
            
            try {
                getContext();
                deviceName = SurveyUtils.getDeviceName();
            } catch (SurveyException e) {
                DiagnosticsLogger.logAppException(AdminSettingsPage.class, e);
            }
            
            secondaryField.setText(deviceName);
        }
        
        int connectionId = 0;
        
        try {
            getContext();
            connectionId = survey.SurveyUtils.getServerConnectionId();
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(AdminSettingsPage.class, e);
        }
        
        ImageView headerIcon = this.headerIcon;
        UiLabel subtitleLabel = this.subtitleLabel;
        UiLabel titleLabel = this.titleLabel;
        ImageView footerIcon = this.footerIcon;
        
        // Connection 0 gets one set of icons and texts. Id 1 and any other id share the second
        // set, so an unexpected id is displayed like 1.
        if (connectionId == 0) {
            headerIcon.setImageResource(2131231848);
            footerIcon.setImageResource(2131231851);
            
            titleLabel.setText(2131820600);
            subtitleLabel.setText(2131820601);
        } else if (connectionId == 1) {
            headerIcon.setImageResource(2131231849);
            footerIcon.setImageResource(2131231850);
            
            titleLabel.setText(2131820617);
            subtitleLabel.setText(2131820618);
        } else {
            headerIcon.setImageResource(2131231849);
            footerIcon.setImageResource(2131231850);
            
            titleLabel.setText(2131820617);
            subtitleLabel.setText(2131820618);
        }
        
        boolean locked = this.protectionEnabled;
        View separator = this.separator;
        View hintLabel = this.hintLabel;
        TextView secondaryButton = this.secondaryButton;
        TextView primaryButton = this.primaryButton;
        UiIconTextBox passwordField = this.passwordField;
        
        // Authenticated: the password box is masked and locked, both buttons take their
        // authenticated texts and icons, and the hint, title, subtitle, separator and footer icon
        // are hidden. The else branch undoes each of these, so any widget changed in one branch
        // must also be reset in the other.
        if (locked) {
            passwordField.setText("******");
            passwordField.setEnabled(false);

            primaryButton.setText(getResources().getString(2131820637));
            primaryButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(2131231133), null, null, null);

            hintLabel.setVisibility(View.GONE);
            titleLabel.setVisibility(View.GONE);
            subtitleLabel.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);

            secondaryButton.setText(getResources().getString(2131820625));
            secondaryButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(2131231127), null, null, null);

            footerIcon.setVisibility(View.GONE);
        } else {
            // When clearPassword is false the typed text is kept; for example, after a network
            // retry prompt the user can tap again without retyping.
            if (clearPassword) {
                passwordField.setText("");
            }
            
            passwordField.setEnabled(true);
            
            primaryButton.setText(getResources().getString(2131820576));
            primaryButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(2131231124), null, null, null);
            
            hintLabel.setVisibility(View.VISIBLE);
            titleLabel.setVisibility(View.VISIBLE);
            subtitleLabel.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            
            secondaryButton.setText(getResources().getString(2131820623));
            secondaryButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(2131231131), null, null, null);
            
            footerIcon.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Consumes the back press and asks the activity to show screen 1.
     */
    @Override
    public boolean onBackPressed() {
        getAdminActivity().showScreen(1);
        return true;
    }
    
    @Override
    public void stop() { }
    
    @Override
    public void destroy() { }
}
