/*
 * Hosts the admin screens in a ViewSwitcher that holds at most two of them, and passes the
 * activity's pause, stop, refresh, back and show calls to whichever screen is displayed.
 * showScreen builds a new screen for a mode and wires its views and listeners. When both slots are
 * full, it removes and closes the hidden screen, then flips to the new one and updates the
 * activity title. show picks the first screen from intent extras, and destroy closes every screen
 * the switcher holds.
 */
package app.admin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.font.BaselineStore;
import mapping.JobTypeMapper;
import app.survey.alarm.AlarmResultLoader;
import app.survey.export.SurveyException;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineTextView;

public final class AdminScreenSwitcher extends BaseScreen {
    /**
     * Holds at most two children, the displayed screen and the one shown before it. Every child is
     * cast to BaseScreen, so nothing else may be added to it.
     */
    public ViewSwitcher screens;
    /**
     * Mode of the screen last built by showScreen. A request for the same mode is ignored, so
     * resetting this field forces a rebuild.
     */
    public int currentMode;

    @Override
    public final void pause() {
        // Delegates only while a screen is displayed; an empty switcher is left alone.
        if (screens.getCurrentView() != null)
        {
            ((BaseScreen)screens.getCurrentView()).pause();
        }
    }

    @Override
    public final void destroy() {
        if (screens != null)
        {
            // Always takes index 0 until the switcher is empty, removing each screen before
            // calling close on it.
            while (screens.getChildCount() > 0)
            {
                BaseScreen screen = (BaseScreen)screens.getChildAt(0);
                screens.removeViewAt(0);
                screen.close();
            }

            screens = null;
        }
    }

    @Override
    public final boolean onBackPressed() {
        // Reports the back press as unhandled when no screen is displayed; otherwise the current
        // screen decides.
        return (screens.getCurrentView() != null) && ((BaseScreen)screens.getCurrentView()).onBackPressed();
    }

    @Override
    public final void stop() {
        if (screens.getCurrentView() != null)
        {
            ((BaseScreen)screens.getCurrentView()).stop();
        }
    }

    @Override
    public final void show() {
        boolean handled = false; // Flag to track if we've handled the intent

        // A StartupMode extra is checked before FromBaseline. Only the value 4 acts on it; any
        // other value falls through to the default screen logic below.
        if (getAdminActivity().getIntent().hasExtra("StartupMode")) {
            int initialMode = getAdminActivity().getIntent().getIntExtra("StartupMode", 0);
            if (initialMode == 4) {
                screens.removeAllViews();
                // The views were just removed, so currentMode is cleared to stop showScreen from
                // ignoring the request when mode 3 was already current.
                this.currentMode = 0;
                showScreen(3, 3);
                handled = true;
            }
        } else if (getAdminActivity().getIntent().hasExtra("FromBaseline")) {
            boolean showBaselines = getAdminActivity().getIntent().getBooleanExtra("FromBaseline", false);
            // The extra is cleared right after reading, so a later show() on the same intent does
            // not jump to that screen again.
            getAdminActivity().getIntent().putExtra("FromBaseline", false);
            if (showBaselines) {
                try {
                    long result = BaselineStore.countIncompleteBaselines(getContext());
                    // Acts only when at least one incomplete baseline exists. If counting throws,
                    // the trace is printed and the default logic below runs.
                    if (result > 0)
                    {
                        screens.removeAllViews();
                        showScreen(3, 3);
                        handled = true;
                    }
                } catch (SurveyException exception) {
                    exception.printStackTrace();
                }
            }
        }

        if (!handled) {
            // On the first show with no screen, mode 1 is built. Later shows re-show the current
            // screen instead of rebuilding it.
            if (screens.getCurrentView() == null) {
                showScreen(1, 3);
            } else {
                ((BaseScreen)screens.getCurrentView()).show();
            }
        }
    }

    @Override
    public final void refresh() {
        if (screens.getCurrentView() != null)
        {
            ((BaseScreen)screens.getCurrentView()).refresh();
        }
    }

    @Override
    public String getHeaderString() {
        return "Administration";
    }

    public AdminScreenSwitcher(AdminActivity administrator) {
        super(administrator);
    }

    // Modes 1, 2 and 3 select the home, survey list and item list screens;
    // transitions 1 and 2 animate the switch, 3 switches without animation.
    public final void showScreen(int mode, int transition) {
        // For the current mode nothing is built, stopped or animated.
        if (mode != this.currentMode)
        {
            BaseScreen screen = null;
            // The screen type is chosen from JobTypeMapper.ordinal(mode). A result other than 0, 1
            // or 2 leaves screen null, and the method then changes nothing, currentMode included.
            switch (JobTypeMapper.ordinal(mode)) {
                case 0:
                {
                    AdminActivity adminActivity = getAdminActivity();
                    AdminHomeView homeView = new AdminHomeView(adminActivity);
                    screen = homeView;
                    homeView.refreshPending = false;
                    // The listeners are created before setContentView so they exist when each
                    // button is looked up and wired below.
                    homeView.listener = new ScreenMessageHandler(homeView, 0);
                    homeView.startDialog = new ButtonClickListener2(homeView, 0);
                    homeView.resetDialog = new ButtonClickListener2(homeView, 1);
                    homeView.clearDialog = new ButtonClickListener2(homeView, 2);
                    homeView.countDialog = new ButtonClickListener2(homeView, 3);
                    homeView.setContentView(2131492945);
                    // host lets the home screen's button listeners call back into showScreen.
                    homeView.host = this;
                    homeView.startButton = (SurveyEngineButton) homeView.findViewById(2131296322);
                    homeView.startButton.setOnClickListener(homeView.startDialog);
                    homeView.resetButton = (SurveyEngineButton) homeView.findViewById(2131296323);
                    homeView.resetButton.setOnClickListener(homeView.resetDialog);
                    homeView.clearButton = (SurveyEngineButton) homeView.findViewById(2131296321);
                    homeView.clearButton.setOnClickListener(homeView.clearDialog);
                    homeView.resultsButton = (SurveyEngineButton) homeView.findViewById(2131296324);
                    homeView.resultsButton.setOnClickListener(homeView.countDialog);
                    homeView.headerContainer = (LinearLayout) homeView.findViewById(2131296325);
                    homeView.surveyNameView = (SurveyEngineTextView) homeView.findViewById(2131296328);
                    homeView.statusIcon = (ImageView) homeView.findViewById(2131296326);
                    // panel is also the container that receives the optional logo below.
                    LinearLayout imageContainer = homeView.panel = (LinearLayout) homeView.findViewById(2131296320);
                    homeView.warningView = homeView.findViewById(2131296338);
                    // The logo image is created only when this boolean resource is true.
                    // Otherwise logoView is not assigned here.
                    if (homeView.getResources().getBoolean(2131034137))
                    {
                        ImageView bannerImage = new ImageView(adminActivity);
                        homeView.logoView = bannerImage;
                        bannerImage.setVisibility(View.GONE);
                        bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageContainer.addView(bannerImage, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    break;
                }
                case 1:
                {
                    SurveyListScreen surveyListScreen = new SurveyListScreen(getAdminActivity());
                    screen = surveyListScreen;
                    // The list starts with no loaded rows and no selected or pressed row. The four
                    // drawables below are the backgrounds those rows are painted with.
                    surveyListScreen.listLoaded = false;
                    surveyListScreen.selectedRow = null;
                    surveyListScreen.pressedRow = null;
                    surveyListScreen.rowClickListener = new SurveyClickHandler(0, surveyListScreen);
                    surveyListScreen.rowTouchListener = new ScreenTouchHandler(0, surveyListScreen);
                    surveyListScreen.setContentView(2131492946);
                    surveyListScreen.navigator = this;
                    surveyListScreen.surveyTable = (TableLayout) surveyListScreen.findViewById(2131296337);
                    surveyListScreen.lightRowBackground = surveyListScreen.getResources().getDrawable(2131231151);
                    surveyListScreen.selectedRowBackground = surveyListScreen.getResources().getDrawable(2131231153);
                    surveyListScreen.pressedRowBackground = surveyListScreen.getResources().getDrawable(2131231156);
                    surveyListScreen.darkRowBackground = surveyListScreen.getResources().getDrawable(2131231154);
                    break;
                }
                case 2:
                {
                    ItemListScreen itemListScreen = new ItemListScreen(getAdminActivity());
                    screen = itemListScreen;
                    itemListScreen.launching = false;
                    // The loader targets this item list screen and becomes the adapter's
                    // presenter. The adapter starts with no items.
                    AlarmResultLoader loader = new AlarmResultLoader(2, itemListScreen);
                    itemListScreen.setContentView(2131492948);
                    itemListScreen.host = this;
                    itemListScreen.recyclerView = (RecyclerView) itemListScreen.findViewById(2131296345);
                    LinearLayoutManager manager = new LinearLayoutManager(itemListScreen.getContext());
                    manager.setOrientation(LinearLayoutManager.VERTICAL);
                    itemListScreen.recyclerView.setLayoutManager(manager);
                    BaselineListAdapter adapter = new BaselineListAdapter();
                    adapter.items = null;
                    itemListScreen.adapter = adapter;
                    adapter.presenter = loader;
                    itemListScreen.recyclerView.setAdapter(adapter);
                    break;
                }
            }

            if (screen != null)
            {
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                screen.setLayoutParams(param);
                // The outgoing screen is stopped before the switch.
                if (screens.getCurrentView() != null)
                {
                    ((BaseScreen)screens.getCurrentView()).stop();
                }

                // With fewer than two children, the new screen is simply appended.
                if (screens.getChildCount() < 2)
                {
                    screens.addView(screen);
                }
                else
                {
                    BaseScreen removeView;
                    // The child that is not displayed is evicted. With children [A shown, B], B
                    // goes and the result is [A, C]. With [A, B shown], A goes, leaving [B] and
                    // then [B, C].
                    if (screens.getCurrentView() == screens.getChildAt(0))
                    {
                        removeView = (BaseScreen)screens.getChildAt(1);
                        screens.removeViewAt(1);
                    }
                    else
                    {
                        removeView = (BaseScreen)screens.getChildAt(0);
                        screens.removeViewAt(0);
                    }

                    // The evicted screen is closed only after it leaves the switcher, the same
                    // order destroy uses.
                    removeView.close();
                    screens.addView(screen);
                }

                // currentMode changes only once the new screen is in the switcher.
                this.currentMode = mode;
                // Chooses the in and out animations from JobTypeMapper.ordinal(transition). Any
                // other result keeps whatever animations were set by the previous switch.
                switch (JobTypeMapper.ordinal(transition)) {
                    case 0:
                        // Named anims in place of the fixed numbers 0x7f010031/33/35/37, which aapt
                        // here cannot give anim resources.
                        screens.setInAnimation(getContext(), R.anim.push_left_in);
                        screens.setOutAnimation(getContext(), R.anim.push_left_out);
                        break;
                    case 1:
                        screens.setInAnimation(getContext(), R.anim.push_up_in);
                        screens.setOutAnimation(getContext(), R.anim.push_up_out);
                        break;
                    case 2:
                        screens.setInAnimation(null);
                        screens.setOutAnimation(null);
                        break;
                }

                // The new screen is always the last child, so showNext moves onto it; from [A
                // shown, C], C is displayed. With a single child, the index wraps back to that
                // child.
                screens.showNext();
                AdminActivity adminActivity = getAdminActivity();
                String headerString = screen.getHeaderString();
                // The title is taken from the new screen and resized before that screen's show()
                // runs, which comes last.
                adminActivity.titleText.setText(headerString);
                adminActivity.titleText.resizeText();
                screen.show();
            }
        }
    }
}
