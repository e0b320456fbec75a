package app.menu;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * One menu level that a cascading popup shows.
 */
public final class ShowingMenu {
    public final MenuBuilder menu;

    public ShowingMenu(MenuBuilder menu) {
        this.menu = menu;
    }
}
