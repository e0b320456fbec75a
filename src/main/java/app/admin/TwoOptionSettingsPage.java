/*
 * Edits the stored quick-survey-switch flag through two exclusive radio buttons: option two means
 * on, option one means off. show reads the flag into the buttons, RadioGroupListener keeps them
 * exclusive, and stop writes back only when the checked button differs from the stored value.
 */
package app.admin;

import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.view.SurveyHelper;
import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineRadioButton;
import com.teltaria.engine.widget.SurveyEngineTextView;

public final class TwoOptionSettingsPage extends BaseScreen {
    public ScreenHost navigator;
    public SurveyEngineTextView statusText;
    public SurveyEngineRadioButton optionOne;
    public SurveyEngineRadioButton optionTwo;
    public RadioGroupListener optionListener;
    
    public TwoOptionSettingsPage(AdminActivity activity) {
        super(activity);
    }
    
    @Override
    public void show() {
        boolean quickSwitch = true;
        
        try {
            getContext();
            quickSwitch = SurveyHelper.isShowQuickSurveySwitch();
        } catch (SurveyException ex) {
            // If the flag cannot be read, show returns before setting the text, the buttons or the
            // back button.
            return;
        }
        
        statusText.setText(AppHelper.getString(getContext(), 2131820854));
        
        if (quickSwitch) {
            optionOne.setChecked(false);
            optionTwo.setChecked(true);
        } else {
            optionOne.setChecked(true);
            optionTwo.setChecked(false);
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
        optionTwo.setOnCheckedChangeListener(null);
        optionTwo = null;
        
        optionOne.setOnCheckedChangeListener(null);
        optionOne = null;
        
        optionListener = null;
        statusText = null;
    }
    
    @Override
    public String getHeaderString() {
        return AppHelper.getString(getContext(), 2131820855);
    }
    
    @Override
    public boolean onBackPressed() {
        navigator.openScreen(1, 2);
        return true;
    }
    
    /**
     * Re-reads the stored flag and writes only on a change. Option two checked with the flag off
     * turns it on; option one checked with the flag on turns it off. Neither checked, or a read
     * failure, leaves it untouched.
     */
    @Override
    public void stop() {
        hideBackButton();
        
        try {
            getContext();
            boolean quickSwitch = SurveyHelper.isShowQuickSurveySwitch();
            
            if (optionTwo.isChecked() && !quickSwitch) {
                SurveyHelper.setShowQuickSurveySwitch(getContext(), true);
                return;
            }
            
            if (optionOne.isChecked() && quickSwitch) {
                SurveyHelper.setShowQuickSurveySwitch(getContext(), false);
            }
        } catch (SurveyException ex) { }
    }
}
