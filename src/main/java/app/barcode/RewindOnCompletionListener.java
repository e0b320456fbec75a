/*
 * Rewinds the player after each playback so the next start() plays the whole sound again.
 */
package app.barcode;

import android.media.MediaPlayer;

public final class RewindOnCompletionListener implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }
}
