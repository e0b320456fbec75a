/*
 * Feeds a RecyclerView with one item_baseline row per entry of items, each row showing that
 * entry's Answer text. onCreateViewHolder makes a BaselineSurveyHolder the click listener of both
 * the row and its name view and gives it the adapter's presenter. onBindViewHolder then sets which
 * Answer the holder carries.
 */
package app.admin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.survey.alarm.AlarmResultLoader;
import app.survey.model.Answer;

import com.teltaria.engine.R;

import java.util.ArrayList;

public final class BaselineListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list whose entries must be Answer objects, since onBindViewHolder casts each one; a null
     * list counts as zero rows.
     */
    public ArrayList items;
    /**
     * Copied into a holder only when that holder is created, so holders made before a reassignment
     * keep the earlier value.
     */
    public AlarmResultLoader presenter;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        // Get the inflater
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        // Inflate view
        View view = inflater.inflate(R.layout.item_baseline, container, false);

        // Create holder
        BaselineSurveyHolder holder = new BaselineSurveyHolder( view);

        // Set presenter and listeners
        holder.presenter = this.presenter;

        // Get elements
        holder.nameView = (TextView) view.findViewById(R.id.name_text);

        // Add listeners
        holder.nameView.setOnClickListener(holder);
        view.setOnClickListener(holder);
        view.setClickable(true);

        // Return the holder
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaselineSurveyHolder h = ( BaselineSurveyHolder) holder;

        // Get answer
        h.survey = (Answer) this.items.get(position);

        // Set the name
        h.nameView.setText(h.survey.text);
    }

    @Override
    public final int getItemCount() {
        // Null guard
        if (this.items == null) return 0;

        // Return the number of items
        return this.items.size();
    }
}
