package actions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teltaria.engine.widget.ranking.RankingListView;

import app.ranking.RankingCallback;
import app.ranking.RankingItemView;
import app.ranking.RankingRunnable;
import app.ranking.RankingStyle;

/**
 * Work a RankingListView posts to itself. Kind 2 finishes a drop: the list's pendingItem leaves
 * the list it was dragged from and is shown again in this list, at the drop index, or at its own
 * place when the list keeps its items in their default order. The drop placeholder goes away and
 * the list's listener is told of the drop.
 */
public final class PostedAction implements Runnable {
    public final RankingListView list;
    public final int index;
    public final int kind;

    public PostedAction(RankingListView list, int index, int kind) {
        this.list = list;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RankingListView list = this.list;
        RankingItemView item = list.pendingItem;
        list.pendingItem = null;
        // A later drop replaced this one's item, or it was already handled.
        if (item == null) {
            return;
        }

        // The dragged item is still the hidden last child of the list it came from.
        ViewGroup from = (ViewGroup) item.getParent();
        if (from instanceof RankingListView) {
            RankingListView source = (RankingListView) from;
            if (source.draggingView == item) {
                source.draggingView = null;
            }
            source.removeView(item);
            source.requestLayout();
        } else if (from != null) {
            from.removeView(item);
        }

        // Removes the drop placeholder, if it is shown.
        new RankingRunnable(list, 1).run();

        if (item.rankingItem != null) {
            item.rankingItem.dragging = false;
        }
        item.setVisibility(View.VISIBLE);
        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        item.setRankingItemStyle(list.destStyle ? RankingStyle.RankingDestStyle : RankingStyle.RankingSourceStyle);
        item.setOnRankingItemActionListener(list.itemActionListener);

        int position = list.lockPositions ? list.getInsertIndex(item) : Math.min(Math.max(index, 0), list.getChildCount());
        // A drop below the "drop here" indicator still lands above it.
        int indicator = list.dropHereView == null ? -1 : list.indexOfChild(list.dropHereView);
        if (indicator >= 0 && position > indicator) {
            position = indicator;
        }
        list.addView(item, position);
        list.requestLayout();

        RankingCallback callback = list.rankingListListener;
        if (callback != null) {
            callback.onItemDropped(item);
        }
    }
}
