package app.view;

/**
 * One condition of a rule's condition set. The service's adapter holds the server model.
 */
public interface Condition {
}
