/*
 * Vertical list of ranking items, used as a source or a destination list. Besides RankingItemView
 * children it may hold a placeholder, the dragged view, a header and a drop-here indicator, so the
 * index and count methods skip or subtract those. addItem and addItemView insert either sorted by
 * default position or at the end. The drag callbacks compute targetPosition from a y coordinate
 * and post a RankingRunnable to act on it later on the UI thread.
 */
package com.teltaria.engine.widget.ranking;

import actions.PostedAction;

import app.admin.ScreenTouchHandler;

import app.survey.alarm.AlarmResultLoader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltaria.engine.widget.ThemedAnswerTextView;

import app.ranking.LongClickAction;
import app.ranking.RankingDragState;
import app.ranking.RankingStyle;
import app.ranking.RankingItemView;
import app.ranking.RankingRunnable;
import app.ranking.RankingCallback;

import app.survey.widget.ClickActionListener;

public class RankingListView extends LinearLayout {
	/**
	 * One listener instance is shared by every item added to this list through setListeners.
	 */
	public final AlarmResultLoader itemActionListener = new AlarmResultLoader(22, this);
	public boolean destStyle = false;
	public View draggingView = null;
	public boolean hasHeader = false;
	public int lastTargetPosition = 0;
	public boolean lockPositions = false;
	public RankingCallback rankingListListener = null;
	public int targetPosition = 0;
	public int dragItemHeight = 0;
	public View placeholderView = null;
	public RankingDragLayout dragLayout = null;
	public RankingItemView pendingItem;
	/**
	 * The "drop here" indicator a ranking screen adds to its destination list; it is not an item.
	 */
	public View dropHereView = null;

	public RankingListView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		this.setOrientation(LinearLayout.VERTICAL);
		placeholderView = LayoutInflater.from(context).inflate(2131493045, null);
	}

	public static void attachListeners(RankingListView view, RankingItemView item) {
		view.setListeners(item);
	}

	/**
	 * Reuses the view already stored in the drag state. Only when it is null is a new item
	 * inflated, wired to its touch, click and long-click listeners, labelled with the answer key
	 * and stored back into the state, so a state keeps one view across lists. A state that is
	 * still dragging gets its text hidden.
	 */
	public final void addItem(RankingDragState state) {
		Context context = getContext();
		RankingItemView item = state.item;

		if (item == null) {
			item = new RankingItemView(context);
			RankingStyle rankingStyle = RankingStyle.RankingSourceStyle;

			item.style = rankingStyle;
			item.defaultPosition = null;
			item.readyToDrag = false;
			item.touchX = 0;
			item.touchY = 0;
			ScreenTouchHandler touchListener = new ScreenTouchHandler(5, item);
			ClickActionListener clickListener = new ClickActionListener(12, item);
			LongClickAction longClickListener = new LongClickAction(item, 0);
			item.rankingItem = state;
			item.setBackgroundResource(2131231478);
			inflate(context, 2131493044, item);
			item.textView = (ThemedAnswerTextView) item.findViewById(2131296508);
			item.textView.setText(state.answer.key);
			item.thumbnail = (ImageView) item.findViewById(2131296505);

			item.screenImage = (ImageView) item.findViewById(2131296507);
			item.screenImage.setVisibility(View.GONE);
			item.setOnTouchListener(touchListener);
			item.setOnClickListener(clickListener);
			item.setOnLongClickListener(longClickListener);
			item.thumbnail.setOnTouchListener(touchListener);

			state.item = item;
			state.item.setDefaultPosition(state.position);
			if (state.dragging) {
				state.item.textView.setVisibility(View.INVISIBLE);
			}
		}

		// Style and the shared action listener are applied on every insert, because a reused item
		// may come from a list with the other style.
		item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (destStyle) {
			item.setRankingItemStyle(RankingStyle.RankingDestStyle);
		} else {
			item.setRankingItemStyle(RankingStyle.RankingSourceStyle);
		}
		setListeners(item);

		int index;
		// Unlocked lists append, one slot earlier for each of the dragged view and an attached
		// drop-here indicator; 5 children with both present give index 3.
		if (lockPositions) {
			index = getInsertIndex(item);
		} else {
			if (draggingView != null) {
				index = getChildCount() - 1;
			} else {
				index = getChildCount();
			}
			// Items stay above the "drop here" indicator of a destination list.
			if (dropHereView != null && dropHereView.getParent() == this) {
				index--;
			}
		}
		addView(item, index);
		requestLayout();
	}

	/**
	 * Same insertion as addItem for a view that already exists, followed by an onDragCancelled
	 * call to the list listener when one is set.
	 */
	public final void addItemView(RankingItemView itemview) {
		itemview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (destStyle) {
			itemview.setRankingItemStyle(RankingStyle.RankingDestStyle);
		} else {
			itemview.setRankingItemStyle(RankingStyle.RankingSourceStyle);
		}

		setListeners(itemview);
		int index;
		if (lockPositions) {
			index = this.getInsertIndex(itemview);
		} else {
			if (this.draggingView != null) {
				index = this.getChildCount() - 1;
			} else {
				index = this.getChildCount();
			}
			if (dropHereView != null && dropHereView.getParent() == this) {
				index--;
			}
		}

		addView(itemview, index);
		requestLayout();
		RankingCallback callback = rankingListListener;
		if (callback != null) {
			callback.onDragCancelled();
		}

	}

	/**
	 * The drop is applied later by a posted action; pendingItem holds only the latest view, so a
	 * second call before that action runs replaces the first.
	 */
	public final void postDrop(RankingItemView view, int dropIndex) {
		pendingItem = view;
		post(new PostedAction(this, dropIndex, 2));
	}

	/**
	 * Counts only RankingItemView children, so a header, placeholder or indicator does not shift
	 * the index; returns null past the last item.
	 */
	public final RankingDragState getItemAt(int index) {
		int itemCount = 0;
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			if (child instanceof RankingItemView) {
				if (itemCount == index) {
					return ((RankingItemView) child).getRankingItem();
				}
				itemCount++;
			}
		}
		return null;
	}

	/**
	 * Without a default position, the item goes at the end, before the dragged view. Otherwise the
	 * placeholder and dragged view are skipped, and the result is the number of items before the
	 * first one with a larger default position: defaults 1, 3, 5 and a new item with 4 give 2, and
	 * an equal default goes after. Only item children are counted.
	 */
	public final int getInsertIndex(RankingItemView view) {
		if (view.defaultPosition == null) {
			if (draggingView != null) {
				return getChildCount() - 1;
			}
			return getChildCount();
		}

		// items with a default position stay sorted by it
		int insertPosition = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == placeholderView) {
				continue;
			}
			if (draggingView != null && child == draggingView) {
				continue;
			}

			if (child instanceof RankingItemView) {
				RankingItemView rankingItemView = (RankingItemView) child;
				if (rankingItemView.defaultPosition != null
						&& rankingItemView.getDefaultPosition() > view.getDefaultPosition()) {
					return insertPosition;
				}
				insertPosition++;
			}
		}

		return insertPosition;
	}

	/**
	 * Walks the children, skipping the placeholder and dragged view, and returns the index of the
	 * one whose vertical band holds y. With heights 50, 50, 50, y = 120 gives 2, while y = 200 or
	 * any negative y gives 3, the full count.
	 */
	public final int getPositionForY(float yPosition) {
		int yCount = 0;
		int index = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == placeholderView) {
				continue;
			}
			if (draggingView != null && child == draggingView) {
				continue;
			}

			if (yPosition >= yCount && yPosition < yCount + child.getHeight()) {
				return index;
			}

			yCount += child.getHeight();
			index++;
		}

		return index;
	}

	/**
	 * Example: 6 children with a dragged view, an attached indicator and a header give 3 items.
	 */
	public int getItemCount() {
		int itemCount = this.getChildCount();
		if (this.draggingView != null) {
			--itemCount;
		}

		if (dropHereView != null && dropHereView.getParent() == this) {
			--itemCount;
		}

		return hasHeader ? itemCount - 1 : itemCount;
	}

	private void setListeners(RankingItemView view) {
		view.setOnRankingItemActionListener(itemActionListener);
	}

	public final void updatePositions() {
		if (!hasHeader) {
			return;
		}
		post(new RankingRunnable(this, 1));
	}

	/**
	 * Acts only for header lists that are not locked, and posts only when the target index differs
	 * from lastTargetPosition, which this method does not update.
	 */
	public final void onDragMoved(float dragYPosition) {
		if (hasHeader && !lockPositions) {
			targetPosition = getPositionForY(dragYPosition);
			if (lastTargetPosition != targetPosition) {
				post(new RankingRunnable(this, 2));
			}
		}
	}

	/**
	 * Returns at once for lists with a header. A locked list takes the item's sorted insert index
	 * instead of the touch position, and the dragged item's height is stored before the runnable
	 * is posted.
	 */
	public final void onDragStarted(RankingItemView dragItem, float dragYPosition) {
		if (hasHeader) {
			return;
		}

		if (lockPositions) {
			targetPosition = getInsertIndex(dragItem);
		} else {
			targetPosition = getPositionForY(dragYPosition);
		}
		dragItemHeight = dragItem.getHeight();
		post(new RankingRunnable(this, 0));
	}

	public void setLockPositions(boolean lock) {
		lockPositions = lock;
	}

	public void setOnRankingListListener(RankingCallback listener) {
		rankingListListener = listener;
	}

	public void setRankingDestStyle(boolean destStyle) {
		this.destStyle = destStyle;
	}

	public void setRankingDragLayout(RankingDragLayout layout) {
		dragLayout = layout;
	}
}
