/*
 * Hosts the survey screens and drives a survey run through the Android lifecycle. onCreate builds
 * the views and helper controllers and registers a listener with the engine; onStart builds a
 * SurveyFlowController, onResume starts it and builds the screen views on a single-thread
 * executor, and onStop and onDestroy release them. Back, Next and finishSurvey save answers, reset
 * the run, then return a result, open AdminActivity or reload the first screens. The shared
 * loadingState flags and surveyBusy keep a second background task from starting while one runs,
 * and three suspend flags make onStart, onStop and onPause keep the current controller instead of
 * rebuilding it.
 */
package com.teltaria.engine.activity;

import com.teltaria.engine.R;

import app.http.TaggedHolder;

import app.admin.SurveyClickHandler;
import app.admin.DialogClickListener;
import app.admin.ScreenTouchHandler;

import app.survey.alarm.AlarmResultLoader;
import app.survey.alarm.AlarmWindowStatus;
import app.survey.alarm.SurveyAlarm;
import app.survey.alarm.SurveyAlarmManager;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.alarm.SurveyRunner;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import app.controller.ActivityHolder;
import app.controller.ActivityHolder2;
import app.controller.ActivityResultListener;
import app.controller.HeaderTextRunnable;
import app.controller.IndexListener;
import app.controller.KeyboardController;
import app.controller.Refreshable;
import app.controller.Releasable;
import app.controller.ResumeDialogListener;
import app.controller.ResumeDialogRunnable;
import app.controller.SurveyButtonListener;
import app.controller.SurveyDriver;
import app.controller.SurveyHost;
import app.controller.SurveyListener;
import app.controller.ValueType;
import app.controller.ViewCreationTask;

import settings.Holder;

import app.diagnostics.DiagnosticsLogger;

import app.dialog.AppUtils;
import app.dialog.DialogManager;
import app.dialog.ScreenUtils;

import app.dispatch.ActionDispatcher;
import app.dispatch.AutoUploadHelper;
import app.dispatch.ButtonClickListener;
import app.dispatch.ResultReport;
import app.dispatch.SpeechController;
import app.dispatch.SurveyBackgroundHelper;
import app.dispatch.SurveyLocationHelper;
import app.dispatch.SurveyPageState;
import app.dispatch.SurveyTimer;
import app.dispatch.SurveyTimerState;
import app.dispatch.SurveyViewController;
import app.dispatch.SurveyViewHelper;
import app.dispatch.SurveyVisibilityHolder;
import app.dispatch.TimerDialogListener;

import surveyresult.AvailableSurveyListView;
import surveyresult.SavedSurveyListView;

import app.support.DefaultCallbacks;

import app.fab.CounterBadge;
import app.fab.ResultsFab;
import app.fab.SurveyFab;

import app.font.BaselineStore;
import app.font.CompatHelper;
import app.font.FileBitmapLoader;
import app.dialog.SettingsStore;

import app.location.LocationController;
import app.location.LocationFix;
import app.location.TrackingInfo;

import app.res.FabAttributes;

import app.survey.layout.BaseSurveyView;

import app.setup.DeviceSupport;

import app.survey.db.SurveyDatabase;
import app.survey.db.DeviceConfig;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.SongColumns;

import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.export.SurveyFlowController;
import app.survey.export.SurveyResultExporter;
import app.survey.export.SurveyStore;

import app.survey.model.SettingKey;
import app.survey.model.Question;
import app.survey.model.SurveyResponse;
import app.survey.model.Question2;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveySetting;

import work.runtime.WorkSpecDao;

import survey2.SyncScheduler;

import survey.SurveyUtils;

import app.touch.TouchBlocker;

import app.view.SurveyHelper;

import app.survey.widget.AspectBitmapView;
import app.survey.widget.SegmentedProgressBar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.ViewSwitcher;

import com.teltaria.engine.widget.CaptureRelativeLayout;
import com.teltaria.engine.widget.LeftSlidingDrawer;
import com.teltaria.engine.widget.LegacySurveyHeader;
import com.teltaria.engine.widget.SurveyBackgroundRelativeLayout;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Executors;

/**
 * A survey activity represents the core surveying frame. It hosts the survey screens and displays them to the user.
 */
public class SurveyActivity extends Activity implements KeyboardController {

	/**
	 * Result code constant with value 0; the result intents built in exitToMenu and finishSurvey
	 * pass code 1 to setResult instead.
	 */
	public static final int DEFAULT_RESULT = 0;

	// Low level UI
	public CaptureRelativeLayout captureLayout;

	// Mid level UI
	public LegacySurveyHeader header;
	/**
	 * Layout whose background drawable is applied through backgroundHelper and set to null again
	 * in onDestroy.
	 */
	public SurveyBackgroundRelativeLayout background;
	/**
	 * Holds one BaseSurveyView per loaded set of screens; onStart empties it, onPause saves the
	 * state of every child, and Back, Next and finishSurvey work on getCurrentView.
	 */
	public ViewSwitcher screenSwitcher;
	/**
	 * Receives the AspectBitmapView built in onCreate, through headerHelper.configHolder.
	 */
	public LinearLayout overlayContainer;
	/**
	 * Its text comes from one of two string resources in onStart, the first one whenever it is not
	 * empty.
	 */
	public SurveyEngineTextView titleView;

	// UI components
	public SurveyBackgroundHelper backgroundHelper;
	/**
	 * A SurveyEngine built with argument 2 and used only as a holder: configHolder keeps the
	 * overlay container and opsList the AspectBitmapView added to it, both dropped in onDestroy.
	 */
	public SurveyEngine headerHelper;
	/**
	 * Controls the survey FAB; applySurveySettings toggles its visible flag, and its extra field
	 * holds ttsListener.
	 */
	public SurveyVisibilityHolder fabController;
	/**
	 * Controls the results FAB with its counter badge; showBadge is toggled by applySurveySettings
	 * and pendingData holds fabListener.
	 */
	public ResultReport uploadFabController;
	/**
	 * Sliding drawer holding the survey list and the result list; currentMode starts at 3, and
	 * applySurveySettings opens a list only from mode 3 and clears the switcher for mode 1
	 * (surveys) or mode 2 (results) when that list is turned off.
	 */
	public SurveyViewController drawerController;
	/**
	 * Segmented progress bar; progressSteps holds the screen ids of the current survey and
	 * secondaryIds the id of the survey those steps were loaded for.
	 */
	public SurveyViewHelper progressController;
	/**
	 * Auto-next timer state; ready comes from the EnableAutoNext settings and its Timer is
	 * cancelled whenever settings are applied or navigation starts.
	 */
	public SurveyTimerState autoNextController;

	/**
	 * Host of the progress bar when it is at the top, which is also where onCreate first attaches
	 * it.
	 */
	public LinearLayout topProgressContainer;
	/**
	 * Shared parent of both FABs; when it is null neither button is created.
	 */
	public RelativeLayout fabContainer;
	/**
	 * Host of the progress bar when it is at the bottom; its visibility is set together with each
	 * attachProgressView call.
	 */
	public LinearLayout bottomProgressContainer;

	// Controllers
	public SurveyTimer inactivityTimer;
	/**
	 * Holds an ImageView (question) shown over captureLayout (container); while that image is set,
	 * showKeyboard does nothing on the first screen and onUserInteraction does not start the
	 * inactivity timer.
	 */
	public SurveyPageState logoHelper;
	/**
	 * Location helper; tracking is switched on only by applySurveySettings and switched off on
	 * pause, destroy and whenever the GPS settings do not ask for capture.
	 */
	public SurveyLocationHelper gpsHelper;
	/**
	 * Auto-upload state: enabled and quantity are written by applySurveySettings from the survey
	 * record and cleared in onDestroy.
	 */
	public AutoUploadHelper captureHelper;

	// Data objects
	public SurveyFlowController surveyController;
	/**
	 * Shared with every background task started here: active is true while a ViewCreationTask or
	 * ValueType runs, and killed asks that task to stop; each launch checks active first and gives
	 * up when it is set.
	 */
	public SurveyDriver loadingState;

	// Text to Speech Controller
	public SpeechController speechController;

	/**
	 * Message dialogs are hidden in onPause and shown again in onResume; completeSurvey uses them
	 * for the survey-limit alert.
	 */
	public DialogManager messageDialogs;
	/**
	 * Added as a WorkRequestBuilder callback in onResume and removed in onPause, so it only
	 * receives updates while the activity is in the foreground.
	 */
	public SurveyRunner locationListener;
	/**
	 * Set from the SINGLECALLMODE extra; then a finished or abandoned run returns a result intent
	 * and finishes instead of opening AdminActivity, and the drawer settings are skipped.
	 */
	public boolean singleCallMode = false;
	/**
	 * True while a navigation or load is in progress; Back and Next return at once while it is
	 * set, and onUserInteraction does not postpone the inactivity timer.
	 */
	public boolean surveyBusy = false;
	/**
	 * Tracks the last keyboard request: showKeyboard sets it even when it skips showing,
	 * hideKeyboard clears it.
	 */
	public boolean keyboardShown = false;
	public AlertDialog dialog = null;
	/**
	 * Set again by each survey restart in finishSurvey; while it is true onUserInteraction never
	 * starts the inactivity timer.
	 */
	public boolean restartPending = true;
	/**
	 * While true, the next finishSurvey on the first screen stamps the result's start time and
	 * clears it; a restart sets it again, so each run is stamped once.
	 */
	public boolean gpsPending = true;
	public long lastEventTime, lastSeenTime;
	/**
	 * Set by onStart once the three suspend flags are all clear.
	 */
	public boolean started = false;
	/**
	 * From the DisableBackButton setting; while set, the back key is consumed but neither
	 * backHandler nor saveAndExit runs.
	 */
	public boolean backDisabled = false;
	/**
	 * While set, onStart, onStop and onPause keep the current controller and views; the next
	 * onResume clears it and returns before reloading screens.
	 */
	public boolean suspendedForResult = false;
	/**
	 * Receives data and result code for request code 8554 in onActivityResult.
	 */
	public ActivityResultListener activityResultListener = null;
	/**
	 * While set, lifecycle callbacks keep the current controller and onResume returns before
	 * reloading; only request code 7415 in onActivityResult clears it.
	 */
	public boolean externalActivityLaunched = false;
	/**
	 * Set by requestPermission for codes 2 to 4 so the permission dialog's pause and stop keep the
	 * survey; onResume clears it and checks the grant.
	 */
	public boolean permissionPending = false;
	/**
	 * Code of the pending request; 1 means no permission is needed and is the value restored after
	 * each request is handled.
	 */
	public int permissionRequestCode = 1;
	/**
	 * Refreshed by onResume only when the requested permission was granted, then cleared.
	 */
	public Refreshable permissionCallback = null;
	/**
	 * When set and back is not disabled, the back key calls onIndexChanged(2) on it instead of
	 * saveAndExit.
	 */
	public IndexListener backHandler = null;

	// overlay view
	public View overlayView = null;

	// Loading overlay
	public LinearLayout loadingOverlay = null;

	/**
	 * Released when the back key is pressed while an overlay view is shown; setOverlayView
	 * replaces or clears it along with the view.
	 */
	public Releasable overlayListener = null;

	/**
	 * Set when the device is unsupported; every lifecycle and input override then only calls the
	 * superclass, because onCreate returned before building any controller.
	 */
	public boolean fallbackMode = false;
	public boolean legacyFlag = false;
	/**
	 * Set when onStart cannot build a controller, so the following onResume returns once instead
	 * of reporting a null controller on top of the first error.
	 */
	public boolean skipNextResume = false;
	/**
	 * Defaults to true and is overwritten in onStart only when the survey has a
	 * ShowResumeSurveyDialog setting.
	 */
	public boolean showResumeDialog = true;
	/**
	 * Defaults to true and is overwritten in onStart only when the survey has an
	 * AllowSavingPartialResultOnExit setting.
	 */
	public boolean allowPartialSave = true;

	/**
	 * Callback for events dispatched by the LegacySurveyHeader.
	 */
	public SurveyHost headerListener = new SurveyHost(this);

	/**
	 * Callback handed to the survey loading tasks.
	 */
	public final ActivityHolder2 surveyCallback = new ActivityHolder2(this);

	/**
	 * Listener given to the survey controller.
	 */
	public SurveyListener timeoutListener = new SurveyListener(this);

	/**
	 * Callback for events dispatched by the CaptureRelativeLayout.OnLayoutResizeListener
	 */
	public SurveyHost layoutListener = new SurveyHost(this);

	/**
	 * Timeout listener of the inactivity timer.
	 */
	public ActivityHolder2 drawerListener = new ActivityHolder2(this);

	/**
	 * Listener registered with the survey engine.
	 */
	public ActivityHolder serviceListener = new ActivityHolder(this, 1);

	/**
	 * Callback for survey selection requests
	 */
	public SurveyHost selectListener = new SurveyHost(this);

	/**
	 * Listener of the auto next controller.
	 */
	public ActivityHolder2 autoNextListener = new ActivityHolder2(this);

	/**
	 * Listener of the survey FAB.
	 */
	public final SurveyListener ttsListener = new SurveyListener(this);

	/**
	 * Listener of the results FAB.
	 */
	public final SurveyHost fabListener = new SurveyHost(this);

	/**
	 * Initialise the activity and all the UI components/controllers.
	 *
	 * @param savedInstanceState Saved state manager.
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog manager is created first because the SurveyRunner built next takes it.
		final DialogManager dialogs = messageDialogs = new DialogManager();
		locationListener = new SurveyRunner(this, dialogs, false, new SurveyListener(this));
		// A fresh driver starts inactive and not killed, so the first background launch is
		// allowed.
		final SurveyDriver driver = new SurveyDriver();
		driver.active = false;
		driver.killed = false;
		loadingState = driver;
		// On an unsupported device only an optional fallback layout and the unsupported message
		// are shown; returning here leaves every controller null, which is why each later callback
		// tests fallbackMode before touching them.
		if (!DeviceSupport.isSupported(this)) {
			if (DeviceSupport.hasFallbackLayout(this)) {
				setContentView(2131492996);
			}
			DeviceSupport.showUnsupported(this);
			fallbackMode = true;
			return;
		}
		fallbackMode = false;
		// Opens an engine session that onDestroy closes with endSession.
		SurveyEngine.startSession(this);
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = this.getIntent();
		if ((intent != null) & (intent.getExtras() != null)) {
			// Single call mode needs the extra to be present and true; any other value leaves
			// singleCallMode false.
			if (intent.getExtras().containsKey("SINGLECALLMODE")) {
				if (intent.getExtras().getBoolean("SINGLECALLMODE")) {
					singleCallMode = true;
					// Named anims in place of the fixed numbers 0x7f010030/32, which aapt here
					// cannot give anim resources.
					overridePendingTransition(R.anim.single_call_enter, R.anim.single_call_exit);
				}
			}
		}
		// A resource boolean decides whether the screen stays on; an exception from the lookup is
		// swallowed and leaves the window flags unchanged.
		try {
			if (this.getResources().getBoolean(2131034156)) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		catch (final Exception ex) {
		}
		// Every findViewById below depends on this layout being set first.
		setContentView(2131493061);
		captureLayout = (CaptureRelativeLayout) this.findViewById(2131296529);
		// layoutListener receives resize events of the root layout, which includes keyboard show
		// and hide.
		captureLayout.setOnLayoutResizeListener(layoutListener);
		// Posting the runnable defers it until the root layout has been attached and laid out.
		captureLayout.post(new HeaderTextRunnable(this, 0));
		header = (LegacySurveyHeader) this.findViewById(2131296520);
		header.setSurveyHeaderListener(headerListener);
		// The header starts empty with the test message hidden; onStart may show the message.
		header.setHeaderText("");
		header.setTestMessageVisible(false);
		background = (SurveyBackgroundRelativeLayout) this.findViewById(2131296517);
		topProgressContainer = (LinearLayout) this.findViewById(2131296679);
		fabContainer = (RelativeLayout) this.findViewById(2131296677);
		bottomProgressContainer = (LinearLayout) this.findViewById(2131296676);
		screenSwitcher = (ViewSwitcher) this.findViewById(2131296678);
		overlayContainer = (LinearLayout) this.findViewById(2131296519);
		titleView = (SurveyEngineTextView) this.findViewById(2131296518);

		// The background helper starts with no image and background id 0, and draws into the
		// background layout.
		final SurveyBackgroundHelper bgHelper = new SurveyBackgroundHelper();
		bgHelper.lastBackgroundId = 0L;
		bgHelper.backgroundImage = null;
		bgHelper.activity = this;
		backgroundHelper = bgHelper;
		bgHelper.backgroundLayout = background;

		// This engine object only stores the overlay container and the image added to it; the real
		// engine comes from SurveyEngine.getInstance.
		final SurveyEngine engineHeader = new SurveyEngine(2);
		engineHeader.configHolder = null;
		engineHeader.opsList = null;
		engineHeader.dispatcher = "";
		engineHeader.fontInfo = null;
		engineHeader.context = this;
		headerHelper = engineHeader;
		final LinearLayout overlayLayout = overlayContainer;
		if (overlayLayout != null) {
			engineHeader.configHolder = null;
		}
		// Whatever the preceding check did, configHolder ends up as the overlay container.
		engineHeader.configHolder = overlayLayout;
		final AspectBitmapView overlayImage = new AspectBitmapView(this);
		overlayImage.bitmap = null;
		overlayImage.srcRect = null;
		overlayImage.dstRect = null;
		overlayImage.drawnWidth = 0;
		overlayImage.drawnHeight = 0;
		// The 200 defaults are replaced at once: maxHeight by the screen height and viewWidth by
		// 35 percent of the width.
		overlayImage.viewWidth = 200;
		overlayImage.maxHeight = 200;
		// ScreenUtils may force a width; otherwise the default display's width is used.
		final int screenWidth = ScreenUtils.overridden ? ScreenUtils.overrideWidth
				: ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		overlayImage.maxHeight = ScreenUtils.getScreenHeight(this);
		// The division runs first in integers, so a width of 1080 gives 1080 / 100 = 10, times 35
		// = 350, not 378.
		overlayImage.viewWidth = screenWidth / 100 * 35;
		// The image fills the container's width with its height wrapping its content, then is
		// added to the overlay container.
		engineHeader.opsList = overlayImage;
		((AspectBitmapView) engineHeader.opsList).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		((LinearLayout) engineHeader.configHolder).addView((AspectBitmapView) engineHeader.opsList);

		// The inactivity timer starts disabled with 10 as both remaining and duration;
		// applySurveySettings replaces these from the survey record before enabling it.
		final SurveyTimer timer = new SurveyTimer();
		timer.timer = null;
		timer.dialogTimer = null;
		timer.dialog = null;
		timer.handler = null;
		timer.dialogShowing = false;
		// Two dialog listeners of the timer, modes 0 and 1, stored as its cancel and continue
		// actions.
		timer.cancelListener = new TimerDialogListener(timer, 0);
		timer.continueListener = new TimerDialogListener(timer, 1);
		timer.activity = this;
		timer.remaining = 10;
		timer.duration = 10;
		timer.running = false;
		timer.timer = null;
		// The handler is bound to the main looper, so timer callbacks run on the UI thread that
		// owns the views.
		timer.handler = new Handler(getMainLooper());
		inactivityTimer = timer;
		timer.currentPage = drawerListener; // normal timeout handler

		// The page state keeps captureLayout as its container, so its image can be removed from
		// there on pause and destroy.
		final SurveyPageState pageState = new SurveyPageState();
		pageState.timestamp = 0L;
		pageState.position = 0;
		pageState.result = null;
		pageState.activity = this;
		logoHelper = pageState;
		pageState.container = captureLayout;

		final SurveyLocationHelper locationHelper = new SurveyLocationHelper();
		locationHelper.locationEnabled = false;
		locationHelper.activity = this;
		// Starts with an invalid fix until the location helper records one.
		locationHelper.lastLocation = LocationFix.invalid();
		gpsHelper = locationHelper;

		// Auto-upload starts off; applySurveySettings decides from the survey.
		final AutoUploadHelper uploadHelper = new AutoUploadHelper();
		uploadHelper.enabled = false;
		uploadHelper.quantity = 0;
		captureHelper = uploadHelper;

		// Mode 3 with buttons and navigation disabled means no list is open until
		// applySurveySettings enables one.
		final SurveyViewController drawer = new SurveyViewController();
		drawer.drawer = null;
		drawer.currentMode = 3;
		// Mode 0 and mode 1 click listeners, attached below to the drawer's previous and next
		// buttons.
		final ButtonClickListener surveysClick = new ButtonClickListener(drawer, 0);
		final ButtonClickListener resultsClick = new ButtonClickListener(drawer, 1);
		// Loader of kind 8 bound to the drawer, registered as the drawer's open listener.
		drawer.drawerOpenListener = new AlarmResultLoader(8, drawer);
		drawer.activity = this;
		drawer.buttonsEnabled = false;
		drawer.navigationVisible = false;
		// The survey list starts unloaded with no selected or empty row; clicks and touches go to
		// handlers bound to the list and its model is the drawer controller.
		final AvailableSurveyListView surveyList = new AvailableSurveyListView(this);
		surveyList.loaded = false;
		surveyList.emptyRow = null;
		surveyList.selectedRow = null;
		surveyList.rowClickListener = new SurveyClickHandler(29, surveyList);
		surveyList.rowTouchListener = new ScreenTouchHandler(2, surveyList);
		surveyList.model = drawer;
		// The list inflates its layout into itself, so the table lookup must come after this call.
		View.inflate(surveyList.getContext(), 2131493069, surveyList);
		// Even, selected, dimmed and odd row backgrounds come from drawable resources.
		surveyList.evenRowBackground = getResources().getDrawable(2131231151);
		surveyList.selectedBackground = getResources().getDrawable(2131231153);
		surveyList.dimmedBackground = getResources().getDrawable(2131231156);
		surveyList.oddRowBackground = getResources().getDrawable(2131231154);
		surveyList.table = (TableLayout) surveyList.findViewById(2131296667);
		drawer.surveyView = surveyList;
		// The result list is built like the survey list, with an extra tagged callback and an
		// arrow icon instead of a dimmed background.
		final SavedSurveyListView resultList = new SavedSurveyListView(this);
		resultList.loaded = false;
		resultList.headerRow = null;
		resultList.resultView = null;
		resultList.rowClickListener = new SurveyClickHandler(28, resultList);
		resultList.callback = new TaggedHolder(8, resultList);
		resultList.rowTouchListener = new ScreenTouchHandler(1, resultList);
		resultList.model = drawer;
		// Inflated into the list view before its table is looked up.
		View.inflate(resultList.getContext(), 2131493067, resultList);
		resultList.evenRowBackground = getResources().getDrawable(2131231151);
		resultList.selectedBackground = getResources().getDrawable(2131231153);
		resultList.oddRowBackground = getResources().getDrawable(2131231154);
		resultList.arrowIcon = getResources().getDrawable(2131231147);
		resultList.table = (TableLayout) resultList.findViewById(2131296484);
		drawer.resultsView = resultList;
		drawerController = drawer;
		// The drawer is added to the root layout so it can slide over the screens.
		final ViewGroup drawerParent = captureLayout;
		// The drawer view is inflated only once and starts hidden.
		if (drawer.drawer == null) {
			(drawer.drawer = (LeftSlidingDrawer) View.inflate(this, 2131493065, null)).setVisibility(View.GONE);
			drawer.resultText = (SurveyEngineTextView) drawer.drawer.findViewById(2131296670);
			(drawer.previousButton = (SurveyEngineButton) drawer.drawer.findViewById(2131296669)).setOnClickListener(surveysClick);
			(drawer.nextButton = (SurveyEngineButton) drawer.drawer.findViewById(2131296668)).setOnClickListener(resultsClick);
			drawer.viewSwitcher = (ViewSwitcher) drawer.drawer.findViewById(2131296674);
			// Opening the drawer notifies the loader stored in drawerOpenListener.
			drawer.drawer.setOnDrawerOpenListener(drawer.drawerOpenListener);
		}
		final RelativeLayout.LayoutParams drawerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The drawer fills the root layout.
		drawerParent.addView(drawer.drawer, drawerParams);
		// Shows the buttons for the disabled state set above.
		drawer.updateButtons();
		// Selection requests from the survey list reach the activity through selectListener.
		drawerController.surveyView.setOnSurveySelectRequestListener(selectListener);

		// secondaryIds starts at 0, which no survey id is expected to match, so the first
		// applySurveySettings loads the step ids.
		final SurveyViewHelper progress = new SurveyViewHelper();
		progress.primaryIds = null;
		progress.progressView = null;
		progress.currentResult = null;
		progress.secondaryIds = 0L;
		progress.progressSteps = null;
		progress.activity = this;
		progress.progressSteps = new ArrayList<>();
		progressController = progress;
		// The bar starts at the top; applySurveySettings may move it or detach it.
		progress.attachProgressView(topProgressContainer);

		// Auto-next starts not ready with no timer; its timeouts reach autoNextListener.
		final SurveyTimerState autoNext = new SurveyTimerState();
		autoNext.timer = null;
		autoNext.ready = false;
		autoNext.timerRunning = false;
		autoNext.canAnswer = false;
		autoNext.pending = false;
		autoNextController = autoNext;
		autoNext.listener = autoNextListener;

		// Speech starts disabled and uninitialised with locale "en", the same locale
		// applySurveySettings falls back to.
		final SpeechController speech = new SpeechController();
		speech.enabled = false;
		speech.initialized = false;
		speech.locale = "en";
		speech.localeAvailable = false;
		speech.speakingView = null;
		speech.activity = this;
		speech.views = new ArrayList<>();
		speechController = speech;

		// The survey FAB starts hidden with no target or view; fab.updateVisibility applies the
		// visible flag to the button.
		final SurveyVisibilityHolder fab = new SurveyVisibilityHolder();
		fab.target = null;
		fab.view = null;
		fab.extra = null;
		fab.visible = false;
		fab.keepSpace = false;
		// Click listener of kind 24 bound to the FAB controller.
		final SurveyClickHandler fabClick = new SurveyClickHandler(24, fab);
		fabController = fab;
		// The FAB's target is the FAB container; with no container the button is never built.
		final RelativeLayout fabLayout = (RelativeLayout) (fab.target = fabContainer);
		// Style attributes for both FABs are read from this array; each value below falls back to
		// a color resource or a fixed default.
		final int[] fabAttrs = FabAttributes.ATTRS;
		if (fabLayout != null) {
			// The button is created only when none exists yet.
			if (fab.view == null) {
				final SurveyFab fabButton = new SurveyFab(this, null);
				// Reads the default style; indices 8 to 14 of the attribute array give colors,
				// size, icon, label and shadow.
				final TypedArray array = obtainStyledAttributes(null, fabAttrs, 0, 0);
				fabButton.normalColor = array.getColor(9, fabButton.resolveColor(2131099879));
				fabButton.pressedColor = array.getColor(10, fabButton.resolveColor(2131099880));
				fabButton.rippleColor = array.getColor(8, fabButton.resolveColor(2131099878));
				fabButton.size = array.getInt(12, 0);
				fabButton.iconResId = array.getResourceId(11, 0);
				fabButton.label = array.getString(14);
				fabButton.shadowEnabled = array.getBoolean(13, true);
				// The TypedArray must be recycled once read; it is not used afterwards.
				array.recycle();
				// Size 0 selects one diameter resource, any other size the other.
				final int sizeRes = fabButton.size == 0 ? 2131165362 : 2131165361;
				fabButton.diameter = fabButton.getResources().getDimension(sizeRes);
				fabButton.shadowRadius = fabButton.getResources().getDimension(2131165360);
				fabButton.shadowOffset = fabButton.getResources().getDimension(2131165359);
				final float diameter = fabButton.diameter;
				// Total size adds the shadow on both sides: a diameter of 56.0 with shadow radius
				// 3.5 gives 56 + 7 = 63.
				fabButton.totalSize = (int) (fabButton.shadowRadius * 2.0F + diameter);
				// Rebuilds the button's drawable from the values set above.
				fabButton.refreshDrawable();
				fab.view = fabButton;
			}
			final RelativeLayout.LayoutParams fabParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The button sits at the bottom right of the container.
			fabParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			fabParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((SurveyFab) fab.view).setLayoutParams(fabParams);
			((SurveyFab) fab.view).setIcon(2131231358);
			((SurveyFab) fab.view).setOnClickListener(fabClick);
			((RelativeLayout) fab.target).addView((SurveyFab) fab.view);
			// Applies the initial hidden state to the new button.
			fab.updateVisibility();
		}
		// Stored for the FAB controller after the button is placed, even when no container
		// existed.
		fabController.extra = ttsListener;

		// The results FAB starts with its badge hidden and inactive; clicks go to a kind 26
		// handler bound to the report.
		final ResultReport report = new ResultReport();
		report.surveyData = null;
		report.badgeView = null;
		report.pendingData = null;
		report.showBadge = false;
		report.badgeActive = false;
		final SurveyClickHandler reportClick = new SurveyClickHandler(26, report);
		report.activity = this;
		uploadFabController = report;
		// Stores the container as the report's parent and builds the button only when that
		// container exists.
		if ((report.surveyData = fabContainer) != null) {
			if (report.badgeView == null) {
				final ResultsFab resultsButton = new ResultsFab(this, null);
				final TypedArray array = obtainStyledAttributes(null, fabAttrs, 0, 0);
				resultsButton.normalColor = array.getColor(9, resultsButton.resolveColor(2131099879));
				resultsButton.pressedColor = array.getColor(10, resultsButton.resolveColor(2131099880));
				resultsButton.rippleColor = array.getColor(8, resultsButton.resolveColor(2131099878));
				resultsButton.size = array.getInt(12, 0);
				resultsButton.iconResId = array.getResourceId(11, 0);
				resultsButton.label = array.getString(14);
				resultsButton.shadowEnabled = array.getBoolean(13, true);
				array.recycle();
				final int sizeRes = resultsButton.size == 0 ? 2131165362 : 2131165361;
				resultsButton.diameter = resultsButton.getResources().getDimension(sizeRes);
				resultsButton.shadowRadius = resultsButton.getResources().getDimension(2131165360);
				resultsButton.shadowOffset = resultsButton.getResources().getDimension(2131165359);
				final float diameter = resultsButton.diameter;
				resultsButton.totalSize = (int) (resultsButton.shadowRadius * 2.0F + diameter);
				// The badge starts hidden, not animating and not in overflow, with "..." as its
				// overflow text.
				final CounterBadge badge = new CounterBadge();
				badge.shown = false;
				badge.animating = false;
				badge.overflow = false;
				badge.overflowText = "...";
				// Normal fill red, a lighter red for pressed and gray for disabled; the fill paint
				// is antialiased and solid.
				final int fillColor = badge.fillColor = Color.parseColor("#D50000");
				badge.pressedColor = Color.parseColor("#FF5252");
				badge.disabledColor = Color.GRAY;
				final Paint fillPaint = new Paint();
				badge.fillPaint = fillPaint;
				fillPaint.setColor(fillColor);
				fillPaint.setAntiAlias(true);
				fillPaint.setStyle(Paint.Style.FILL);
				// Sizes scale with the font density: at a scaledDensity of 2.0 radius is 28 px,
				// padding 6 px and text 28 px.
				badge.radius = (int) (getResources().getDisplayMetrics().scaledDensity * 14.0F);
				badge.padding = (int) (getResources().getDisplayMetrics().scaledDensity * 3.0F);
				final int textSize = (int) (getResources().getDisplayMetrics().scaledDensity * 14.0F);
				final Paint textPaint = new Paint();
				badge.textPaint = textPaint;
				textPaint.setColor(Color.WHITE);
				textPaint.setTypeface(Typeface.DEFAULT);
				textPaint.setTextSize(textSize);
				textPaint.setAntiAlias(true);
				// Text is centred horizontally on the x coordinate it is drawn at.
				textPaint.setTextAlign(Paint.Align.CENTER);
				// The badge is attached before refreshDrawable so the drawable includes it.
				resultsButton.badge = badge;
				resultsButton.refreshDrawable();
				report.badgeView = resultsButton;
			}
			// Placed at the bottom right, the same spot as the survey FAB in the same container.
			final RelativeLayout.LayoutParams reportParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			reportParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			reportParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((ResultsFab) report.badgeView).setLayoutParams(reportParams);
			((ResultsFab) report.badgeView).setIcon(2131231356);
			((ResultsFab) report.badgeView).setOnClickListener(reportClick);
			((RelativeLayout) report.surveyData).addView((ResultsFab) report.badgeView);
			// Applies the initial hidden badge state.
			report.updateBadge();
		}
		// Set after the block, so it is stored even when no container existed.
		uploadFabController.pendingData = fabListener;
		// Listen for engine events
		try {
			// Registers serviceListener with the engine's dispatcher while holding the engine's
			// lock; if the engine is not available the activity simply gets no engine events.
			final SurveyEngine adminProduct = SurveyEngine.getInstance(this);
			final ActivityHolder listener = this.serviceListener;
			// The lock guards the dispatcher's listener list, which onDestroy also changes under
			// the same lock.
			synchronized (adminProduct) {
				((ActionDispatcher) adminProduct.opsList).addListener(listener);
			}
		}
		catch (final SurveyException se) {
		}
	}

	/**
	 * Destroy the activity. All UI and controllers are cleaned up.
	 */
	@Override
	public final void onDestroy() {
		// In fallback mode none of the controllers exist, so only the superclass runs.
		if (!fallbackMode) {
			try {
				// The same serviceListener object must be passed here as in onCreate, so it is
				// removed before the field is nulled.
				final SurveyEngine adminProduct = SurveyEngine.getInstance(this);
				final ActivityHolder listener = this.serviceListener;
				synchronized (adminProduct) {
					((ActionDispatcher) adminProduct.opsList).removeListener(listener);
				}
			}
			catch (final SurveyException se) {
			}
			serviceListener = null;
			timeoutListener = null;

			// Drops the background drawable and image so the bitmaps can be freed.
			final SurveyBackgroundHelper bgHelper = backgroundHelper;
			final SurveyBackgroundRelativeLayout backgroundLayout = bgHelper.backgroundLayout;
			if (backgroundLayout != null) {
				backgroundLayout.setBackgroundDrawable(null);
			}
			if (bgHelper.backgroundImage != null) {
				bgHelper.backgroundImage = null;
			}
			backgroundHelper = null;

			// Clears the overlay image's bitmap before dropping the holder.
			final SurveyEngine engineHeader = headerHelper;
			engineHeader.dispatcher = "";
			if ((FileBitmapLoader) engineHeader.fontInfo != null) {
				engineHeader.fontInfo = null;
			}
			((AspectBitmapView) engineHeader.opsList).setBitmap(null);
			engineHeader.opsList = null;
			headerHelper = null;

			// Disabling the timer and dropping its handler stops timeout callbacks from reaching
			// the UI.
			final SurveyTimer timer = inactivityTimer;
			timer.running = false;
			timer.handler = null;
			inactivityTimer = null;

			drawerListener = null;

			// Removes the logo image from its container, the same steps onPause takes.
			final SurveyPageState pageState = logoHelper;
			final ImageView logoView = pageState.question;
			if (logoView != null) {
				logoView.setImageBitmap(null);
				final ViewGroup logoContainer = pageState.container;
				if (logoContainer != null) {
					logoContainer.removeView(pageState.question);
				}
				pageState.question = null;
			}
			if (pageState.result != null) {
				pageState.result = null;
			}
			logoHelper = null;

			// Location tracking is turned off before the helper is dropped.
			gpsHelper.setLocationTracking(false);
			gpsHelper = null;

			captureHelper.enabled = false;
			captureHelper = null;

			// The drawer loses its open listener and its views are released before the controller
			// is dropped.
			final SurveyViewController drawer = drawerController;
			final LeftSlidingDrawer slidingDrawer = drawer.drawer;
			if (slidingDrawer != null) {
				slidingDrawer.setOnDrawerOpenListener(null);
				AppUtils.releaseViewGroup(drawer.drawer);
				drawer.drawer = null;
			}
			drawer.drawerOpenListener = null;
			drawer.viewSwitcher = null;
			drawer.nextButton = null;
			drawer.previousButton = null;
			drawer.resultText = null;
			drawerController = null;

			selectListener = null;

			// The progress bar's drawables and step ids are dropped; indeterminate set to true
			// leaves the bar without a determinate value.
			final SurveyViewHelper progress = progressController;
			final SegmentedProgressBar progressBar = (SegmentedProgressBar) progress.progressView;
			if (progressBar != null) {
				progressBar.indeterminate = true;
				progressBar.labelDrawable = null;
				progressBar.rightDrawable = null;
				progressBar.leftDrawable = null;
				progress.progressView = null;
			}
			final ArrayList screenIds = (ArrayList) progress.progressSteps;
			if (screenIds != null) {
				screenIds.clear();
				progress.progressSteps = null;
			}
			progressController = null;

			// The auto-next controller's listener is detached before both are dropped.
			autoNextController.listener = null;
			autoNextListener = null;
			autoNextController = null;

			// The text-to-speech engine is stopped and shut down only when speech was enabled;
			// otherwise only the view list is cleared.
			final SpeechController speech = speechController;
			speech.speakingView = null;
			if (speech.enabled) {
				speech.enabled = false;
				speech.initialized = false;
				speech.tts.stop();
				speech.tts.shutdown();
				speech.tts.setOnUtteranceCompletedListener(null);
				speech.tts = null;
			}
			speech.views.clear();
			speech.views = null;
			speechController = null;

			titleView = null;
			overlayContainer = null;
			screenSwitcher = null;
			topProgressContainer = null;
			background = null;

			// Header and root layout listeners are detached before their references are dropped,
			// so late events find no listener.
			header.setSurveyHeaderListener(null);
			headerListener = null;
			header = null;

			captureLayout.setOnLayoutResizeListener(null);
			layoutListener = null;
			captureLayout = null;

			// AppUtils releases what it holds for this activity, then the session opened in
			// onCreate is closed.
			AppUtils.releaseActivity(this);

			SurveyEngine.endSession(this);

			// Trigger a garbage collection.
			System.gc();
			super.onDestroy();
		}
		else {
			super.onDestroy();
		}
	}

	/**
	 * Creates a new survey controller and prepares the screens for surveying.
	 */
	@Override
	public final void onStart() {
		DiagnosticsLogger.logDebug(SurveyActivity.class, "onStart");
		// In fallback mode no controller is built.
		if (fallbackMode) {
			super.onStart();
			return;
		}
		DiagnosticsLogger.logAction(SurveyActivity.class, "Started surveying");
		// Told of the start here; onStop reports the stop only when it does a full stop.
		SurveyAlarmManager.getInstance().onActivityStarted(this);
		try {
			// Location workers start only when fine location is granted; any failure is logged and
			// onStart carries on.
			if (!CompatHelper.lacksFineLocationPermission(this)) {
				CompatHelper.startLocationWorkers(this);
			}
		}
		catch (final Exception ex) {
			DiagnosticsLogger.logThrowable(SurveyEngine.class, ex);
		}
		super.onStart();
		// Returning from a result, an external activity or a permission dialog keeps the
		// controller and views built earlier, so no rebuild happens.
		if (suspendedForResult || externalActivityLaunched || permissionPending) {
			return;
		}
		started = true;
		try {
			// A resource boolean enables the test message; it is shown when the server connection
			// id is not 0 and hidden when it is.
			if (getResources().getBoolean(2131034131)) {
				if (SurveyUtils.getServerConnectionId() != 0) {
					header.setTestMessageVisible(true);
				}
				else {
					header.setTestMessageVisible(false);
				}
			}
		}
		catch (final SurveyException ex) {
			DiagnosticsLogger.logAppException(SurveyActivity.class, ex);
		}
		catch (final Exception ex) {
			DiagnosticsLogger.logThrowable(SurveyActivity.class, ex);
		}
		try {
			// Each start builds a fresh controller; initialise may throw, which leaves
			// surveyController as it was.
			final SurveyFlowController controller = new SurveyFlowController();
			controller.atFirstScreen = false;
			controller.atLastScreen = false;
			controller.resumed = false;
			controller.resetAllowed = false;
			controller.activeTask = null;
			controller.pendingResult = null;
			controller.host = null;
			controller.initialise(this);
			surveyController = controller;
			// The DoNotSave extra set to true lets the controller reset without saving.
			if (getIntent() != null && getIntent().getExtras() != null && getIntent().getBooleanExtra("DoNotSave", false)) {
				surveyController.resetAllowed = true;
			}
		}
		catch (final SurveyException ex) {
			// Skips the next onResume, which would otherwise show a null-controller error on top
			// of this one.
			skipNextResume = true;
			showError(ex);
			return;
		}
		try {
			// Switches the engine's language to the current locale; a missing engine is ignored.
			final SurveyEngine engine = SurveyEngine.getInstance(this);
			((ActionDispatcher) engine.opsList).switchLanguage((Context) engine.context, SurveyHelper.getCurrentLocale());
		}
		catch (final SurveyException ex) {
		}
		final SurveyFlowController controller = surveyController;
		// Controller events reach the activity through timeoutListener.
		controller.host = timeoutListener;
		// The background is chosen from the new controller's survey.
		backgroundHelper.applyBackground(controller);
		// The first string resource is the title when it is not empty; otherwise the second is
		// used.
		if (getResources().getString(2131820733).length() > 0) {
			titleView.setText(AppHelper.getString(this, 2131820733));
		}
		else {
			titleView.setText(AppHelper.getString(this, 2131820709));
		}
		// A resource boolean centres the title.
		if (getResources().getBoolean(2131034118)) {
			titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		try {
			// Holder must be initialised before getInstance; the flashing next button is on only
			// when the global setting is true, and errors leave it off.
			Holder.ensureInitialized();
			final ActionDispatcher dispatcher = (ActionDispatcher) Holder.getInstance().source;
			if (SettingsStore.getBoolean((Context) dispatcher.target, SettingKey.ShowFlashingNextButton, false)) {
				header.setNextFlashing(true);
			}
		}
		catch (final SurveyException ex) {
		}
		final SurveyFlowController flow = surveyController;
		// The progress helper reads the current survey through this controller.
		progressController.currentResult = flow;
		// Both flags keep their current values when the survey has no such setting.
		final SurveyProperty resumeDialog = flow.getSetting(SurveySetting.ShowResumeSurveyDialog);
		if (resumeDialog != null) {
			showResumeDialog = resumeDialog.getBooleanValue();
		}
		final SurveyProperty partialSave = surveyController.getSetting(SurveySetting.AllowSavingPartialResultOnExit);
		if (partialSave != null) {
			allowPartialSave = partialSave.getBooleanValue();
		}
		// Screen views left from an earlier run are removed; the loop always takes child 0, since
		// each removal shifts the others down, so with two children the first pass removes the
		// first view and the second pass the second.
		final int childCount = screenSwitcher.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final BaseSurveyView child = (BaseSurveyView) screenSwitcher.getChildAt(0);
			screenSwitcher.removeView(child);
			// Each view is marked detached, paused and cut from the activity before release; a
			// failing release is printed and the loop goes on.
			child.detached = true;
			child.onSurveyPause();
			child.activity = null;
			try {
				AppUtils.releaseViewGroup(child);
			}
			catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
		System.gc();
	}

	/**
	 * Stops location updates and releases the survey controller.
	 */
	@Override
	public final void onStop() {
		DiagnosticsLogger.logDebug(SurveyActivity.class, "onStop");
		// In fallback mode only the superclass runs.
		if (fallbackMode) {
			super.onStop();
			return;
		}
		try {
			// Location workers stop on every non-fallback stop, even when the survey is kept for a
			// result or permission.
			CompatHelper.stopLocationWorkers(this);
		}
		catch (final Exception ex) {
			DiagnosticsLogger.logThrowable(SurveyEngine.class, ex);
		}
		// These three cases keep the controller so that onResume can continue the same run.
		if (suspendedForResult) {
			super.onStop();
			return;
		}
		if (externalActivityLaunched) {
			super.onStop();
			return;
		}
		if (permissionPending) {
			super.onStop();
			return;
		}
		// An open overlay is removed together with its listener.
		if (overlayView != null) {
			setOverlayView(null, null);
		}
		// The controller's survey, settings, result and screen path are dropped; onStart builds a
		// new controller next time.
		final SurveyFlowController controller = surveyController;
		if (controller != null) {
			controller.host = null;
			controller.survey = null;
			controller.settings = null;
			controller.result = null;
			controller.screenPath.clear();
			controller.screenPath = null;
			controller.activeTask = null;
			controller.host = null;
			surveyController = null;
		}
		// Clears a skip that onStart may have set, so it cannot affect a later resume.
		skipNextResume = false;
		SurveyAlarmManager.getInstance().onActivityStopped();
		super.onStop();
	}

	/**
	 * Handles the back key: closes the overlay, notifies the back handler or saves and exits.
	 *
	 * @param keyCode The code of the key pressed.
	 * @param event The key event object.
	 * @return True when the back key was handled.
	 */
	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the back key is handled here; every other key goes to the superclass.
		if (!fallbackMode) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// An overlay takes the back key first: its listener is released and neither the
				// back handler nor saveAndExit runs.
				if (overlayView != null) {
					if (overlayListener != null) {
						overlayListener.release();
					}
				}
				else if ((backHandler != null) && !backDisabled) {
					backHandler.onIndexChanged(2);
				}
				else if (!backDisabled) {
					saveAndExit();
				}
				// Back is always consumed, even when disabled, so the system never finishes the
				// activity on back.
				return true;
			}
			else {
				return super.onKeyDown(keyCode, event);
			}
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Stops running work and saves the state of the survey screens.
	 */
	@Override
	public final void onPause() {
		DiagnosticsLogger.logDebug(SurveyActivity.class, "onPause");
		if (fallbackMode) {
			super.onPause();
			return;
		}
		try {
			// Pairs with addCallback in onResume; a failure is ignored.
			WorkRequestBuilder.getInstance().removeCallback(locationListener);
		}
		catch (final Exception ex) {
			// IGNORE
		}
		messageDialogs.setVisible(false);
		// These three cases keep the survey as it is; only the callback and dialogs were paused.
		if (suspendedForResult) {
			super.onPause();
			return;
		}
		if (externalActivityLaunched) {
			super.onPause();
			return;
		}
		if (permissionPending) {
			super.onPause();
			return;
		}
		// Blocks Back and Next while the activity pauses; onResume sets it again when it starts
		// loading.
		surveyBusy = true;
		final SurveyDriver state = loadingState;
		// A running task is asked to stop by setting killed, then polled every 10 ms until it
		// clears active or killed.
		if (state.active) {
			// Ask the running task to stop and wait a short while for it.
			state.killed = true;
			// Each poll adds 1, so the wait ends after 200 polls, about 2 seconds; an interrupt
			// adds 50 plus that 1, so four interrupts reach 204 and end it sooner.
			int waited = 0;
			while (state.active && state.killed) {
				try {
					Thread.sleep(10L);
				}
				catch (final InterruptedException ex) {
					waited += 50;
				}
				if (++waited > 199) {
					break;
				}
			}
			// Both flags are cleared however the wait ended, so the next launch is allowed.
			state.active = false;
			state.killed = false;
		}
		// Timer, location tracking, logo image and speech are stopped while the activity is not
		// visible.
		inactivityTimer.stopTimer();
		gpsHelper.setLocationTracking(false);
		final SurveyPageState pageState = logoHelper;
		final ImageView logoView = pageState.question;
		if (logoView != null) {
			logoView.setImageBitmap(null);
			final ViewGroup logoContainer = pageState.container;
			if (logoContainer != null) {
				logoContainer.removeView(pageState.question);
			}
			pageState.question = null;
		}
		speechController.setActive(false);
		// A resource boolean asks the current view to validate before its state is saved; a
		// failure is only logged.
		if (getResources().getBoolean(2131034161)) {
			final BaseSurveyView currentView = (BaseSurveyView) screenSwitcher.getCurrentView();
			if (currentView != null) {
				try {
					currentView.validate();
				}
				catch (final SurveyException ex) {
					DiagnosticsLogger.logAppException(SurveyActivity.class, ex);
				}
			}
		}
		// Each screen view saves its own state; an error in one is logged and the rest still save.
		final int childCount = screenSwitcher.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final BaseSurveyView child = (BaseSurveyView) screenSwitcher.getChildAt(i);
			try {
				child.saveState();
			}
			catch (final SurveyException ex) {
				DiagnosticsLogger.logAppException(SurveyActivity.class, ex);
			}
		}
		System.gc();
		super.onPause();
	}

	/**
	 * Resumes the survey, handling pending permission requests and loading the current screens.
	 */
	@Override
	public final void onResume() {
		DiagnosticsLogger.logDebug(SurveyActivity.class, "onResume");
		// In fallback mode only the superclass runs.
		if (fallbackMode) {
			super.onResume();
			return;
		}
		// Dialogs and the location callback come back before anything can return early.
		messageDialogs.setVisible(true);
		try {
			WorkRequestBuilder.getInstance().addCallback(locationListener);
		}
		catch (final Exception ex) {
		}
		super.onResume();
		// Consumes the single skip that onStart set after failing to build a controller.
		if (skipNextResume) {
			skipNextResume = false;
			return;
		}
		// Coming back from a result, the loaded screens stay; the flag is cleared so the next
		// resume reloads normally.
		if (suspendedForResult) {
			suspendedForResult = false;
			return;
		}
		// After a permission dialog: with a callback, it is refreshed only when the permission was
		// granted, and state is reset. Without a callback only code 4 goes further: denied fine
		// location sends the user to the menu, granted restarts the location workers and then
		// falls through to load the screens.
		if (permissionPending) {
			permissionPending = false;
			if (permissionCallback != null) {
				if (hasPermission(permissionRequestCode)) {
					permissionCallback.refresh();
				}
				permissionRequestCode = 1;
				permissionCallback = null;
				return;
			}
			if (permissionRequestCode != 4) {
				permissionRequestCode = 1;
				permissionCallback = null;
				return;
			}
			if (!hasPermission(4)) {
				exitToMenu(true, true, false);
				return;
			}
			try {
				CompatHelper.stopLocationWorkers(this);
				CompatHelper.startLocationWorkers(this);
			}
			catch (final Exception ex) {
				DiagnosticsLogger.logThrowable(SurveyEngine.class, ex);
			}
			permissionRequestCode = 1;
			permissionCallback = null;
		}
		// The flag stays set here; only request code 7415 in onActivityResult clears it.
		if (externalActivityLaunched) {
			return;
		}
		// onStart failed or did not run, so there is nothing to start.
		if (surveyController == null) {
			showError(new SurveyException("Survey controller is null when survey activity resumed.", 8));
			return;
		}
		final boolean fromAlarm;
		// The from-alarm extra is written back as false so a later resume of the same intent does
		// not count as an alarm start again.
		if (getIntent() != null && getIntent().getBooleanExtra("from-alarm", false)) {
			getIntent().putExtra("from-alarm", false);
			fromAlarm = true;
		}
		else {
			fromAlarm = false;
		}
		try {
			// Any exception from start is shown with code 8 and the screens are not loaded.
			surveyController.start(this, fromAlarm);
		}
		catch (final SurveyException ex) {
			showError(ex);
			return;
		}
		catch (final Exception ex) {
			showError(new SurveyException(8, ex));
			return;
		}
		// With the SKIPSTART extra, a run at its first screen moves one step on unless the start
		// screen is set to be hidden.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getBooleanExtra("SKIPSTART", false)) {
			try {
				if (surveyController.atFirstScreen && !SurveyHelper.isHideSurveyStartScreen()) {
					surveyController.getNextScreens(this, null);
				}
			}
			catch (final SurveyException ex) {
				showError(new SurveyException(8, ex));
			}
		}
		try {
			// Settings are applied before the screens are built, so timers, GPS and FABs match the
			// survey.
			applySurveySettings();
		}
		catch (final Exception ex) {
			showError(new SurveyException(8, ex));
			return;
		}
		// With screens to show, a loading overlay covers the UI and a ViewCreationTask builds the
		// views on a new single-thread executor; the ResumeDialogRunnable is passed to it along
		// with the alarm flag.
		final Question2[] screens = surveyController.getScreens();
		if (screens != null && screens.length != 0) {
			showLoading(true);
			surveyBusy = true;
			final SurveyDriver state = loadingState;
			final SurveyFlowController controller = surveyController;
			final ResumeDialogRunnable onLoaded = new ResumeDialogRunnable(this, fromAlarm);
			final ActivityHolder2 callback = surveyCallback;
			// Another task is already running, so the overlay and busy flag are undone and no task
			// is started.
			if (state.active) {
				showLoading(false);
				surveyBusy = false;
			}
			else {
				state.active = true;
				Executors.newSingleThreadExecutor().execute(new ViewCreationTask(state, this, controller, screens, callback, onLoaded));
			}
			// Logs the survey record id and the first screen's id.
			DiagnosticsLogger.logAction(SurveyActivity.class, "Started survey using survey " + String.valueOf(surveyController.survey.recordId)
					+ " at screen " + screens[0].screenId);
			return;
		}
		// No screens came back, so nothing is loaded and the UI is unblocked.
		DiagnosticsLogger.logError(SurveyActivity.class, "Failed to get current screens");
		showLoading(false);
		surveyBusy = false;
	}

	/**
	 * Postpones the inactivity timer or starts it when the start screen is skipped.
	 */
	@Override
	public final void onUserInteraction() {
		if (!fallbackMode) {
			final SurveyTimer timer = inactivityTimer;
			// running is the enabled flag written by applySurveySettings; a non-null Timer means a
			// countdown is in progress.
			final boolean enabled = timer.running;
			if (enabled && !surveyBusy) {
				if (timer.timer != null) {
					if (enabled) {
						// Moving the start time to now postpones the timeout, for example by a
						// full duration after each touch.
						timer.startMillis = System.currentTimeMillis();
					}
				}
				else {
					try {
						// With no countdown, one starts only when no restart is pending, the run
						// is at its first screen, the start screen is hidden and no logo image is
						// shown; a settings error leaves the timer stopped.
						if (!restartPending) {
							if (surveyController.atFirstScreen) {
								if (SurveyHelper.isHideSurveyStartScreen()) {
									if (logoHelper.question == null) {
										inactivityTimer.startTimer();
									}
								}
							}
						}
					}
					catch (final SurveyException ex) {
						// FAILED TO CHECK SURVEY CONFIGURATION, GIVING UP
					}
				}
			}
			super.onUserInteraction();
		}
		else {
			super.onUserInteraction();
		}
	}

	/**
	 * Handles the results of activities started from the survey.
	 */
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (!fallbackMode) {
			super.onActivityResult(requestCode, resultCode, data);
			// Request code 7415 ends the external step and finishes the run with the first flag
			// set and the others clear.
			if (requestCode == 7415) {
				externalActivityLaunched = false;
				finishSurvey(true, false, false, false);
			}
			else if (requestCode == 8554) {
				// Request code 8554 is forwarded with its data and result code; without a listener
				// the result is dropped.
				if (activityResultListener != null) {
					activityResultListener.onResult(data, resultCode);
				}
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// ------------------ PERMISSION REQUEST METHODS ------------------

	/**
	 * Requests the permission for the given code: 2 camera, 3 storage, 4 fine location.
	 */
	public final void requestPermission(final int code, final Refreshable callback) {
		// Only one request may be outstanding; a second call while one is pending is ignored.
		if (permissionPending) {
			return;
		}
		permissionRequestCode = code;
		permissionCallback = callback;
		// Codes 2, 3 and 4 map to camera, external storage write and fine location, and the code
		// doubles as the request code; onResume checks the grant once the dialog has closed.
		if (code == 2) {
			permissionPending = true;
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, code);
			return;
		}
		else if (code == 3) {
			permissionPending = true;
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
			return;
		}
		else if (code == 4) {
			permissionPending = true;
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, code);
			return;
		}
		// No permission needed.
		permissionRequestCode = 1;
		permissionCallback = null;
		permissionPending = false;
	}

	/**
	 * Checks whether the permission for the given code is granted.
	 */
	public final boolean hasPermission(final int code) {
		// Code 1 always passes; codes without a permission mapping always fail.
		if (code == 1) {
			return true; // no permission required
		}
		else if (code == 2) {
			if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
			return false;
		}
		else if (code == 3) {
			if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
			return false;
		}
		else if (code == 4) {
			// Fine location is checked through CompatHelper, the same check onStart uses before
			// starting location workers.
			return !CompatHelper.lacksFineLocationPermission(this);
		}
		return false;
	}

	/**
	 * Applies the current survey's settings to the drawer, GPS, timers, progress bar, speech and FAB controllers.
	 */
	public final void applySurveySettings() {
		// The survey record whose fields drive the timer, GPS and auto-upload decisions below.
		final DeviceConfig survey = surveyController.survey;
		// The drawer lists are left alone in single call mode.
		if (!singleCallMode) {
			final SurveyViewController drawer = drawerController;
			boolean showSurveys;
			// A resource boolean forces the survey switch on; otherwise the quick-switch setting
			// decides, and an error leaves it off.
			if (getResources().getBoolean(2131034160)) {
				showSurveys = true;
			}
			else {
				showSurveys = false;
				try {
					showSurveys = SurveyHelper.isShowQuickSurveySwitch();
				}
				catch (final SurveyException ex) {
				}
			}
			drawer.buttonsEnabled = showSurveys;
			// The survey list opens only from mode 3; turning it off while it is shown (mode 1)
			// empties the switcher first.
			if (showSurveys && drawer.currentMode == 3) {
				drawer.showSurvey();
			}
			else if (!showSurveys) {
				if (drawer.currentMode == 1) {
					drawer.viewSwitcher.removeAllViews();
					drawer.updateButtons();
				}
				else {
					drawer.updateButtons();
				}
			}
			else {
				drawer.updateButtons();
			}
			final SurveyViewController resultsDrawer = drawerController;
			// The result list follows EnableReviewableResults the same way, with mode 2 as its
			// shown state; a missing setting turns it off.
			final SurveyProperty reviewable = surveyController.getSetting(SurveySetting.EnableReviewableResults);
			final boolean showResults = reviewable != null && reviewable.getBooleanValue();
			resultsDrawer.navigationVisible = showResults;
			if (showResults && resultsDrawer.currentMode == 3) {
				resultsDrawer.showResults();
			}
			else if (!showResults) {
				if (resultsDrawer.currentMode == 2) {
					resultsDrawer.viewSwitcher.removeAllViews();
					resultsDrawer.updateButtons();
				}
				else {
					resultsDrawer.updateButtons();
				}
			}
			else {
				resultsDrawer.updateButtons();
			}
		}
		boolean gpsFlag;
		boolean captureGps;
		// With capture on, GPS is checked and tracked. With it off, the checks still run when the
		// survey already has GPS results, but tracking is switched off: 3 stored results give
		// gpsFlag true and captureGps false.
		final SurveyProperty gpsSetting = surveyController.getSetting(SurveySetting.CaptureGPSInformation);
		if (gpsSetting == null || !gpsSetting.getBooleanValue()) {
			try {
				gpsFlag = SurveyAlarmScheduler.countGpsResults(this, survey) > 0L;
			}
			catch (final SurveyException ex) {
				DiagnosticsLogger.logAppException(SurveyLocationHelper.class, ex);
				gpsFlag = false;
			}
			captureGps = false;
		}
		else {
			gpsFlag = true;
			captureGps = true;
		}
		if (gpsFlag) {
			// Without fine location an OK dialog is shown, with ResumeDialogListener mode 5 as its
			// action, and tracking is left unchanged.
			if (CompatHelper.lacksFineLocationPermission(this)) {
				AppUtils.showOkDialog(this, 2131820948, 2131820937, new ResumeDialogListener(this, 5));
			}
			else {
				final TrackingInfo client = LocationController.getInstance(gpsHelper.activity).gpsSource;
				// A missing or disabled GPS source shows a two-button dialog; its positive button
				// is a kind 13 listener on the location helper, its negative button has no
				// listener.
				if (client == null || !client.isEnabled()) {
					final SurveyLocationHelper helper = gpsHelper;
					final DialogClickListener positive = new DialogClickListener(13, helper);
					AppUtils.showTwoButtonDialog(helper.activity, 2131820945, 2131820944, 2131820948, positive, 2131820798, null);
				}
				if (captureGps) {
					gpsHelper.setLocationTracking(true);
				}
				else {
					gpsHelper.setLocationTracking(false);
				}
			}
		}
		else {
			gpsHelper.setLocationTracking(false);
		}
		// The inactivity timer runs only when the survey enables kiosk mode (hidden). It stays off
		// when the device may override the survey's idle timeout (multiSelect) and sets it to 0
		// (columns).
		final boolean timerFlag = (survey != null) && survey.hidden && !(survey.multiSelect && survey.columns == 0);
		if (timerFlag) {
			// The timer takes its minimum and maximum from the survey record; when it is disabled
			// running is cleared and the countdown values stay as they were.
			inactivityTimer.remaining = SurveyTimer.effectiveMinimum(survey);
			inactivityTimer.duration = SurveyTimer.effectiveMaximum(survey);
			inactivityTimer.running = true;
		}
		else {
			inactivityTimer.running = false;
		}
		// Auto-upload takes its quantity from the survey only when enabled for it.
		if (AutoUploadHelper.shouldAutoUpload(this, survey)) {
			captureHelper.quantity = AutoUploadHelper.getAutoUploadQty(this, survey);
			captureHelper.enabled = true;
		}
		else {
			captureHelper.enabled = false;
		}
		final SurveyProperty disableBackButton = surveyController.getSetting(SurveySetting.DisableBackButton);
		// A missing setting leaves back enabled.
		backDisabled = (disableBackButton != null && disableBackButton.getBooleanValue());
		final SurveyFlowController controller = surveyController;
		boolean autoNext;
		// A true global EnableAutoNext setting wins; otherwise the survey setting decides, and an
		// error reading the global setting falls back to the survey setting.
		try {
			Holder.ensureInitialized();
			final ActionDispatcher dispatcher = (ActionDispatcher) Holder.getInstance().source;
			autoNext = SettingsStore.getBoolean((Context) dispatcher.target, SettingKey.EnableAutoNext, false);
		}
		catch (final SurveyException ex) {
			DiagnosticsLogger.logAppException(SurveyTimerState.class, ex);
			autoNext = false;
		}
		if (autoNext) {
			autoNextController.ready = true;
		}
		else {
			final SurveyProperty autoNextSetting = controller.getSetting(SurveySetting.EnableAutoNext);
			autoNextController.ready = autoNextSetting != null && autoNextSetting.getBooleanValue();
		}
		// canAnswer is cleared and any running auto-next Timer cancelled, so a countdown from the
		// previous screens cannot fire on the new ones.
		autoNextController.canAnswer = false;
		final Timer autoNextTimer = autoNextController.timer;
		if (autoNextTimer != null) {
			autoNextTimer.cancel();
			autoNextController.timer = null;
		}
		final SurveyProperty progressCaptionsAtTop = surveyController.getSetting(SurveySetting.ShowProgressBarAtTop);
		final SurveyProperty progressCaptionsAtBottom = surveyController.getSetting(SurveySetting.ShowProgressBarAtBottom);
		// 1 puts the bar at the top, 2 at the bottom, 3 hides it; top wins when both are true, and
		// missing or false settings give 3. Example: top false and bottom true gives 2.
		final int result = (progressCaptionsAtTop != null || progressCaptionsAtBottom != null) ? (progressCaptionsAtTop != null
				&& progressCaptionsAtTop.getBooleanValue() ? 1 : (progressCaptionsAtBottom != null && progressCaptionsAtBottom.getBooleanValue()) ? 2 : 3) : 3;
		switch (result - 1) {
			case 0: {
				// At the top the bottom container is hidden so it takes no space.
				progressController.attachProgressView(topProgressContainer);
				bottomProgressContainer.setVisibility(View.GONE);
			}
			break;
			case 1: {
				progressController.attachProgressView(bottomProgressContainer);
				bottomProgressContainer.setVisibility(View.VISIBLE);
			}
			break;
			case 2: {
				// Detached from both containers, and the bottom container hidden.
				progressController.attachProgressView(null);
				bottomProgressContainer.setVisibility(View.GONE);
			}
			break;
		}
		// Reload the screen ids of the survey when the survey changed.
		final SurveyViewHelper progress = progressController;
		// Step ids are reloaded only when the controller's survey record id differs from the id
		// they were loaded for.
		final SurveyFlowController progressFlow = (SurveyFlowController) progress.currentResult;
		if (progressFlow != null) {
			final Long surveyId = progressFlow.survey.recordId;
			if (!surveyId.equals(progress.secondaryIds)) {
				((ArrayList) progress.progressSteps).clear();
				progress.secondaryIds = surveyId;
				try {
					final String[] args = new String[1];
					final Question progressSurvey = ((SurveyFlowController) progress.currentResult).survey;
					final WorkRequestBuilder[] columns = SongColumns.allColumns;
					final WorkRequestBuilder[] where = {SongColumns.surveyIdColumn};
					// The survey's server id is the single query argument; the table and order
					// names are passed as given.
					args[0] = String.valueOf(progressSurvey.serverId);
					final Holder cursor = SurveyDatabase.queryTable((SurveyActivity) progress.activity, "QNFZNRFQLY", columns, SurveyDatabase.buildWhereClause(where), args,
							0L, "ABIYHOQKYZ", false);
					final Question2[] surveyScreens;
					// The cursor is closed on both paths, and a read error is passed on to the
					// catch below.
					try {
						surveyScreens = SurveyDatabase.readUsers(cursor);
					}
					catch (final SurveyException ex) {
						cursor.close();
						throw ex;
					}
					cursor.close();
					// Each screen adds its surveyId to the step list, in the order the query
					// returned.
					for (final Question2 screen : surveyScreens) {
						((ArrayList) progress.progressSteps).add(Long.valueOf(screen.surveyId));
					}
				}
				catch (final SurveyException ex) {
					// On failure the stored id is reset to 0 so the next call tries the load
					// again.
					progress.secondaryIds = 0L;
				}
				if ((SegmentedProgressBar) progress.progressView != null) {
					// An empty list gives a max of 1 so the bar never has a zero range; otherwise
					// the max is size - 1, so 5 steps give positions 0 to 4.
					if (((ArrayList) progress.progressSteps).size() == 0) {
						((SegmentedProgressBar) progress.progressView).setProgress(0);
						((SegmentedProgressBar) progress.progressView).setProgressMax(1);
					}
					else {
						((SegmentedProgressBar) progress.progressView).setProgress(0);
						((SegmentedProgressBar) progress.progressView).setProgressMax(((ArrayList) progress.progressSteps).size() - 1);
					}
				}
			}
		}
		// Updates the bar for the current screens, whether or not the steps were reloaded.
		progressController.updateProgress();
		final SurveyProperty enableTts = surveyController.getSetting(SurveySetting.EnableTextToSpeech);
		// Speech is switched on here only when the setting is true; a locale error falls back to
		// "en".
		if ((enableTts != null) && enableTts.getBooleanValue()) {
			speechController.setActive(true);
			try {
				speechController.setLocale(SurveyHelper.getCurrentLocale());
			}
			catch (final SurveyException ex) {
				DiagnosticsLogger.logAppException(SurveyActivity.class, ex);
				speechController.setLocale("en");
			}
		}
		boolean enableFabSurveys;
		try {
			// One resource boolean turns off both FABs; otherwise the global EnableFab setting
			// decides, and an error leaves the survey FAB hidden.
			if (getResources().getBoolean(2131034143)) {
				enableFabSurveys = false;
			}
			else {
				Holder.ensureInitialized();
				final ActionDispatcher dispatcher = (ActionDispatcher) Holder.getInstance().source;
				enableFabSurveys = SettingsStore.getBoolean((Context) dispatcher.target, SettingKey.EnableFab, false);
			}
		}
		catch (final SurveyException sex) {
			DiagnosticsLogger.logAppException(SurveyTimerState.class, sex);
			enableFabSurveys = false;
		}
		final SurveyVisibilityHolder fab = fabController;
		// The view is updated only when the flag changes.
		if (enableFabSurveys) {
			if (!fab.visible) {
				fab.visible = true;
				fab.updateVisibility();
			}
		}
		else {
			if (fab.visible) {
				fab.visible = false;
				fab.updateVisibility();
			}
		}
		final SurveyFlowController resultController = surveyController;
		boolean enableResultFab;
		// A second resource boolean forces the results FAB on; otherwise it shows only when
		// DisableUploadResultFAB exists and is false, so a missing setting hides it.
		if (!getResources().getBoolean(2131034143)) {
			if (getResources().getBoolean(2131034163)) {
				enableResultFab = true;
			}
			else {
				final SurveyProperty disableResultFab = resultController.getSetting(SurveySetting.DisableUploadResultFAB);
				if (disableResultFab != null) {
					enableResultFab = !disableResultFab.getBooleanValue();
				}
				else {
					enableResultFab = false;
				}
			}
		}
		else {
			enableResultFab = false;
		}
		final ResultReport report = uploadFabController;
		// As with the survey FAB, the badge view is updated only when showBadge changes.
		if (enableResultFab) {
			if (!report.showBadge) {
				report.showBadge = true;
				report.updateBadge();
			}
		}
		else {
			if (report.showBadge) {
				report.showBadge = false;
				report.updateBadge();
			}
		}
	}

	/**
	 * Resets the survey, then opens the admin activity or returns the result in single call mode.
	 */
	public final void exitToMenu(final boolean enableGps, final boolean firstBreak, final boolean force) {
		DiagnosticsLogger.logAction(SurveyActivity.class, "User exited survey to menu");
		// The timer stops before any reset so no timeout fires during it.
		inactivityTimer.stopTimer();
		try {
			final SurveyFlowController controller = surveyController;
			if (controller != null) {
				// resetSurvey runs only when the first flag is true, with both flags passed on;
				// the cleanup below runs either way.
				if (enableGps) {
					controller.resetSurvey(this, enableGps, firstBreak);
				}
				final SurveyFlowController current = surveyController;
				// A running task is cancelled before resources are released and the stored data
				// cleared; any SurveyException is swallowed so the exit still happens.
				if (current.activeTask != null) {
					current.cancelTask();
				}
				current.releaseResources(this);
				current.screenPath.clear();
				SurveyStore.clearStoredData(this);
				current.atFirstScreen = false;
				current.atLastScreen = false;
			}
		}
		catch (final SurveyException e) {
		}
		// In single call mode the caller gets result code 1 with SUCCESS true and SURVEYRUNSUCCESS
		// false, meaning the run was not completed.
		if (singleCallMode) {
			final Intent result = new Intent();
			result.putExtra("SUCCESS", true);
			result.putExtra("SURVEYRUNSUCCESS", false);
			setResult(1, result);
			finish();
		}
		else {
			final Intent intent = new Intent();
			intent.setClass(this, AdminActivity.class);
			// The menu opens with CLEAR_TASK; force adds FromBaseline.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			if (force) {
				intent.putExtra("FromBaseline", true);
			}
			// The survey record's visible column marks a demo survey.
			if (getResources().getBoolean(2131034170) && surveyController.survey.visible) {
				intent.putExtra("STARTUPMODEAUTHTOSURVEY", true);
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Finishes the current survey run, taking the survey's allow-other flag into account.
	 */
	public final void checkSurveyFinished() {
		// Nothing happens without a controller.
		final SurveyFlowController controller = surveyController;
		if (controller == null) {
			return;
		}
		final Question survey = controller.survey;
		// The survey's allowOther flag is the first flag; the second is true only when allowOther
		// is set and the run is not at its last screen, so allowOther true before the last screen
		// gives finishSurvey(true, true, true, false).
		final boolean enableGps = survey != null ? survey.allowOther : false;
		finishSurvey(enableGps, (enableGps) && (!controller.atLastScreen), true, false);
	}

	/**
	 * Back: the shown screens are marked unfinished and the survey steps back one page (ValueType
	 * mode 0). On the first page the survey is left for the menu, its result kept for a resume.
	 */
	public final void saveAndExit() {
		// Ignored while a task runs or another navigation is in progress.
		if (loadingState.active || surveyBusy) {
			return;
		}
		// Blocks further navigation; nothing in this method clears the flag once the task is
		// launched.
		surveyBusy = true;
		inactivityTimer.stopTimer();
		// Timers and speech are stopped so none of them acts on screens that are about to change.
		autoNextController.cancelTimer();
		final SpeechController speech = speechController;
		if (speech.enabled) {
			speech.tts.stop();
			speech.speakingView = null;
		}
		showLoading(true);
		final BaseSurveyView currentView = (BaseSurveyView) screenSwitcher.getCurrentView();
		// With no current view the overlay is removed and an error dialog with
		// SurveyButtonListener mode 0 is shown.
		if (currentView == null) {
			showLoading(false);
			surveyBusy = false;
			SurveyResultExporter.showErrorDialog(this, new SurveyException(10, new Exception("Current survey view is NULL")), new SurveyButtonListener(this, 0));
			return;
		}
		final SurveyDriver state = loadingState;
		final SurveyFlowController s = surveyController;
		if (state.active) {
			showLoading(false);
			surveyBusy = false;
			return;
		}
		state.active = true;
		// The ValueType task in mode 0 does the step back on a new single-thread executor.
		Executors.newSingleThreadExecutor().execute(new ValueType(state, currentView, this, surveyCallback, s, 0));
	}

	/**
	 * Next: when the current screens are complete, and on the first page the survey limits allow
	 * another response, the answers are saved and the survey moves on (ValueType mode 1), finishing
	 * after its last page.
	 */
	public final void completeSurvey() {
		// Ignored while a task runs or another navigation is in progress.
		if (loadingState.active || surveyBusy) {
			return;
		}
		surveyBusy = true;
		inactivityTimer.stopTimer();
		autoNextController.cancelTimer();
		final SpeechController speech = speechController;
		if (speech.enabled) {
			speech.tts.stop();
			speech.speakingView = null;
		}
		showLoading(true);
		final BaseSurveyView currentView = (BaseSurveyView) screenSwitcher.getCurrentView();
		if (currentView == null) {
			showLoading(false);
			surveyBusy = false;
			SurveyResultExporter.showErrorDialog(this, new SurveyException(10, new Exception("Current survey view is NULL")), new SurveyButtonListener(this, 0));
			return;
		}
		// Check survey limits.
		final SurveyFlowController controller = surveyController;
		// Limits are checked only on the first screen: a window with a result limit above 0 blocks
		// a new response when its status cannot be loaded or its completed count has reached the
		// limit; with limit 10 and 10 completed results the alert is shown.
		if (controller.atFirstScreen) {
			try {
				final SurveyAlarm alarmWindow = controller.currentWindow;
				if ((alarmWindow != null) && (alarmWindow.resultLimit > 0)) {
					AlarmWindowStatus ws = null;
					try {
						ws = new AlarmResultLoader(0, alarmWindow).load();
					}
					catch (final SurveyException ex) {
						DiagnosticsLogger.logAppException(SurveyFlowController.class, ex);
					}
					if ((ws == null) || (ws.countCompletedResults(this) >= controller.currentWindow.resultLimit)) {
						// The alarm's own title and message replace the defaults when they are not
						// empty.
						String limitTitle = AppHelper.getString(this, 2131820810);
						String limitMessage = "Not Yet";
						final SurveyAlarm currentAlarm = surveyController.currentWindow;
						if (currentAlarm != null) {
							if (currentAlarm.limitTitle != null && currentAlarm.limitTitle.length() != 0) {
								limitTitle = currentAlarm.limitTitle;
							}
							if (currentAlarm.limitMessage != null && currentAlarm.limitMessage.length() != 0) {
								limitMessage = currentAlarm.limitMessage;
							}
						}
						messageDialogs.showAlertDialog(this, limitTitle, limitMessage);
						showLoading(false);
						surveyBusy = false;
						return;
					}
				}
			}
			catch (final Exception ex) {
				DiagnosticsLogger.logError(SurveyActivity.class, "Failed to check if survey can collect response. Aborting user request.");
				showLoading(false);
				surveyBusy = false;
				SurveyResultExporter.showErrorDialog(this, new SurveyException(10, new Exception("Failed to check if survey can collect response")),
						new SurveyButtonListener(this, 0));
				return;
			}
		}
		// An incomplete screen only removes the overlay; no task is started.
		if (!currentView.isComplete()) {
			showLoading(false);
			surveyBusy = false;
			// All questions are not complete, do nothing.
			return;
		}
		final SurveyDriver state = loadingState;
		final SurveyFlowController flow = surveyController;
		if (state.active) {
			showLoading(false);
			surveyBusy = false;
			return;
		}
		state.active = true;
		// The ValueType task in mode 1 saves and moves on, on a new single-thread executor.
		Executors.newSingleThreadExecutor().execute(new ValueType(state, currentView, this, surveyCallback, flow, 1));
	}

	/**
	 * Saves the current screen, resets the survey and either returns the result, exits to the menu or restarts the
	 * survey.
	 */
	public final void finishSurvey(final boolean enableGps, final boolean showResults, final boolean wipe, final boolean force) {
		// The timer is stopped and disabled until applySurveySettings enables it again on restart.
		inactivityTimer.stopTimer();
		inactivityTimer.running = false;
		if (enableGps) {
			// With the first flag set and force clear, the current view applies its answer and
			// saves; a validation failure is only logged, but failing to apply or save stops the
			// finish with an error.
			if (!force) {
				final BaseSurveyView currentView = (BaseSurveyView) screenSwitcher.getCurrentView();
				if (currentView != null) {
					try {
						currentView.applyAnswer(new DefaultCallbacks(21));
					}
					catch (final SurveyException ex) {
						showError(ex);
						return;
					}
					try {
						currentView.validate();
					}
					catch (final SurveyException ex) {
						DiagnosticsLogger.logError(SurveyActivity.class, "Current views screens did not validate their results. Continuing anyway.");
					}
					try {
						currentView.saveState();
					}
					catch (final SurveyException ex) {
						showError(ex);
						return;
					}
				}
			}
			final SurveyFlowController controller = surveyController;
			// On the first screen the result gets its start time once per run and the current
			// location when tracking is on; it is written back only if either changed, and a write
			// failure stops the finish.
			if (controller.atFirstScreen) {
				boolean update = false;
				final SurveyResponse result = controller.result;
				if (gpsPending) {
					result.startedAt = app.font.SurveyStore.currentTimestamp();
					gpsPending = false;
					update = true;
				}
				final SurveyLocationHelper helper = gpsHelper;
				if (helper.locationEnabled) {
					helper.applyLocation(result);
					update = true;
				}
				if (update) {
					try {
						WorkSpecDao.updateWorkSpec(this, result);
					}
					catch (final SurveyException ex) {
						DiagnosticsLogger.logError(SurveyActivity.class, "Unable to update survey result with GPS location");
						surveyBusy = false;
						showError(new SurveyException(8, new Exception("Unable to update survey result with GPS location")));
						return;
					}
				}
			}
		}
		else {
			// Without the first flag the current view only saves its state.
			final BaseSurveyView currentView = (BaseSurveyView) screenSwitcher.getCurrentView();
			if (currentView != null) {
				try {
					currentView.saveState();
				}
				catch (final SurveyException ex) {
					showError(ex);
					return;
				}
			}
		}
		// Store survey result properties...
		final long currentResultId = surveyController.result.serverId;
		final SurveyFlowController flow = surveyController;
		final SurveyResponse response = flow.result;
		final String currentResultGuid = response.notes;
		final boolean isAdminSurvey = response.ownerId != null;
		// Reset...
		try {
			flow.resetSurvey(this, enableGps, showResults);
		}
		catch (final SurveyException ioex) {
			// A reset failure is reported with code 8 and clears the busy flag.
			ioex.code = 8;
			showError(ioex);
			surveyBusy = false;
			return;
		}
		// In single call mode the caller gets result code 1 with SUCCESS and SURVEYRUNSUCCESS true
		// plus the result id and GUID.
		if (singleCallMode) {
			final Intent result = new Intent();
			result.putExtra("SUCCESS", true);
			result.putExtra("SURVEYRUNSUCCESS", true);
			result.putExtra("SURVEYRESULTID", currentResultId);
			result.putExtra("SURVEYRESULTGUID", currentResultGuid);
			setResult(1, result);
			finish();
			return;
		}
		try {
			// After an admin survey, outstanding incomplete baselines send the user to the menu
			// with force set, which adds FromBaseline; an error counting them is logged and
			// ignored.
			if (isAdminSurvey && BaselineStore.countIncompleteBaselines(this) > 0L) {
				exitToMenu(false, false, true);
				surveyBusy = false;
				return;
			}
		}
		catch (final SurveyException ex) {
			DiagnosticsLogger.logAppException(SurveyActivity.class, ex); // Ignore the error though.
		}
		// Unless wiping, the ShowAdminOnStartup and HideAdminOnPurchased settings, both true by
		// default, can send the user to the menu; a read error keeps showAdmin true and
		// isPurchased at its last value.
		if (!wipe) {
			boolean showAdmin;
			boolean isPurchased = true;
			try {
				Holder.ensureInitialized();
				final ActionDispatcher startupDispatcher = (ActionDispatcher) Holder.getInstance().source;
				showAdmin = SettingsStore.getBoolean((Context) startupDispatcher.target, SettingKey.ShowAdminOnStartup, true);
				Holder.ensureInitialized();
				final ActionDispatcher purchaseDispatcher = (ActionDispatcher) Holder.getInstance().source;
				isPurchased = SettingsStore.getBoolean((Context) purchaseDispatcher.target, SettingKey.HideAdminOnPurchased, true);
			}
			catch (final SurveyException sex) {
				showAdmin = true;
			}
			// Admin on startup without the purchased flag always returns to the menu.
			if (showAdmin && !isPurchased) {
				exitToMenu(false, false, false);
				surveyBusy = false;
				return;
			}
			// The survey record's readOnly column marks a purchased survey.
			if (showAdmin && isPurchased && !surveyController.survey.readOnly) {
				exitToMenu(false, false, false);
				surveyBusy = false;
				return;
			}
		}
		// Both flags are set for the next run before its screens are loaded.
		restartPending = true;
		gpsPending = true;
		final Question2[] all = surveyController.getScreens();
		// With no screens the method returns here, leaving surveyBusy as it was.
		if ((all == null) || (all.length == 0)) {
			return;
		}
		DiagnosticsLogger.logAction(SurveyActivity.class, "Restarting survey " + String.valueOf(surveyController.survey.recordId) + " at screen "
				+ all[0].screenId);
		try {
			// Starts a sync through the engine, holding the engine's lock; a missing engine is
			// ignored.
			final SurveyEngine engine = SurveyEngine.getInstance(this);
			synchronized (engine) {
				((SyncScheduler) engine.configHolder).startSync((Context) engine.context, true);
			}
		}
		catch (final SurveyException ex) {
		}
		// The restart reapplies settings, then builds the first screens with a ViewCreationTask
		// that has no completion runnable.
		applySurveySettings();
		showLoading(true);
		final SurveyDriver state = loadingState;
		final SurveyFlowController restartController = surveyController;
		final ActivityHolder2 callback = surveyCallback;
		boolean success = true;
		// A task already running makes the restart fail with an error.
		if (state.active) {
			success = false;
		}
		else {
			state.active = true;
			Executors.newSingleThreadExecutor().execute(new ViewCreationTask(state, this, restartController, all, callback, null));
		}
		if (!success) {
			surveyBusy = false;
			showLoading(false);
			showError(new SurveyException("Failed to restart survey", 8));
		}
	}

	/**
	 * Shows an error dialog for the given exception.
	 */
	public final void showError(final SurveyException ex) {
		// Every error shown here is marked with code 8, replacing the code it carried, and its
		// dialog uses SurveyButtonListener mode 1.
		ex.code = 8;
		SurveyResultExporter.showErrorDialog(this, ex, new SurveyButtonListener(this, 1));
	}

	/**
	 * Sets the overlay view to be shown over the screens.
	 */
	public final void setOverlayView(final View overlayView, final Releasable listener) {
		// Passing null removes the current overlay and its listener; passing the view already
		// shown changes nothing, and null with no overlay ends there too.
		if ((overlayView == null) && (this.overlayView != null)) {
			if (captureLayout != null) {
				captureLayout.removeView(this.overlayView);
			}
			this.overlayView = null;
			this.overlayListener = null;
			return;
		}
		if (this.overlayView == overlayView) {
			return;
		}
		// A different view replaces the old one and is added over the whole root layout.
		if (this.overlayView != null) {
			captureLayout.removeView(this.overlayView);
		}
		this.overlayView = overlayView;
		this.overlayListener = listener;
		final RelativeLayout.LayoutParams dropDownParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		dropDownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		dropDownParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		dropDownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		dropDownParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		captureLayout.addView(this.overlayView, dropDownParams);
	}

	// -------------- UI CALLBACK METHODS ----------------

	/**
	 * Toggles the display of the loading progress view.
	 */
	public final void showLoading(final boolean enabled) {
		// The old overlay is always removed first, so repeated calls never stack overlays and
		// false only removes.
		if (loadingOverlay != null) {
			captureLayout.removeView(loadingOverlay);
			loadingOverlay = null;
		}
		if (enabled) {
			loadingOverlay = new LinearLayout(this);
			loadingOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// The overlay is more opaque when SurveyEngine.sdkEnabled is true: alpha 128 instead
			// of 64.
			if (SurveyEngine.sdkEnabled == false) {
				loadingOverlay.setBackgroundColor(Color.argb(64, 128, 128, 128));
			} else {
				loadingOverlay.setBackgroundColor(Color.argb(128, 128, 128, 128));
			}

			// Touches on the overlay go to a TouchBlocker; the overlay takes focus so focus leaves
			// any input field below.
			loadingOverlay.setOnTouchListener(new TouchBlocker(1));
			loadingOverlay.setFocusable(true);
			loadingOverlay.setFocusableInTouchMode(true);
			captureLayout.addView(loadingOverlay);
			loadingOverlay.requestFocus();
			final FrameLayout progressLayout = new FrameLayout(this);
			// The spinner is centred in a strip as tall as the header.
			final int barHeight = this.header.getHeaderHeight();
			progressLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
			final ProgressBar progress = new ProgressBar(this);
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			progress.setLayoutParams(params);
			progress.setIndeterminate(true);
			progressLayout.addView(progress);
			loadingOverlay.addView(progressLayout);
			// The keyboard is hidden using the overlay's window token.
			hideKeyboard(loadingOverlay);
		}
	}

	/**
	 * Hides the keyboard from the interact keyboard controller
	 */
	@Override
	public void hideKeyboard(final View field) {
		// Focus is cleared first, then the keyboard is hidden for the field's window.
		field.clearFocus();
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
		keyboardShown = false;
	}

	/**
	 * Shows the keyboard for the interact keyboard controller
	 */
	@Override
	public void showKeyboard(final View field) {
		// On the first screen with a logo image shown the keyboard is not requested, but the flag
		// is still set.
		if (!surveyController.atFirstScreen || (logoHelper.question == null)) {
			field.requestFocus();
			final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(field, 0);
		}
		keyboardShown = true;
	}

}
