package app.content;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * A piece of content offered through the input method: its description, its content and link
 * URIs, and a request for read permission on it. BarcodeScannerController answers it from its
 * fields; nothing in the app asks it.
 */
public interface ContentInfoSource {
    ClipDescription getDescription();

    Object getInputContentInfo();

    Uri getContentUri();

    Uri getLinkUri();

    void requestPermission();
}
