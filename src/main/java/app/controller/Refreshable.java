/*
 * Defines a single no-argument refresh() callback for implementers.
 */
package app.controller;

public interface Refreshable {
   void refresh();
}
