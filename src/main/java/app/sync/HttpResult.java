/*
 * Holds one HTTP call's outcome: success flag, status code and parsed body.
 */
package app.sync;

public final class HttpResult {
    public boolean success;
    public int responseCode;
    public Object body;

}
