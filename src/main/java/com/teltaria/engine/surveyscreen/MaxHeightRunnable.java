package com.teltaria.engine.surveyscreen;

import android.widget.TextView;

// Applies a maximum height to the screen's text views
public final class MaxHeightRunnable implements Runnable {

    public final int haveText;
    public final BaseSurveyScreen screen;
    public final int amount;

    /**
     * offset is the maximum height in pixels given to both text views. intent selects the switch
     * branch.
     */
    public MaxHeightRunnable(BaseSurveyScreen surveyScreen, int offset, int intent) {

        // Store as inline arguments
        this.haveText = intent;
        this.screen = surveyScreen;
        this.amount = offset;
    }

    @Override
    public final void run() {

        // Both branches apply the same height to whichever text views exist, so the selector does
        // not change the result.
        switch(haveText) {
        case 0:

            // Update the presented text
            BaseSurveyScreen screen1 = this.screen;

            TextView primaryTV = screen1.primaryTextView;
            int value = this.amount;
            if(primaryTV != null) {
                primaryTV.setMaxHeight(value);
            }

            // If exists then update secondary text view
            TextView secondaryTV = screen1.secondaryTextView;
            if(secondaryTV != null) {
                secondaryTV.setMaxHeight(value);
            }
            break;
        default:

            // Update the presented text
            BaseSurveyScreen screen = this.screen;

            TextView primaryTextView = screen.primaryTextView;
            int height = this.amount;
            if(primaryTextView != null) {
                primaryTextView.setMaxHeight(height);
            }

            // If exists then update secondary text view
            TextView secondaryTextView = screen.secondaryTextView;
            if(secondaryTextView != null) {
                secondaryTextView.setMaxHeight(height);
            }
        }
    }
}
