package app.view;

/**
 * Server reply to removing the device; the service's implementation carries the result.
 */
public interface RemoveDeviceResult {
}
