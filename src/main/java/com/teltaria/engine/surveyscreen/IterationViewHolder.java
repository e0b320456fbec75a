/*
 * Row holder for the loop screen's iteration list. A tap asks the owning LoopScreen's host to
 * complete the survey, passing the row's iteration id, or null for a row with no iteration. It
 * reaches the screen through adapter.target, then that SurveyAnswerAdapter's itemListener, then
 * the listener's target. It acts only while LoopScreen.addPending is false, and sets the flag
 * first so repeat taps do nothing until LoopScreen.onPrepare clears it.
 */
package com.teltaria.engine.surveyscreen;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.http.TaggedHolder;
import androidx.recyclerview.widget.RecyclerView;
import app.survey.alarm.AlarmResultLoader;
import app.survey.layout.BaseSurveyView;
import app.survey.model.Shortcut;

import com.teltaria.engine.widget.ThemedAnswerTextView;

/**
 * ViewHolder for displaying list of Iterations
 */
public final class IterationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View itemView;
    public Shortcut iteration;
    public ThemedAnswerTextView label;
    public ImageView icon;
    public FrameLayout container;
    public AlarmResultLoader adapter;

    @Override
    public final void onClick(View view) {
        if (this.adapter != null) {
            if (this.iteration == null) {
                TaggedHolder listener = ((SurveyAnswerAdapter)this.adapter.target).itemListener;
                if (listener != null) {
                    LoopScreen screen = (LoopScreen)listener.target;
                    if (!screen.addPending) {
                        screen.addPending = true;
                        ((BaseSurveyView)screen.screenHost).completeSurvey(null);
                    }
                }
            } else {
                TaggedHolder listener = ((SurveyAnswerAdapter)this.adapter.target).itemListener;
                // Only entries with index 1 react to taps: those built by the first query in
                // LoopScreen.onPrepare and not later marked 2. Other entries are ignored.
                if (listener != null && this.iteration.index == 1) {
                    LoopScreen screen = (LoopScreen)listener.target;
                    if (!screen.addPending) {
                        screen.addPending = true;
                        ((BaseSurveyView)screen.screenHost).completeSurvey(this.iteration.id);
                    }
                }
            }
        }

    }

    public IterationViewHolder(View itemView) {
        super(itemView);
    }
}
