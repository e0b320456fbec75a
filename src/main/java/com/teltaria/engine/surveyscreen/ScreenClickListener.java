/*
 * Routes clicks on a DateTimeSurveyScreen by kind: kind 0 accepts the current value and hides the
 * answer text, kind 1 opens the picker panel, and any other kind closes it. It shares the screen's
 * hasValue, panelView and pendingPosition state with ResizeRunnable.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;

public final class ScreenClickListener implements View.OnClickListener {
    public final int kind;
    public final DateTimeSurveyScreen screen;

    public ScreenClickListener(DateTimeSurveyScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        DateTimeSurveyScreen current;
        switch (this.kind) {
            case 0:
                current = this.screen;
                current.hasValue = true;
                current.answerText.setVisibility(View.GONE);
                current.validateAnswer();
                return;
            case 1:
                current = this.screen;
                current.hasValue = true;
                // The panel is set INVISIBLE, not GONE, so it keeps its layout space while it
                // is positioned. ResizeRunnable sets it VISIBLE again.
                current.panelView.setVisibility(View.INVISIBLE);
                current.showDialog(current.panelView, null);
                // pendingPosition is raised before forcing a new layout pass and calling
                // positionPanel, and cleared again when the panel is closed.
                current.pendingPosition = true;
                current.panelView.postInvalidate();
                current.panelView.forceLayout();
                current.positionPanel();
                return;
            default:
                current = this.screen;
                current.panelView.setVisibility(View.INVISIBLE);
                // Null is passed in place of the panel here, and unlike kind 1 this path leaves
                // hasValue untouched.
                current.showDialog(null, null);
                current.pendingPosition = false;
        }
    }
}
