package app.view;

/**
 * One flow rule of a survey. The service's adapter holds the server model and its condition set.
 */
public interface Rule {
}
