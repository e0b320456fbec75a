package collection;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the library's iterable map of observers, which may change while it is walked.
 * iterators holds the walks in progress. Only ViewTaskRunnable's unused cases 17 and 21 refer to
 * it.
 */
public final class IterableMap implements Iterable<Map.Entry<Object, Object>> {
    public final ArrayList<Map.Entry<Object, Object>> entries = new ArrayList<>();
    public final WeakHashMap<Object, Boolean> iterators = new WeakHashMap<>();

    @Override
    public EntryIterator iterator() {
        return new EntryIterator(this);
    }
}
