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

    /**
     * A null iteration is the add row and starts a new iteration with a null id. A row with index
     * 1 reopens that iteration by id; rows with index 2 ignore clicks. addPending blocks repeated
     * taps until onPrepare clears it. With no listener, every click is ignored.
     */
    @Override
    public final void onClick(View var1) {
        if (this.adapter != null) {
            if (this.iteration == null) {
                TaggedHolder var2 = ((SurveyAnswerAdapter)this.adapter.target).itemListener;
                if (var2 != null) {
                    LoopScreen var4 = (LoopScreen)var2.target;
                    if (!var4.addPending) {
                        var4.addPending = true;
                        ((BaseSurveyView)var4.screenHost).completeSurvey((Long)null);
                    }
                }
            } else {
                TaggedHolder var5 = ((SurveyAnswerAdapter)this.adapter.target).itemListener;
                if (var5 != null && this.iteration.index == 1) {
                    LoopScreen var6 = (LoopScreen)var5.target;
                    if (!var6.addPending) {
                        var6.addPending = true;
                        ((BaseSurveyView)var6.screenHost).completeSurvey(this.iteration.id);
                    }
                }
            }
        }

    }

    public IterationViewHolder(View itemView) {
        super(itemView);
    }
}
