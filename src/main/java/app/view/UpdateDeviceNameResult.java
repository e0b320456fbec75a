package app.view;

/**
 * Server reply to renaming the device; the service's implementation carries the result.
 */
public interface UpdateDeviceNameResult {
}
