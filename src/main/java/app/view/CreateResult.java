package app.view;

/**
 * Server reply to an uploaded result file.
 */
public interface CreateResult {
	boolean isSuccess();
	String getMessage();
}
