package store;

import builders.MutableIdSet;

/**
 * Stand-in for a library set builder's finishing step; only ViewTaskRunnable's unused invalidation
 * check refers to it.
 */
public final class ResultStore {
    private ResultStore() {
    }

    /** Ends the collection; the set is returned as it is. */
    public static MutableIdSet build(MutableIdSet set) {
        return set;
    }
}
