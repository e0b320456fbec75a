package app.ranking;

/**
 * Told about presses on an item of a ranking list. Each method returns whether it took the press,
 * so the item does not also start its own handling.
 */
public interface RankingItemListener {

    /** A long press on the item at (x, y) within it, asking to start dragging it. */
    boolean startDrag(RankingItemView itemView, int x, int y);

    /** A press on the item's thumbnail at (x, y) within the item. */
    boolean onThumbnailTouch(RankingItemView itemView, int x, int y);
}
