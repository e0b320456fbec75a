package app.photo;

import android.hardware.Camera;
import android.view.ViewGroup;

import app.diagnostics.DiagnosticsLogger;
import app.font.CapturedImage;
import app.survey.export.SurveyException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * JPEG callback of a picture: writes the picture into a new capture file and hands it to the
 * controller's listener, or reports a camera error when it cannot be written.
 */
public final class PictureHandler implements Camera.PictureCallback {
    public final CameraParameterSetter holder;

    public PictureHandler(CameraParameterSetter holder) {
        this.holder = holder;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        CameraParameterSetter holder = this.holder;
        holder.previewing = false;
        CapturedImage image = null;
        if (data != null && data.length > 0) {
            image = new CapturedImage();
            try {
                File file = image.prepareFile(holder.context);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }
            } catch (SurveyException e) {
                DiagnosticsLogger.logAppException(PictureHandler.class, e);
                image.delete();
                image = null;
            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(PictureHandler.class, e);
                image.delete();
                image = null;
            }
        }

        CameraController controller = holder.controller;
        ViewGroup cameraView = controller == null ? null : controller.cameraView;
        if (cameraView != null) {
            if (image != null) {
                ((CameraListener) cameraView).onImageCaptured(image);
            } else {
                ((CameraListener) cameraView).onCameraError();
            }
        }
    }
}
