package app.survey.alarm;

/**
 * The state of the background run the shared registry (WorkRequestBuilder.getInstance()) is
 * following: its id (1 survey sync, 2 manual upload, 3 automatic upload), its progress out of
 * total, and its latest message, or null when none has been set. The registry keeps it, so a
 * callback added while the run is active is given the current values.
 */
public final class RunState {

	public int id;

	public int progress;

	public int total;

	public String message;
}
