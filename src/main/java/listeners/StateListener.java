package listeners;

/**
 * Told when the state it follows is cleared.
 */
public interface StateListener {
    void onClear();
}
