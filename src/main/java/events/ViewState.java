package events;

/**
 * A view state passed to an EventSink. It carries nothing of its own.
 */
public final class ViewState {
}
