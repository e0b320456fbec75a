/*
 * A callback that receives an Intent together with an integer result code.
 */
package app.controller;

import android.content.Intent;

public interface ActivityResultListener {
    void onResult(Intent intent, int code);
}
