package constants;

import java.util.Collections;
import java.util.Set;

/**
 * The empty set of table ids. Stand-in for a library constant.
 */
public final class EmptyIdSet {
    public static final Set<Integer> INSTANCE = Collections.emptySet();

    private EmptyIdSet() {
    }
}
