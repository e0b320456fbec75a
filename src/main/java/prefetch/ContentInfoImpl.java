package prefetch;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * The parts of a received content payload: its clip, flags and source, and the platform
 * ContentInfo it wraps.
 */
public interface ContentInfoImpl {
    ClipData getClip2();
    int getFlags2();
    int getSource2();
    ContentInfo getContentInfo();
}
