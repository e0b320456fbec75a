/*
 * Vertical layout that hosts ranking drags. One RankingDragListener is registered on the layout
 * itself and another on whichever ScrollView is attached. Both can reach the public drag fields
 * here, such as the dragged item, the drop target list and the auto-scroll state.
 */
package com.teltaria.engine.widget.ranking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.teltaria.engine.surveyscreen.DeferredAction;

import app.ranking.RankingDragListener;
import app.ranking.RankingItemView;

public class RankingDragLayout extends LinearLayout {
	public int autoScrollState;
	public final DeferredAction autoScroller;
	public final RankingDragListener dragListener = new RankingDragListener(this, 0);
	public boolean dragEnabled;
	public RankingItemView draggedItem = null;
	public int dragStartY = 0;
	public RankingListView dropTargetList = null;
	public boolean scrolling = false;
	public ScrollView scrollView = null;
	public int scrollOffset = 0;
	public RankingListView rankingListView = null;

	public RankingDragLayout(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		RankingDragListener layoutDragListener = new RankingDragListener(this, 1);
		this.autoScrollState = 0;
		autoScroller = new DeferredAction(6, this);
		this.setOnDragListener(layoutDragListener);
	}

	/**
	 * Adds up tops along the parent chain until reaching the scroll view's direct child; an item
	 * at top 30 inside a list at top 200 gives 230. The view must lie inside scrollView, or the
	 * walk leaves the view tree.
	 */
	public final int getTopInScroll(View view) {
		return view.getParent() == scrollView ? view.getTop() : view.getTop() + this.getTopInScroll((View) view.getParent());
	}

	/**
	 * Setting the same instance again is a no-op. Replacing a scroll view removes the drag
	 * listener from the old one first, and passing null only detaches.
	 */
	public void setRankingScrollView(ScrollView scrollView) {
		if (this.scrollView != scrollView) {
			if (this.scrollView != null) {
				this.scrollView.setOnDragListener(null);
				this.scrollView = null;
			}
			if (scrollView != null) {
				this.scrollView = scrollView;
				scrollView.setOnDragListener(dragListener);
			}
		}

	}
}
