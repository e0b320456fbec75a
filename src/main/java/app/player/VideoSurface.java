package app.player;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import app.diagnostics.DiagnosticsLogger;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Joins a video player to the TextureView it draws on. The player and the texture's surface can
 * arrive in either order; lock guards the handoff, and whichever arrives second calls setSurface.
 */
public final class VideoSurface implements TextureView.SurfaceTextureListener {
    public ReentrantLock lock;
    public TextureView textureView;
    public Surface surface;
    public boolean surfaceAvailable;
    public MediaPlayer player;
    public boolean playerAttached;

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        lock.lock();
        DiagnosticsLogger.logDebug(VideoSurface.class, "onSurfaceTextureAvailable " + (playerAttached ? "with player" : "without player"));
        surface = new Surface(surfaceTexture);
        surfaceAvailable = true;
        if (playerAttached) {
            player.setSurface(surface);
        }
        lock.unlock();
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * The player stops drawing before the surface goes; the TextureView then frees the texture.
     */
    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        lock.lock();
        DiagnosticsLogger.logDebug(VideoSurface.class, "onSurfaceTextureDestroyed");
        if (playerAttached && player != null) {
            try {
                player.setSurface(null);
            } catch (Exception e) {
                DiagnosticsLogger.logThrowable(VideoSurface.class, e);
            }
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        surfaceAvailable = false;
        lock.unlock();
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
