/*
 * Callback contract for location receivers: an accuracy requirement and a fix handler.
 */
package app.location;

public interface LocationReceiver {
    double getAccuracyRequired();

    void onLocation(LocationFix fix);
}
