/*
 * Wraps the Android network location provider. It registers itself for updates at an interval set
 * by its priority, caches the last location, and forwards each non-null update to its
 * LocationController. The controller reads listening, highPriority and lastLocation directly. It
 * calls startListening and stopListening, with setHighPriority in between to change the interval.
 * Provider enable, disable and status callbacks are only logged.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.diagnostics.DiagnosticsLogger;

import java.util.concurrent.locks.ReentrantLock;

public final class NetworkSource extends LocationSource implements LocationListener {
    public LocationManager locationManager;
    public Location lastLocation;
    public boolean highPriority;
    public boolean listening;

    public final boolean isLocationNull() {
        return this.lastLocation == null;
    }

    public final boolean isEnabled() {
        boolean enabled = false;
        // A null manager, whether from a failed lookup or from reset, reads as disabled. A
        // provider check that throws is logged and also reads as disabled.
        if (!(this.locationManager != null) || this.locationManager == null) {
            return false;
        }
        try {
            enabled = this.locationManager.isProviderEnabled("network");
        } catch (Exception e) {
            DiagnosticsLogger.logThrowable(NetworkSource.class, e);
        }
        return enabled;
    }

    /**
     * Only an actual change restarts updates, and only while listening; otherwise the value waits
     * for the next startListening.
     */
    public final void setHighPriority(boolean setting) {
        if (this.highPriority != setting) {
            this.highPriority = setting;
            if (this.listening) {
                this.startListening();
            }
        }
    }

    /**
     * Any earlier registration is removed first, so a repeated call replaces the request instead
     * of adding a second one. The minimum interval is 5000 ms at high priority and 30000 ms at
     * low, with a minimum distance of 0. listening becomes true whenever the provider is enabled,
     * even if a call below threw and was logged.
     */
    public final void startListening() {
        if (this.listening) {
            this.stopListening();
        }
        boolean enabled = this.locationManager != null && this.locationManager.isProviderEnabled("network");
        if (enabled) {
            try {
                this.locationManager.requestLocationUpdates("network", this.highPriority ? 5000 : 30000, 0, this);
            } catch (Exception ex) {
                DiagnosticsLogger.logThrowable(NetworkSource.class, ex);
            }
            try {
                this.lastLocation = this.locationManager.getLastKnownLocation("network");
            } catch (Exception ex2) {
                DiagnosticsLogger.logThrowable(NetworkSource.class, ex2);
                this.lastLocation = null;
            }
            if (this.lastLocation == null) {
                DiagnosticsLogger.logDebug(TrackingInfo.class, "location is null");
            }
            this.listening = true;
            DiagnosticsLogger.logDebug(NetworkSource.class, "Started listening for location updates");
        } else {
            DiagnosticsLogger.logError(TrackingInfo.class, "Network location Provider is disabled");
            this.lastLocation = null;
        }
    }

    /**
     * listening is cleared even when there is no manager to unregister from.
     */
    public final void stopListening() {
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
        this.listening = false;
        DiagnosticsLogger.logDebug(NetworkSource.class, "Stopped listening for location updates");
    }

    @Override
    public final void onLocationChanged(Location location) {
        this.lastLocation = location;
        if (location != null) {
            LocationFix fix = LocationFix.fromLocation(location);
            if (this.manager != null) {
                LocationController locationController = this.manager;
                ReentrantLock lock = locationController.stateLock;
                lock.lock();
                locationController.lastFix = fix;
                locationController.needsFix = false;
                lock.unlock();
                locationController.updateSources();
                locationController.notifyListeners(locationController.lastFix);
            }
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        DiagnosticsLogger.logDebug(NetworkSource.class, "Provider disabled : " + provider);
    }

    @Override
    public final void onProviderEnabled(String provider) {
        DiagnosticsLogger.logDebug(NetworkSource.class, "Provider enabled : " + provider);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        DiagnosticsLogger.logDebug(NetworkSource.class, "Provider status changed : " + provider + "," + status);
    }
}
