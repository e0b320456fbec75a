/*
 * Applies final heights to a DateTimeSurveyScreen's date section and wheel row, both full width
 * (-1 is MATCH_PARENT), and only then shows the panel, so it appears at its new size. It also
 * marks the screen answered, refreshes the summary and revalidates.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;
import android.widget.LinearLayout;

public final class ResizeRunnable implements Runnable
{
	public final DateTimeSurveyScreen screen;
	public final int topHeight;
	public final int bottomHeight;
    
	public ResizeRunnable(DateTimeSurveyScreen screen, int topHeight, int bottomHeight)
	{
		this.screen = screen;
		this.topHeight = topHeight;
		this.bottomHeight = bottomHeight;
	}

    @Override
    public final void run() {
        this.screen.dateSection.setLayoutParams(new LinearLayout.LayoutParams(-1, this.topHeight));
        this.screen.wheelsRow.setLayoutParams(new LinearLayout.LayoutParams(-1, this.bottomHeight));
        this.screen.panelView.setVisibility(View.VISIBLE);
        this.screen.hasValue = true;
        this.screen.updateSummary();
        this.screen.validateAnswer();
    }
}
