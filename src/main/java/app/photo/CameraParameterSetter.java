package app.photo;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import app.barcode.DecodeMessage;
import app.diagnostics.DiagnosticsLogger;

import java.util.List;

/**
 * The camera a CameraController manages, with the parameters it applies. The controller calls it
 * with its camera lock held. It is also the camera's auto focus and one-shot preview callback:
 * each hands its result to the pending DecodeMessage once and then clears the message's target.
 */
public final class CameraParameterSetter implements Camera.AutoFocusCallback, Camera.PreviewCallback {
    /**
     * Auto focus results are passed on this long after they arrive, so the next focus request
     * does not follow at once.
     */
    public static final long AUTO_FOCUS_INTERVAL_MILLIS = 1500L;

    public Camera camera;
    public Camera.Parameters parameters;
    public boolean opened;
    public boolean previewing;
    /**
     * Id of the opened camera.
     */
    public int cameraIndex;
    public int previewFormat;
    public int pictureFormat;
    public Camera.Size previewSize;
    public Camera.Size pictureSize;
    /**
     * Orientation the controller derives from the display rotation (1 gives 0, 2 gives 90, 3
     * gives 180 and 0 gives 270); applyOrientation turns it into the preview's display
     * orientation.
     */
    public int orientation;
    /**
     * Device turn in degrees; applyDisplayRotation turns it into the rotation of taken pictures.
     */
    public int displayRotation;
    public boolean autoFocusSupported;
    public DecodeMessage autoFocusCallback;
    public DecodeMessage previewCallback;
    public ShutterHandler shutterHandler;
    public PictureHandler pictureHandler;
    public Context context;
    public CameraController controller;

    /* Mounting of the opened camera: its sensor orientation and whether it faces the user */
    private int sensorOrientation = 90;
    private boolean frontFacing = false;

    /**
     * Opens the camera that faces the way the controller's settings ask (the first camera when
     * none does) and applies formats, focus and flash. true once the camera is open.
     */
    public final boolean open() {
        CameraSettings settings = controller.settings;
        int wantedFacing = settings.facing == 1
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int index = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wantedFacing) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            index = 0;
        }

        Camera device = Camera.open(index);
        if (device == null) {
            return false;
        }
        camera = device;
        cameraIndex = index;

        sensorOrientation = 90;
        frontFacing = false;
        if (index < count) {
            Camera.getCameraInfo(index, info);
            sensorOrientation = info.orientation;
            frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        Camera.Parameters params = camera.getParameters();
        // NV21 keeps the luminance plane first, which is what the barcode decoder reads.
        previewFormat = ImageFormat.NV21;
        pictureFormat = ImageFormat.JPEG;
        params.setPreviewFormat(previewFormat);
        params.setPictureFormat(pictureFormat);

        // Focus: 0 auto, 1 macro where the camera has it and auto otherwise, 2 macro.
        String focusMode;
        if (settings.focusMode == 2) {
            focusMode = Camera.Parameters.FOCUS_MODE_MACRO;
        } else if (settings.focusMode == 1 && supports(params.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_MACRO)) {
            focusMode = Camera.Parameters.FOCUS_MODE_MACRO;
        } else {
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        }
        if (supports(params.getSupportedFocusModes(), focusMode)) {
            params.setFocusMode(focusMode);
            autoFocusSupported = true;
        } else {
            autoFocusSupported = false;
        }

        // Flash: 0 auto, 1 on, 2 off; a camera without the mode keeps its own.
        String flashMode;
        if (settings.flashMode == 1) {
            flashMode = Camera.Parameters.FLASH_MODE_ON;
        } else if (settings.flashMode == 2) {
            flashMode = Camera.Parameters.FLASH_MODE_OFF;
        } else {
            flashMode = Camera.Parameters.FLASH_MODE_AUTO;
        }
        if (supports(params.getSupportedFlashModes(), flashMode)) {
            params.setFlashMode(flashMode);
        }

        try {
            camera.setParameters(params);
        } catch (Exception e) {
            DiagnosticsLogger.logThrowable(CameraParameterSetter.class, e);
        }
        parameters = camera.getParameters();
        opened = true;
        previewing = false;
        return true;
    }

    private static boolean supports(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    /**
     * The supported picture size that matches width by height, or else the one whose pixel count
     * is closest to it.
     */
    public final Camera.Size findPictureSize(int width, int height) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
        if (sizes == null || sizes.isEmpty()) {
            throw new IllegalStateException("Camera has no picture sizes");
        }
        long wanted = (long) width * height;
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if ((size.width == width && size.height == height) || (size.width == height && size.height == width)) {
                return size;
            }
            long diff = Math.abs((long) size.width * size.height - wanted);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    /**
     * Sets the preview's display orientation from orientation, for the camera's mounting.
     */
    public final void applyOrientation() {
        int degrees = (orientation + 90) % 360;
        int result;
        if (frontFacing) {
            result = (sensorOrientation + degrees) % 360;
            // The front preview is mirrored, which turns it the other way.
            result = (360 - result) % 360;
        } else {
            result = (sensorOrientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * Sets the rotation written into taken pictures from displayRotation, for the camera's
     * mounting.
     */
    public final void applyDisplayRotation() {
        int rotation;
        if (frontFacing) {
            rotation = (sensorOrientation - displayRotation + 360) % 360;
        } else {
            rotation = (sensorOrientation + displayRotation) % 360;
        }
        Camera.Parameters params = camera.getParameters();
        params.setRotation(rotation);
        camera.setParameters(params);
        parameters = params;
    }

    /**
     * Applies the chosen preview and picture sizes, then starts the preview. Sizes the camera
     * refuses are logged and the preview starts without them.
     */
    public final void startPreview() {
        try {
            Camera.Parameters params = camera.getParameters();
            if (previewSize != null) {
                params.setPreviewSize(previewSize.width, previewSize.height);
            }
            if (pictureSize != null) {
                params.setPictureSize(pictureSize.width, pictureSize.height);
            }
            camera.setParameters(params);
        } catch (Exception e) {
            DiagnosticsLogger.logThrowable(CameraParameterSetter.class, e);
        }
        parameters = camera.getParameters();
        camera.startPreview();
        previewing = true;
    }

    /**
     * Drops a focus in progress and any callback still waiting for a frame or a focus result.
     */
    public final void resetState() {
        try {
            camera.cancelAutoFocus();
        } catch (Exception e) {
            DiagnosticsLogger.logThrowable(CameraParameterSetter.class, e);
        }
        autoFocusCallback = null;
        previewCallback = null;
    }

    /**
     * Starts the preview again, for example after a picture stopped it.
     */
    public final void restartPreview() {
        try {
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            DiagnosticsLogger.logThrowable(CameraParameterSetter.class, e);
        }
    }

    /**
     * Takes a JPEG picture; PictureHandler receives it. The preview stops until restarted.
     */
    public final void takePicture() {
        camera.takePicture(shutterHandler, null, pictureHandler);
        previewing = false;
    }

    /**
     * Removes any location stamp from the pictures taken next.
     */
    public final void clearGpsData() {
        try {
            Camera.Parameters params = camera.getParameters();
            params.removeGpsData();
            camera.setParameters(params);
            parameters = params;
        } catch (Exception e) {
            DiagnosticsLogger.logThrowable(CameraParameterSetter.class, e);
        }
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        DecodeMessage request = autoFocusCallback;
        if (request != null && request.target != null) {
            Handler handler = request.target;
            Message message = handler.obtainMessage(request.what, success);
            handler.sendMessageDelayed(message, AUTO_FOCUS_INTERVAL_MILLIS);
            request.target = null;
        }
    }

    /**
     * Sends the frame as obj, with the preview width in arg1 and height in arg2.
     */
    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        DecodeMessage request = previewCallback;
        if (request != null && request.target != null && data != null) {
            Camera.Parameters params = parameters != null ? parameters : camera.getParameters();
            Camera.Size size = params.getPreviewSize();
            request.target.obtainMessage(request.what, size.width, size.height, data).sendToTarget();
            request.target = null;
        }
    }
}
