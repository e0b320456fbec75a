package app.recycler;

import java.util.ArrayList;

/**
 * Keeps item holders that left the screen, so scrolling back can reuse them without binding again.
 */
public final class ViewRecycler {
    public final ArrayList<ItemViewHolder> cachedViews = new ArrayList<>();

    /** Drops the cached holder at index from the cache. */
    public void recycleCachedViewAt(int index) {
        cachedViews.remove(index);
    }
}
