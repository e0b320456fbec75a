/*
 * Two completion states; Question.statusByCode maps code 0 to Incomplete and 1 to Available.
 */
package app.survey.model;

public enum CompletionState {
	Incomplete,
	Available
}
