package app.photo;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.barcode.CaptureHandler;
import app.barcode.DecodeMessage;
import app.diagnostics.DiagnosticsLogger;
import app.dialog.OrientationListener;
import app.survey.export.SurveyException;
import survey.SurveyUtils;
import threading.TaskRunner;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every camera access except open, stopPreview and release runs under cameraLock. Opening and
 * closing run as tasks started through cameraLock.
 */
public final class CameraController {
    /**
     * Container to hold the image from the
     * camera as an overlay.
     */
    public CameraOverlay surface = null;

    /**
     * Thread controller to access the camera
     */
    public CameraThread cameraLock;

    /**
     * Reference to the camera that is being managed
     */
    public CameraParameterSetter cameraHolder;

    /**
     * Orientation helper that gives the device orientation
     */
    public ActivityOrientation orientationListener;

    /**
     * Facing, focus and flash applied when the camera is opened
     */
    public final CameraSettings settings = new CameraSettings();

    /**
     * Actual instances of thread tasks that are to be executed
     */
    public final CameraOpenTask openTask = new CameraOpenTask(this);
    public final CameraCloseTask closeTask = new CameraCloseTask(this);

    /**
     * Orientation the camera currently is
     */
    public int orientation = 0;

    /**
     * Fixed camera orientation mode, 0 when none is fixed
     */
    public int cameraId = 0;
    /**
     * Whether the camera is mirrored; decides whether the preview
     * dimensions are swapped
     */
    public boolean frontFacing = false;
    /**
     * Whether the camera is currently showing
     */
    public boolean previewing = false;

    /**
     * View that receives camera events, it must
     * implement CameraListener.
     */
    public ViewGroup cameraView = null;

    /**
     * Whether the preview surface
     * has been added to this controller
     * yet.
     */
    public boolean surfaceAttached = false;

    /**
     * Public controller constructor
     */
    public CameraController(Context context) {
        /* Create a mutex */
        CameraThread thread = new CameraThread();
        thread.running = false;
        thread.worker = new TaskRunner(25, thread);
        thread.lock = new ReentrantLock();
        cameraLock = thread;

        /* Create the camera object */
        CameraParameterSetter holder = new CameraParameterSetter();
        holder.camera = null;
        holder.parameters = null;
        holder.opened = false;
        holder.previewing = false;
        holder.cameraIndex = 0;
        holder.previewFormat = 0;
        holder.pictureFormat = 0;
        holder.previewSize = null;
        holder.pictureSize = null;
        holder.orientation = 0;
        holder.displayRotation = 0;
        holder.autoFocusSupported = false;
        holder.autoFocusCallback = null;
        holder.previewCallback = null;
        holder.shutterHandler = new ShutterHandler(holder);
        holder.pictureHandler = new PictureHandler(holder);
        holder.context = context;
        holder.controller = this;
        cameraHolder = holder;

        /* Initialize the surface to be empty */
        surface = null;

        /* Startup our orientation listener */
        ActivityOrientation orientationHelper = new ActivityOrientation();
        orientationHelper.controller = null;
        orientationHelper.orientationLocked = false;
        orientationHelper.lockedOrientation = 1;
        orientationHelper.lastAngle = 0.0F;
        // The display is kept so the current rotation can be read again later.
        orientationHelper.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        orientationHelper.listener = new OrientationListener(orientationHelper, context, 1);
        orientationHelper.rotation = ActivityOrientation.readRotation(orientationHelper.display);
        orientationHelper.angle = 0.0F;
        orientationListener = orientationHelper;

        /* Store a reference to its controller */
        this.orientationListener.controller = this;

        /* Determine whether we should fix the orientation */
        int mode = 0;
        try {
            mode = SurveyUtils.getCameraFixMode();
        } catch (SurveyException e) {
            /* Keep the default mode */
        }

        /* Determine mode */
        if (mode == 1) {
            // cameraId records the fix mode, and 0 means none. Modes 1 and 2 lock the orientation
            // to the same value. setMirrored swaps them later.
            cameraId = 1;
            ActivityOrientation helper = orientationListener;
            helper.orientationLocked = true;
            helper.lockedOrientation = 1;
        } else if (mode == 2) {
            cameraId = 2;
            ActivityOrientation helper = orientationListener;
            helper.orientationLocked = true;
            helper.lockedOrientation = 2;
        }
    }

    /**
     * Request a focus command
     * @param callback The callback to be used
     */
    public final void requestAutoFocus(final DecodeMessage callback) {
        /* Check for the lock */
        if (!cameraLock.acquireLock()) {
            DiagnosticsLogger.logError(CameraController.class, "Failed to request lock. tP");
            return;
        }

        /* We need an open camera and an active preview */
        CameraParameterSetter holder = cameraHolder;
        boolean opened = holder.opened;
        // Focus is only requested while the camera is open and previewing. Otherwise the call does
        // nothing.
        if (opened && previewing) {
            if (!opened) {
                DiagnosticsLogger.logError(CameraParameterSetter.class, "Camera is not open");
            } else {
                // The holder itself is the focus callback and keeps the request to pass on.
                holder.autoFocusCallback = callback;
                if (holder.autoFocusSupported) {
                    /* Attempt to focus */
                    holder.camera.autoFocus(holder);
                } else {
                    /* No auto focus, report success after a delay */
                    Handler handler = (CaptureHandler) callback.target;
                    if (handler != null) {
                        // Without auto focus, Boolean.TRUE is posted after 1500 ms as if focus had
                        // succeeded. Clearing the handler afterwards means a second request with
                        // this same callback posts nothing.
                        Message message = handler.obtainMessage(callback.what, Boolean.TRUE);
                        ((CaptureHandler) callback.target).sendMessageDelayed(message, 1500L);

                        /* Stop processing */
                        callback.target = null;
                    }
                }
            }
        }

        /* Release the lock */
        cameraLock.releaseLock();
    }

    /**
     * Picks the closest supported preview size for the given dimensions
     * @return The aspect ratio of the chosen preview size, 1 if none was chosen
     */
    public final double getPreviewAspectRatio(int width, int height) {
        /* Check for the lock */
        if (!cameraLock.acquireLock()) {
            DiagnosticsLogger.logError(CameraController.class, "Failed to request lock. CPR");
            return 1d;
        }

        /* But only if it is opened */
        double ratio;

        CameraParameterSetter holder = cameraHolder;
        boolean opened = holder.opened;
        if (opened) {
            int camWidth;
            int camHeight;

            /* Depending on the camera we may need to swap dimensions */
            if (!frontFacing) {
                // Unless frontFacing, the width and height are swapped before matching. A
                // 1080x1920 request becomes camWidth 1920 and camHeight 1080.
                camWidth = height;
                camHeight = width;
            } else {
                camWidth = width;
                camHeight = height;
            }

            if (!opened) {
                throw new UnsupportedOperationException("Camera is not open");
            }

            List<Camera.Size> supportedPreviewSizes = holder.camera.getParameters().getSupportedPreviewSizes();
            double targetRatio = (double) camWidth / camHeight;
            Camera.Size bestSize = null;

            if (supportedPreviewSizes != null) {
                /* Prefer sizes matching the aspect ratio */
                double minDiff = Double.MAX_VALUE;
                for (Camera.Size size : supportedPreviewSizes) {
                    // First pass: the aspect ratio must be within 0.1 of the target, and the size
                    // must be no wider than camWidth and no taller than camHeight. The closest
                    // height wins, and a tie keeps the earlier size. With a target of 1.778,
                    // 1920x1080 is chosen over 1280x720, and 640x480 (1.333) is rejected.
                    if (Math.abs((double) size.width / size.height - targetRatio) > 0.1
                            || !(Math.abs(size.height - camHeight) < minDiff)
                            || size.width > camWidth) {
                        continue;
                    }
                    int sizeHeight = size.height;
                    if (sizeHeight <= camHeight) {
                        minDiff = Math.abs(sizeHeight - camHeight);
                        bestSize = size;
                    }
                }

                /* Otherwise take the closest size that fits */
                if (bestSize == null) {
                    // Second pass ignores the aspect ratio and takes the tallest size that fits
                    // within both limits.
                    double closestDiff = Double.MAX_VALUE;
                    for (Camera.Size size : supportedPreviewSizes) {
                        if (Math.abs(size.height - camHeight) < closestDiff && size.width <= camWidth) {
                            int sizeHeight = size.height;
                            if (sizeHeight <= camHeight) {
                                closestDiff = Math.abs(sizeHeight - camHeight);
                                bestSize = size;
                            }
                        }
                    }
                }
            }

            if (bestSize != null) {
                // The chosen size is stored as the preview size. When the camera is closed or
                // nothing fits, 1 is returned and previewSize is left unchanged.
                ratio = (double) bestSize.width / bestSize.height;
                cameraHolder.previewSize = bestSize;
            } else {
                ratio = 1d;
            }
        } else {
            ratio = 1d;
        }

        /* Release the lock */
        cameraLock.releaseLock();
        return ratio;
    }

    /**
     * Close and release debris from the
     * camera controller.
     */
    public final void release() {
        /* Disable the orientation listener first */
        orientationListener.listener.disable();
        // Detach orientation events first so none reach the controller while it is being torn
        // down.
        orientationListener.controller = null;

        /* Close the camera */
        if (cameraHolder.opened) {
            /* Attempt to start the close */
            if (!cameraLock.startTask(closeTask)) {
                DiagnosticsLogger.logError(CameraController.class, "Failed to start camera close thread");
            }

            /* Wait for the lock and release it again */
            cameraLock.acquireLock();
            cameraLock.releaseLock();
        }

        /* Clear the orientation helper */
        ActivityOrientation orientationHelper = orientationListener;
        orientationHelper.listener.disable();
        orientationHelper.listener = null;
        orientationHelper.display = null;
        orientationListener = null;

        /* Release the camera holder */
        cameraHolder = null;

        /* Release the surface */
        CameraOverlay overlay = surface;
        // A surface must have been attached, because it is dereferenced here. After this call
        // every field the other methods use is null, so the controller cannot be used again.
        if (overlay.surfaceCreated) {
            overlay.surface.release();
            overlay.surface = null;
            overlay.surfaceCreated = false;
        }
        overlay.surfaceHolder = null;
        overlay.previewView = null;
        surface = null;

        /* Remove the lock */
        cameraLock.lock = null;
        cameraLock = null;
    }

    /**
     * Requests a single preview frame to be provided by the camera
     * @param callback The callback to be run when the image is
     *                 available
     */
    public final void requestPreviewFrame(final DecodeMessage callback) {
        /* Check for the lock */
        if (!cameraLock.acquireLock()) {
            DiagnosticsLogger.logError(CameraController.class, "Failed to request lock. tP");
            return;
        }

        /* We need an open camera and an active preview */
        CameraParameterSetter holder = cameraHolder;
        boolean opened = holder.opened;
        if (opened && previewing) {
            /* Hand off the frame callback request to the holder */
            if (!opened) {
                DiagnosticsLogger.logError(CameraParameterSetter.class, "Camera is not open");
            } else {
                holder.previewCallback = callback;
                // One-shot callback: the holder receives a single frame and keeps the request to
                // pass on.
                holder.camera.setOneShotPreviewCallback(holder);
            }
        }

        /* Release the lock */
        cameraLock.releaseLock();
    }

    /**
     * Sets whether the camera is mirrored, which swaps
     * a fixed orientation mode.
     * @param mirrored Whether the camera should be mirrored
     */
    public final void setMirrored(final boolean mirrored) {
        frontFacing = mirrored;

        /* Default does not change orientation */
        int mode = cameraId;
        // Mirroring swaps a fixed orientation, so mode 1 locks to 2 and mode 2 locks to 1.
        // Unmirrored, the mode's own value is used. With mode 0 nothing changes.
        if (mode != 0) {
            /* Adjust orientation based on the mirroring */
            if (mirrored) {
                if (mode == 1) {
                    ActivityOrientation helper = orientationListener;
                    helper.orientationLocked = true;
                    helper.lockedOrientation = 2;
                    return;
                }
                ActivityOrientation helper = orientationListener;
                helper.orientationLocked = true;
                helper.lockedOrientation = 1;
                return;
            }
            ActivityOrientation helper = orientationListener;
            helper.orientationLocked = true;
            helper.lockedOrientation = mode;
        }
    }

    /**
     * Changes the current preview surface
     * Camera Controller doesn't support surface switching.
     * @param surface The surface in which to display
     *                the camera's image.
     */
    public final void attachSurface(final CameraOverlay surface) {
        /* Check for the lock */
        if (!cameraLock.acquireLock()) {
            DiagnosticsLogger.logError(CameraController.class, "Failed to request lock. 1");
            return;
        }

        /* We don't support swapping out surfaces */
        if (this.surface != null) {
            // Release the lock before throwing so it is not left held. Only one surface can ever
            // be attached per controller.
            cameraLock.releaseLock();
            throw new UnsupportedOperationException("Camera Controller doesn't support surface switching!");
        } else {
            this.surface = surface;
            surfaceAttached = false;

            /* Notify the surface that it needs to use this controller's camera */
            surface.controller = this;
        }
        cameraLock.releaseLock();
    }

    /**
     * Set the device camera's picture size
     * @param width The size in pixels the base width should be
     * @param height The size in pixels the base height should be
     */
    public final void setPictureSize(int width, int height) {
        /* Check for the lock */
        if (!cameraLock.acquireLock()) {
            DiagnosticsLogger.logError(CameraController.class, "Failed to request lock. Sps");
            return;
        }

        /* We need to be open for this */
        CameraParameterSetter holder = cameraHolder;
        if (holder.opened) {
            try {
                // Errors in finding a size are logged. The lock is still released below.
                Camera.Size size = holder.findPictureSize(width, height);
                int sizeWidth = size.width;
                int sizeHeight = size.height;
                DiagnosticsLogger.logInfo(CameraController.class,
                        "Setting camera picture size. Requested " + width + "x" + height + " Set:" + sizeWidth + "x" + sizeHeight);
                cameraHolder.pictureSize = size;
            } catch (Exception e) {
                DiagnosticsLogger.logThrowable(CameraController.class, e);
            }
        }
        cameraLock.releaseLock();
    }

    /**
     * Open the camera to be used
     */
    public final void open() {
        if (cameraView == null) {
            // The tasks report their outcome to cameraView, so it must be set before opening. A
            // failed start is only logged and no listener event is sent.
            throw new UnsupportedOperationException("Camera Controller has no camera listener");
        }

        /* Attempt to start the open */
        if (!cameraLock.startTask(openTask)) {
            DiagnosticsLogger.logError(CameraController.class, "Failed to start camera open thread");
        }
    }

    /**
     * Changes the preview to use the current surface.
     * The camera must have already been opened in order
     * for the preview to start.
     */
    public final void startPreview() {
        /* Check for the lock */
        if (!cameraLock.acquireLock()) {
            DiagnosticsLogger.logError(CameraController.class, "Failed to request lock. SrP");
            return;
        }

        /* A preview that is already running counts as started */
        boolean success = previewing;

        if (!previewing) {
            /* Ensure we are open */
            CameraParameterSetter holder = cameraHolder;
            if (holder.opened) {
                try {
                    int orienter = 0;
                    int rotation;

                    /* Set the orientation */
                    int displayRotation = orientationListener.rotation;
                    // Maps the rotation read from the display to a camera orientation: 1→0, 2→90,
                    // 3→180, any other value→270.
                    if (displayRotation == 1)
                        rotation = 0;
                    else if (displayRotation == 2)
                        rotation = 90;
                    else if (displayRotation == 3)
                        rotation = 180;
                    else
                        rotation = 270;

                    /* Set the camera orientation */
                    if (holder.orientation != rotation) {
                        // Orientation is applied only when it changes.
                        holder.orientation = rotation;
                        holder.applyOrientation();
                    }

                    /* Save the current camera orientation */
                    orientation = rotation;

                    /* Rotate the image by the device angle */
                    orienter = (int) orientationListener.angle;

                    CameraParameterSetter rotationHolder = cameraHolder;
                    if (rotationHolder.displayRotation != orienter) {
                        rotationHolder.displayRotation = orienter;
                        rotationHolder.applyDisplayRotation();
                    }
                } catch (Exception e) {
                    // Orientation failures are logged, and the preview is still started after
                    // them.
                    DiagnosticsLogger.logThrowable(CameraController.class, e);
                }

                /* Attempt to start the preview */
                try {
                    /* Start the preview */
                    cameraHolder.startPreview();

                    /* Startup is complete */
                    success = true;
                } catch (Exception e) {
                    DiagnosticsLogger.logThrowable(CameraController.class, e);
                }

                /* We are now previewing */
                previewing = success;
            }
        }

        /* Release the lock */
        cameraLock.releaseLock();

        // Listener calls run after the lock is released. A preview that was already running also
        // counts as success, so onCameraStarted can fire more than once.
        if (success) {
            /* Start listening for orientation changes */
            orientationListener.listener.enable();

            /* And notify the listener if there is one */
            if (cameraView != null)
                ((CameraListener) cameraView).onCameraStarted();
        } else if (!previewing) {
            if (cameraView != null) {
                new UnsupportedOperationException("Falied to start camera preview");
                ((CameraListener) cameraView).onCameraError();
            }
        }
    }

    /**
     * Stops the camera preview.
     */
    public final void stopPreview() {
        /* Don't do anything unless we are previewing */
        if (!previewing) return;

        /* Check is open */
        CameraParameterSetter holder = cameraHolder;
        boolean opened = holder.opened;
        if (opened) {
            /* Try to stop the preview */
            try {
                if (!opened) {
                    DiagnosticsLogger.logError(CameraParameterSetter.class, "Camera is not open");
                } else {
                    holder.camera.stopPreview();
                    // Both previewing flags are cleared. The controller's flag is cleared even if
                    // stopping throws.
                    holder.previewing = false;
                }
            } catch (Exception e) {
                DiagnosticsLogger.logThrowable(CameraController.class, e);
            }
        }

        /* Either way, we are no longer previewing */
        previewing = false;
    }

    /**
     * Takes a picture when the camera is open and previewing; the controller's listener receives
     * it through onImageCaptured.
     */
    public final void takePicture() {
        /* Check for the lock */
        if (!cameraLock.acquireLock()) {
            DiagnosticsLogger.logError(CameraController.class, "Failed to request lock. tP");
            return;
        }

        CameraParameterSetter holder = cameraHolder;
        if (holder.opened && previewing) {
            try {
                holder.takePicture();
            } catch (Exception e) {
                DiagnosticsLogger.logThrowable(CameraController.class, e);
            }
        }

        /* Release the lock */
        cameraLock.releaseLock();
    }

    /**
     * Notify the camera should reset its state to refocus
     */
    public final void resetCameraState() {
        /* Check for the lock */
        if (!cameraLock.acquireLock()) {
            DiagnosticsLogger.logError(CameraController.class, "Failed to request lock. tP");
            return;
        }

        /* We need an open camera and an active preview */
        CameraParameterSetter holder = cameraHolder;
        // Reset only while open and previewing. The preview is restarted after the state is reset.
        if (holder.opened && previewing) {
            /* Re-set the camera's state */
            holder.resetState();
            cameraHolder.restartPreview();
        }

        /* Release the lock */
        cameraLock.releaseLock();
    }
}
