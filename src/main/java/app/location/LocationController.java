/*
 * Keeps one shared controller that runs either a GPS source or a network source and passes each
 * new fix to registered receivers. Each source's onLocationChanged stores the fix under stateLock,
 * clears needsFix and calls updateSources. updateSources picks high or low update priority and
 * calls startSources. notifyListeners then runs with whatever lastFix holds by then. stateLock
 * guards started, needsFix and lastFix; listenerLock guards the receiver list and is only taken
 * inside updateSources while stateLock is already held.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.diagnostics.DiagnosticsLogger;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class LocationController {
    public final ReentrantLock listenerLock;
    public final ArrayList listeners;
    public final ReentrantLock stateLock;
    public static LocationController instance = null;
    public TrackingInfo gpsSource;
    public NetworkSource networkSource;
    public int failures = 0;
    /**
     * True until a source publishes its first fix; while it is set, updateSources always asks for
     * high priority.
     */
    public boolean needsFix = true;
    /**
     * Starts as an invalid fix; a source callback or a last known location read in startSources
     * can replace it.
     */
    public LocationFix lastFix = null;
    public boolean started = false;
    // Number of callers between CompatHelper.startLocationWorkers and stopLocationWorkers.
    public int userCount = 0;

    /**
     * Each source does its own LocationManager lookup. A lookup that throws leaves that manager
     * null, so the source's isEnabled reports false and startSources passes over it. The
     * back-references let source callbacks reach this controller.
     */
    public LocationController(Context context) {
        TrackingInfo gps = new TrackingInfo();
        gps.listening = false;
        gps.highPriority = false;
        try {
            gps.locationManager = (LocationManager) context.getSystemService("location");
        } catch (Exception e) {
            DiagnosticsLogger.logThrowable(TrackingInfo.class, e);
            gps.locationManager = null;
        }
        this.gpsSource = gps;
        gps.manager = this;
        NetworkSource network = new NetworkSource();
        network.listening = false;
        network.highPriority = false;
        try {
            network.locationManager = (LocationManager) context.getSystemService("location");
        } catch (Exception e) {
            DiagnosticsLogger.logThrowable(NetworkSource.class, e);
            network.locationManager = null;
        }
        this.networkSource = network;
        network.manager = this;
        this.listenerLock = new ReentrantLock();
        this.stateLock = new ReentrantLock();
        this.listeners = new ArrayList();
        this.lastFix = LocationFix.invalid();
    }

    /**
     * Class-level synchronization stops two first callers from building two controllers. The
     * context is used only on the first call.
     */
    public static synchronized LocationController getInstance(Context packageContext) {
        if (instance == null) {
            instance = new LocationController(packageContext);
        }
        return instance;
    }

    /**
     * Clearing manager first means a callback arriving later still caches its location but no
     * longer touches the controller. The listener is then unregistered and cached locations
     * dropped, so the next getInstance builds a fresh controller.
     */
    public static synchronized void reset() {
        if (instance != null) {
            if (instance.gpsSource != null) {
                TrackingInfo gps = instance.gpsSource;
                gps.manager = null;
                if (gps.locationManager != null) {
                    gps.stopListening();
                    gps.locationManager = null;
                }
                gps.lastLocation = null;
                instance.gpsSource = null;
            }
            if (instance.networkSource != null) {
                NetworkSource network = instance.networkSource;
                network.manager = null;
                if (network.locationManager != null) {
                    network.stopListening();
                    network.locationManager = null;
                }
                network.lastLocation = null;
                instance.networkSource = null;
            }
            instance.failures = 0;
            instance = null;
        }
    }

    /**
     * The list size is read once under listenerLock, and every receiver is called in list order
     * while that lock is held.
     */
    public final void notifyListeners(LocationFix lastFix) {
        this.listenerLock.lock();
        int size = this.listeners.size();
        for (int i = 0; i < size; i++) {
            ((LocationReceiver) this.listeners.get(i)).onLocation(lastFix);
        }
        this.listenerLock.unlock();
    }

    /**
     * Stops both sources when there are no receivers. Otherwise low priority is chosen only when
     * the current fix already meets the strictest requested accuracy. stateLock is released on
     * every return path.
     */
    public final void updateSources() {
        this.stateLock.lock();
        if (!this.started) {
            this.stateLock.unlock();
            return;
        }
        if (this.needsFix) {
            startSources(true);
            this.stateLock.unlock();
            return;
        }
        this.listenerLock.lock();
        boolean isEmpty = this.listeners.isEmpty();
        this.listenerLock.unlock();
        if (isEmpty) {
            stopSources();
            this.stateLock.unlock();
            return;
        }
        this.listenerLock.lock();
        // strictest accuracy asked for by any listener, at most 50
        double d = 50.0d;
        for (Object listener : this.listeners) {
            LocationReceiver accuracyRequired = (LocationReceiver) listener;
            if (accuracyRequired.getAccuracyRequired() < d) {
                d = accuracyRequired.getAccuracyRequired();
            }
        }
        this.listenerLock.unlock();
        // Example: receivers asking 30 and 80 give d = 30. A valid fix with accuracy 25 keeps low
        // priority; accuracy 40 or an invalid fix switches to high. A fix built without accuracy
        // carries 0.0 and always passes.
        LocationFix locationFix = this.lastFix;
        if (locationFix.valid && !(locationFix.accuracy > d)) {
            startSources(false);
        } else {
            startSources(true);
        }
        this.stateLock.unlock();
    }

    /**
     * GPS is used whenever its provider is enabled, and the network source otherwise; the other
     * source is stopped. Starting a source reads its last known location and, if there is one,
     * makes it lastFix at once. A low-priority start with nothing cached is raised to high
     * priority so a first fix comes sooner.
     */
    public final void startSources(final boolean highPriority) {
        String message;
        StringBuilder builder = new StringBuilder();
        builder.append("Start available sources ");
        if (highPriority) {
            message = "High Priority";
        } else {
            message = "Low Priority";
        }
        builder.append(message);
        DiagnosticsLogger.logDebug(LocationController.class, builder.toString());
        if (this.gpsSource.isEnabled()) {
            // stopSources also stops GPS if it was listening; the not-listening branch below then
            // restarts it with the new priority.
            if (this.networkSource.listening) {
                stopSources();
            }
            if (this.gpsSource.highPriority != highPriority) {
                if (highPriority) {
                    message = "Setting GPS source to high priority";
                } else {
                    message = "Setting GPS source to low priority";
                }
                DiagnosticsLogger.logDebug(LocationController.class, message);
                // setHighPriority restarts a listening source itself, so the new interval applies
                // at once.
                this.gpsSource.setHighPriority(highPriority);
            }
            if (!this.gpsSource.listening) {
                DiagnosticsLogger.logDebug(LocationController.class, "Starting GPS source");
                this.gpsSource.startListening();
                if (!this.gpsSource.isLocationNull()) {
                    this.lastFix = this.gpsSource.currentFix();
                    return;
                }
                if (!highPriority) {
                    DiagnosticsLogger.logDebug(LocationController.class, "Force setting GPS source to hight priority due to null raw location");
                    this.gpsSource.setHighPriority(true);
                }
                // fall back to the network provider's last known location
                LocationFix networkFix = null;
                LocationManager networkManager = this.networkSource.locationManager;
                if (networkManager != null) {
                    Location location = null;
                    try {
                        location = networkManager.getLastKnownLocation("network");
                    } catch (Exception e) {
                        DiagnosticsLogger.logThrowable(NetworkSource.class, e);
                    }
                    // fromLocation never returns null, so networkFix stays null only without a
                    // network manager; a missing last location becomes an invalid fix that still
                    // replaces lastFix.
                    networkFix = LocationFix.fromLocation(location);
                }
                if (networkFix == null) {
                    DiagnosticsLogger.logDebug(LocationController.class, "Unable to get the last location from any source");
                } else {
                    DiagnosticsLogger.logDebug(LocationController.class, "Setting current location to network location");
                    this.lastFix = networkFix;
                }
            } else if (!this.gpsSource.isLocationNull()) {
                this.lastFix = this.gpsSource.currentFix();
                return;
            }
        } else {
            if (!this.networkSource.isEnabled()) {
                stopSources();
                DiagnosticsLogger.logTechnical(LocationController.class, "No location sources to start");
                return;
            }
            if (this.gpsSource.listening) {
                stopSources();
            }
            if (this.networkSource.highPriority != highPriority) {
                if (highPriority) {
                    message = "Setting backup source to high priority";
                } else {
                    message = "Setting backup source to low priority";
                }
                DiagnosticsLogger.logDebug(LocationController.class, message);
                this.networkSource.setHighPriority(highPriority);
            }
            if (!this.networkSource.listening) {
                DiagnosticsLogger.logDebug(LocationController.class, "Starting backup source");
                this.networkSource.startListening();
                // With nothing cached, lastFix keeps its old value; only a low-priority start is
                // also raised to high priority.
                if (!highPriority && this.networkSource.isLocationNull()) {
                    DiagnosticsLogger.logDebug(LocationController.class, "Force setting backup source to high priority due to null raw location");
                    this.networkSource.setHighPriority(true);
                }
                else if (!this.networkSource.isLocationNull()) {
                    this.lastFix = LocationFix.fromLocation(this.networkSource.lastLocation);
                    return;
                }
            } else if (!this.networkSource.isLocationNull()) {
                this.lastFix = LocationFix.fromLocation(this.networkSource.lastLocation);
                return;
            }
        }
    }

    /**
     * Unregisters only the sources marked listening, so a second call after both have stopped does
     * nothing.
     */
    public final void stopSources() {
        if (this.gpsSource.listening) {
            DiagnosticsLogger.logDebug(LocationController.class, "Stopping GPS source");
            this.gpsSource.stopListening();
        }
        if (this.networkSource.listening) {
            DiagnosticsLogger.logDebug(LocationController.class, "Stopping backup source");
            this.networkSource.stopListening();
        }
    }
}
