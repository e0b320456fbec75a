package app.photo;

import android.hardware.Camera;

/**
 * Shutter callback of a picture. Passing one to takePicture makes the camera play its shutter
 * sound; nothing else needs doing at that moment.
 */
public final class ShutterHandler implements Camera.ShutterCallback {
    public final CameraParameterSetter holder;

    public ShutterHandler(CameraParameterSetter holder) {
        this.holder = holder;
    }

    @Override
    public final void onShutter() {
    }
}
