/*
 * Runnable for AdminActivity. Mode 0 recomputes the screen size through SurveyEngine. Any other
 * mode fills the menu, back and footer buttons with text looked up from string resources.
 */
package app.controller;

import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import com.teltaria.engine.activity.AdminActivity;

// Applies labels and text updates to admin views.
public final class AdminTextUpdater implements Runnable {
    public final int mode;
    public final AdminActivity activity;

    public AdminTextUpdater(AdminActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                SurveyEngine.updateScreenSize(activity);
                break;
            default:
                // The labels are set in order. If one lookup or setText throws, the buttons after
                // it keep their previous text and the exception is not rethrown.
                try {
                    activity.firstMenuButton.setText(AppHelper.getString(activity, 2131820545));
                    activity.secondMenuButton.setText(AppHelper.getString(activity, 2131820634));
                    // In compact menu mode the third button's text is left unchanged.
                    if (!activity.useCompactMenu) {
                        activity.thirdMenuButton.setText(AppHelper.getString(activity, 2131820665));
                    }

                    activity.fourthMenuButton.setText(AppHelper.getString(activity, 2131820649));
                    activity.backButton.setText(AppHelper.getString(activity, 2131820892));
                    activity.footerButton.setText(AppHelper.getString(activity, 2131820902));
                } catch (Exception e) {
                }
        }
    }
}
