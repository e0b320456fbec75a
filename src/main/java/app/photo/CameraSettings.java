package app.photo;

/**
 * Camera choices a CameraController applies when it opens the camera. The values are the ones the
 * settings screen stores: facing 0 back and 1 front; focusMode 0 auto, 1 auto with macro and 2
 * macro; flashMode 0 auto, 1 on and 2 off.
 */
public final class CameraSettings {
    public int facing = 0;
    public int focusMode = 0;
    public int flashMode = 0;
}
