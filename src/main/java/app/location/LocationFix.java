/*
 * Holds one location reading as plain public fields, built from an Android Location, with a flag
 * that tells callers whether the reading is usable.
 */
package app.location;

import android.location.Location;

public final class LocationFix {
    public boolean valid = false;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public double altitude = 0.0;
    public double accuracy = 0.0;
    public long time = 0;
    public String provider = "Empty";

    public static LocationFix invalid() {
        LocationFix toReturn = new LocationFix();
        toReturn.valid = false;
        toReturn.provider = "Invalid";
        return toReturn;
    }

    /**
     * A null location gives valid false and keeps the default provider "Empty". A missing altitude
     * or accuracy becomes 0.0, and a missing provider becomes "None".
     */
    public static LocationFix fromLocation(Location loc) {
        LocationFix toReturn = new LocationFix();
        if (loc == null) {
            toReturn.valid = false;
        } else {
            toReturn.latitude = loc.getLatitude();
            toReturn.longitude = loc.getLongitude();
            toReturn.altitude = loc.hasAltitude() ? loc.getAltitude() : 0.0;
            // An accuracy of 0.0 is later read by LocationController as precise enough.
            toReturn.accuracy = loc.hasAccuracy() ? (double)loc.getAccuracy() : 0.0;
            toReturn.time = loc.getTime();
            toReturn.provider = loc.getProvider() != null ? loc.getProvider() : "None";
            // a fix at exactly 0,0 counts as no fix
            if (toReturn.latitude == 0.0 && toReturn.longitude == 0.0) {
                toReturn.valid = false;
            } else {
                toReturn.valid = true;
            }
        }
        return toReturn;
    }
}
