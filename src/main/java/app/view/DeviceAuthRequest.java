package app.view;

/**
 * Request to authenticate the device; the service's implementation carries the payload to fill.
 */
public interface DeviceAuthRequest {
}
