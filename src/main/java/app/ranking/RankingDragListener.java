/*
 * Routes drag events for a ranking layout, which holds the drag in progress: the dragged item, the
 * list it came from, its start Y, the list under the pointer and the auto-scroll state. Mode 0
 * handles only the drop. Any other mode also tracks the pointer, auto-scrolls near the scroll
 * view's edges and hands the item from list to list as it passes over them. A drag is live only
 * while the layout's scrolling flag is true. Whichever of drop or drag-ended comes first clears
 * that flag, places the item and resets the three drag fields, so the other finds nothing left to
 * do.
 */
package app.ranking;

import android.view.DragEvent;
import android.view.View;

import com.teltaria.engine.widget.ranking.RankingDragLayout;
import com.teltaria.engine.widget.ranking.RankingListView;

public final class RankingDragListener implements View.OnDragListener {
    public final RankingDragLayout dragLayout;
    public final int mode;

    public RankingDragListener(RankingDragLayout dragLayout, int mode) {
        this.mode = mode;
        this.dragLayout = dragLayout;
    }

    @Override
    public final boolean onDrag(View view, DragEvent event) {
        RankingDragLayout layout;
        switch (mode) {
            case 0:
                switch (event.getAction()) {
                    case DragEvent.ACTION_DROP:
                        layout = this.dragLayout;
                        if (layout.scrolling) {
                            layout.scrolling = false;
                            if (layout.dropTargetList == null) {
                                // No list is under the pointer, so the item goes back to the list
                                // it came from, at the Y where the drag started.
                                layout.rankingListView.postDrop(layout.draggedItem, layout.dragStartY);
                            } else {
                                // With lockPositions the list picks the slot itself through
                                // getInsertIndex. Otherwise the pointer Y is moved into the list's
                                // coordinates by subtracting the layout's top and the list's top.
                                // For example, event Y 500, layout top 100 and list top 150 give
                                // 250 for getPositionForY.
                                layout.dropTargetList.postDrop(layout.draggedItem, layout.dropTargetList.lockPositions ? layout.dropTargetList.getInsertIndex(layout.draggedItem) : layout.dropTargetList.getPositionForY(event.getY() - layout.getTop() - layout.dropTargetList.getTop()));
                            }
                            // Clearing these ends the drag; with scrolling already false, later
                            // events of this drag change nothing.
                            layout.draggedItem = null;
                            layout.rankingListView = null;
                            layout.dropTargetList = null;
                        }
                        return true;
                    default:
                        return false;
                }
            default:
                RankingDragLayout dragLayout = this.dragLayout;
                // With no drag in progress, this mode reports the event as unhandled.
                if (dragLayout.scrolling) {
                    switch (event.getAction()) {
                        case DragEvent.ACTION_DRAG_LOCATION:
                            if (!dragLayout.scrolling) {
                                return true;
                            }
                            // offset is the pointer's Y inside the visible part of the scroll
                            // view: event Y plus the layout's scrollOffset, minus the scroll
                            // position. For example, event Y 400, scrollOffset 0 and scrollY 350
                            // give 50.
                            int y = Math.round(event.getY());
                            int scrollY = dragLayout.scrollView.getScrollY();
                            int offset = y + dragLayout.scrollOffset - scrollY;
                            // Auto-scroll while the pointer is within the top or bottom tenth of the scroll view
                            int viewHeight = dragLayout.scrollView.getHeight() / 10;
                            // Example with a 600-pixel-tall scroll view: the band is 60, so an
                            // offset below 60 sets autoScrollState to -30 and an offset above 540
                            // sets it to 30. An offset between them switches auto-scroll off.
                            if (offset < viewHeight) {
                                if (dragLayout.scrollView != null) {
                                    dragLayout.autoScrollState = -30;
                                    // autoScroller is posted only while dragEnabled is false, so
                                    // repeated move events inside a band post it once until
                                    // dragEnabled is cleared again.
                                    if (!dragLayout.dragEnabled) {
                                        dragLayout.dragEnabled = true;
                                        dragLayout.post(dragLayout.autoScroller);
                                    }
                                }
                            } else if (offset > dragLayout.scrollView.getHeight() - viewHeight) {
                                if (dragLayout.scrollView != null) {
                                    dragLayout.autoScrollState = 30;
                                    if (!dragLayout.dragEnabled) {
                                        dragLayout.dragEnabled = true;
                                        dragLayout.post(dragLayout.autoScroller);
                                    }
                                }
                            } else if (dragLayout.dragEnabled) {
                                dragLayout.dragEnabled = false;
                            }
                            float x = event.getX();
                            float y2 = event.getY();
                            View view2 = null;
                            // Hit test in layout coordinates, edges included: the first child
                            // whose bounds contain the pointer. view2 ends null when no child
                            // does.
                            for (int i = 0; i < dragLayout.getChildCount(); i++) {
                                view2 = dragLayout.getChildAt(i);
                                if (x >= ((float) view2.getLeft()) && x <= ((float) view2.getRight()) && y2 >= ((float) view2.getTop()) && y2 <= ((float) view2.getBottom())) {
                                    break;
                                }
                                view2 = null;
                            }
                            // If the pointer is outside every list, the current target is dropped
                            // and its updatePositions is called. Entering a list starts the drag
                            // there, with the pointer's Y relative to that list's top. Moving to
                            // another list releases the old one first. Staying in the same list
                            // only reports the move.
                            if (view2 == null || !(view2 instanceof RankingListView)) {
                                if (dragLayout.dropTargetList != null) {
                                    dragLayout.dropTargetList.updatePositions();
                                    dragLayout.dropTargetList = null;
                                }
                            } else if (dragLayout.dropTargetList == null) {
                                dragLayout.dropTargetList = (RankingListView) view2;
                                dragLayout.dropTargetList.onDragStarted(dragLayout.draggedItem, event.getY() - ((float) view2.getTop()));
                            } else if (dragLayout.dropTargetList != view2) {
                                dragLayout.dropTargetList.updatePositions();
                                dragLayout.dropTargetList = (RankingListView) view2;
                                dragLayout.dropTargetList.onDragStarted(dragLayout.draggedItem, event.getY() - ((float) view2.getTop()));
                            } else {
                                dragLayout.dropTargetList.onDragMoved(event.getY() - view2.getTop());
                            }
                            return true;
                        case DragEvent.ACTION_DROP:
                            // Auto-scroll is switched off before the drop is placed.
                            if (dragLayout.dragEnabled) {
                                dragLayout.dragEnabled = false;
                            }
                            if (!dragLayout.scrolling) {
                                return true;
                            }
                            dragLayout.scrolling = false;
                            RankingListView rankingListView2 = dragLayout.dropTargetList;
                            if (rankingListView2 == null) {
                                dragLayout.rankingListView.postDrop(dragLayout.draggedItem, dragLayout.dragStartY);
                            } else {
                                // Unlike mode 0, only the list's top is subtracted from the
                                // pointer Y here.
                                rankingListView2.postDrop(dragLayout.draggedItem, rankingListView2.lockPositions ? rankingListView2.getInsertIndex(dragLayout.draggedItem) : rankingListView2.getPositionForY(event.getY() - ((float) dragLayout.dropTargetList.getTop())));
                            }
                            dragLayout.draggedItem = null;
                            dragLayout.rankingListView = null;
                            dragLayout.dropTargetList = null;
                            return true;
                        case DragEvent.ACTION_DRAG_ENDED:
                            if (dragLayout.dragEnabled) {
                                dragLayout.dragEnabled = false;
                            }
                            if (!dragLayout.scrolling) {
                                return true;
                            }
                            dragLayout.scrolling = false;
                            // The drag ended while scrolling was still true, so no drop was
                            // handled; the item returns to its original list at dragStartY.
                            dragLayout.rankingListView.postDrop(dragLayout.draggedItem, dragLayout.dragStartY);
                            dragLayout.draggedItem = null;
                            dragLayout.rankingListView = null;
                            dragLayout.dropTargetList = null;
                            return true;
                        case DragEvent.ACTION_DRAG_EXITED:
                            // Leaving below the lowest child in the pointer's column makes that child the drop target
                            float exitX = event.getX();
                            float exitY = event.getY();
                            View lowestChild = null;
                            for (int i = 0; i < dragLayout.getChildCount(); i++) {
                                View childAt = dragLayout.getChildAt(i);
                                // Children are taken in index order. A child replaces the current
                                // pick only if its top is at or below the pick's bottom, so
                                // children stacked in the pointer's column are walked down to the
                                // lowest, and a child that overlaps the pick vertically never
                                // replaces it.
                                if (exitX >= childAt.getLeft() && exitX <= childAt.getRight() && (lowestChild == null || childAt.getTop() >= lowestChild.getBottom())) {
                                    lowestChild = childAt;
                                }
                            }
                            // That child is kept only when the exit is at or below its bottom; any
                            // other exit clears the target in the branch below.
                            if (lowestChild == null || !(exitY >= lowestChild.getBottom())) {
                                lowestChild = null;
                            }
                            if (lowestChild == null) {
                                if (dragLayout.dropTargetList != null) {
                                    dragLayout.dropTargetList.updatePositions();
                                    dragLayout.dropTargetList = null;
                                }
                            } else if (dragLayout.dropTargetList == null) {
                                dragLayout.dropTargetList = (RankingListView) lowestChild;
                                dragLayout.dropTargetList.onDragStarted(dragLayout.draggedItem, event.getY() - ((float) lowestChild.getTop()));
                            } else if (dragLayout.dropTargetList != lowestChild) {
                                dragLayout.dropTargetList.updatePositions();
                                dragLayout.dropTargetList = (RankingListView) lowestChild;
                                dragLayout.dropTargetList.onDragStarted(dragLayout.draggedItem, event.getY() - ((float) lowestChild.getTop()));
                            } else {
                                dragLayout.dropTargetList.onDragMoved(event.getY() - lowestChild.getTop());
                            }
                            return true;
                    }
                    return true;
                }
                return false;
        }
    }
}
