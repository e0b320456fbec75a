package app.menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * A popup that opens sub menus beside their parent. showingMenus lists the open levels, outermost
 * first, and handler runs the delayed hover switches.
 */
public final class CascadingPopup {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<ShowingMenu> showingMenus = new ArrayList<>();
}
