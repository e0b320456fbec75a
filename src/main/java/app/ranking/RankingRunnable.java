/*
 * Posted work that keeps one placeholder view inside a RankingListView at the list's
 * targetPosition. hasHeader records whether the placeholder is attached, which lets show and hide
 * run more than once safely, and lastTargetPosition records where it sits.
 */
package app.ranking;

import android.view.ViewGroup;

import com.teltaria.engine.widget.ranking.RankingListView;

// 0 shows the placeholder, 1 hides it, any other action moves it to the current target position
public final class RankingRunnable implements Runnable {
    public final int action;
    public final RankingListView listView;

    public RankingRunnable(RankingListView listView, int action) {
        this.action = action;
        this.listView = listView;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                RankingListView list = this.listView;
                if (!list.hasHeader) {
                    // The gap takes the dragged item's height. The -1 and -2 are MATCH_PARENT
                    // width and WRAP_CONTENT height.
                    list.placeholderView.setMinimumHeight(list.dragItemHeight);
                    list.addView(list.placeholderView, list.targetPosition, new ViewGroup.LayoutParams(-1, -2));
                    list.lastTargetPosition = list.targetPosition;
                    list.hasHeader = true;
                }
                break;
            case 1:
                list = this.listView;
                if (list.hasHeader) {
                    list.removeView(list.placeholderView);
                    list.hasHeader = false;
                }
                break;
            default:
                list = this.listView;
                // The placeholder is re-added only when it is attached and the target has moved,
                // for example from 2 to 4; an unchanged index leaves the views alone.
                if (list.hasHeader && list.lastTargetPosition != list.targetPosition) {
                    list.removeView(list.placeholderView);
                    list.addView(list.placeholderView, list.targetPosition, new ViewGroup.LayoutParams(-1, -2));
                    list.lastTargetPosition = list.targetPosition;
                    break;
                }
        }
    }
}
