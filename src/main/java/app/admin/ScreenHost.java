/*
 * A container screen that shows one admin sub-screen at a time inside a ViewSwitcher and forwards
 * the lifecycle calls (show, stop, pause, refresh, back) to whichever child is current. openScreen
 * builds the requested sub-screen, creates its listeners, inflates its layout and looks up its
 * views, then swaps it in: the old screen is stopped, the switcher keeps at most two children so
 * the hidden one is closed to make room, and showNext moves to the new one before the title bar is
 * updated and the new screen is shown. switcher must be set before any of these methods run, and
 * currentScreen stops repeat requests for the same screen.
 */
package app.admin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import app.survey.alarm.AlarmResultLoader;
import app.survey.export.AppHelper;
import com.teltaria.engine.R;
import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineCheckBox;
import com.teltaria.engine.widget.SurveyEngineRadioButton;
import com.teltaria.engine.widget.SurveyEngineTextView;
import kankan.wheel.widget.WheelView;
import mapping.JobTypeMapper;

public final class ScreenHost extends BaseScreen {

    /**
     * Holds the current sub-screen plus at most one hidden previous screen; every child is cast to
     * BaseScreen, so nothing else may be added to it. destroy sets it to null, after which the
     * other methods would throw.
     */
    public ViewSwitcher switcher;
    /**
     * Id of the last screen openScreen built; it starts at 0, so openScreen(0, ...) returns at
     * once until some other screen has been opened.
     */
    public int currentScreen;

    public ScreenHost(AdminActivity activity) {
        super(activity);
    }

    /**
     * pause, stop and refresh reach the current child only when one exists; with an empty switcher
     * they do nothing.
     */
    @Override
    public final void pause() {
        if (this.switcher.getCurrentView() != null) {
            ((BaseScreen) this.switcher.getCurrentView()).pause();
        }
    }

    @Override
    public final void destroy() {
        final ViewSwitcher local = this.switcher;
        if (local != null) {
            // Removes child 0 until the switcher is empty, detaching each screen before close runs
            // its destroy and view release; the null check lets destroy be called twice without
            // failing.
            while (local.getChildCount() > 0) {
                BaseScreen scr = (BaseScreen)local.getChildAt(0);
                local.removeViewAt(0);
                scr.close();
            }
            this.switcher = null;
        }
    }

    @Override
    public final boolean onBackPressed() {
        // The current sub-screen gets the first chance at back; if it declines, the activity is
        // sent to screen 1. True is returned in both cases, so back is always consumed here.
        if (this.switcher.getCurrentView() != null) {
            if (((BaseScreen) this.switcher.getCurrentView()).onBackPressed()) {
                return true;
            }
        }

        getAdminActivity().showScreen(1);
        return true;
    }

    @Override
    public final void stop() {
        if (this.switcher.getCurrentView() != null) {
            ((BaseScreen) this.switcher.getCurrentView()).stop();
        }
    }

    @Override
    public final void show() {
        // On the first show the switcher has no child yet, so screen 1 is opened with animation 3;
        // later calls only show the current child again.
        if (this.switcher.getCurrentView() == null) {
            openScreen(1, 3);
        } else {
            ((BaseScreen) this.switcher.getCurrentView()).show();
        }
    }

    @Override
    public String getHeaderString() {
        return (AppHelper.getString(this.getContext(),R.string.app_alt_description));
    }

    @Override
    public final void refresh() {
        if (this.switcher.getCurrentView() != null) {
            ((BaseScreen) this.switcher.getCurrentView()).refresh();
        }
    }

    /**
     * Both screenId and animationId pass through JobTypeMapper.ordinal before matching, so the
     * case numbers below are ordinals, not the raw ids.
     */
    public final void openScreen (int screenId, int animationId) {

        BaseScreen inflatedScreen = null;

        // Asking for the screen already recorded does nothing at all, not even showing it again.
        if (screenId == this.currentScreen) {
            return;
        }

        switch (JobTypeMapper.ordinal(screenId)) {

            // Every case keeps the same order: create the screen, create its listeners with their
            // numbers, point navigator at this host, inflate the layout, then look up views and
            // attach listeners; the lookups return views only after setContentView has inflated
            // the layout.
            case 0: {
                AdminActivity adminActivity = getAdminActivity();
                OptionsScreen view = new OptionsScreen(adminActivity);
                inflatedScreen = view;
                view.settings = null;
                // Each OptionsClickListener gets the same screen and its own number, 0 to 5; the
                // six are attached to the six buttons after inflation.
                view.uploadClickListener = new OptionsClickListener(view, 0);
                view.syncClickListener = new OptionsClickListener(view, 1);
                view.trialClickListener = new OptionsClickListener(view, 2);
                view.qtyClickListener = new OptionsClickListener(view, 3);
                view.afterQtyClickListener = new OptionsClickListener(view, 4);
                view.rollbackClickListener = new OptionsClickListener(view, 5);
                view.navigator = this;
                view.setContentView(2131492959);
                (view.uploadButton = (SurveyEngineButton) view.findViewById(2131296435)).setOnClickListener(view.uploadClickListener);
                (view.syncButton = (SurveyEngineButton) view.findViewById(2131296440)).setOnClickListener(view.syncClickListener);
                (view.trialButton = (SurveyEngineButton) view.findViewById(2131296428)).setOnClickListener(view.trialClickListener);
                (view.qtyButton = (SurveyEngineButton) view.findViewById(2131296429)).setOnClickListener(view.qtyClickListener);
                (view.afterQtyButton = (SurveyEngineButton) view.findViewById(2131296437)).setOnClickListener(view.afterQtyClickListener);
                (view.secondaryButton = (SurveyEngineButton) view.findViewById(2131296438)).setOnClickListener(view.rollbackClickListener);
                LinearLayout firstRow = view.firstLayout = (LinearLayout) view.findViewById(2131296442);
                // Each row is set to GONE, taking no space, when its boolean resource is true.
                if (view.getResources().getBoolean(2131034172)) {
                    firstRow.setVisibility(View.GONE);
                }
                LinearLayout secondRow = view.secondLayout = (LinearLayout) view.findViewById(2131296390);
                if (view.getResources().getBoolean(2131034173)) {
                    secondRow.setVisibility(View.GONE);
                }
                LinearLayout imageContainer = view.thirdLayout = (LinearLayout) view.findViewById(2131296432);
                // The image is only added when the resource flag asks for it
                if (view.getResources().getBoolean(2131034137)) {
                    // The logo view is created GONE and kept in logoImage; it fills the container
                    // at zero weight once made visible.
                    ImageView imageView = new ImageView(adminActivity);
                    view.logoImage = imageView;
                    imageView.setVisibility(View.GONE);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageContainer.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));
                }
                break;
            }

            case 1: {
                SettingsView view = new SettingsView(getAdminActivity());
                inflatedScreen = view;
                view.refreshing = false;
                view.cameraSupportsFix = false;
                view.surveyOptionListener = new EngineHolderA(view, 0);
                view.nextOptionListener = new EngineHolderA(view, 1);
                view.flashingNextListener = new EngineHolderA(view, 2);
                // These two check-box listeners and focusModeListener are kept only as locals, so
                // the screen reaches them only through the views they are attached to.
                EngineHolderA fourthCheckListener = new EngineHolderA(view, 3);
                EngineHolderA fifthCheckListener = new EngineHolderA(view, 4);
                // The SettingsClickListener numbers match the cases in its onClick: 0 server, 1
                // device type, 2 orientation, 3 photo size, 4 camera facing, 5 flash, 6 focus
                // mode, 7 fix mode, 8 delete all results, 9 delete surveys, and 10 falls to its
                // default, which opens troubleshooting.
                view.resetListener = new SettingsClickListener(view, 8);
                view.deleteAllListener = new SettingsClickListener(view, 9);
                view.deleteMessage = new AlarmResultLoader(5, view);
                view.advancedListener = new SettingsClickListener(view, 10);
                view.backupListener = new SettingsClickListener(view, 0);
                view.toggleAutoNextListener = new SettingsClickListener(view, 1);
                view.flashModeListener = new SettingsClickListener(view, 2);
                view.photoSizeListener = new SettingsClickListener(view, 3);
                view.orientationListener = new SettingsClickListener(view, 4);
                view.resolutionListener = new SettingsClickListener(view, 5);
                SettingsClickListener focusModeListener = new SettingsClickListener(view, 6);
                view.cameraFixListener = new SettingsClickListener(view, 7);
                view.navigationHandler = this;
                view.setContentView(2131492957);
                view.mainLayout = (LinearLayout) view.findViewById(2131296417);
                view.sectionLayout = (LinearLayout) view.findViewById(2131296415);
                view.cameraSection = (LinearLayout) view.findViewById(2131296411);
                view.headerLayout = (LinearLayout) view.findViewById(2131296416);
                (view.surveyOptionBox = (SurveyEngineCheckBox) view.findViewById(2131296413)).setOnCheckedChangeListener(view.surveyOptionListener);
                (view.nextOptionBox = (SurveyEngineCheckBox) view.findViewById(2131296392)).setOnCheckedChangeListener(view.nextOptionListener);
                (view.flashingNextBox = (SurveyEngineCheckBox) view.findViewById(2131296419)).setOnCheckedChangeListener(view.flashingNextListener);
                (view.enableAutoNextBox = (SurveyEngineCheckBox) view.findViewById(2131296393)).setOnCheckedChangeListener(fourthCheckListener);
                (view.enableFabBox = (SurveyEngineCheckBox) view.findViewById(2131296409)).setOnCheckedChangeListener(fifthCheckListener);
                view.extrasLayout = (LinearLayout) view.findViewById(2131296410);
                // The SettingsView field names do not say what the buttons change:
                // toggleAutoNextButton picks the device type, flashModeButton the orientation,
                // orientationButton the camera facing, resolutionButton the flash, qualityButton
                // the focus mode and backupButton the server; advancedButton opens troubleshooting
                // and resetButton deletes all results.
                (view.toggleAutoNextButton = (SurveyEngineButton) view.findViewById(2131296408)).setOnClickListener(view.toggleAutoNextListener);
                (view.flashModeButton = (SurveyEngineButton) view.findViewById(2131296406)).setOnClickListener(view.flashModeListener);
                (view.photoSizeButton = (SurveyEngineButton) view.findViewById(2131296404)).setOnClickListener(view.photoSizeListener);
                (view.orientationButton = (SurveyEngineButton) view.findViewById(2131296403)).setOnClickListener(view.orientationListener);
                (view.resolutionButton = (SurveyEngineButton) view.findViewById(2131296401)).setOnClickListener(view.resolutionListener);
                (view.qualityButton = (SurveyEngineButton) view.findViewById(2131296402)).setOnClickListener(focusModeListener);
                (view.cameraFixButton = (SurveyEngineButton) view.findViewById(2131296400)).setOnClickListener(view.cameraFixListener);
                (view.advancedButton = (SurveyEngineButton) view.findViewById(2131296424)).setOnClickListener(view.advancedListener);
                (view.backupButton = (SurveyEngineButton) view.findViewById(2131296418)).setOnClickListener(view.backupListener);
                (view.resetButton = (SurveyEngineButton) view.findViewById(2131296396)).setOnClickListener(view.resetListener);
                (view.deleteAllButton = (SurveyEngineButton) view.findViewById(2131296399)).setOnClickListener(view.deleteAllListener);
                break;
            }

            case 2: {
                ThreeOptionSettingsPage view = new ThreeOptionSettingsPage(getAdminActivity());
                inflatedScreen = view;
                // A single listener, numbered 1, is shared by all three radio buttons; the
                // two-option page below shares one numbered 0 in the same way.
                view.optionListener = new RadioGroupListener(view, 1);
                view.navigator = this;
                view.setContentView(2131492963);
                view.statusText = (SurveyEngineTextView) view.findViewById(2131296455);
                (view.optionOne = (SurveyEngineRadioButton) view.findViewById(2131296453))
                        .setOnCheckedChangeListener(view.optionListener);
                (view.optionTwo = (SurveyEngineRadioButton) view.findViewById(2131296452))
                        .setOnCheckedChangeListener(view.optionListener);
                (view.optionThree = (SurveyEngineRadioButton) view.findViewById(2131296454))
                        .setOnCheckedChangeListener(view.optionListener);
                break;
            }

            case 3: {
                TwoOptionSettingsPage view = new TwoOptionSettingsPage(getAdminActivity());
                inflatedScreen = view;
                view.optionListener = new RadioGroupListener(view, 0);
                view.navigator = this;
                view.setContentView(2131492962);
                view.statusText = (SurveyEngineTextView) view.findViewById(2131296451);
                (view.optionOne = (SurveyEngineRadioButton) view.findViewById(2131296449))
                        .setOnCheckedChangeListener(view.optionListener);
                (view.optionTwo = (SurveyEngineRadioButton) view.findViewById(2131296450))
                        .setOnCheckedChangeListener(view.optionListener);
                break;
            }

            case 4: {
                MonthlyLimitPicker view = new MonthlyLimitPicker(getAdminActivity());
                inflatedScreen = view;
                // The three picker screens share one shape: the adapter starts null, and the title
                // and wheel are looked up only after inflation.
                view.adapter = null;
                view.navigator = this;
                view.setContentView(2131492958);
                view.descriptionText = (SurveyEngineTextView) view.findViewById(2131296427);
                view.wheel = (WheelView) view.findViewById(2131296425);
                break;
            }

            case 5: {
                WeeklyLimitPicker view = new WeeklyLimitPicker(getAdminActivity());
                inflatedScreen = view;
                view.adapter = null;
                view.navigator = this;
                view.setContentView(2131492960);
                view.descriptionText = (SurveyEngineTextView) view.findViewById(2131296391);
                view.wheel = (WheelView) view.findViewById(2131296444);
                break;
            }

            case 6: {
                DailyLimitPicker view = new DailyLimitPicker(getAdminActivity());
                inflatedScreen = view;
                view.adapter = null;
                view.navigator = this;
                view.setContentView(2131492961);
                view.descriptionText = (SurveyEngineTextView) view.findViewById(2131296448);
                view.wheel = (WheelView) view.findViewById(2131296446);
                break;
            }

            // An ordinal with no case builds nothing, so the method ends without touching the
            // switcher, the title or currentScreen.
            default: {
                break;
            }
        }

        if (inflatedScreen != null) {
            inflatedScreen.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The outgoing screen is only stopped here; it stays in the switcher as the hidden
            // child until the next openScreen closes it.
            if (this.switcher.getCurrentView() != null) {
                ((BaseScreen) this.switcher.getCurrentView()).stop();
            }

            // With fewer than two children the new screen is simply added; otherwise the child
            // that is not showing is removed and closed first. Example: A at index 0 and B showing
            // at index 1; opening C removes and closes A, adds C, and showNext moves from B to C.
            if (this.switcher.getChildCount() < 2) {
                this.switcher.addView(inflatedScreen);
            } else {
                BaseScreen v = null;
                if (this.switcher.getCurrentView() == this.switcher.getChildAt(0)) {
                   v = (BaseScreen) this.switcher.getChildAt(1);
                   this.switcher.removeViewAt(1);
                } else {
                    v = (BaseScreen) this.switcher.getChildAt(0);
                    this.switcher.removeViewAt(0);
                }

                v.close();
                this.switcher.addView(inflatedScreen);
            }

            // currentScreen changes only once a screen has actually been built and added.
            this.currentScreen = screenId;
            // Animation ordinal 0 slides left, 1 slides up and 2 turns animation off; any other
            // value keeps whatever animations the switcher already had.
            switch (JobTypeMapper.ordinal(animationId)) {
                case 0: {

                    this.switcher.setInAnimation(getContext(), R.anim.push_left_in);
                    this.switcher.setOutAnimation(getContext(), R.anim.push_left_out);
                    break;
                }

                case 1: {
                    this.switcher.setInAnimation(getContext(), R.anim.push_up_in);
                    this.switcher.setOutAnimation(getContext(), R.anim.push_up_out);
                    break;
                }

                case 2: {
                    this.switcher.setInAnimation(null);
                    this.switcher.setOutAnimation(null);
                    break;
                }
            }

            // showNext moves to the screen just added, and the header comes from that screen; its
            // show runs last, after it is already in place and the title has been set and resized.
            this.switcher.showNext();
            AdminActivity adminHost = getAdminActivity();
            String headerString = inflatedScreen.getHeaderString();
            adminHost.titleText.setText(headerString);
            adminHost.titleText.resizeText();
            inflatedScreen.show();
        }
    }
}
