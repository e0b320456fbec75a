package events;

/**
 * Receives view state changes: shouldHandle says whether a state is taken, onChanged reports a
 * state with its new on/off value.
 */
public interface EventSink {
    boolean shouldHandle(ViewState viewState);

    void onChanged(ViewState viewState, boolean on);
}
