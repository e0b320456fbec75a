package app.theme;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Content committed by a keyboard on devices below API 25, which have no platform
 * InputContentInfo: the content URI, its description and an optional link.
 */
public final class InputContentFallback {
    public Uri contentUri;
    public ClipDescription description;
    public Uri linkUri;
}
