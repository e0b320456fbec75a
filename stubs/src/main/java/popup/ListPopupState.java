package popup;

import android.os.Handler;
import android.widget.PopupWindow;

/**
 * Stand-in for the library's list popup, whose members are private to the library: w is the
 * popup window, s the handler and o the pending resize task. Only ScreenTouchHandler's unused
 * case 7 refers to it.
 */
public final class ListPopupState {
    public PopupWindow w;
    public Handler s;
    public Runnable o;
}
