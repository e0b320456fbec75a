package app.photo;

import android.view.ViewGroup;

import app.diagnostics.DiagnosticsLogger;
import task.ResultStore;

/**
 * Thread task that closes the camera.
 */
public final class CameraCloseTask extends ResultStore {
    /* Reference to the camera controller to be modified */
    public final CameraController controller;

    /**
     * Public constructor
     * @param controller A valid controller object
     */
    public CameraCloseTask(final CameraController controller) {
        /* Store a reference to the controller */
        this.controller = controller;
    }

    /**
     * Notify the listener that the camera was closed
     */
    @Override
    public final void onComplete() {
        /* If they were given a view, notify the listener */
        ViewGroup cameraView = controller.cameraView;
        // cameraView must implement CameraListener.
        if (cameraView != null) {
            ((CameraListener) cameraView).onCameraClosed();
        }
    }

    /**
     * Perform the actual task
     */
    @Override
    public final void runTask() {
        /* Only do this if the camera was opened */
        if (controller.cameraHolder.opened) {
            /* Need to stop the camera preview before it can be closed */
            if (controller.previewing) {
                // Stopping through the controller also clears the controller's own previewing
                // flag.
                controller.stopPreview();
            }

            try {
                /* Actually close the camera */
                CameraParameterSetter cameraHolder = controller.cameraHolder;
                if (cameraHolder.opened) {
                    // Each step has its own catch, so release still runs if stopping the preview
                    // throws. The camera reference and the opened flag are cleared even if release
                    // throws.
                    try {
                        if (cameraHolder.previewing) {
                            cameraHolder.camera.stopPreview();
                            cameraHolder.previewing = false;
                        }
                    } catch (Exception e) {
                        DiagnosticsLogger.logThrowable(CameraParameterSetter.class, e);
                    }
                    try {
                        cameraHolder.camera.release();
                    } catch (Exception e) {
                        DiagnosticsLogger.logThrowable(CameraParameterSetter.class, e);
                    }
                    cameraHolder.camera = null;
                    cameraHolder.opened = false;
                }
            } catch (Exception e) {
                DiagnosticsLogger.logThrowable(CameraController.class, e);
            }
        }
    }
}
