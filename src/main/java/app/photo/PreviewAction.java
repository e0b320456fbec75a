/*
 * Carries out one camera event on a CapturePreview, chosen by the mode fixed at construction. Mode
 * 0 prepares the preview: picture size, aspect ratio, a forced relayout and the overlay's preview
 * view added to the container. Mode 1 handles a closed camera: it removes that view and, through
 * the SurveyImageCapture host, either reattaches the listener or ends a running capture and
 * releases the preview and its controller. Mode 2 starts the preview, mode 3 enables the
 * orientation icon, and any other mode removes the preview view and shows the controls.
 */
package app.photo;

import android.view.View;
import android.widget.FrameLayout;

import app.diagnostics.DiagnosticsLogger;
import app.dialog.AppUtils;
import app.survey.export.SurveyException;
import com.teltaria.engine.surveyscreen.DeferredAction;
import com.teltaria.engine.surveyscreen.PhotoSurveyScreen;
import com.teltaria.engine.widget.media2.SurveyImageCapture;
import survey.SurveyUtils;

public final class PreviewAction implements Runnable {
    public final int mode;

    //<editor-fold desc="Public Instance Methods">
    //<editor-fold desc="Overridden Methods">
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Picture size depends on a boolean resource; 640x480 is used if it can't be read
                boolean sizeSetting = owner.getResources().getBoolean(2131034157);
                int pictureWidth;
                int pictureHeight;
                try {
                    if (false) {
                        throw (SurveyException) null;
                    }
                    owner.getContext();
                    pictureWidth = SurveyUtils.getCameraResWidth(sizeSetting);
                    owner.getContext();
                    pictureHeight = SurveyUtils.getCameraResHeight(sizeSetting);
                } catch (SurveyException e) {
                    DiagnosticsLogger.logAppException(CapturePreview.class, e);
                    pictureWidth = 640;
                    pictureHeight = 480;
                }
                owner.controller.setPictureSize(pictureWidth, pictureHeight);
                // The ratio is computed from previewBounds as they stand before the relayout
                // requested below; onLayout then resizes previewBounds from it.
                owner.aspectRatio = owner.controller.getPreviewAspectRatio(owner.previewBounds.width(), owner.previewBounds.height());
                // Without this flag onLayout, called with changed false, would keep the old rects
                // and ignore the new ratio.
                owner.layoutPending = true;
                owner.requestLayout();
                // The icon stays disabled until mode 3, posted on camera start, enables it.
                owner.orientationIcon.setEnabled(false);
                owner.thumbnail.setVisibility(View.GONE);
                CameraOverlay overlay = owner.overlay;
                owner.container.addView(overlay.previewView);
                // -1 is MATCH_PARENT and 17 is Gravity.CENTER, so the preview fills and centres in
                // the container.
                overlay.previewView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
                break;
            }
            case 1: {
                owner.orientationIcon.setEnabled(false);
                CameraOverlay overlay = owner.overlay;
                owner.container.removeView(overlay.previewView);
                owner.thumbnail.setVisibility(View.VISIBLE);
                PhotoCaptureHost listener = owner.captureListener;
                if (listener != null) {
                    // The host must be a SurveyImageCapture, and its listener at the cast below a
                    // PhotoSurveyScreen; any other type throws ClassCastException.
                    SurveyImageCapture capture = (SurveyImageCapture) listener;
                    CapturePreview preview = capture.cameraController;
                    if (preview != null) {
                        // The listener is detached first and reattached only when no capture is
                        // running. After a running capture, the preview is left without one.
                        preview.setPhotoCaptureV2Listener(null);
                        SurveyImageCaptureListener screen = capture.listener;
                        if (screen != null) {
                            PhotoSurveyScreen surveyScreen = (PhotoSurveyScreen) screen;
                            if (!surveyScreen.captureStarted) {
                                capture.cameraController.setPhotoCaptureV2Listener(capture);
                            } else {
                                // With a capture running, the overlay is taken off the screen.
                                // The screen then posts its pending save or restarts its
                                // inactivity timer, and the preview is torn down.
                                surveyScreen.captureStarted = false;
                                surveyScreen.showInfoPopup(null, null);
                                if (surveyScreen.pendingSave) {
                                    surveyScreen.post(new DeferredAction(0, surveyScreen));
                                } else if (surveyScreen.isLinkedBorder()) {
                                    surveyScreen.resumeAudio();
                                }
                                // Tear down the preview and its camera controller
                                CapturePreview closedPreview = capture.cameraController;
                                try {
                                    AppUtils.releaseViewGroup(closedPreview);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The controller's cameraView link is cleared before release, then
                                // both references are nulled so the capture holds no released
                                // preview and a new one can be created after the load button is
                                // re-enabled.
                                CameraController controller = closedPreview.controller;
                                controller.cameraView = null;
                                controller.release();
                                closedPreview.controller = null;
                                capture.cameraController = null;
                                capture.loadButton.setEnabled(true);
                            }
                        } else {
                            // Without a screen listener there is no running capture to end, so the
                            // listener is simply reattached.
                            capture.cameraController.setPhotoCaptureV2Listener(capture);
                        }
                    }
                }
                break;
            }
            case 2: {
                owner.controller.startPreview();
                break;
            }
            case 3: {
                owner.orientationIcon.setEnabled(true);
                break;
            }
            // Reached by mode 4 from onCameraError and by any other unmatched mode; the controls
            // become visible with the thumbnail hidden.
            default: {
                CameraOverlay overlay = owner.overlay;
                owner.container.removeView(overlay.previewView);
                owner.controls.setVisibility(View.VISIBLE);
                owner.thumbnail.setVisibility(View.GONE);
                break;
            }
        }
    }
    //</editor-fold>
    //</editor-fold>

    //<editor-fold desc="Instance Variables">
    public final CapturePreview owner;
    //</editor-fold>

    //<editor-fold desc="Instance Constructor">
    public PreviewAction(CapturePreview owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    //</editor-fold>
}
