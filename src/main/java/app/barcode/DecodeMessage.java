package app.barcode;

import android.os.Handler;

/**
 * A reusable request for one camera callback: the camera answers by sending message what to
 * target, once, and then clears target. CaptureHandler keeps one for preview frames and one for
 * auto focus.
 */
public final class DecodeMessage {
    public Handler target;
    public int what;
}
