/*
 * Wraps the Android GPS provider. It registers itself for updates at an interval set by its
 * priority, caches the last raw location, and forwards each non-null update to its
 * LocationController. The controller reads listening, highPriority and lastLocation directly, and
 * calls startListening, setHighPriority, stopListening and currentFix. Provider enable, disable
 * and status callbacks are only logged.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.diagnostics.DiagnosticsLogger;

import java.util.concurrent.locks.ReentrantLock;

public final class TrackingInfo extends LocationSource implements LocationListener {
    public LocationManager locationManager;
    public Location lastLocation;
    public boolean highPriority;
    public boolean listening;

    /**
     * Returns an invalid fix when nothing is cached; otherwise converts the cached location, which
     * also comes back invalid at exactly 0,0.
     */
    public final LocationFix currentFix() {
        if (this.isLocationNull()) {
            return LocationFix.invalid();
        }
        return LocationFix.fromLocation(lastLocation);
    }

    public final boolean isLocationNull() {
        return lastLocation == null;
    }

    public final boolean isEnabled() {
        boolean enabled = false;
        // A missing manager means disabled, and an exception from the provider check is logged and
        // reads as disabled too.
        if (!(this.locationManager != null) || this.locationManager == null) {
            return false;
        }
        try {
            enabled = this.locationManager.isProviderEnabled("gps");
        } catch (Exception e) {
            DiagnosticsLogger.logThrowable(TrackingInfo.class, e);
        }
        return enabled;
    }

    /**
     * Changing the value while listening re-registers at once; otherwise it only takes effect on
     * the next startListening.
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
     * Removes any earlier registration before requesting again, so repeated calls never stack
     * requests. The minimum interval is 5000 ms at high priority and 30000 ms at low, with a
     * distance threshold of 0. A disabled provider clears the cached location and leaves listening
     * unchanged.
     */
    public final void startListening() {
        if (this.listening) {
            this.stopListening();
        }
        boolean enabled = this.locationManager != null && this.locationManager.isProviderEnabled("gps");
        if (enabled) {
            try {
                this.locationManager.requestLocationUpdates("gps", this.highPriority ? 5000 : 30000, 0, this);
            } catch (Exception ex) {
                DiagnosticsLogger.logThrowable(TrackingInfo.class, ex);
            }
            try {
                this.lastLocation = this.locationManager.getLastKnownLocation("gps");
            } catch (Exception ex2) {
                DiagnosticsLogger.logThrowable(TrackingInfo.class, ex2);
                this.lastLocation = null;
            }
            if (this.lastLocation == null) {
                DiagnosticsLogger.logDebug(TrackingInfo.class, "location is null");
            }
            this.listening = true;
            DiagnosticsLogger.logDebug(TrackingInfo.class, "Started listening for location updates");
        } else {
            DiagnosticsLogger.logError(TrackingInfo.class, "GPS Provider is disabled");
            this.lastLocation = null;
        }
    }

    /**
     * Marks the source stopped even when there is no manager to unregister from.
     */
    public final void stopListening() {
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
        this.listening = false;
        DiagnosticsLogger.logDebug(TrackingInfo.class, "Stopped listening for location updates");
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
        DiagnosticsLogger.logDebug(TrackingInfo.class, "Provider disabled : " + provider);
    }

    @Override
    public final void onProviderEnabled(String provider) {
        DiagnosticsLogger.logDebug(TrackingInfo.class, "Provider enabled : " + provider);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        DiagnosticsLogger.logDebug(TrackingInfo.class, "Provider status changed : " + provider + "," + status);
    }
}
