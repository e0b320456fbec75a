/*
 * Runs the administration area as one Activity: a title bar, a back button, a footer button, a
 * four-button menu bar and a two-slot ViewSwitcher of pages. When the device orientation does not
 * match, onCreate builds nothing and sets startupRedirected, and onStart, onStop, onDestroy and
 * onKeyDown then only call super. Otherwise onCreate builds the chrome and registers
 * surveyStateListener with the SurveyEngine dispatcher, and onStart uses the launching Intent to
 * pick a page. showScreen then builds that page, wires its views and swaps it into the switcher. A
 * permission request is carried through resumePending, pendingPermissionRequest and
 * pendingPermissionCallback, and onResume checks them once. An overlay view can cover the content,
 * and the back key releases it before the page sees the key.
 */
package com.teltaria.engine.activity;

import app.admin.AdminScreenSwitcher;
import app.admin.AdminSettingsPage;
import app.admin.AuthCallback;
import app.admin.AuthCallback2;
import app.admin.AuthCallback3;
import app.admin.AuthCallback4;
import app.admin.BaseScreen;
import app.admin.ButtonClickListener;
import app.admin.CheckedChangeListener;
import app.admin.DeviceRegistrationScreen;
import app.admin.ExclusiveToggleListener;
import app.admin.FieldTextWatcher;
import app.admin.FieldTextWatcher2;
import app.admin.FieldTextWatcher3;
import app.admin.HandlerView;
import app.admin.InfoScreen;
import app.admin.PageCallback;
import app.admin.PasswordCallback;
import app.admin.PasswordCallback2;
import app.admin.RegistrationClickListener;
import app.admin.ScreenHost;
import app.admin.ScreenMessageHandler;
import app.admin.SetupClickListener;
import app.admin.StartupAuthClickListener;
import app.admin.StartupAuthFragment;
import app.admin.SurveyClickHandler;
import app.admin.SurveyStartCallback;
import app.admin.ToggleExclusiveListener;

import app.survey.alarm.AlarmResultLoader;
import app.survey.alarm.SurveyAlarmManager;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.alarm.SurveyRunner;
import app.survey.alarm.WorkRequestBuilder;

import app.controller.ActivityHolder;
import app.controller.AdminClickListener;
import app.controller.AdminTextUpdater;
import app.controller.GradientShaderFactory;
import app.controller.Refreshable;

import app.survey.db.DeviceConfig;

import app.diagnostics.DiagnosticsLogger;

import app.dialog.AdminDialogListener;
import app.dialog.DialogManager;
import app.dialog.DismissResetListener;

import app.dispatch.ActionDispatcher;
import app.dispatch.AutoUploadHelper;

import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;

import app.theme.BarcodeScannerController;

import listeners.RightIconClickListener;

import app.font.CompatHelper;

import app.http.TaggedHolder;

import mapping.JobTypeMapper;

import survey.SurveyUtils;

import app.util.AppUtils;

import app.view.SurveyHelper;

import work.runtime.WorkSpecDao;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import androidx.core.content.ContextCompat;

import com.teltaria.engine.R;
import com.teltaria.engine.widget.AdvancedButton;
import com.teltaria.engine.widget.AutoResizeTextView;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineEditText;
import com.teltaria.engine.widget.SurveyEngineTextView;
import com.teltaria.engine.widget.uxui.UiIconTextBox;
import com.teltaria.engine.widget.uxui.UiLabel;

@SuppressLint("Registered")
public class AdminActivity extends Activity {
	// CONSTANTS
	private static final int PERMISSION_NONE = 1;
	/**
	 * Codes kept in pendingPermissionRequest and tested by hasRequiredPermission; PERMISSION_NONE
	 * always counts as granted there.
	 */
	private static final int PERMISSION_CAMERA = 2;
	private static final int PERMISSION_FILESYSTEM = 3;
	private static final int PERMISSION_LOCATION = 4;

	//DATA
			
	public boolean startupRedirected = false;

	/**
	 * While true, onStart skips all of its page setup and onStop skips its teardown, so the
	 * visible page and any overlay survive. The next onResume clears the flag and acts on the
	 * pending permission fields.
	 */
	public boolean resumePending = false;
	/**
	 * One of the PERMISSION_* codes. onResume puts it back to PERMISSION_NONE in every case except
	 * a location request whose permission is still missing.
	 */
	public int pendingPermissionRequest = PERMISSION_NONE;
	/**
	 * Refreshed by onResume only if the pending permission has been granted by then; it is cleared
	 * afterwards either way.
	 */
	public Refreshable pendingPermissionCallback = null;			
			 
	//UI
	public RelativeLayout contentLayout;
	/**
	 * Holds at most two BaseScreen pages: showScreen keeps the current page as the outgoing view
	 * and replaces the other slot with the new page.
	 */
	public ViewSwitcher pageSwitcher;
	public SurveyEngineButton backButton;	
	public AutoResizeTextView titleText;
	public AutoResizeTextView subtitleText;
	/**
	 * Hidden and disabled on every full onStart; nothing in this class shows it again.
	 */
	public SurveyEngineButton footerButton;
	
	//Menu
	public LinearLayout buttonBar;
	public AdvancedButton firstMenuButton;
	public AdvancedButton secondMenuButton;
	public AdvancedButton thirdMenuButton;
	public AdvancedButton fourthMenuButton;
	
	/**
	 * Read from a resource in onCreate. When true, showScreen ignores screen 3 and the third menu
	 * button becomes a non-clickable icon with no label.
	 */
	public boolean useCompactMenu;

    /**
     * Shared by showErrorDialog and the lifecycle methods; its visible flag is true only between
     * onResume and onPause, so the error dialog cannot open while the activity is paused.
     */
    public DialogManager dialogController;
    /**
     * Added to WorkRequestBuilder's callbacks in onResume and removed in onPause, so it only
     * listens while the activity is in the foreground.
     */
    public SurveyRunner networkListener;
        
	// Menu button clicks
	public AdminClickListener menuClickListener = new AdminClickListener(this, 0);
	/**
	 * Set only as the first menu button's disabled-click listener, so it fires when that button is
	 * pressed while it is the current page's button.
	 */
	public ActionDispatcher disabledClickListener = new ActionDispatcher(29, this);
	
	// General back button clicks
	public AdminClickListener backClickListener = new AdminClickListener(this, 1);
	/**
	 * Added to the engine dispatcher's listeners in onCreate and removed in onDestroy under the
	 * same engine lock.
	 */
	public ActivityHolder surveyStateListener = new ActivityHolder(this, 0);

	/**
	 * Full-size view laid over contentLayout; setOverlayView is the only method here that changes
	 * it, and onStop removes it.
	 */
	public View overlayView = null;
	/**
	 * Owner of overlayView. The back key calls its release() instead of passing the key to the
	 * page.
	 */
	public StartupAuthFragment overlayHandler = null;

	/**
	 * Paints the window background through a PaintDrawable whenever the useSolidBackground
	 * resource is false.
	 */
	public final GradientShaderFactory backgroundShaderFactory = new GradientShaderFactory(this, 0);

	
	/**
	 * Location counts as granted when CompatHelper finds the fine location permission held.
	 * Unknown values return false.
	 */
	public final boolean hasRequiredPermission(int perm)
	{
		if ( perm == PERMISSION_NONE)
			return true;
		if ( perm == PERMISSION_CAMERA)
		{
			return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		}
		if ( perm == PERMISSION_FILESYSTEM)
			return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		
		if ( perm == PERMISSION_LOCATION)
			return !CompatHelper.lacksFineLocationPermission(this);
		
		return false;
	}
	
	/**
	 * Shows the invalid-configuration alert. It opens only when no progress dialog or alert is
	 * already open and the dialogs are marked visible, so repeated calls never stack alerts and
	 * nothing opens while the activity is paused. The alert is stored in
	 * dialogController.alertDialog, so later calls see it and do nothing.
	 */
	public final void showErrorDialog( boolean retry)
	{
		
		if ( dialogController.progressDialog == null && dialogController.visible &&  dialogController.alertDialog == null )
		{	
			AlertDialog.Builder builder = app.dialog.AppUtils.createAlertBuilder(this);
			dialogController.alertDialog = builder.create();
			((AlertDialog)dialogController.alertDialog).setTitle( AppHelper.getString(this, R.string.Error) );
			((AlertDialog)dialogController.alertDialog).setMessage( AppHelper.getString(this, R.string.InvalidConfigurationMessage) );

			((AlertDialog)dialogController.alertDialog).setCancelable(false);
			// With retry the alert has a single Retry button (AdminDialogListener mode 0). Without
			// it the user gets Start Over (mode 1) and Close (DismissResetListener mode 4).
			if ( retry)
			{
				((AlertDialog)dialogController.alertDialog).setButton( AppHelper.getString(this, R.string.Retry) , new AdminDialogListener( dialogController, this, 0) );
			}
			else
			{	
				((AlertDialog)dialogController.alertDialog).setButton( AppHelper.getString(this, R.string.StartOver) , new AdminDialogListener(dialogController, this, 1) );
				((AlertDialog)dialogController.alertDialog).setButton2( AppHelper.getString(this, R.string.Close), new DismissResetListener( dialogController, 4) );
			}
			((AlertDialog)dialogController.alertDialog).show();
		}
	}

	
	/**
	 * When the subtitleVisible resource is false the subtitle keeps its state, which onCreate set
	 * to GONE. When it is true, the subtitle is shown only for a non-zero server connection id,
	 * for example VISIBLE for id 7 and GONE for 0. onStart catches and logs the SurveyException
	 * this may throw.
	 */
	public final void updateSubtitleVisibility(Context context) throws SurveyException
	{	
		boolean ssl = context.getResources().getBoolean(R.bool.subtitleVisible);
		
		if ( ssl)
		{	
			int serverConnectionId = SurveyUtils.getServerConnectionId();  
			if ( serverConnectionId != 0)
				subtitleText.setVisibility(View.VISIBLE);
			else
			{	
				subtitleText.setVisibility(View.GONE);
			}
		}						
	}
	
	/**
	 * Passing a null view removes the current overlay and clears both fields. Passing a different
	 * view replaces the old overlay with the new one and its handler. Passing the view already
	 * shown, or null when there is no overlay, changes nothing.
	 */
	public final void setOverlayView( StartupAuthFragment handler, View v)
	{
		if ( v == null && overlayView != null)
		{
			if ( contentLayout != null)
				contentLayout.removeView(overlayView);
			overlayView = null;
			overlayHandler = null;
		}	
		else
		if ( overlayView != v)
		{	
			if ( overlayView != null)
			{
				contentLayout.removeView(overlayView);
			}
			
			overlayView = v;
			overlayHandler = handler;

			// MATCH_PARENT together with alignment to all four parent edges stretches the overlay
			// over the whole content layout. Being added after the existing children, it draws on
			// top of them.
			RelativeLayout.LayoutParams lpX = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
			lpX.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lpX.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpX.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lpX.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			contentLayout.addView( overlayView, lpX);
		}	
	}
	
	/**
	 * Does nothing for screen 0, or for screen 3 when useCompactMenu is set. Otherwise it
	 * re-enables all four menu buttons and lets JobTypeMapper.mapType(screen) choose a page; each
	 * page then disables its own menu button again. A mapped value with no case leaves sv null, so
	 * no swap happens, but the buttons stay enabled.
	 */
	public final void showScreen(int screen)
	{						
		if ( screen == 0 || (  useCompactMenu && screen == 3) )
			return;
			
		firstMenuButton.setEnabled(true);
		secondMenuButton.setEnabled(true);
		thirdMenuButton.setEnabled(true);
		fourthMenuButton.setEnabled(true);
		
		BaseScreen sv = null;
		switch(JobTypeMapper.mapType(screen))
		{
		case 0:
			{
				// A page holding its own nested ViewSwitcher, which is looked up right after the
				// layout is inflated.
				AdminScreenSwitcher host = new AdminScreenSwitcher( this );
				sv = host;
				sv.setContentView(2131492944);
				host.screens = (ViewSwitcher)sv.findViewById(2131296342);
				firstMenuButton.setEnabled(false);
			}
			break;

		// The resource flags are checked in order and the first true one picks the registration
		// page. HandlerView is the fallback when none are set.
		case 1:
			if ( getResources().getBoolean(2131034139))
			{
				DeviceRegistrationScreen reg = new DeviceRegistrationScreen(this);
				sv = reg;
				// Every state field is reset before the layout is inflated. The listeners are
				// built first so that each view found below can attach its listener straight away.
				reg.authMode = true;
				reg.pendingFlag = true;
				reg.showDisclaimer = false;
				reg.deviceNameLocked = false;
				reg.passwordHidden = false;
				reg.deviceNameSuffix = "";
				reg.passwordValue = "";
				reg.disclaimerText = "";
				reg.tapCountA = 0;
				reg.tapCountB = 0;
				reg.tapCountC = 0;
				reg.deviceNameWatcher = new FieldTextWatcher(reg, 0);
				reg.passwordWatcher = new FieldTextWatcher(reg, 1);
				reg.surveyCallback = new ScreenMessageHandler(sv, 3);
				reg.loginListener = new RegistrationClickListener(reg, 1);
				reg.logoutListener = new RegistrationClickListener(reg, 2);
				reg.resetListener = new RegistrationClickListener(reg, 3);
				reg.skipListener = new RegistrationClickListener(reg, 4);
				reg.firstProfileListener = new RegistrationClickListener(reg, 5);
				reg.deviceNamePrefixListener = new RegistrationClickListener(reg, 6);
				reg.secondProfileListener = new RegistrationClickListener(reg, 0);
				reg.firstProfileToggleListener = new ExclusiveToggleListener(reg, 0);
				reg.secondProfileToggleListener = new ExclusiveToggleListener(reg, 1);
				// Sign-in and survey download report to the AuthCallback2 pair, the upload before
				// a sign-out and the username change to the AuthCallback pair, and the sign-out
				// itself to the loader.
				reg.firstProfileClickHandler = new AuthCallback2(reg, 0);
				reg.firstProfileCallback = new AuthCallback(reg, 0);
				reg.videoOverlay = new AlarmResultLoader(4, sv);
				reg.secondProfileClickHandler = new AuthCallback2(reg, 1);
				reg.secondProfileCallback = new AuthCallback(reg, 1);
				sv.setContentView(2131492954);
				reg.titleText = (SurveyEngineTextView)sv.findViewById(2131296348);
				reg.deviceNameField = (SurveyEngineEditText)sv.findViewById(2131296349);
				reg.deviceNameField.addTextChangedListener(reg.deviceNameWatcher);
				reg.passwordLabel = (SurveyEngineTextView)sv.findViewById(2131296350);
				reg.passwordField = (SurveyEngineEditText)sv.findViewById(2131296351);
				reg.passwordField.addTextChangedListener(reg.passwordWatcher);
				reg.loginButton = (SurveyEngineButton)sv.findViewById(2131296352);
				reg.loginButton.setOnClickListener(reg.loginListener);
				reg.logoutButton = (SurveyEngineButton)sv.findViewById(2131296358);
				reg.logoutButton.setOnClickListener(reg.logoutListener);
				reg.resetButton = (SurveyEngineButton)sv.findViewById(2131296383);
				reg.resetButton.setOnClickListener(reg.resetListener);
				reg.skipButton = (SurveyEngineButton)sv.findViewById(2131296368);
				reg.skipButton.setOnClickListener(reg.skipListener);
				reg.profilesRow = (LinearLayout)sv.findViewById(2131296379);
				reg.firstProfileName = (SurveyEngineTextView)sv.findViewById(2131296370);
				reg.firstProfileRow = (LinearLayout)sv.findViewById(2131296372);
				reg.firstProfileRow.setOnClickListener(reg.firstProfileListener);
				reg.firstProfileToggle = (ToggleButton)sv.findViewById(2131296373);
				// All three texts are cleared so the toggle shows no on or off label; the same is
				// done for every toggle on these pages.
				reg.firstProfileToggle.setText(null);
				reg.firstProfileToggle.setTextOn(null);
				reg.firstProfileToggle.setTextOff(null);
				reg.firstProfileToggle.setOnCheckedChangeListener(reg.firstProfileToggleListener);
				reg.firstProfileIcon = (ImageView)sv.findViewById(2131296371);
				reg.secondProfileName = (SurveyEngineTextView)sv.findViewById(2131296374);
				reg.secondProfileRow = (LinearLayout)sv.findViewById(2131296376);
				reg.secondProfileRow.setOnClickListener(reg.secondProfileListener);
				reg.secondProfileToggle = (ToggleButton)sv.findViewById(2131296377);
				reg.secondProfileToggle.setText(null);
				reg.secondProfileToggle.setTextOn(null);
				reg.secondProfileToggle.setTextOff(null);
				reg.secondProfileToggle.setOnCheckedChangeListener(reg.secondProfileToggleListener);
				reg.secondProfileIcon = (ImageView)sv.findViewById(2131296375);
				reg.statusText = (SurveyEngineTextView)sv.findViewById(2131296378);
				reg.deviceNamePrefix = (SurveyEngineTextView)sv.findViewById(2131296356);
				reg.deviceNamePrefix.setOnClickListener(reg.deviceNamePrefixListener);
				LinearLayout container = (LinearLayout)sv.findViewById(2131296353);
				reg.photoRow = container;
				// Only when this resource flag is set does the row get an image, created here and
				// hidden. It has zero layout weight and fills the row in both directions.
				if ( sv.getResources().getBoolean(2131034137))
				{
					ImageView image = new ImageView(this);
					reg.photoIcon = image;
					image.setVisibility(View.GONE);
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					container.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));
				}
				// The registration variant counts as the second menu button's page, so that button
				// is disabled while this page is shown.
				secondMenuButton.setEnabled(false);
			}
			else
			if ( getResources().getBoolean(2131034170))
			{
				StartupAuthFragment auth = new StartupAuthFragment(this);
				sv = auth;
				// Same setup order as the registration page: reset the fields, build the
				// listeners, inflate, look up the views and attach the listeners.
				auth.busy = false;
				auth.hidePassword = false;
				auth.showIntro = false;
				auth.isReadOnly = false;
				auth.deviceName = "";
				auth.passwordText = "";
				auth.headerText = "";
				auth.attemptCount = 0;
				auth.lastAttemptCount = 0;
				auth.loginErrorCount = 0;
				auth.deviceNameWatcher = new FieldTextWatcher3(auth, 0);
				auth.passwordWatcher = new FieldTextWatcher3(auth, 1);
				auth.surveyListener = new ScreenMessageHandler(sv, 2);
				auth.submitClickListener = new StartupAuthClickListener(auth, 4);
				auth.resetClickListener = new StartupAuthClickListener(auth, 5);
				auth.deviceClickListener = new StartupAuthClickListener(auth, 6);
				auth.registerClickListener = new StartupAuthClickListener(auth, 0);
				auth.demoClickListener = new StartupAuthClickListener(auth, 1);
				auth.leftOptionClickListener = new StartupAuthClickListener(auth, 2);
				auth.rightOptionClickListener = new StartupAuthClickListener(auth, 3);
				auth.leftToggleListener = new ToggleExclusiveListener(auth, 0);
				auth.rightToggleListener = new ToggleExclusiveListener(auth, 1);
				// Sign-in and survey download report to the SurveyStartCallback pair, the upload
				// before a sign-out and the device name change to the PasswordCallback2 pair, and
				// the sign-out itself to AuthCallback4.
				auth.firstLoginCallback = new SurveyStartCallback(auth, 0);
				auth.firstCheckCallback = new PasswordCallback2(auth, 0);
				auth.endSessionCallback = new AuthCallback4(auth);
				auth.secondLoginCallback = new SurveyStartCallback(auth, 1);
				auth.secondCheckCallback = new PasswordCallback2(auth, 1);
				sv.setContentView(2131492953);
				auth.deviceLabel = (SurveyEngineTextView)sv.findViewById(2131296348);
				auth.deviceNameField = (SurveyEngineEditText)sv.findViewById(2131296349);
				auth.deviceNameField.addTextChangedListener(auth.deviceNameWatcher);
				auth.passwordLabel = (SurveyEngineTextView)sv.findViewById(2131296350);
				auth.passwordField = (SurveyEngineEditText)sv.findViewById(2131296351);
				auth.passwordField.addTextChangedListener(auth.passwordWatcher);
				auth.submitButton = (SurveyEngineButton)sv.findViewById(2131296352);
				auth.submitButton.setOnClickListener(auth.submitClickListener);
				auth.resetButton = (SurveyEngineButton)sv.findViewById(2131296358);
				auth.resetButton.setOnClickListener(auth.resetClickListener);
				auth.deviceButton = (SurveyEngineButton)sv.findViewById(2131296383);
				auth.deviceButton.setOnClickListener(auth.deviceClickListener);
				auth.demoButton = (SurveyEngineButton)sv.findViewById(2131296368);
				auth.demoButton.setOnClickListener(auth.demoClickListener);
				auth.registerButton = (SurveyEngineButton)sv.findViewById(2131296347);
				auth.registerButton.setOnClickListener(auth.registerClickListener);
				auth.surveyLayout = (LinearLayout)sv.findViewById(2131296379);
				auth.leftTitle = (SurveyEngineTextView)sv.findViewById(2131296370);
				auth.leftOptionLayout = (LinearLayout)sv.findViewById(2131296372);
				auth.leftOptionLayout.setOnClickListener(auth.leftOptionClickListener);
				auth.leftToggle = (ToggleButton)sv.findViewById(2131296373);
				auth.leftToggle.setText(null);
				auth.leftToggle.setTextOn(null);
				auth.leftToggle.setTextOff(null);
				auth.leftToggle.setOnCheckedChangeListener(auth.leftToggleListener);
				auth.leftIcon = (ImageView)sv.findViewById(2131296371);
				auth.rightTitle = (SurveyEngineTextView)sv.findViewById(2131296374);
				auth.rightOptionLayout = (LinearLayout)sv.findViewById(2131296376);
				auth.rightOptionLayout.setOnClickListener(auth.rightOptionClickListener);
				auth.rightToggle = (ToggleButton)sv.findViewById(2131296377);
				auth.rightToggle.setText(null);
				auth.rightToggle.setTextOn(null);
				auth.rightToggle.setTextOff(null);
				auth.rightToggle.setOnCheckedChangeListener(auth.rightToggleListener);
				auth.rightIcon = (ImageView)sv.findViewById(2131296375);
				auth.statusView = (SurveyEngineTextView)sv.findViewById(2131296378);
				LinearLayout container = (LinearLayout)sv.findViewById(2131296353);
				auth.headerLayout = container;
				// Unlike the registration page, the optional image keeps its aspect ratio through
				// adjustViewBounds and wraps its content height.
				if ( sv.getResources().getBoolean(2131034137))
				{
					ImageView image = new ImageView(this);
					auth.headerImage = image;
					image.setVisibility(View.GONE);
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					image.setAdjustViewBounds(true);
					container.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				// The scanner helper holds the page's context and the page itself; the scanner
				// view is created when a scan starts.
				Context context = sv.getContext();
				BarcodeScannerController holder = new BarcodeScannerController();
				holder.scannerView = null;
				holder.context = context;
				auth.cameraHolder = holder;
				holder.target = sv;
				secondMenuButton.setEnabled(false);
			}
			else
			if ( getResources().getBoolean(2131034158))
			{
				// Used when neither earlier flag is set but this one is. Its listeners are local,
				// apart from the four callbacks kept on the page.
				AdminSettingsPage ui = new AdminSettingsPage(this);
				sv = ui;
				ui.protectionEnabled = false;
				ui.pendingSubmit = false;
				ui.purchasePending = false;
				ui.pendingRequest = false;
				ui.retryCountA = 0;
				ui.retryCountB = 0;
				ui.counter = 0;
				// ButtonClickListener modes 0, 1 and 2 go to the primary button, the secondary
				// button and the footer icon.
				ButtonClickListener connectClick = new ButtonClickListener(ui, 0);
				ButtonClickListener scanClick = new ButtonClickListener(ui, 1);
				// The boxes' right icons take their presses themselves, so the shared listener has
				// nothing to do. Both icons start hidden.
				RightIconClickListener iconClick = new RightIconClickListener() { };
				ButtonClickListener settingsClick = new ButtonClickListener(ui, 2);
				ui.submitCallback = new PageCallback(ui, 0);
				ui.trialCallback = new ActionDispatcher(2, sv);
				ui.purchaseCallback = new TaggedHolder(3, sv);
				ui.resetCallback = new PageCallback(ui, 1);
				sv.setContentView(2131492952);
				UiLabel nameLabel = (UiLabel)sv.findViewById(2131296366);
				UiIconTextBox nameBox = (UiIconTextBox)sv.findViewById(2131296381);
				ui.secondaryField = nameBox;
				nameBox.setOnRightIconClickListener(iconClick);
				nameBox.setRightIconVisible(false);
				UiLabel passwordLabel = (UiLabel)sv.findViewById(2131296361);
				UiIconTextBox passwordBox = (UiIconTextBox)sv.findViewById(2131296380);
				ui.passwordField = passwordBox;
				passwordBox.setOnRightIconClickListener(iconClick);
				passwordBox.setRightIconVisible(false);
				ui.contentLayout = (LinearLayout)sv.findViewById(2131296367);
				ui.headerIcon = (ImageView)sv.findViewById(2131296359);
				ui.titleLabel = (UiLabel)sv.findViewById(2131296362);
				ui.subtitleLabel = (UiLabel)sv.findViewById(2131296363);
				ui.hintLabel = (UiLabel)sv.findViewById(2131296364);
				ui.primaryButton = (SurveyEngineButton)sv.findViewById(2131296354);
				ui.primaryButton.setOnClickListener(connectClick);
				ui.separator = (UiLabel)sv.findViewById(2131296365);
				ui.secondaryButton = (SurveyEngineButton)sv.findViewById(2131296355);
				ui.secondaryButton.setOnClickListener(scanClick);
				ui.footerIcon = (ImageView)sv.findViewById(2131296360);
				ui.footerIcon.setOnClickListener(settingsClick);
				secondMenuButton.setEnabled(false);
			}
			else
			{
				// Used when none of the three resource flags is set. It is wired like the
				// registration page, with FieldTextWatcher2, SetupClickListener and
				// CheckedChangeListener in place of its listener types.
				HandlerView basic = new HandlerView(this);
				sv = basic;
				basic.nameFieldVisible = true;
				basic.pinHidden = false;
				basic.autoStart = false;
				basic.savedName = "";
				basic.savedPin = "";
				basic.headerOverride = "";
				basic.attemptsA = 0;
				basic.attemptsB = 0;
				basic.attemptsC = 0;
				basic.nameWatcher = new FieldTextWatcher2(basic, 0);
				basic.pinWatcher = new FieldTextWatcher2(basic, 1);
				basic.statusListener = new ScreenMessageHandler(sv, 1);
				basic.primaryAction = new SetupClickListener(basic, 0);
				basic.secondaryAction = new SetupClickListener(basic, 1);
				basic.tertiaryAction = new SetupClickListener(basic, 2);
				basic.skipAction = new SetupClickListener(basic, 3);
				basic.panelAction = new SetupClickListener(basic, 4);
				basic.rowAction = new SetupClickListener(basic, 5);
				basic.firstToggleListener = new CheckedChangeListener(basic, 0);
				basic.secondToggleListener = new CheckedChangeListener(basic, 1);
				// Sign-in and survey download report to the PasswordCallback pair, the upload
				// before a sign-out and the username change to the AuthCallback3 pair, and the
				// sign-out itself to the loader.
				basic.passwordCallback = new PasswordCallback(basic, 0);
				basic.authCallback = new AuthCallback3(basic, 0);
				basic.alarmLoader = new AlarmResultLoader(3, sv);
				basic.secondPasswordCallback = new PasswordCallback(basic, 1);
				basic.secondAuthCallback = new AuthCallback3(basic, 1);
				sv.setContentView(2131492950);
				basic.titleLabel = (SurveyEngineTextView)sv.findViewById(2131296348);
				basic.nameField = (SurveyEngineEditText)sv.findViewById(2131296349);
				basic.nameField.addTextChangedListener(basic.nameWatcher);
				basic.nameLabel = (SurveyEngineTextView)sv.findViewById(2131296350);
				basic.pinField = (SurveyEngineEditText)sv.findViewById(2131296351);
				basic.pinField.addTextChangedListener(basic.pinWatcher);
				basic.primaryButton = (SurveyEngineButton)sv.findViewById(2131296352);
				basic.primaryButton.setOnClickListener(basic.primaryAction);
				basic.secondaryButton = (SurveyEngineButton)sv.findViewById(2131296358);
				basic.secondaryButton.setOnClickListener(basic.secondaryAction);
				basic.tertiaryButton = (SurveyEngineButton)sv.findViewById(2131296383);
				basic.tertiaryButton.setOnClickListener(basic.tertiaryAction);
				basic.skipButton = (SurveyEngineButton)sv.findViewById(2131296368);
				basic.skipButton.setOnClickListener(basic.skipAction);
				basic.choiceLayout = (LinearLayout)sv.findViewById(2131296379);
				basic.firstTitle = (SurveyEngineTextView)sv.findViewById(2131296370);
				basic.firstOptionLayout = (LinearLayout)sv.findViewById(2131296372);
				basic.firstOptionLayout.setOnClickListener(basic.panelAction);
				basic.firstToggle = (ToggleButton)sv.findViewById(2131296373);
				basic.firstToggle.setText(null);
				basic.firstToggle.setTextOn(null);
				basic.firstToggle.setTextOff(null);
				basic.firstToggle.setOnCheckedChangeListener(basic.firstToggleListener);
				basic.firstIcon = (ImageView)sv.findViewById(2131296371);
				basic.secondTitle = (SurveyEngineTextView)sv.findViewById(2131296374);
				basic.secondOptionLayout = (LinearLayout)sv.findViewById(2131296376);
				basic.secondOptionLayout.setOnClickListener(basic.rowAction);
				basic.secondToggle = (ToggleButton)sv.findViewById(2131296377);
				basic.secondToggle.setText(null);
				basic.secondToggle.setTextOn(null);
				basic.secondToggle.setTextOff(null);
				basic.secondToggle.setOnCheckedChangeListener(basic.secondToggleListener);
				basic.secondIcon = (ImageView)sv.findViewById(2131296375);
				basic.hintView = (SurveyEngineTextView)sv.findViewById(2131296378);
				secondMenuButton.setEnabled(false);
			}
			break;
			
		case 2:
			{
				// Another page with a nested switcher. Its menu button is the third one, which
				// useCompactMenu turns into a non-clickable icon.
				ScreenHost handler = new ScreenHost(this);
				sv = handler;
				sv.setContentView(2131492956);
				handler.switcher = (ViewSwitcher)sv.findViewById(2131296456);
				thirdMenuButton.setEnabled(false);
			}
			break;
			
		case 3:
			{
				InfoScreen info = new InfoScreen(this);
				sv = info;
				// The page's only listener; it handles the OK button.
				info.helperListener = new SurveyClickHandler(17, sv);
				sv.setContentView(2131492955);
				info.headingText = (SurveyEngineTextView)sv.findViewById(2131296387);
				info.firstLineText = (SurveyEngineTextView)sv.findViewById(2131296385);
				info.secondLineText = (SurveyEngineTextView)sv.findViewById(2131296388);
				info.thirdLineText = (SurveyEngineTextView)sv.findViewById(2131296386);
				info.okButton = (SurveyEngineButton)sv.findViewById(2131296384);
				info.okButton.setOnClickListener(info.helperListener);
				fourthMenuButton.setEnabled(false);
			}
			break;
		}

		// The new page fills the frame, and the current page is stopped before it is pushed out.
		// With fewer than two children the page is simply added. Otherwise the child that is not
		// current is removed and closed first. For example, with [A current, B], adding C closes B
		// and gives [A, C], and showNext then moves to C. After onStart's removeAllViews the
		// single new child is shown directly.
		if ( sv != null)
		{					
			sv.setLayoutParams(new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			if ( pageSwitcher.getCurrentView() != null)
			{
				((BaseScreen)pageSwitcher.getCurrentView()).stop();
			}
			
			if ( pageSwitcher.getChildCount() < 2)
				pageSwitcher.addView(sv);
			else
			{
				BaseScreen scrap;
				if ( pageSwitcher.getCurrentView() == pageSwitcher.getChildAt(0) )
				{
					scrap = ((BaseScreen)pageSwitcher.getChildAt(1));
					pageSwitcher.removeViewAt(1);
				}
				else
				{
					scrap = ((BaseScreen)pageSwitcher.getChildAt(0));
					pageSwitcher.removeViewAt(0);					
				}
				scrap.close();
				pageSwitcher.addView(sv);
			}
			// The title comes from the incoming page. show() runs after showNext, so the page
			// starts once it is the displayed child.
			titleText.setText( sv.getHeaderString());
			pageSwitcher.showNext();
			sv.show();
		}
	}    
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		// Returning from either settings screen (request codes 19976 and 19977) refreshes the
		// alarms. The branches differ only in which context is passed: the activity when no alert
		// or exact-alarm prompt is due, and the application context otherwise.
		if ( requestCode == 19976 || requestCode == 19977 )
		{
			if (!(AppUtils.shouldShowAlerts(this) ) && !SurveyAlarmScheduler.shouldPromptExactAlarm(this) )
			{
				SurveyAlarmScheduler.refreshAlarms(this);
			}
			else
				SurveyAlarmScheduler.refreshAlarms( getApplicationContext() );
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// The dialog manager and network listener are made before the orientation check, because
		// onPause and onResume use them without testing startupRedirected.
		super.onCreate(savedInstanceState);		
		dialogController = new DialogManager();
        networkListener = new SurveyRunner(this, dialogController, true, new AlarmResultLoader(29, this) );
        
		// On an orientation mismatch, a placeholder layout is set only in landscape and AppUtils
		// applies an adaptive orientation. The method then returns with no chrome built, which is
		// why the other lifecycle methods check startupRedirected.
		if ( !AppUtils.matchesDeviceOrientation(this))
        {
            if (AppUtils.isLandscape(this))
                setContentView(R.layout.absolutepixelslayout);
			AppUtils.setAdaptiveOrientation(this);
			startupRedirected = true;

			return;
		}
		startupRedirected = false;
		// The session started here is cleared at the end of onCreate, and onDestroy calls
		// endSession.
		SurveyEngine.startSession(this);
		
		// The no-title window feature has to be requested before setContentView, as Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin);

        contentLayout = (RelativeLayout)findViewById(R.id.RelativeLayout01);        
		pageSwitcher = (ViewSwitcher)findViewById(R.id.ViewSwitcherA);
		// Posted, so AdminTextUpdater runs on the UI thread after onCreate has returned and the
		// switcher is attached.
		pageSwitcher.post(new AdminTextUpdater(this, 0));
		
		titleText = (AutoResizeTextView)findViewById(R.id.SurveyEngineTextViewTitle);
    	
		subtitleText = (AutoResizeTextView)findViewById(R.id.SurveyEngineTextViewSubtitle);
		// Starts hidden; onStart's updateSubtitleVisibility decides whether it shows.
		subtitleText.setVisibility(View.GONE);

		backButton = (SurveyEngineButton)findViewById(R.id.SurveyEngineButtonBack);
		backButton.setOnClickListener(backClickListener);        		
		
		footerButton = (SurveyEngineButton)findViewById(R.id.SurveyEngineButtonBody);

		buttonBar = (LinearLayout)findViewById(R.id.LinearLayoutButton);						
		firstMenuButton = (AdvancedButton)findViewById(R.id.AdvancedButtonA);
        firstMenuButton.setOnClickListener( menuClickListener);
        // Only the first menu button reacts to presses while disabled.
        firstMenuButton.setOnDisabledClickListener( disabledClickListener);
        secondMenuButton = (AdvancedButton)findViewById(R.id.AdvancedButtonB);
        secondMenuButton.setOnClickListener( menuClickListener);
        thirdMenuButton = (AdvancedButton)findViewById(R.id.AdvancedButtonC);
        thirdMenuButton.setOnClickListener( menuClickListener);
        fourthMenuButton = (AdvancedButton)findViewById(R.id.AdvancedButtonD);
        fourthMenuButton.setOnClickListener( menuClickListener);
        
        // When menu buttons are in use, the fourth one is hidden: INVISIBLE in landscape keeps its
        // space in the bar, while GONE in portrait gives that space to the other buttons.
        if ( getResources().getBoolean(R.bool.useMenuButtons) )
        {
        	if ( AppUtils.isLandscape(this) )
				fourthMenuButton.setVisibility( View.INVISIBLE );
			else
				fourthMenuButton.setVisibility( View.GONE );
        }
        useCompactMenu = getResources().getBoolean(R.bool.compactMenu);
        // The compact menu turns the third button into an icon-only, non-clickable control, and
        // showScreen refuses screen 3.
        if ( useCompactMenu)
        {
            thirdMenuButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_menu_upload_holo), null, null);
            thirdMenuButton.setText("");
            thirdMenuButton.setClickable(false);
        }
        
        // A SurveyException from getInstance silently skips both the listener registration and the
        // language switch. onDestroy then tries to remove a listener that was never added, and
        // also ignores its own SurveyException.
        try	
		{
			SurveyEngine engine = SurveyEngine.getInstance(this);
			synchronized (engine)
			{
				((ActionDispatcher)engine.opsList).addListener(surveyStateListener);
			}
			SurveyEngine current = SurveyEngine.getInstance(this);
			ActionDispatcher dispatcher = (ActionDispatcher)current.opsList;
			// The language is worked out from the engine's own context and applied through the
			// dispatcher; this is skipped when the engine has no dispatcher.
			if ( dispatcher != null)
			{
				Context context = (Context)current.context;
				dispatcher.switchLanguage(context, ActionDispatcher.resolveLanguage(context));
			}
		} catch (SurveyException e)
		{
		}
		
        SurveyEngine.clearSession(this);
	}

	@Override
	public final void onDestroy()
	{
		// A redirected instance built no views or listeners, so nothing is torn down.
		if ( startupRedirected)
		{
			super.onDestroy();
			return;
		}
		
		try	
		{
			SurveyEngine engine = SurveyEngine.getInstance(this);
			// Removed under the same engine lock that onCreate held while adding it.
			synchronized (engine)
			{
				((ActionDispatcher)engine.opsList).removeListener(surveyStateListener);
			}
		} catch (SurveyException e)
		{
		}
		// Each listener is detached from its button before the button and listener fields are
		// nulled.
		surveyStateListener = null;
		fourthMenuButton.setOnClickListener(null);
		fourthMenuButton = null;
		thirdMenuButton.setOnClickListener(null);
		thirdMenuButton = null;
		secondMenuButton.setOnClickListener(null);
		secondMenuButton = null;
		firstMenuButton.setOnDisabledClickListener(null);
		disabledClickListener = null;
		firstMenuButton.setOnClickListener(null);
		firstMenuButton = null;
		menuClickListener = null;
		footerButton = null;
		backButton.setOnClickListener(null);
		backClickListener = null;
		backButton = null;
		titleText = null;
		if ( pageSwitcher != null)
		{
			// Always takes child 0 until the switcher is empty, closing each page after it has
			// been removed.
			while (pageSwitcher.getChildCount() > 0)
			{
				BaseScreen sv  = (BaseScreen)pageSwitcher.getChildAt(0);
				pageSwitcher.removeViewAt(0);
				sv.close();
			}
			pageSwitcher = null;
		}
        
        // The activity is released from the dialog helpers before the engine session ends.
        app.dialog.AppUtils.releaseActivity(this);
        SurveyEngine.endSession(this);		
		super.onDestroy();
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		if ( startupRedirected)
			return super.onKeyDown(keyCode, event);
		// For the back key, an open overlay with a handler is released first and the key is
		// consumed. Otherwise the current page gets the chance to consume it. Only if neither does
		// so does the default back handling run.
		if ( keyCode == KeyEvent.KEYCODE_BACK)
		{
			if ( overlayView != null && overlayHandler != null)
			{
				overlayHandler.release();
				return true;
			}	

			if ( pageSwitcher.getCurrentView() != null && ( (BaseScreen)pageSwitcher.getCurrentView()).onBackPressed())
				return true;
			
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public final void onPause()
	{
		// Failures while unregistering from WorkRequestBuilder are ignored. The dialogs are marked
		// hidden, and the location workers are stopped, with any failure logged under the
		// SurveyEngine class.
		try
		{
			WorkRequestBuilder.getInstance().removeCallback(networkListener);
		} catch (Exception e)
		{
		}
				
		dialogController.setVisible(false);
		
		try
		{
			CompatHelper.stopLocationWorkers(this);
		}
		catch ( Exception e)
		{
			DiagnosticsLogger.logThrowable(SurveyEngine.class, e);
		}
		
		super.onPause();
	}
	
	
	@Override
	public final void onResume()
	{
        // Dialogs are marked visible before super.onResume and before any pending permission is
        // handled.
        dialogController.setVisible(true);
		
		try
		{
			WorkRequestBuilder.getInstance().addCallback(networkListener);
		} catch (Exception e)
		{
		}
		super.onResume();
		
		// Handles a pending permission once. With a callback, the callback is refreshed if the
		// permission is now granted, and both fields are cleared. For example, a pending
		// PERMISSION_CAMERA that is now granted refreshes its callback. Without a callback, a
		// location request restarts the location workers when granted; if it is not granted, both
		// fields are kept. Any other request is just cleared.
		if ( resumePending)
		{
			resumePending = false;
			if ( pendingPermissionCallback != null)
			{	
				if ( hasRequiredPermission(pendingPermissionRequest))
				{
					pendingPermissionCallback.refresh();
				}	
				
				pendingPermissionRequest = PERMISSION_NONE;
				pendingPermissionCallback = null;
				return;
			}
			else
			if ( pendingPermissionRequest == PERMISSION_LOCATION)
			{
				if ( hasRequiredPermission(PERMISSION_LOCATION))
				{					
					try
					{						
						// Stopped and then started, so the workers run again now that fine
						// location is held.
						CompatHelper.stopLocationWorkers(this);
						CompatHelper.startLocationWorkers(this);
					}
					catch ( Exception e)
					{
						DiagnosticsLogger.logThrowable(SurveyEngine.class, e);
					}						
					pendingPermissionRequest = PERMISSION_NONE;
					pendingPermissionCallback = null;					
				}
			}
			else
			{	
				pendingPermissionRequest = PERMISSION_NONE;
				pendingPermissionCallback = null;
			}
		}				
	}
	
	
	@Override
	public final void onStart()
	{		
		if ( startupRedirected)
		{
			super.onStart();
			return;
		}

		DiagnosticsLogger.logAction(AdminActivity.class, "Started administration");
		
		// Paired with onActivityStopped in onStop, and called only when startupRedirected is
		// false.
		SurveyAlarmManager.getInstance().onActivityStarted(this);
		
		try
		{
			// The location workers start only when the fine location permission is held; failures
			// are logged and setup goes on.
			if ( !CompatHelper.lacksFineLocationPermission(this))
			{	
				CompatHelper.startLocationWorkers(this);
			}
		}
		catch ( Exception e)
		{
			DiagnosticsLogger.logThrowable(SurveyEngine.class, e);
		}

		// Everything below is skipped while resumePending is set, so the page, chrome and
		// background are left exactly as they were.
		if ( !resumePending )
		{	
			// The background is either a solid colour resource or a rectangle painted by
			// backgroundShaderFactory.
			if ( getResources().getBoolean(R.bool.useSolidBackground) )
			{
				getWindow().setBackgroundDrawableResource( R.color.backgroundColor);
			}
			else
			{
				ShapeDrawable temp = new PaintDrawable();
				temp.setShape( new RectShape() );								
				temp.setShaderFactory( backgroundShaderFactory );
				getWindow().setBackgroundDrawable( temp );
			}
			
			try
			{
				// If the engine cannot be obtained, the rest of the setup is skipped and the
				// activity starts with whatever page it already had.
				SurveyEngine.getInstance(this);				
			}
			catch (SurveyException e1)
			{
				super.onStart();
				return;
			}
			
			// Back and footer are hidden and disabled on every full start, before a page is
			// chosen.
			backButton.setEnabled(false);
			backButton.setVisibility(View.INVISIBLE);
			footerButton.setEnabled(false);
			footerButton.setVisibility( View.INVISIBLE );
			
			
			// Auto-upload is queued when the current survey's config asks for it and the eligible
			// work count reaches its quantity. For example, with a quantity of 5, a count of 5
			// enqueues and a count of 4 does not. A SurveyException skips this silently.
			try
			{
				DeviceConfig job = SurveyHelper.getCurrentSurvey(this);		
				if ( job != null )
				{
					if ( AutoUploadHelper.shouldAutoUpload(this, job) )
					{
						long count = WorkSpecDao.countEligibleWorkSpecs(this);
						if ( count >= AutoUploadHelper.getAutoUploadQty(this, job) )
						{
							WorkRequestBuilder.enqueueAutoUpload(this);
							
						}
					}	
				}
			}
			catch(SurveyException e )
			{
			}

			
			// A URL is taken only from ACTION_VIEW intents. Here it is logged, and it is used
			// below only when useStartupUrl is set.
			Uri data = null;
			if ( Intent.ACTION_VIEW.equals(getIntent().getAction()))
				data = getIntent().getData();
			if ( data != null)
			{
				String dataUrl = data.toString();
				DiagnosticsLogger.logDebug(AdminActivity.class, "Got data url " + dataUrl);
			}	
			
			
			
			// The first matching branch wins: a Startup extra or a true FromBaseline extra goes to
			// screen 1, and a true STARTUPMODEAUTHTOSURVEY extra goes to screen 2 with the menu
			// bar hidden. Each of these empties the switcher first, so the chosen page becomes its
			// only child.
			if ( getIntent().hasExtra("Startup") )
			{
				pageSwitcher.removeAllViews();
				showScreen(1);
			}	
			else
			if ( getIntent().hasExtra("FromBaseline") && getIntent().getBooleanExtra("FromBaseline", false) )
			{
				pageSwitcher.removeAllViews();
				showScreen(1);
			}
			else
			if ( getIntent().getBooleanExtra("STARTUPMODEAUTHTOSURVEY", false))
			{
				pageSwitcher.removeAllViews();
				showScreen(2);
				buttonBar.setVisibility(View.INVISIBLE);
			}	
			else
			if ( data != null && getResources().getBoolean(R.bool.useStartupUrl))			
			{
				// The flag and URL are written back into this activity's Intent, so on the next
				// full onStart the previous branch takes screen 2 without the URL check.
				getIntent().putExtra("STARTUPMODEAUTHTOSURVEY", true);
				getIntent().putExtra("URLAUTH", data.toString());
				pageSwitcher.removeAllViews();
				showScreen(2);
				buttonBar.setVisibility(View.INVISIBLE);
			}	
			else
			if ( pageSwitcher.getChildCount() == 0)
			{
				showScreen( 1 );
			}	
			else
			{	
				((BaseScreen)pageSwitcher.getCurrentView()).show();
			}
			
			try
			{
				updateSubtitleVisibility(this);
			} catch (SurveyException e)
			{
				DiagnosticsLogger.logAppException(AdminActivity.class, e);
			}

            // At most one prompt opens per start, and the notification dialog takes precedence
            // over the exact-alarm dialog.
            if ( AppUtils.shouldShowAlerts(this) )
			{
				dialogController.showNotificationDialog(this);
			}
			else if (SurveyAlarmScheduler.shouldPromptExactAlarm(this) )
				dialogController.showExactAlarmDialog(this);
		}
		
		super.onStart();
	}

		
	@Override
	public final void onStop()
	{
		if ( startupRedirected)
		{
			super.onStop();
			return;
		}
		
		// With a permission result pending, the overlay and page stay untouched so that onResume
		// can carry on with them.
		if ( resumePending )
		{
			super.onStop();
			return;
		}
		
		// Any overlay is dropped on stop, so a later start never shows a stale one.
		if ( overlayView != null )
		{
			setOverlayView(null, null);
		}

		// The current page is stopped but kept in the switcher; onStart shows it again when no
		// startup extra forces a new page.
		if (pageSwitcher.getChildCount() > 0)
		{
			((BaseScreen)pageSwitcher.getCurrentView()).stop();
		}
		
		SurveyAlarmManager.getInstance().onActivityStopped();		
		super.onStop();
	}
		
}
