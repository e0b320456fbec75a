/*
 * Lets a view group's window serve as a key: two keys are equal, and hash alike, when their
 * WindowId objects are equal.
 */
package app.survey;

import android.view.ViewGroup;
import android.view.WindowId;

public final class WindowIdKey {
    public final WindowId windowId;

    public WindowIdKey(ViewGroup viewGroup) { windowId = viewGroup.getWindowId(); }

    @Override
    public final boolean equals(Object object) { return ((object instanceof WindowIdKey) && ((WindowIdKey) object).windowId.equals(this.windowId)); }

    @Override
    public final int hashCode() { return windowId.hashCode(); }
}
