package lifecycle;

import collection.IterableMap;

/**
 * Stand-in for the posting state of a library LiveData, whose fields are private to the library.
 * Only ViewTaskRunnable's unused case 21 refers to it: a holds the lock, f the pending value (k
 * while none is pending), e the value, g its version, h and i the dispatch flags, b the observers.
 */
public abstract class PostedLiveData {
    public static final Object k = new Object();
    public final Object a = new Object();
    public final IterableMap b = new IterableMap();
    public volatile Object e = k;
    public volatile Object f = k;
    public int g;
    public boolean h;
    public boolean i;

    /** Tells one observer about the current value. */
    public abstract void a(ObserverWrapper observer);
}
