package app.photo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

import app.diagnostics.DiagnosticsLogger;

/**
 * The view a camera preview is drawn into: previewView is added to the screen, and holds the
 * TextureView whose SurfaceTexture becomes the camera's preview texture. Once the texture is
 * available and the camera is open, the texture is handed to the camera and the controller's
 * listener hears onCameraOpened, which starts the preview. The texture is kept when the view goes
 * away; CameraController.release frees it.
 */
public final class CameraOverlay implements TextureView.SurfaceTextureListener {
    public CameraController controller;
    public FrameLayout previewView;
    public TextureView surfaceHolder;
    public SurfaceTexture surface;
    public boolean surfaceCreated;

    public CameraOverlay(Context context) {
        previewView = new FrameLayout(context);
        surfaceHolder = new TextureView(context);
        surfaceHolder.setSurfaceTextureListener(this);
        previewView.addView(surfaceHolder, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
    }

    /**
     * Hands the texture to the open camera, once. Nothing happens before the texture exists, or
     * when the camera is not open.
     */
    public final void attachToCamera() {
        CameraController controller = this.controller;
        if (controller == null || !surfaceCreated) {
            return;
        }
        CameraThread cameraLock = controller.cameraLock;
        if (cameraLock == null || !cameraLock.acquireLock()) {
            DiagnosticsLogger.logError(CameraController.class, "Failed to request lock. sT");
            return;
        }
        boolean attached = false;
        CameraParameterSetter holder = controller.cameraHolder;
        if (holder != null && holder.opened && !controller.surfaceAttached) {
            try {
                holder.camera.setPreviewTexture(surface);
                controller.surfaceAttached = true;
                attached = true;
            } catch (Exception e) {
                DiagnosticsLogger.logThrowable(CameraParameterSetter.class, e);
            }
        }
        cameraLock.releaseLock();

        if (attached && controller.cameraView != null) {
            ((CameraListener) controller.cameraView).onCameraOpened();
        }
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = surfaceTexture;
        surfaceCreated = true;
        attachToCamera();
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Kept for the camera until the controller is released, which frees it.
        return false;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
