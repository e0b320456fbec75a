package collection;

import java.util.Iterator;
import java.util.Map;

/**
 * Walks an IterableMap's entries in order. Stand-in for a library iterator.
 */
public class EntryIterator implements Iterator<Map.Entry<Object, Object>> {
    public final IterableMap map;
    public int index;

    public EntryIterator(IterableMap map) {
        this.map = map;
    }

    @Override
    public boolean hasNext() {
        return index < map.entries.size();
    }

    @Override
    public Map.Entry<Object, Object> next() {
        return map.entries.get(index++);
    }
}
