/*
 * Runs one scan session on the looper this handler was created on. startScanning launches a
 * DecodeThread, hands decodeMessage to the camera controller so a preview frame gets decoded, and
 * starts an auto focus chain with restartMessage that lasts while scanning is true. The
 * DecodeHandler answers with code 2131296808 on a hit or 2131296807 on a miss. A miss asks for
 * another frame; a hit stops scanning, beeps, reports to the ScannerView's listener and starts
 * closing the camera. decodeMessage and restartMessage are reused for every request, so their
 * target and code are set again before each hand-off.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.teltaria.engine.widget.barcode2.BarcodeViewFinder;
import com.google.zxing.Result;

import app.http.TaggedHolder;
import app.photo.CameraController;
import app.diagnostics.DiagnosticsLogger;

public final class CaptureHandler extends Handler {
    public CameraController cameraManager;
    public ScannerView scannerView;
    /**
     * True between startScanning and stopScanning; both check it, so a repeat call does nothing.
     */
    public boolean scanning;
    public BarcodeViewFinder viewfinder;
    public DecodeThread decodeThread;
    public DecodeMessage decodeMessage;
    public DecodeMessage restartMessage;

    @Override
    public void handleMessage(Message message) {
        if (message.what == 2131296764) {
            // Request the next auto focus callback while scanning
            if (scanning) {
                // Only these callbacks keep the focus chain going: startScanning makes the first
                // request, and a callback arriving after stopScanning is dropped here, which ends
                // the chain.
                restartMessage.target = this;
                restartMessage.what = 2131296764;
                cameraManager.requestAutoFocus(restartMessage);
            }
        } else if (message.what == 2131297024) {
            // Start scanner
            startScanning();
        } else if (message.what == 2131296808) {
            // Done (barcode scanning completed)
            stopScanning();
            // stopScanning has already run, so the decode thread has been told to quit and queued
            // hit or miss messages are gone; with no view attached the result is dropped.
            if (scannerView != null) {
                Bundle data = message.getData();
                // A missing bundle or bitmap gives null; the beep and recycle steps are then
                // skipped, but the listener still gets the result.
                Bitmap barcodeBitmap = data == null ? null : (Bitmap) data.getParcelable("barcode_bitmap");
                ScannerView scannerView = this.scannerView;
                Result rawResult = (Result) message.obj;
                scannerView.cancelButton.setEnabled(false);
                if (barcodeBitmap != null) {
                    TaggedHolder beepManager = scannerView.beepManager;
                    if (beepManager != null) {
                        MediaPlayer beepPlayer = (MediaPlayer) beepManager.target;
                        if (beepPlayer != null) {
                            beepPlayer.start();
                        }
                    }
                }

                DiagnosticsLogger.logTechnical(ScannerView.class, "Successfull scan. Stopped Scanning");

                ScanResultListener listener = scannerView.listener;
                if (listener != null) {
                    // Reports the ZXing format name, such as QR_CODE, and the decoded text.
                    listener.onBarcodeResult(rawResult.getBarcodeFormat().toString(), rawResult.getText());
                }

                CameraController camera = scannerView.cameraManager;
                camera.orientationListener.listener.disable();
                // If startTask returns false, an error is logged and nothing else is done.
                if (!camera.cameraLock.startTask(camera.closeTask)) {
                    DiagnosticsLogger.logError(CameraController.class, "Failed to start camera close thread");
                }

                // The bitmap is never passed on, so it is recycled once the beep step has used it.
                if (barcodeBitmap != null) {
                    barcodeBitmap.recycle();
                }
            }
        } else if (message.what == 2131296807) {
            // Decoding failed. Start a new decode cycle
            DecodeThread decodeThread = this.decodeThread;
            try {
                // The decode thread has already started by the time a miss arrives, so the latch
                // is at zero and this returns at once; it only guards the read of decodeHandler.
                decodeThread.handlerReady.await();
            } catch (InterruptedException e) {
                // continue
            }

            DecodeHandler handler = decodeThread.decodeHandler;
            decodeMessage.target = handler;
            decodeMessage.what = 2131296806;
            // Asks for the next frame, so the decode loop runs until a hit or stopScanning.
            cameraManager.requestPreviewFrame(decodeMessage);
        } else {
            DiagnosticsLogger.logError(CaptureHandler.class, "Got unknow message = " + message.what);
        }
    }

    public void startScanning() {
        if (!scanning) {
            scanning = true;

            if (!viewfinder.maskEnabled) {
                viewfinder.maskEnabled = true;
                viewfinder.postInvalidateDelayed(80L);
            }
            DecodeThread decodeThread = this.decodeThread;
            // decodeThread is created once per CaptureHandler, and Java lets a Thread start only
            // once.
            decodeThread.start();
            try {
                // Waits until run() has built the DecodeHandler on the new thread; before that
                // decodeHandler is null.
                decodeThread.handlerReady.await();
            } catch (InterruptedException e) {
                // continue
            }

            DecodeHandler handler = decodeThread.decodeHandler;
            decodeMessage.target = handler;
            decodeMessage.what = 2131296806;
            // First frame request; later ones come from the miss branch of handleMessage.
            cameraManager.requestPreviewFrame(decodeMessage);

            restartMessage.target = this;
            restartMessage.what = 2131296764;
            // First auto focus request; the callback branch of handleMessage issues the next ones.
            cameraManager.requestAutoFocus(restartMessage);
        }
    }

    public void stopScanning() {
        if (scanning) {
            scanning = false;
            DecodeThread decodeThread = this.decodeThread;
            try {
                // The stop message must be addressed to decodeHandler, which exists only after
                // run() counts the latch down.
                decodeThread.handlerReady.await();
            } catch (InterruptedException e) {
                // continue
            }
            Message message = Message.obtain(decodeThread.decodeHandler, 2131297019);
            // On this code DecodeHandler clears running and quits its looper, which lets run()
            // return and the join below end.
            message.sendToTarget();
            try {
                // Wait at most half a second for the decode thread to finish
                decodeThread.join(500L);
            } catch (InterruptedException e) {
                // continue
            }

            // A frame decoded before the stop may already have posted a hit or miss here; removing
            // them stops a stale result from reaching the listener and a miss from requesting
            // another frame.
            removeMessages(2131296808);
            removeMessages(2131296807);
            if (viewfinder.maskEnabled) {
                viewfinder.maskEnabled = false;
                viewfinder.postInvalidateDelayed(80L);
            }
        }
    }
}
