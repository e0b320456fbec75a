package com.teltaria.engine.surveyscreen;

import app.controller.IndexListener;
import app.survey.widget.DisabledClickListener;

/**
 * Shows the popup when ready and dismisses it when the index changes to 2.
 */
public final class ScreenCallbackListener implements DisabledClickListener, IndexListener {
    /// @field owner (FilterableListScreen) the screen whose popup is handled
	public final FilterableListScreen owner;

    public ScreenCallbackListener(FilterableListScreen owner) {
        this.owner = owner;
    }

    /**
     * A tap on the disabled field opens the owner's popup.
     */
    @Override
    public void onDisabledClick() {
        FilterableListScreen.showPopup(owner);
    }

    @Override
    public void onIndexChanged(int index) {
        // Only index 2 dismisses the popup. Other indices are ignored.
        if (index == 2)
        	FilterableListScreen.dismissPopup(owner);
    }
}
