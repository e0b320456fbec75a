package app.view;

/**
 * A rule's condition set, with its conditions and nested sets. The service's adapter holds the server model.
 */
public interface ConditionSet {
}
