package lifecycle;

/**
 * Stand-in for a library LiveData observer entry; only ViewTaskRunnable's unused case 21 refers to
 * it.
 */
public abstract class ObserverWrapper {
}
