package app.view;

/**
 * A downloaded baseline with its screen results. The service's adapter holds the server model.
 */
public interface BaselineModel {
}
