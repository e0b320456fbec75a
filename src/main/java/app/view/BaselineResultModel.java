package app.view;

/**
 * One screen result of a downloaded baseline. The service's adapter holds the server model.
 */
public interface BaselineResultModel {
}
