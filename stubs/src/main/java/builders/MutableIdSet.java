package builders;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Set of table ids being collected. Stand-in for a library set builder; only ViewTaskRunnable's
 * unused invalidation check refers to it.
 */
public final class MutableIdSet extends AbstractSet<Integer> {
    public final Set<Integer> backing = new HashSet<>();

    @Override
    public boolean add(Integer id) {
        return backing.add(id);
    }

    @Override
    public Iterator<Integer> iterator() {
        return backing.iterator();
    }

    @Override
    public int size() {
        return backing.size();
    }
}
