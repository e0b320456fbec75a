package app.photo;

import android.view.Display;

import app.dialog.OrientationListener;

/**
 * Orientation state of a CameraController, kept up to date by its OrientationListener (mode 1).
 * angle is the device turn snapped to 0, 90, 180 or 270 (with a lock applied), lastAngle the same
 * before the lock, and rotation the display's Surface rotation.
 */
public final class ActivityOrientation {
    public CameraController controller;
    /**
     * With orientationLocked set, lockedOrientation 1 keeps the angle portrait and 2 landscape.
     */
    public boolean orientationLocked;
    public int lockedOrientation;
    public float lastAngle;
    public Display display;
    public OrientationListener listener;
    public int rotation;
    public float angle;

    /**
     * The display's current Surface rotation, 0 when there is no display.
     */
    public static int readRotation(Display display) {
        if (display == null) {
            return 0;
        }
        return display.getRotation();
    }
}
