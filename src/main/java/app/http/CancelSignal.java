/*
 * Polled by HttpClient between chunks and retries; returning true makes it abandon the transfer.
 */
package app.http;

public interface CancelSignal {

    boolean isCancelled();

}
