/*
 * Defines a single no-argument release() callback for implementers.
 */
package app.controller;

public interface Releasable {
   void release();
}
