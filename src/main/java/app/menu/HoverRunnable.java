package app.menu;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Runs when the pointer has rested on item: the menu level after the hovered one is closed, and an
 * enabled item with a sub menu opens it.
 */
public final class HoverRunnable implements Runnable {
    public final ShowingMenu next;
    public final MenuItem item;
    public final MenuBuilder menu;

    /** owner is the hover listener that posted this. */
    public HoverRunnable(Object owner, ShowingMenu next, MenuItem item, MenuBuilder menu) {
        this.next = next;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void run() {
        if (next != null) {
            next.menu.close(false);
        }
        // Flag 4 performs the action without closing the menu.
        if (item.isEnabled() && item.hasSubMenu()) {
            menu.performItemAction(item, 4);
        }
    }
}
