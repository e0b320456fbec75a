/*
 * Single-method callback that reports progress as an int percent value.
 */
package app.http;

public interface ProgressListener {

    void onProgress(int percent);

}
