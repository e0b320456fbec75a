package app.ranking;

/**
 * Told whether a drag ended in a drop or was cancelled, and when a tap took an item out of the
 * list.
 */
public interface RankingCallback {
    void onDragCancelled();
    void onItemDropped(RankingItemView rankingItemView);
    void onItemRemoved(RankingItemView rankingItemView);
}
