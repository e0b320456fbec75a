/*
 * Lets the admin choose among three combinations of two stored booleans, ShowAdminOnStartup and
 * HideAdminOnPurchased, shown as exclusive radio buttons. show maps the stored pair onto the
 * buttons, RadioGroupListener keeps exactly one checked, and stop writes the chosen pair back
 * through SurveyHelper. pause and back both send the host to the same screen. destroy detaches the
 * listeners and drops the view references, so methods that touch the views fail after it.
 */
package app.admin;

import android.content.Context;

import app.dispatch.ActionDispatcher;
import app.dialog.SettingsStore;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.view.SurveyHelper;
import app.survey.model.SettingKey;
import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineRadioButton;
import com.teltaria.engine.widget.SurveyEngineTextView;
import settings.Holder;

public final class ThreeOptionSettingsPage extends BaseScreen {
    public ScreenHost navigator;
    public SurveyEngineTextView statusText;
    public SurveyEngineRadioButton optionOne;
    public SurveyEngineRadioButton optionTwo;
    public SurveyEngineRadioButton optionThree;
    public RadioGroupListener optionListener;
    
    public ThreeOptionSettingsPage(AdminActivity activity) {
        super(activity);
    }
    
    @Override
    public void show() {
        boolean showOnStartup;
        // On any SurveyException both values end up true, because hideOnPurchased is only assigned
        // by the second read; option one is then selected.
        boolean hideOnPurchased = true;
        
        try {
            getContext();
            Holder.ensureInitialized();
            ActionDispatcher startupHolder = (ActionDispatcher) Holder.getInstance().source;
            SettingKey startupKey = SettingKey.ShowAdminOnStartup;
            showOnStartup = SettingsStore.getBoolean((Context) startupHolder.target, startupKey, true);
            getContext();
            Holder.ensureInitialized();
            ActionDispatcher purchasedHolder = (ActionDispatcher) Holder.getInstance().source;
            SettingKey purchasedKey = SettingKey.HideAdminOnPurchased;
            hideOnPurchased = SettingsStore.getBoolean((Context) purchasedHolder.target, purchasedKey, true);
        } catch (SurveyException ex) {
            showOnStartup = true;
        }
        
        statusText.setText(AppHelper.getString(getContext(), 2131820958));
        
        // Startup off selects option two whatever the second value is. Startup on selects option
        // one if hideOnPurchased is true, and option three if it is false. A stored pair of false
        // and false is therefore shown as option two and saved back by stop as false and true.
        if (showOnStartup) {
            if (hideOnPurchased) {
                optionOne.setChecked(true);
                optionTwo.setChecked(false);
                optionThree.setChecked(false);
            } else {
                optionOne.setChecked(false);
                optionTwo.setChecked(false);
                optionThree.setChecked(true);
            }
        } else {
            optionOne.setChecked(false);
            optionTwo.setChecked(true);
            optionThree.setChecked(false);
        }
        
        showBackButton();
    }
    
    @Override
    public void refresh() { }
    
    @Override
    public void pause() {
        // Pausing navigates exactly as onBackPressed does.
        navigator.openScreen(1, 2);
    }
    
    @Override
    public void destroy() {
        optionThree.setOnCheckedChangeListener(null);
        optionThree = null;
        
        optionTwo.setOnClickListener(null);
        optionTwo = null;
        
        optionOne.setOnCheckedChangeListener(null);
        optionOne = null;
        
        optionListener = null;
        statusText = null;
    }
    
    @Override
    public String getHeaderString() {
        return AppHelper.getString(getContext(), 2131820921);
    }
    
    @Override
    public boolean onBackPressed() {
        navigator.openScreen(1, 2);
        return true;
    }
    
    /**
     * Writes the pair for the checked button. When neither of the first two is checked, the code
     * falls through to option three's values: startup on, hide off. Exceptions are swallowed, so a
     * failure after the first write leaves the first value changed and the second not.
     */
    @Override
    public void stop() {
        hideBackButton();
        
        try {
            if (optionOne.isChecked()) {
                SurveyHelper.setShowAdminOnStartup(getContext(), true);
                SurveyHelper.setHideAdminOnPurchased(getContext(), true);
                return;
            }
            if (optionTwo.isChecked()) {
                SurveyHelper.setShowAdminOnStartup(getContext(), false);
                SurveyHelper.setHideAdminOnPurchased(getContext(), true);
                return;
            }
            SurveyHelper.setShowAdminOnStartup(getContext(), true);
            SurveyHelper.setHideAdminOnPurchased(getContext(), false);
        } catch (SurveyException ex) { }
    }
}
