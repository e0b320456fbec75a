/*
 * Admin settings screen that mirrors stored survey and camera options into checkboxes and labelled
 * buttons. refreshSettings is the single place that reads storage and sets visibility, check state
 * and button text. show, refresh and the EngineHolderA checkbox listeners all call it, and it
 * raises the refreshing flag so those listeners ignore the setChecked calls it makes. Resource
 * booleans decide which controls exist, while stored values decide their state. destroy detaches
 * listeners and clears view fields, so refreshSettings must not run after it.
 */
package app.admin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.LinearLayout;

import app.dialog.SettingsStore;
import app.dispatch.ActionDispatcher;
import app.survey.alarm.AlarmResultLoader;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.survey.job.Formatter2;
import app.survey.model.SettingKey;
import app.view.SurveyHelper;
import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineCheckBox;
import settings.Holder;
import survey.SurveyUtils;

public final class SettingsView
extends BaseScreen
{
    public static final int DEFAULT_MODE = 0;
    public SurveyEngineButton advancedButton;
    public SettingsClickListener advancedListener;
    public SettingsClickListener backupListener;
    public SurveyEngineButton backupButton;
    public SettingsClickListener deleteAllListener;
    public SurveyEngineButton deleteAllButton;
    public LinearLayout extrasLayout;
    public LinearLayout headerLayout;
    /**
     * Set at the start of refreshSettings and cleared at its end; each EngineHolderA branch does
     * nothing while it is true.
     */
    public boolean refreshing;
    public ScreenHost navigationHandler;
    public LinearLayout sectionLayout;
    public LinearLayout mainLayout;
    public SurveyEngineCheckBox surveyOptionBox;
    public EngineHolderA nextOptionListener;
    public SurveyEngineCheckBox nextOptionBox;
    public EngineHolderA surveyOptionListener;
    public EngineHolderA flashingNextListener;
    public SurveyEngineCheckBox flashingNextBox;
    public LinearLayout cameraSection;
    /**
     * Result of SurveyUtils.isDeviceTypeOverride from the last refresh, or false if that call
     * threw. When true, the toggle button shows even on a large screen.
     */
    public boolean cameraSupportsFix;
    public SettingsClickListener cameraFixListener;
    public SurveyEngineButton qualityButton;
    public SettingsClickListener photoSizeListener;
    public SettingsClickListener orientationListener;
    /**
     * Callback handed to DeleteAllTask by DeleteAllListener when deletion is confirmed.
     */
    public AlarmResultLoader deleteMessage;
    public SurveyEngineButton photoSizeButton;
    public SurveyEngineButton orientationButton;
    public SurveyEngineButton resolutionButton;
    public SurveyEngineButton cameraFixButton;
    public SurveyEngineCheckBox enableAutoNextBox;
    public SurveyEngineCheckBox enableFabBox;
    public SettingsClickListener toggleAutoNextListener;
    public SurveyEngineButton toggleAutoNextButton;
    public SurveyEngineButton flashModeButton;
    public SettingsClickListener flashModeListener;
    public SettingsClickListener resolutionListener;
    public SettingsClickListener resetListener;
    public SurveyEngineButton resetButton;

    /**
     * Queried fresh on each call from android.hardware.Camera; nothing is cached.
     */
    public int getCameraCount()
    {
        return Camera.getNumberOfCameras();
    }

    @Override
    public String getHeaderString()
    {
        // Header text comes from a string resource looked up through AppHelper.
        return AppHelper.getString(getContext(), 2131820694);
    }

    @Override
    public final void refresh()
    {
        // refresh re-runs refreshSettings, so outside callers share the same update path.
        refreshSettings();
    }

    @Override
    public final void pause()
    {
        ScreenHost localScreenHost = navigationHandler;
        // Pausing navigates away through the host with the same arguments as the back key.
        localScreenHost.openScreen(1, 2);
    }

    @Override
    public final void destroy()
    {
        // Each button's listener is detached before its field is nulled, so the view no longer
        // refers to the listener. enableAutoNextBox, enableFabBox and qualityButton are left set.
        deleteAllButton.setOnClickListener(null);
        deleteAllListener = null;
        deleteAllButton = null;
        backupButton.setOnClickListener(null);
        backupListener = null;
        backupButton = null;
        resetButton.setOnClickListener(null);
        resetListener = null;
        resetButton = null;
        advancedButton.setOnClickListener(null);
        advancedListener = null;
        advancedButton = null;
        cameraFixButton.setOnClickListener(null);
        cameraFixListener = null;
        cameraFixButton = null;
        orientationButton.setOnClickListener(null);
        orientationListener = null;
        orientationButton = null;
        resolutionButton.setOnClickListener(null);
        resolutionListener = null;
        resolutionButton = null;
        photoSizeButton.setOnClickListener(null);
        photoSizeListener = null;
        photoSizeButton = null;
        flashModeButton.setOnClickListener(null);
        flashModeListener = null;
        flashModeButton = null;
        toggleAutoNextButton.setOnClickListener(null);
        toggleAutoNextListener = null;
        toggleAutoNextButton = null;
        cameraSection = null;
        flashingNextBox.setOnClickListener(null);
        flashingNextListener = null;
        flashingNextBox = null;
        nextOptionBox.setOnCheckedChangeListener(null);
        nextOptionListener = null;
        nextOptionBox = null;
        surveyOptionBox.setOnCheckedChangeListener(null);
        surveyOptionListener = null;
        surveyOptionBox = null;
        sectionLayout = null;
        mainLayout = null;
        extrasLayout = null;
        headerLayout = null;
    }

    @Override
    public final boolean onBackPressed()
    {
        // Always reports the back press as handled after passing navigation to the host.
        this.navigationHandler.openScreen(1, 2);
        return true;
    }

    @Override
    public final void stop()
    {
        hideBackButton();
    }

    public SettingsView(AdminActivity paramAdminActivity)
    {
        super(paramAdminActivity);
    }

    @Override
    public final void show()
    {
        // The back button is shown on entry and hidden again by stop.
        showBackButton();
        refreshSettings();
    }
    
    public final void refreshSettings() {
        // Suppresses checkbox listeners while the views are updated
        this.refreshing = true;
        // Resource flags decide which controls are shown at all; user-changed values are read from
        // storage below.
        boolean showSurveyOption = this.getResources().getBoolean(2131034154);
        boolean showNextOption = this.getResources().getBoolean(2131034146);
        boolean showFlashingNext = this.getResources().getBoolean(2131034151);
        boolean showPhotoSize = this.getResources().getBoolean(2131034148);
        boolean showAdvanced = this.getResources().getBoolean(2131034175);
        boolean hideSettings = this.getResources().getBoolean(2131034141);
        boolean hideExtras = this.getResources().getBoolean(2131034142);
        // fabEnabled starts false because the catch below does not assign it. Since it is the last
        // value read, any exception leaves it false.
        boolean fabEnabled = false;
        boolean hideStartScreen;
        boolean autoFinishScreen;
        boolean flashingNextEnabled;
        boolean autoNextEnabled;
        // One try covers all reads, so a SurveyException from any of them resets every flag to
        // false, including those already read. Example: if isAutoSurveyFinishScreen throws, a
        // hideStartScreen already read as true still becomes false.
        try {
            hideStartScreen = SurveyHelper.isHideSurveyStartScreen();
            autoFinishScreen = SurveyHelper.isAutoSurveyFinishScreen();
            // Each stored boolean is read through the Context held by the Holder's
            // ActionDispatcher, with checkReady called before every getInstance; a missing key
            // reads as false.
            Holder.checkReady();
            ActionDispatcher flashingSettings = (ActionDispatcher) Holder.getInstance().source;
            flashingNextEnabled = SettingsStore.getBoolean((Context) flashingSettings.target, SettingKey.ShowFlashingNextButton, false);
            Holder.checkReady();
            ActionDispatcher autoNextSettings = (ActionDispatcher) Holder.getInstance().source;
            autoNextEnabled = SettingsStore.getBoolean((Context) autoNextSettings.target, SettingKey.EnableAutoNext, false);
            Holder.checkReady();
            ActionDispatcher fabSettings = (ActionDispatcher) Holder.getInstance().source;
            fabEnabled = SettingsStore.getBoolean((Context) fabSettings.target, SettingKey.EnableFab, false);
        }
        catch(SurveyException e) {
            hideStartScreen = false;
            autoFinishScreen = false;
            flashingNextEnabled = false;
            autoNextEnabled = false;
        }

        SurveyEngineCheckBox fabBox = this.enableFabBox;
        SurveyEngineCheckBox autoNextBox = this.enableAutoNextBox;
        SurveyEngineButton quality = this.qualityButton;
        // Hiding settings sets every listed control to GONE but leaves resetButton and
        // headerLayout as they were.
        if(hideSettings) {
            this.mainLayout.setVisibility(View.GONE);
            this.sectionLayout.setVisibility(View.GONE);
            this.surveyOptionBox.setVisibility(View.GONE);
            this.nextOptionBox.setVisibility(View.GONE);
            this.flashingNextBox.setVisibility(View.GONE);
            autoNextBox.setVisibility(View.GONE);
            fabBox.setVisibility(View.GONE);
            this.cameraSection.setVisibility(View.GONE);
            this.toggleAutoNextButton.setVisibility(View.GONE);
            this.flashModeButton.setVisibility(View.GONE);
            this.photoSizeButton.setVisibility(View.GONE);
            this.orientationButton.setVisibility(View.GONE);
            this.resolutionButton.setVisibility(View.GONE);
            quality.setVisibility(View.GONE);
            this.cameraFixButton.setVisibility(View.GONE);
            this.advancedButton.setVisibility(View.GONE);
            this.extrasLayout.setVisibility(View.GONE);
        }
        else {
            String facingLabel;
            String photoSizeLabel;
            this.mainLayout.setVisibility(View.VISIBLE);
            this.sectionLayout.setVisibility(View.VISIBLE);
            // Each option box is shown only if its resource flag allows it, and is then checked to
            // match the stored value. A hidden box keeps its old check state.
            if(showSurveyOption) {
                this.surveyOptionBox.setVisibility(View.VISIBLE);
                if(hideStartScreen) {
                    this.surveyOptionBox.setChecked(true);
                }
                else {
                    this.surveyOptionBox.setChecked(false);
                }
            }
            else {
                this.surveyOptionBox.setVisibility(View.GONE);
            }

            if(showNextOption) {
                this.nextOptionBox.setVisibility(View.VISIBLE);
                if(autoFinishScreen) {
                    this.nextOptionBox.setChecked(true);
                }
                else {
                    this.nextOptionBox.setChecked(false);
                }
            }
            else {
                this.nextOptionBox.setVisibility(View.GONE);
            }

            if(showFlashingNext) {
                this.flashingNextBox.setVisibility(View.VISIBLE);
                if(flashingNextEnabled) {
                    this.flashingNextBox.setChecked(true);
                }
                else {
                    this.flashingNextBox.setChecked(false);
                }
            }
            else {
                this.flashingNextBox.setVisibility(View.GONE);
            }

            // The auto-next box has no resource flag and is always shown when settings are
            // visible.
            autoNextBox.setVisibility(View.VISIBLE);
            if(autoNextEnabled) {
                autoNextBox.setChecked(true);
            }
            else {
                autoNextBox.setChecked(false);
            }

            // A true resource flag here hides the FAB box without changing its check state.
            if(this.getResources().getBoolean(2131034169)) {
                fabBox.setVisibility(View.GONE);
            }
            else {
                fabBox.setVisibility(View.VISIBLE);
                fabBox.setChecked(fabEnabled);
            }

            try {
                // A SurveyException from the override check counts as no override.
                this.cameraSupportsFix = SurveyUtils.isDeviceTypeOverride();
            }
            catch(SurveyException e) {
                this.cameraSupportsFix = false;
            }
            boolean largeScreen = SurveyUtils.isLargeScreen(this.getContext());
            // Example: a large screen without the override gives false || false, so the toggle
            // button is hidden; a small screen always shows it.
            boolean showToggle = this.cameraSupportsFix || !largeScreen;
            // cameraFixMode starts at 0 because the catch does not reset it. As the last call in
            // the try, it is only assigned if every earlier camera read succeeded.
            int cameraFixMode = 0;
            long photoWidth;
            long photoHeight;
            boolean cameraExternal;
            int focusMode;
            int flashMode;
            int facing;
            boolean landscape;
            try {
                landscape = SurveyUtils.isLandscapeMode(this.getContext());
                photoWidth = SurveyUtils.getCameraResWidth(true);
                photoHeight = SurveyUtils.getCameraResHeight(true);
                facing = SurveyUtils.getCameraFacing();
                cameraExternal = SurveyUtils.isCameraExternal();
                flashMode = SurveyUtils.getCameraFlash();
                focusMode = SurveyUtils.getCameraFocusMode();
                cameraFixMode = SurveyUtils.getCameraFixMode();
            }
            catch(SurveyException e) {
                // Fallback values when any camera read fails: 640 by 480, index 0 for focus,
                // facing and flash, not landscape, and no external camera.
                photoWidth = 640L;
                photoHeight = 480L;
                focusMode = 0;
                landscape = false;
                cameraExternal = false;
                facing = 0;
                flashMode = 0;
            }

            // The camera section itself is always shown when settings are shown; only its buttons
            // vary.
            this.cameraSection.setVisibility(View.VISIBLE);
            if(showToggle) {
                this.toggleAutoNextButton.setVisibility(View.VISIBLE);
                // The toggle text follows screen size: one string for large screens, another
                // otherwise.
                if(largeScreen) {
                    this.toggleAutoNextButton.setText(this.getContext().getString(2131820566));
                }
                else {
                    this.toggleAutoNextButton.setText(this.getContext().getString(2131820565));
                }
            }
            else {
                this.toggleAutoNextButton.setVisibility(View.GONE);
            }

            this.flashModeButton.setVisibility(View.VISIBLE);
            // The flash mode button's text follows the landscape flag, not the flashMode value
            // read above.
            if(landscape) {
                this.flashModeButton.setText(this.getContext().getString(2131820563));
            }
            else {
                this.flashModeButton.setText(this.getContext().getString(2131820564));
            }

            if(showPhotoSize) {
                this.photoSizeButton.setVisibility(View.VISIBLE);
                // Width is appended to the builder here, and height is passed to
                // Formatter2.formatLabel separately. With the fallback values, the builder holds
                // "Photo Size 640x" and 480 is passed.
                photoSizeLabel = Formatter2.formatLabel(photoHeight, new StringBuilder("Photo Size ").append(String.valueOf(photoWidth)).append("x"));
                this.photoSizeButton.setText(photoSizeLabel);
            }
            else {
                this.photoSizeButton.setVisibility(View.GONE);
            }

            // For an external camera, the orientation button gets a fixed label and the
            // resolution, quality and camera-fix buttons are hidden, so the facing, flash and
            // focus values go unused.
            if(cameraExternal) {
                this.orientationButton.setText(this.getContext().getString(2131820549) + " " + this.getContext().getString(2131820812));
                this.resolutionButton.setVisibility(View.GONE);
                quality.setVisibility(View.GONE);
                this.cameraFixButton.setVisibility(View.GONE);
            }
            else {
                String prefix = this.getContext().getString(2131820549) + " ";
                // facing values 0 and 1 each have their own label; any other value, such as 2,
                // falls to the default label.
                switch(facing) {
                    case 0: {
                        facingLabel = this.getContext().getString(2131820550);
                        break;
                    }
                    case 1: {
                        facingLabel = this.getContext().getString(2131820552);
                        break;
                    }
                    default: {
                        facingLabel = this.getContext().getString(2131820553);
                        break;
                    }
                }
                // Prefix and facing label are joined into a single text on the orientation button.
                this.orientationButton.setText(prefix + facingLabel);
                this.resolutionButton.setVisibility(View.VISIBLE);
                // The resolution button is labelled from flashMode, and the quality button below
                // from focusMode. Each maps 0 and 1 to their own strings and shares a default for
                // anything else.
                switch(flashMode) {
                    case 0: {
                        this.resolutionButton.setText(this.getContext().getString(2131820549) + " " + this.getContext().getString(2131820555));
                        break;
                    }
                    case 1: {
                        this.resolutionButton.setText(this.getContext().getString(2131820549) + " " + this.getContext().getString(2131820554));
                        break;
                    }
                    default: {
                        this.resolutionButton.setText(this.getContext().getString(2131820549) + " " + this.getContext().getString(2131820556));
                        break;
                    }
                }
                quality.setVisibility(View.VISIBLE);
                switch(focusMode) {
                    case 0: {
                        quality.setText(this.getContext().getString(2131820549) + " " + this.getContext().getString(2131820557));
                        break;
                    }
                    case 1: {
                        quality.setText(this.getContext().getString(2131820549) + " " + this.getContext().getString(2131820558));
                        break;
                    }
                    default: {
                        quality.setText(this.getContext().getString(2131820549) + " " + this.getContext().getString(2131820559));
                        break;
                    }
                }
                this.cameraFixButton.setVisibility(View.VISIBLE);
                // Camera fix mode 0, or any value other than 1 and 2, shows the None label.
                switch(cameraFixMode) {
                    case 1: {
                        this.cameraFixButton.setText("Camera Fix Portrait");
                        break;
                    }

                    case 2: {
                        this.cameraFixButton.setText("Camera Fix Landscape");
                        break;
                    }
                    default: {
                        this.cameraFixButton.setText("Camera Fix None");
                        break;
                    }
                }
            }

            // Reset stays visible whenever settings are shown, while the advanced button and
            // extras follow their resource flags.
            this.resetButton.setVisibility(View.VISIBLE);
            if(showAdvanced) {
                this.advancedButton.setVisibility(View.VISIBLE);
            }
            else {
                this.advancedButton.setVisibility(View.GONE);
            }

            // headerLayout is only ever made visible here; the hidden branch never touches it.
            this.headerLayout.setVisibility(View.VISIBLE);
            if(hideExtras) {
                this.extrasLayout.setVisibility(View.GONE);
            }
            else {
                this.extrasLayout.setVisibility(View.VISIBLE);
            }
        }
        // Cleared only at the end, after every setChecked call above has fired its listener.
        this.refreshing = false;
    }
    
    /**
     * Restarts the app through its launcher intent. CLEAR_TOP and NEW_TASK are added, the admin
     * activity is finished, and the launch intent is then started from that same activity.
     */
    public static void restartApp(SettingsView settings) {
        PackageManager pm = settings.getContext().getPackageManager();
        Intent intentRestartApp = pm.getLaunchIntentForPackage(settings.getContext().getPackageName());
        intentRestartApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentRestartApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settings.getAdminActivity().finish();
        settings.getAdminActivity().startActivity(intentRestartApp);
    }
}
