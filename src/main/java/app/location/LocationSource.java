/*
 * Base for location sources, holding the controller back-reference, null until set.
 */
package app.location;

public abstract class LocationSource {
    public LocationController manager = null;
}
