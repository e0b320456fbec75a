package app.photo;

import app.font.CapturedImage;

/**
 * Implemented by the ViewGroup set as CameraController.cameraView. The camera tasks and the
 * controller cast that view to this type to report events.
 */
public interface CameraListener {
    /**
     * Called when an image has been captured
     */
    void onImageCaptured(CapturedImage image);

    /**
     * Called to signal that opening the camera or starting the
     * preview has failed.
     */
    void onCameraError();

    /**
     * Called when the camera has been closed
     */
    void onCameraClosed();

    /**
     * Called when the camera orientation has changed
     * @param newOrientation The new orientation
     * @param angle The angle at which the device is rotated
     */
    void onOrientationChanged(int newOrientation, float angle);

    void onCameraOpened();

    /**
     * Called when the camera has been opened successfully
     */
    void onCameraReady();

    /**
     * Called when the preview has started
     */
    void onCameraStarted();
}
