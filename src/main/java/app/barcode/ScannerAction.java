/*
 * Carries one UI step for a ScannerView, chosen by the action code given at construction, and runs
 * it when posted to the view. ScannerView posts code 2 when the camera opens, 0 when it is ready,
 * 3 when it starts, 1 when it closes and 4 on an error. Any code other than 0 to 3 runs the error
 * branch. Step 0 fits the preview and sets the picture size, step 3 starts scanning, and step 1
 * and the error branch stop scanning and take the preview view out of the layout.
 */
package app.barcode;

import android.view.View;
import android.widget.FrameLayout;

import app.photo.CapturePreview;
import app.photo.CameraOverlay;
import app.diagnostics.DiagnosticsLogger;
import survey.SurveyUtils;
import app.survey.export.SurveyException;

public final class ScannerAction implements Runnable {

    public final int action;
    public final ScannerView scannerView;

    public ScannerAction(ScannerView instance, int action) {
        this.action = action;
        this.scannerView = instance;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int cameraResWidth;
        int cameraResHeight;
        switch (this.action) {
            case 0:
                ScannerView cameraPreview = this.scannerView;
                // The ratio comes from the current framing rectangle; setting layoutDirty makes
                // the next onLayout size the preview from it instead of the fixed 15% split.
                cameraPreview.scanRatio = cameraPreview.cameraManager.getPreviewAspectRatio(cameraPreview.framingRect.width(), cameraPreview.framingRect.height());
                cameraPreview.layoutDirty = true;
                cameraPreview.requestLayout();
                cameraPreview.cancelButton.setEnabled(false);
                cameraPreview.viewfinder.setVisibility(View.VISIBLE);
                cameraPreview.logoView.setVisibility(View.GONE);
                CameraOverlay cameraCaptureOverlay = cameraPreview.cameraPreview;
                cameraPreview.contentLayout.addView(cameraCaptureOverlay.previewView);
                // The preview view fills contentLayout and is centred in it.
                cameraCaptureOverlay.previewView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
                try {
                    cameraPreview.getContext();
                    cameraResWidth = SurveyUtils.getCameraResWidth(false);
                    cameraPreview.getContext();
                    cameraResHeight = SurveyUtils.getCameraResHeight(false);
                } catch (SurveyException e) {
                    DiagnosticsLogger.logAppException(CapturePreview.class, e);
                    // If the configured resolution cannot be read, the exception is logged and 640
                    // by 480 is used.
                    cameraResWidth = 640;
                    cameraResHeight = 480;
                }
                cameraPreview.cameraManager.setPictureSize(cameraResWidth, cameraResHeight);
                cameraPreview.requestLayout();
                return;
            case 1:
                ScannerView cameraPreview2 = this.scannerView;
                // Scanning stops before the preview view is removed; stopScanning does nothing if
                // scanning already stopped after a hit.
                cameraPreview2.decodeHandler.stopScanning();
                cameraPreview2.cancelButton.setEnabled(false);
                cameraPreview2.contentLayout.removeView(cameraPreview2.cameraPreview.previewView);
                cameraPreview2.logoView.setVisibility(View.VISIBLE);
                cameraPreview2.viewfinder.setVisibility(View.INVISIBLE);
                ScanResultListener barcodeListener = cameraPreview2.listener;
                if (barcodeListener != null) {
                    // The listener is told only after the logo is shown again and the viewfinder
                    // hidden.
                    barcodeListener.onScanStopped();
                    return;
                }
                return;
            case 2:
                this.scannerView.cameraManager.startPreview();
                return;
            case 3:
                ScannerView cameraPreview3 = this.scannerView;
                cameraPreview3.cancelButton.setEnabled(true);
                // Cancel becomes usable only once scanning starts; CaptureHandler disables it
                // again on a hit.
                cameraPreview3.decodeHandler.startScanning();
                return;
            default:
                ScannerView cameraPreview4 = this.scannerView;
                cameraPreview4.decodeHandler.stopScanning();
                CameraOverlay cameraCaptureOverlay2 = cameraPreview4.cameraPreview;
                cameraPreview4.contentLayout.removeView(cameraCaptureOverlay2.previewView);
                // On error the status layout is shown instead of the logo.
                cameraPreview4.statusLayout.setVisibility(View.VISIBLE);
                cameraPreview4.logoView.setVisibility(View.GONE);
                cameraPreview4.viewfinder.setVisibility(View.INVISIBLE);
                return;
        }
    }
}
