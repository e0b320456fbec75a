/*
 * A callback that receives a single integer index when it changes.
 */
package app.controller;

public interface IndexListener {
    void onIndexChanged(int index);
}
