package app.photo;

import android.view.ViewGroup;

import task.ResultStore;

/**
 * Thread task that opens the camera.
 */
public final class CameraOpenTask extends ResultStore {
    /* Reference to the camera controller to be modified */
    public final CameraController controller;

    /**
     * Whether the task succeeded
     */
    public boolean success;

    /**
     * If the task failed, this represents why
     */
    public Exception error;

    /**
     * Public constructor
     * @param controller A valid controller object
     */
    public CameraOpenTask(final CameraController controller) {
        /* Store a reference to the controller */
        this.controller = controller;

        /* So far we have not failed */
        this.success = false;
        // The controller reuses one instance of this task, so runTask resets these fields again on
        // every run.
        this.error = null;
    }

    /**
     * Notify the listener whether the camera was opened
     */
    @Override
    public final void onComplete() {
        // cameraView must implement CameraListener, because it is cast here to report the result.
        if (!success) {
            /* Failure! Store the last failure */
            if (error == null) {
                /* Create a default message */
                error = new Exception("Unknown failure in device camera");
            }

            /* If they were given a view, notify the listener */
            ViewGroup cameraView = controller.cameraView;
            if (cameraView != null) {
                ((CameraListener) cameraView).onCameraError();
            }
        } else {
            /* If they gave us a view, notify the listener */
            ViewGroup cameraView = controller.cameraView;
            if (cameraView != null) {
                ((CameraListener) cameraView).onCameraReady();
            }
        }
    }

    /**
     * Perform the actual task
     */
    @Override
    public final void runTask() {
        /* Reset error indicators */
        success = false;
        // Clear the previous run's result before trying again.
        error = null;

        /* Only start if it isn't already opened */
        CameraParameterSetter cameraHolder = controller.cameraHolder;
        if (!cameraHolder.opened) {
            try {
                /* Open the camera */
                success = cameraHolder.open();
            } catch (Exception e) {
                /* Store the error message */
                success = false;
                error = e;
            }
        } else {
            /* Already opened, so the camera is ready */
            success = true;
        }
    }
}
