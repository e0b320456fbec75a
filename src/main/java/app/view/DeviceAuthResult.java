package app.view;

/**
 * Server reply to a device authentication; the service's implementation carries the result.
 */
public interface DeviceAuthResult {
}
