package app.view;

/**
 * A baseline that the device profile lists. The service's adapter holds the server reference.
 */
public interface BaselineReference {
}
