/*
 * Routes View clicks to one action chosen by the kind given at construction, casting target to the
 * type that kind expects. The actions cover a sliding drawer toggle, camera close and capture,
 * removal of barcode and ranking list items, reading a question aloud, the answer controls of
 * several survey screens, toolbar collapse, text visibility, and finishing activities. Most
 * branches change flags on the target and then call validateAnswer or the screen host, so the
 * order of those writes matters. A kind paired with the wrong target type throws
 * ClassCastException only when the view is clicked.
 */
package app.survey.widget;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ToolbarWidgetWrapper;

import app.admin.DialogClickListener;
import app.admin.DialogClickListener2;
import app.barcode.BarcodeItemListener;
import app.barcode.ScannerView;
import app.survey.alarm.AlarmResultLoader;
import app.controller.LaunchDialogListener;
import app.diagnostics.DiagnosticsLogger;
import app.dialog.AppUtils;
import app.dialog.OrientationListener;
import app.dialog.OrientationState;
import app.dispatch.ActionDispatcher;
import app.dispatch.SpeechController;
import app.dispatch.SurveyLocationHelper;
import app.font.CompatHelper;
import app.location.LocationController;
import app.location.LocationFix;
import app.location.TrackingInfo;
import app.photo.CameraController;
import app.photo.CameraParameterSetter;
import app.photo.CapturePreview;
import app.photo.LaunchHolder;
import app.ranking.RankingItemListener;
import app.ranking.RankingItemView;
import app.survey.export.AppHelper;
import app.survey.layout.BaseSurveyView;
import app.player.SurveyVideoController;
import com.teltaria.engine.activity.LaunchActivity;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.AnswerRow;
import com.teltaria.engine.surveyscreen.BarcodeListAdapter;
import com.teltaria.engine.surveyscreen.BaseSurveyScreen;
import com.teltaria.engine.surveyscreen.CognitiveStartScreen;
import com.teltaria.engine.surveyscreen.DateTimeScreen;
import com.teltaria.engine.surveyscreen.LocationSurveyScreen;
import com.teltaria.engine.surveyscreen.LoopScreen;
import com.teltaria.engine.surveyscreen.SelectionScreen;
import com.teltaria.engine.surveyscreen.VideoScreen;
import com.teltaria.engine.widget.LeftSlidingDrawer;
import com.teltaria.engine.widget.SurveyVideoHolder;
import com.teltaria.engine.widget.barcode2.SurveyBarcodeItemView;
import com.teltaria.engine.widget.location2.LocationDisplayView;
import com.teltaria.engine.widget.ranking.RankingListView;

public final class ClickActionListener implements View.OnClickListener {
    /**
     * Picks the onClick branch. Values 0 to 16 have their own case, and any other value, negative
     * included, goes to the LaunchHolder default.
     */
    public final int kind;
    public final Object target;

    /**
     * Nothing checks that kind and target match; only the cast in onClick does.
     */
    public ClickActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Always binds kind 14. The holder's toolbar must be non-null, or construction throws
     * NullPointerException.
     */
    public ClickActionListener(ToolbarWidgetWrapper holder) {
        this(0x0e, holder);
        holder.getContext();
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                {
                    LeftSlidingDrawer drawer = (LeftSlidingDrawer) target;
                    // With animateOnClick, the handle flings from its current left edge at plus or
                    // minus maximumAcceleration. Otherwise the drawer snaps open or closed at
                    // once.
                    if (drawer.animateOnClick) {
                        // Animated toggle: fling the handle open or closed
                        if (!drawer.expanded) {
                            drawer.prepareContent();
                            int left = drawer.handle.getLeft();
                            drawer.prepareTracking(left);
                            // A closed drawer flings with negative acceleration, toward smaller x.
                            // Only this opening path sends an accessibility event (type 32, window
                            // state changed).
                            drawer.performFling(left, -drawer.maximumAcceleration, true);
                            drawer.sendAccessibilityEvent(32);
                        } else {
                            drawer.prepareContent();
                            int left = drawer.handle.getLeft();
                            drawer.prepareTracking(left);
                            drawer.performFling(left, drawer.maximumAcceleration, true);
                        }
                    } else {
                        if (!drawer.expanded) {
                            drawer.openDrawer();
                        } else {
                            drawer.closeDrawer();
                        }
                        // Redraw and relayout at once, since no fling frames run on this path.
                        drawer.invalidate();
                        drawer.requestLayout();
                    }
                    return;
                }
            case 1:
                {
                    CameraController controller = ((ScannerView) target).cameraManager;
                    // The orientation listener is disabled before the close is queued. If
                    // startTask returns false, the close task was not started; this is only
                    // logged and not retried.
                    controller.orientationListener.listener.disable();
                    if (!controller.cameraLock.startTask(controller.closeTask)) {
                        DiagnosticsLogger.logWarning(CameraController.class, "Failed to start camera close thread");
                    }
                    return;
                }
            case 2:
                {
                    SurveyBarcodeItemView itemView = (SurveyBarcodeItemView) target;
                    BarcodeItemListener listener = itemView.itemListener;
                    if (listener != null) {
                        // The listener is cast to BarcodeListAdapter, so any other listener type
                        // throws. The position is read before the item's listener is cleared.
                        BarcodeListAdapter adapter = (BarcodeListAdapter) listener;
                        int itemPosition = itemView.getItemPosition();
                        itemView.setSurveyBarcodeItemListener(null);
                        // Removing by index shifts later items down by one. notifyDataSetChanged
                        // then rebinds every row so the positions match again.
                        adapter.items.remove(itemPosition);
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            case 3:
                {
                    BaseSurveyScreen screen = (BaseSurveyScreen) target;
                    // Speech runs only when TTS is active. The screen text mode tells which text view
                    // shows the question: ordinal 0 the primary one, 1 the secondary one, and any
                    // other value none, so nothing is read.
                    if (((BaseSurveyView) screen.screenHost).isTtsActive()) {
                        int ordinal = screen.screenTextMode.ordinal();
                        if (ordinal != 0) {
                            if (ordinal == 1) {
                                SpeechController ttsHelper = ((BaseSurveyView) screen.screenHost).getTTSHelper();
                                String s = screen.secondaryTextView.getText().toString();
                                ttsHelper.speak(screen.secondaryTextView, s);
                            }
                        } else {
                            SpeechController ttsHelper = ((BaseSurveyView) screen.screenHost).getTTSHelper();
                            String s = screen.primaryTextView.getText().toString();
                            ttsHelper.speak(screen.primaryTextView, s);
                        }
                    }
                    return;
                }
            case 4:
                {
                    DateTimeScreen screen = (DateTimeScreen) target;
                    // A tap on the placeholder takes the pickers' value as the answer: the
                    // placeholder goes away before the answer is validated again.
                    screen.hasValue = true;
                    screen.setPlaceholderVisible(false);
                    screen.validateAnswer();
                    return;
                }
            case 5:
                {
                    AnswerRow row = (AnswerRow) target;
                    // Rows that are not active, or that have no dispatcher, ignore the click. Others
                    // open the screen's selection overlay for their level.
                    if (row.active) {
                        ActionDispatcher dispatcher = row.listener;
                        if (dispatcher != null) {
                            dispatcher.showOverlay(row.index);
                        }
                    }
                    return;
                }
            case 6:
                {
                    LocationSurveyScreen screen = (LocationSurveyScreen) target;
                    // The button is disabled first and re-enabled at the end of each of the three
                    // branches, so a tap cannot act while the state is changing.
                    screen.locationButton.setEnabled(false);
                    // Three states: if tracking is running it is stopped, if needsDeviceCheck is
                    // set location services are checked, and otherwise tracking starts.
                    if (screen.animating) {
                        // Stop tracking and reset the displayed location
                        CompatHelper.removeLocationListener(screen.getContext(), screen);
                        LocationDisplayView displayView = screen.locationView;
                        DiagnosticsLogger.logDebug(LocationDisplayView.class, "Stopping animator");
                        // Removing the posted animator stops the frame loop. alphaIndex goes
                        // back to 0 so the next start begins from the first frame.
                        displayView.removeCallbacks(displayView.updateTask);
                        displayView.alphaIndex = 0;
                        LocationDisplayView resetView = screen.locationView;
                        // The shown values reset to zero strings with displayMode 1 and are
                        // redrawn at once.
                        resetView.latitudeValue = "0.0";
                        resetView.longitudeValue = "0.0";
                        resetView.accuracyValue = "0 meters";
                        resetView.altitudeValue = "0.0 meters";
                        resetView.displayMode = 1;
                        resetView.invalidate();
                        screen.messageView.setVisibility(View.VISIBLE);
                        screen.animating = false;
                        screen.userCancelled = true;
                        // Both fixes are emptied and saving is allowed, so the answer records the
                        // cancelled location.
                        screen.currentLocation = LocationFix.invalid();
                        screen.lastLocation = LocationFix.invalid();
                        screen.canSaveResult = true;
                        screen.validateAnswer();
                        screen.locationButton.setText(screen.getContext().getString(2131820829));
                        screen.locationButton.setEnabled(true);
                    } else if (screen.needsDeviceCheck) {
                        // Ask the user to enable location services if they are off
                        SurveyActivity activity = ((BaseSurveyView) screen.screenHost).activity;
                        SurveyLocationHelper helper = activity.gpsHelper;
                        if (helper != null) {
                            TrackingInfo info = LocationController.getInstance(helper.activity).gpsSource;
                            // The dialog shows only when there is no GPS source or it is disabled.
                            // With a null gpsHelper nothing is shown, but the button is still
                            // re-enabled.
                            if (info == null || !info.isEnabled()) {
                                SurveyLocationHelper dialogHelper = activity.gpsHelper;
                                DialogClickListener positive = new DialogClickListener(13, dialogHelper);
                                DialogClickListener2 negative = new DialogClickListener2(11);
                                AppUtils.showTwoButtonDialog(dialogHelper.activity, 2131820945, 2131820944, 2131820948, positive, 2131820798, negative);
                            }
                        }
                        screen.locationButton.setEnabled(true);
                    } else {
                        // Start tracking
                        LocationDisplayView displayView = screen.locationView;
                        DiagnosticsLogger.logDebug(LocationDisplayView.class, "Starting animator");
                        displayView.alphaIndex = 0;
                        // Drawing restarts from frame 0 after 50 ms, and the location listener is
                        // registered after the animator is posted.
                        displayView.postDelayed(displayView.updateTask, 50L);
                        CompatHelper.addLocationListener(screen.getContext(), screen);
                        screen.messageView.setVisibility(View.GONE);
                        screen.animating = true;
                        // userCancelled is cleared before validateAnswer runs, so validation sees
                        // a live tracking state.
                        screen.userCancelled = false;
                        screen.validateAnswer();
                        screen.locationButton.setText(screen.getContext().getString(2131820828));
                        screen.locationButton.setEnabled(true);
                    }
                    return;
                }
            case 7:
                {
                    CognitiveStartScreen screen = (CognitiveStartScreen) target;
                    // The start button stays disabled while the external test runs and is
                    // re-enabled only if the launch throws.
                    screen.startButton.setEnabled(false);
                    // An explicit intent by package and class name. If no such activity is
                    // installed, startActivityForResult throws ActivityNotFoundException, which
                    // the catch below handles.
                    Intent intent = new Intent();
                    intent.setClassName("edu.usc.projecttalent.cognitive", "edu.usc.projecttalent.cognitive.CMIntro");
                    try {
                        AlarmResultLoader callback = new AlarmResultLoader(17, this);
                        SurveyActivity activity = ((BaseSurveyView) screen.screenHost).activity;
                        // The result callback and suspendedForResult are set before the launch, so
                        // the result for request code 8554 can be routed back.
                        activity.activityResultListener = callback;
                        activity.suspendedForResult = true;
                        activity.startActivityForResult(intent, 8554);
                    } catch (Exception e) {
                        Context context = screen.getContext();
                        AppUtils.showDialog(context, AppHelper.getString(context, 2131820788),
                                "Failed to start the cognitive test.\n\nPlease check if the test application is installed on the device.");
                        screen.startButton.setEnabled(true);
                    }
                    return;
                }
            case 8:
                {
                    SelectionScreen screen = (SelectionScreen) target;
                    int childCount = screen.imageRow.getChildCount();
                    // Single selection: only the clicked view v is selected. v must be a direct
                    // child of imageRow. Otherwise no option ends up selected, yet
                    // screen.hasSelection is still set to true.
                    for (int i = 0; i < childCount; i++) {
                        View childAt = screen.imageRow.getChildAt(i);
                        if (childAt == v) {
                            childAt.setSelected(true);
                        } else {
                            childAt.setSelected(false);
                        }
                    }
                    // Order matters: hasSelection is set before validation, and the screen is
                    // marked as answered for automation before the host is told it is ready.
                    screen.hasSelection = true;
                    screen.validateAnswer();
                    screen.triggeredForAutomation = true;
                    screen.screenHost.onScreenReady();
                    return;
                }
            case 9:
                ((BaseSurveyView) ((LoopScreen) target).screenHost).activity.completeSurvey();
                return;
            case 10:
                {
                    VideoScreen screen = (VideoScreen) target;
                    // playing toggles the fullscreen view. A first tap builds or reuses the
                    // session and moves videoController into it, and the next tap releases the
                    // video.
                    if (!screen.playing) {
                        // Lazily build the fullscreen player and its orientation tracking
                        if (screen.videoSession == null) {
                            Context context = screen.getContext();
                            boolean landscape = screen.isLandscape();
                            SurveyVideoController controller = new SurveyVideoController(context);
                            controller.orientationCallback = new AlarmResultLoader(10, controller);
                            controller.landscape = landscape;
                            // The layout is inflated into the controller itself, so its video
                            // holder can then be looked up on it.
                            View.inflate(context, 2131493056, controller);
                            controller.videoHolder = (SurveyVideoHolder) controller.findViewById(2131296659);
                            OrientationState state = new OrientationState();
                            // reversed takes the screen's landscape flag. The rotation is read
                            // from the default display once, at creation, and the orientation
                            // starts at 0.
                            state.reversed = landscape;
                            Display display = state.display = ((WindowManager) context.getSystemService("window"))
                                    .getDefaultDisplay();
                            OrientationListener listener = state.listener = new OrientationListener(state, context, 0);
                            state.rotation = display.getRotation();
                            state.orientation = 0.0F;
                            controller.orientationState = state;
                            state.holder = controller.orientationCallback;
                            // The listener is enabled at once, so orientation events arrive before
                            // the session is shown.
                            listener.enable();
                            screen.videoSession = controller;
                        }
                        // The controller is detached from the inline holder before it is attached
                        // to the session's holder, so the two holders never share it.
                        screen.videoHolder.setVideoController(null);
                        screen.showInfoPopup(screen.videoSession, screen.loader);
                        screen.videoSession.getSurveyVideoHolder().setVideoController(screen.videoController);
                        screen.videoController.showing = true;
                        screen.playing = true;
                    } else {
                        screen.releaseVideo();
                    }
                    return;
                }
            case 11:
                {
                    CapturePreview preview = (CapturePreview) target;
                    // orientationIcon is disabled before capture, and no path in this method
                    // enables it again.
                    preview.orientationIcon.setEnabled(false);
                    if (preview.storeLocation) {
                        LocationFix fix = CompatHelper.getLastLocation(preview.getContext());
                        // With no valid last fix, or with storeLocation off, the plain
                        // controller.takePicture path runs instead.
                        if (fix != null && fix.valid) {
                            CameraController controller = preview.controller;
                            double latitude = fix.latitude;
                            double longitude = fix.longitude;
                            double altitude = fix.altitude;
                            long time = fix.time;
                            String provider = fix.provider;
                            // GPS tagging and the shot both happen under cameraLock. If the lock
                            // is not granted, no picture is taken and only a warning is logged.
                            if (!controller.cameraLock.acquireLock()) {
                                DiagnosticsLogger.logWarning(CameraController.class, "Failed to request lock. tP");
                            } else {
                                CameraParameterSetter cameraHolder = controller.cameraHolder;
                                boolean open = cameraHolder.opened;
                                // Nothing is taken unless the camera is open and previewing, and
                                // the lock is released in either case.
                                if (open && controller.previewing) {
                                    // Tag the picture with the last known location
                                    if (latitude != 0.0 && longitude != 0.0 && provider != null) {
                                        if (open) {
                                            try {
                                                Camera.Parameters parameters = cameraHolder.camera.getParameters();
                                                parameters.removeGpsData();
                                                parameters.setGpsLatitude(latitude);
                                                parameters.setGpsLongitude(longitude);
                                                parameters.setGpsAltitude(altitude);
                                                parameters.setGpsProcessingMethod(provider.toUpperCase());
                                                if (time != 0L) {
                                                    // The camera GPS timestamp is in seconds, so a fix
                                                    // time of 12345 ms becomes 12.
                                                    parameters.setGpsTimestamp(time / 1000L);
                                                }
                                                cameraHolder.camera.setParameters(parameters);
                                            } catch (Exception e) {
                                                DiagnosticsLogger.logThrowable(CameraParameterSetter.class, e);
                                            }
                                        }
                                    } else {
                                        cameraHolder.clearGpsData();
                                    }
                                    // The shot is taken even if setting the GPS parameters threw,
                                    // since that error is only logged.
                                    controller.cameraHolder.takePicture();
                                }
                                controller.cameraLock.releaseLock();
                            }
                        } else {
                            preview.controller.takePicture();
                        }
                    } else {
                        preview.controller.takePicture();
                    }
                    return;
                }
            case 12:
                {
                    RankingItemView itemView = (RankingItemView) target;
                    RankingItemListener listener = itemView.actionListener;
                    // The item is removed only when its listener is an AlarmResultLoader targeting a
                    // RankingListView that has a rankingListener. The view is detached and its
                    // listener cleared before the removal is reported.
                    if (listener != null) {
                        RankingListView listView = (RankingListView) ((AlarmResultLoader) listener).target;
                        if (listView.rankingListListener != null) {
                            int index = 0;
                            for (; index < listView.getChildCount() && listView.getChildAt(index) != itemView; index++) {}
                            listView.removeView(itemView);
                            itemView.setOnRankingItemActionListener(null);
                            listView.rankingListListener.onItemRemoved(itemView);
                        }
                    }
                    return;
                }
            case 13:
                {
                    // Nothing happens when the toolbar has no expanded item.
                    ((Toolbar) target).collapseActionView();
                    return;
                }
            case 14:
                {
                    // The wrapper keeps its window callback to itself; the click only checks the holder.
                    ToolbarWidgetWrapper holder = (ToolbarWidgetWrapper) target;
                    holder.getClass();
                    return;
                }
            case 15:
                {
                    // Toggles between VISIBLE and GONE; an INVISIBLE view becomes GONE.
                    View textView = (TextView) target;
                    if (textView.getVisibility() == View.GONE) {
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                    return;
                }
            case 16:
                ((LaunchDialogListener) target).activity.finish();
                return;
            default:
                ((LaunchActivity) ((LaunchHolder) target).owner).finish();
                return;
        }
    }
}
