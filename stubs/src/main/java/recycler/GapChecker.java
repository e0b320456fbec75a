package recycler;

/**
 * Stand-in for the library's staggered grid gap check; only ViewTaskRunnable's unused case 16
 * refers to it.
 */
public interface GapChecker {
    void s0();
}
