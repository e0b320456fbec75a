/*
 * Implements the admin home screen: it shows the loaded survey, a registration warning and buttons
 * whose text and enabled state follow resource flags, the current survey, whether a work run is
 * active and how many results are waiting. show registers the listener with the survey engine,
 * redraws through updateViews and starts a sync when no run is active; stop removes that listener
 * again. refresh and the dialog handler in DialogClickListener call updateViews to redraw. The
 * current run is read as WorkRequestBuilder.requestId under the builder's primary lock, the same
 * lock DialogClickListener holds while cancelling that run.
 */
package app.admin;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.survey.SurveyUtils;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.model.Question;
import app.view.SurveyHelper;
import survey2.SyncScheduler;
import work.runtime.WorkSpecDao;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineTextView;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Admin home screen hosted by an AdminActivity; views and dialog listeners live in public fields
 * set from outside this class.
 */
public final class AdminHomeView extends BaseScreen {
    public static final int DEFAULT_FLAG = 0;
    public ButtonClickListener2 clearDialog;
    public LinearLayout panel;

    public SurveyEngineButton clearButton;
    public ButtonClickListener2 countDialog;
    public SurveyEngineButton resultsButton;
    public ButtonClickListener2 resetDialog;
    public SurveyEngineButton resetButton;
    public ButtonClickListener2 startDialog;
    public SurveyEngineButton startButton;
    public ScreenMessageHandler listener;
    public View warningView;
    public LinearLayout headerContainer;
    public ImageView statusIcon;
    public SurveyEngineTextView surveyNameView;
    /**
     * Cleared by DialogClickListener action 0 right after it redraws this screen.
     */
    public boolean refreshPending;
    public ImageView logoView;
    public AdminScreenSwitcher host;

    public AdminHomeView(AdminActivity ap) {
        super(ap);
    }

    @Override
    public final void destroy() {
        this.warningView = null;
        this.headerContainer = null;
        this.statusIcon = null;
        this.surveyNameView = null;
        this.resultsButton.setOnClickListener(null);
        this.countDialog = null;
        this.resultsButton = null;
        this.clearButton.setOnClickListener(null);
        this.clearDialog = null;
        this.clearButton = null;
        this.resetButton.setOnClickListener(null);
        this.resetDialog = null;
        this.resetButton = null;
        this.startButton.setOnClickListener(null);
        this.startDialog = null;
        this.startButton = null;
    }

    @Override
    public final void stop() {
        // Pairs with the addListener call in show, so a hidden screen gets no engine
        // callbacks.
        try {
            // If the engine instance cannot be obtained the listener stays registered and the
            // error is ignored.
            SurveyEngine.getInstance(getContext()).removeListener(this.listener);
        } catch (SurveyException e) {
        }
    }

    @Override
    public final void show() {
        boolean isActive;
        try {
            // Registration comes first; when it fails show returns without redrawing or starting a
            // sync.
            SurveyEngine.getInstance(getContext()).addListener(this.listener);
        } catch (SurveyException e) {
            return;
        }
        updateViews();
        WorkRequestBuilder manager = WorkRequestBuilder.getInstance();
        // The current run is read under the same lock that cancellation holds while resetting it.
        ReentrantLock lock = (ReentrantLock) manager.primary;
        lock.lock();
        // A non-null requestId means a work run is in progress.
        if (manager.requestId != null) {
            isActive = true;
        } else {
            isActive = false;
        }
        lock.unlock();
        // A sync is started only when no run is active, and under the engine's monitor so it does
        // not overlap other code synchronized on the same engine.
        if (!isActive) {
            try {
                SurveyEngine engine = SurveyEngine.getInstance(getContext());
                synchronized (engine) {
                    ((SyncScheduler) engine.configHolder).startSync((Context) engine.context, false);
                }
            } catch (SurveyException se) {
                // A failed sync start is only printed; the screen stays shown.
                se.printStackTrace();
            }
        }
    }

    @Override
    public String getHeaderString() {
        // Header text comes from the admin_mode string resource.
        return AppHelper.getString(getContext(), R.string.admin_mode);
    }

    @Override
    public final void refresh() {
        updateViews();
    }

    /**
     * Every branch depends on warningView being bound; before binding or after destroy the whole
     * redraw is skipped, as it is when the engine cannot be obtained.
     */
    public final void updateViews() {
        boolean z;
        try {
            SurveyEngine api = SurveyEngine.getInstance(getContext());
            // The warning is wanted only if show_unreg_home is set and hide_home_status is not;
            // for example show_unreg_home true and hide_home_status true gives no warning.
            boolean showRegWarning = getResources().getBoolean(R.bool.show_unreg_home);
            if (this.warningView != null) {
                if (getResources().getBoolean(R.bool.hide_home_status)) {
                    showRegWarning = false;
                }
                if (getResources().getBoolean(R.bool.hide_home_header)) {
                    // Hides the header. Nothing here ever shows it again.
                    this.headerContainer.setVisibility(View.GONE);
                }
                if (SurveyUtils.isDeviceAuthenticated()) {
                    z = true;
                } else {
                    z = false;
                }
                // The warning shows only for an unauthenticated device with the warning wanted; an
                // authenticated device always hides it.
                if (!z && showRegWarning) {
                    this.warningView.setVisibility(View.VISIBLE);
                } else {
                    this.warningView.setVisibility(View.GONE);
                }
                // Setting home_logo_only shows the logo drawable; nothing here hides it again once
                // shown.
                if (this.logoView != null && getResources().getBoolean(R.bool.home_logo_only)) {
                    this.logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo));
                    this.logoView.setVisibility(View.VISIBLE);
                }
                // With no current survey the start button is disabled and the status icon cleared;
                // the later run check can enable it again only when a survey exists.
                Question s = SurveyHelper.getCurrentSurvey(getContext());
                if (s == null) {
                    this.startButton.setEnabled(false);
                    this.surveyNameView.setText("No Survey Loaded");
                    this.statusIcon.setImageBitmap(null);
                } else {
                    this.startButton.setEnabled(true);
                    this.surveyNameView.setText(s.code);
                    // The warning icon appears only for an unpublished survey (required set,
                    // readOnly clear).
                    if (!s.required || s.readOnly) {
                        this.statusIcon.setImageResource(R.drawable.status_ok);
                    } else {
                        this.statusIcon.setImageResource(R.drawable.status_warning);
                    }
                }
                // Reset starts disabled and is enabled only when the reset is allowed by
                // disable_db_reset and no run is active.
                this.resetButton.setEnabled(false);
                WorkRequestBuilder manager = WorkRequestBuilder.getInstance();
                ReentrantLock lock = (ReentrantLock) manager.primary;
                lock.lock();
                // The run state is read again under the lock, because it may have changed since
                // show checked it.
                boolean isActive = manager.requestId != null;
                lock.unlock();
                if (getResources().getBoolean(R.bool.disable_db_reset)) {
                    this.resetButton.setVisibility(View.GONE);
                } else {
                    this.resetButton.setVisibility(View.VISIBLE);
                    if (!isActive) {
                        this.resetButton.setEnabled(true);
                    }
                }
                // Hiding the export button does not stop its text and enabled state from being
                // updated below.
                if (getResources().getBoolean(R.bool.hide_export_button)) {
                    this.resultsButton.setVisibility(View.GONE);
                }
                // While an engine session is active, results cannot be exported, whatever the
                // count.
                if (api.isSessionActive()) {
                    this.resultsButton.setText(AppHelper.getString(getContext(), R.string.results_inuse));
                    this.resultsButton.setEnabled(false);
                } else {
                    // A count that fails to load falls back to 0, so the button reads as having no
                    // results.
                    long count = 0;
                    try {
                        count = WorkSpecDao.countEligibleWorkSpecs(getContext());
                    } catch (SurveyException se) {
                        se.printStackTrace();
                    }
                    // Results are enabled only for a positive count with no active run; for
                    // example count 3 and no run gives the formatted results_x text with 3 and an
                    // enabled button, while count 0 stays disabled.
                    this.resultsButton.setEnabled(false);
                    if (count == 0) {
                        this.resultsButton.setText(AppHelper.getString(getContext(), R.string.results_none));
                    } else if (count == 1) {
                        this.resultsButton.setText(AppHelper.getString(getContext(), R.string.results_1));
                        if (!isActive) {
                            this.resultsButton.setEnabled(true);
                        }
                    } else {
                        this.resultsButton.setText(AppHelper.getFormattedString(R.string.results_x, getContext(), Long.valueOf(count)));
                        if (!isActive) {
                            this.resultsButton.setEnabled(true);
                        }
                    }
                }
                // An active run locks start and clear; otherwise start follows whether a survey is
                // loaded and clear is always enabled.
                if (isActive) {
                    this.startButton.setEnabled(false);
                    this.clearButton.setEnabled(false);
                    return;
                }
                this.startButton.setEnabled(s != null);
                this.clearButton.setEnabled(true);
            }
        } catch (SurveyException e) {
        }
    }
}
