package app.barcode;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.teltaria.engine.R;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.BarcodeSurveyScreen;
import com.teltaria.engine.surveyscreen.PhotoSurveyScreen;
import com.teltaria.engine.widget.barcode2.SurveyBarcodeCapture;
import com.teltaria.engine.widget.media2.SurveyImageCapture;

import app.controller.Refreshable;
import app.controller.Releasable;
import app.diagnostics.DiagnosticsLogger;
import app.font.CapturedImage;
import app.photo.CameraController;
import app.photo.CameraOverlay;
import app.photo.CapturePreview;
import app.photo.RotatableIconView;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.survey.layout.BaseSurveyView;
import app.survey.widget.ClickActionListener;
import app.util.AppUtils;
import settings.Holder;
import survey.SurveyUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Clicks of the buttons of the two capture widgets; target is the widget, kind the button.
 *
 * SurveyImageCapture: 0 load opens the camera (the external camera app when the settings ask for
 * it), 1 clear drops the photo.
 * SurveyBarcodeCapture: 0 (right button while scanning) switches to typing the value, 1 (right
 * button while typing) leaves typing without a change, 2 (left button while typing) takes the
 * typed value, 3 (left button or the text while scanning) opens the scanner.
 *
 * A click that needs the camera permission asks for it first; the survey activity calls refresh
 * once it is granted, which repeats the click. While the photo camera is shown, the back key
 * calls release, which closes the camera.
 */
public final class ButtonClickListener implements View.OnClickListener, Refreshable, Releasable {
    /**
     * Request code of the external camera app; SurveyActivity hands its result to the registered
     * ActivityResultListener.
     */
    public static final int EXTERNAL_CAMERA_REQUEST = 8554;
    /**
     * SurveyActivity permission code of the camera.
     */
    public static final int CAMERA_PERMISSION = 2;

    public final Object target;
    public final int kind;

    public ButtonClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (target instanceof SurveyImageCapture) {
            SurveyImageCapture capture = (SurveyImageCapture) target;
            if (kind == 0) {
                loadCamera(capture);
            } else {
                clearPhoto(capture);
            }
            return;
        }

        SurveyBarcodeCapture capture = (SurveyBarcodeCapture) target;
        switch (kind) {
            case 0:
                startEditing(capture);
                return;
            case 1:
                stopEditing(capture);
                return;
            case 2:
                commitEdit(capture);
                return;
            default:
                startScanner(capture);
                return;
        }
    }

    /**
     * The camera permission has been granted: the click that asked for it runs again.
     */
    @Override
    public final void refresh() {
        onClick(null);
    }

    /**
     * Back key while the photo camera is shown: the camera is closed, and closing tears the
     * preview down.
     */
    @Override
    public final void release() {
        if (target instanceof SurveyImageCapture) {
            ((SurveyImageCapture) target).releaseCamera();
        }
    }

    // Photo

    public final void loadCamera(SurveyImageCapture capture) {
        PhotoSurveyScreen screen = (PhotoSurveyScreen) capture.listener;
        // Only one camera at a time, and only for a screen that takes the photo.
        if (screen == null || capture.cameraController != null) {
            return;
        }
        Context context = capture.getContext();
        SurveyActivity activity = ((BaseSurveyView) screen.screenHost).activity;

        boolean external = false;
        try {
            external = SurveyUtils.isCameraExternal();
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(ButtonClickListener.class, e);
        }
        if (external) {
            startExternalCamera(capture, screen, activity);
            return;
        }

        if (!activity.hasPermission(CAMERA_PERMISSION)) {
            activity.requestPermission(CAMERA_PERMISSION, this);
            return;
        }

        int facing = 0;
        int flashMode = 0;
        int focusMode = 0;
        try {
            facing = SurveyUtils.getCameraFacing();
            flashMode = SurveyUtils.getCameraFlash();
            focusMode = SurveyUtils.getCameraFocusMode();
        } catch (SurveyException e) {
            // The defaults: back camera, automatic flash and focus
        }

        CapturePreview preview = new CapturePreview(context);
        preview.pendingTasks = new ArrayList();
        preview.attached = false;
        preview.layoutPending = true;
        preview.aspectRatio = null;
        preview.previewBounds = new Rect();
        preview.controlBounds = new Rect();
        preview.setBackgroundColor(context.getResources().getColor(R.color.overlay_alpha));

        // The same frame as the barcode scanner: a logo until the preview runs, and a status line
        // shown when the camera fails.
        preview.container = (FrameLayout) View.inflate(context, R.layout.view_scanner, null);
        preview.addView(preview.container);
        preview.thumbnail = preview.container.findViewById(R.id.scannerLogoImageView);
        preview.controls = preview.container.findViewById(R.id.cameraStatusLayout);
        preview.controls.setVisibility(View.GONE);

        // The shutter button; it turns with the device and is enabled once the preview runs.
        RotatableIconView shutter = new RotatableIconView(context);
        shutter.setEnabled(false);
        shutter.setIconDrawable(R.drawable.ic_camera_load);
        shutter.setIconScaleHeight(80);
        shutter.setOnClickListener(new ClickActionListener(11, preview));
        shutter.setContentDescription("Take Photo");
        preview.orientationIcon = shutter;
        preview.addView(shutter);

        preview.overlay = new CameraOverlay(context);
        CameraController controller = new CameraController(context);
        controller.cameraView = preview;
        controller.attachSurface(preview.overlay);
        controller.settings.facing = facing;
        preview.controller = controller;
        preview.setFlashMode(flashMode);
        preview.setFocusMode(focusMode);
        preview.setStoreLocation(capture.storeGpsLocation);
        if (AppUtils.isLandscape(context)) {
            preview.setLandscapeMode(true);
        }
        preview.setPhotoCaptureV2Listener(capture);

        capture.cameraController = preview;
        capture.loadButton.setEnabled(false);
        screen.captureStarted = true;
        if (screen.isLinkedBorder()) {
            screen.pauseAudio();
        }
        screen.showInfoPopup(preview, this);
        // Camera events that arrive before the preview is attached wait in its queue.
        controller.open();
    }

    /**
     * The external camera app writes into a new capture file; Holder takes it when the app
     * returns.
     */
    public final void startExternalCamera(SurveyImageCapture capture, PhotoSurveyScreen screen, SurveyActivity activity) {
        Context context = capture.getContext();
        CapturedImage image = new CapturedImage();
        try {
            File file = image.prepareFile(context);
            Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.authority), file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.activityResultListener = new Holder(screen, image);
            activity.startActivityForResult(intent, EXTERNAL_CAMERA_REQUEST);
        } catch (SurveyException e) {
            image.delete();
            SurveyResultExporter.showErrorDialog(context, e, null);
        } catch (ActivityNotFoundException e) {
            image.delete();
            activity.activityResultListener = null;
            SurveyResultExporter.showErrorDialog(context, new SurveyException(11, e), null);
        }
    }

    public final void clearPhoto(SurveyImageCapture capture) {
        capture.setPhoto(null);
        capture.photoTaken = false;
        if (capture.listener != null) {
            ((PhotoSurveyScreen) capture.listener).validateAnswer();
        }
    }

    // Barcode

    public final void startEditing(SurveyBarcodeCapture capture) {
        capture.editMode = true;
        capture.editText.setText(capture.hasData ? capture.getBarcodeData() : "");
        capture.refreshState();
        capture.invalidate();
        capture.editText.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) capture.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.showSoftInput(capture.editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public final void stopEditing(SurveyBarcodeCapture capture) {
        capture.editMode = false;
        hideKeyboard(capture);
        capture.refreshState();
        capture.invalidate();
    }

    /**
     * A typed value counts as a scan; an empty one clears the value.
     */
    public final void commitEdit(SurveyBarcodeCapture capture) {
        String value = capture.editText.getText().toString().trim();
        capture.editMode = false;
        hideKeyboard(capture);
        if (value.length() == 0) {
            capture.hasData = false;
            capture.textView.setText(R.string.barcode_tap_to_scan);
            capture.refreshState();
            capture.invalidate();
            if (capture.captureListener != null) {
                ((BarcodeSurveyScreen) capture.captureListener).validateAnswer();
            }
            return;
        }
        capture.onBarcodeResult("MANUAL", value);
    }

    private static void hideKeyboard(SurveyBarcodeCapture capture) {
        InputMethodManager keyboard = (InputMethodManager) capture.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(capture.editText.getWindowToken(), 0);
        }
    }

    /**
     * Shows the scanner over the screens. Its result reaches the capture through
     * ScanResultListener, and closing it (a result, its cancel button or the screen leaving)
     * ends in onScanStopped.
     */
    public final void startScanner(SurveyBarcodeCapture capture) {
        BarcodeSurveyScreen screen = (BarcodeSurveyScreen) capture.captureListener;
        if (screen == null || capture.scanner != null) {
            return;
        }
        Context context = capture.getContext();
        SurveyActivity activity = ((BaseSurveyView) screen.screenHost).activity;
        if (!activity.hasPermission(CAMERA_PERMISSION)) {
            activity.requestPermission(CAMERA_PERMISSION, this);
            return;
        }

        int facing = 0;
        int focusMode = 0;
        try {
            facing = SurveyUtils.getCameraFacing();
            focusMode = SurveyUtils.getCameraFocusMode();
        } catch (SurveyException e) {
            // The defaults: back camera, automatic focus
        }

        ScannerView scanner = new ScannerView(context, facing);
        scanner.setFocusMode(focusMode);
        if (AppUtils.isLandscape(context)) {
            scanner.setLandscapeMode(true);
        }
        scanner.setBarcodeScannerV2Listener(capture);
        capture.scanner = scanner;
        capture.setButtonsEnabled(false);
        screen.cameraOpened = true;
        if (screen.isLinkedBorder()) {
            screen.pauseAudio();
        }
        screen.showInfoPopup(scanner, screen.onBarcodeFound);
    }
}
