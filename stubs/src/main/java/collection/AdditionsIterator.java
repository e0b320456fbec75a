package collection;

/**
 * Walk of an IterableMap that also reaches entries added while it runs. Stand-in for a library
 * iterator.
 */
public final class AdditionsIterator extends EntryIterator {
    public AdditionsIterator(IterableMap map) {
        super(map);
    }
}
