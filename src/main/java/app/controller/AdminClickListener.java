/*
 * Click handler for AdminActivity whose behaviour is fixed by the mode given at construction. Mode
 * 0 treats the clicked view as one of the four menu buttons, disabling it and opening the matching
 * screen. Any other mode disables the back button and pauses the page the switcher is showing.
 */
package app.controller;

import android.view.View;

import app.admin.BaseScreen;
import com.teltaria.engine.activity.AdminActivity;

// Handles admin UI button clicks and navigation events.
public final class AdminClickListener implements View.OnClickListener {
    public final int mode;
    public final AdminActivity activity;

    public AdminClickListener(AdminActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                // The clicked button is disabled before anything else, and nothing in this handler
                // enables it again.
                view.setEnabled(false);
                if (view == activity.firstMenuButton) {
                    activity.showScreen(1);
                } else if (view == activity.secondMenuButton) {
                    activity.showScreen(2);
                } else if (view == activity.thirdMenuButton && !activity.useCompactMenu) {
                    activity.showScreen(3);
                } else if (view == activity.fourthMenuButton) {
                    activity.showScreen(4);
                }
                break;
            default:
                activity.backButton.setEnabled(false);
                // The switcher may have no current view. When it has one, the cast requires that
                // page to be a BaseScreen.
                if (activity.pageSwitcher.getCurrentView() != null) {
                    ((BaseScreen) activity.pageSwitcher.getCurrentView()).pause();
                }

                break;
        }
    }
}
