/*
 * Lists Shortcut entries as rows followed by one footer row, all inflated from the same layout.
 * The item count is zero while items is null and otherwise one more than its size, so the last
 * position is the footer, which is bound with footerText and a null iteration. Every view of a row
 * forwards clicks to its holder.
 */
package com.teltaria.engine.surveyscreen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.survey.alarm.AlarmResultLoader;
import app.http.TaggedHolder;
import app.survey.model.Shortcut;
import app.recycler.RecyclerAdapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.teltaria.engine.R;
import com.teltaria.engine.widget.ThemedAnswerTextView;

import java.util.ArrayList;

/**
 * Adapter for showing answer iterations followed by a footer entry.
 */
public final class SurveyAnswerAdapter extends RecyclerAdapter {


	public ArrayList<Shortcut> items;
	
	public final AlarmResultLoader clickHandler;
	public String footerText;
	public final boolean hasFooter = true;

	public TaggedHolder itemListener;
	
	
	/**
	 * Construct adapter with given footer title.
	 * 
	 * @param text the footer title
	 */
	public SurveyAnswerAdapter(String text) {
		this.items = null;
		this.itemListener = null;
		// One AlarmResultLoader, built with 18 and this adapter, is shared by every holder as its
		// adapter.
		this.clickHandler = new AlarmResultLoader(18, this);
		this.footerText = text;
	}

	@Override
	public int getItemCount() {
		if (items == null)
			return 0;
		// hasFooter is always true, so three items give a count of 4.
		return items.size() + (hasFooter ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// This is called only for positions below the count, so items is non-null here; with three
		// items, position 3 is the footer and gets type 1.
		return position >= items.size() ? 1 : 0;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		IterationViewHolder holder = (IterationViewHolder) viewHolder;
		if (position < items.size()) {
			holder.iteration = items.get(position);
			holder.label.setText(holder.iteration.name);
			View root = holder.itemView;
			
			
			// An entry whose index is 1 gets the active colours and the edit icon; any other index
			// is shown with the locked icon.
			if (holder.iteration.index == 1) {
				holder.label.setTextColor(root.getResources().getColor(R.color.iter_text_active));
				holder.container.setBackgroundColor(root.getResources().getColor(R.color.iter_fill_active));
				holder.icon.setImageResource(R.drawable.iter_edit);
			}
			else {
				holder.label.setTextColor(root.getResources().getColor(R.color.iter_text_normal));
				holder.container.setBackgroundColor(root.getResources().getColor(R.color.iter_fill_normal));
				holder.icon.setImageResource(R.drawable.iter_locked);
			}
			
		}
		else {
			String text = footerText;
			// The footer clears iteration, so its holder carries no Shortcut.
			holder.iteration = null;
			holder.label.setText(text);
			holder.label.setTextColor(holder.itemView.getResources().getColor(R.color.vprofile_text_normal));
			holder.container.setBackgroundColor(holder.itemView.getResources().getColor(R.color.iter_tutor_background));
			holder.icon.setImageResource(R.drawable.iter_entry_tutor);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		View root = inflater.inflate(R.layout.item_survey_iteration, viewGroup, false);
		IterationViewHolder holder = new IterationViewHolder(root);
		holder.iteration = null;
		holder.adapter = clickHandler;
		holder.itemView = root;
		// The container, icon, label and root all use the holder as click listener, so a tap on
		// any part of the row reaches it.
		holder.container = (FrameLayout) root.findViewById(2131296503);
		holder.container.setOnClickListener(holder);
		holder.icon = (ImageView) root.findViewById(2131296502);
		holder.icon.setOnClickListener(holder);
		holder.label = (ThemedAnswerTextView) root.findViewById(2131296504);
		holder.label.setOnClickListener(holder);
		root.setOnClickListener(holder);
		return holder;
	}
}
