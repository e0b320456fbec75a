package app.ranking;

/**
 * Told whether a drag ended in a drop or was cancelled.
 */
public interface RankingCallback {
    void onDragCancelled();
    void onItemDropped(RankingItemView rankingItemView);
}
