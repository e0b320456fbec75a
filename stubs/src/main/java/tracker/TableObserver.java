package tracker;

import java.util.Set;

/**
 * Stand-in for a library observer of changed tables.
 */
public interface TableObserver {
    void onTablesInvalidated(Set tableIds);
}
