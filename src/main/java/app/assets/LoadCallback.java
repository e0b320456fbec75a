/*
 * Receives a loader's two outcomes: a compressed asset, or a coded result.
 */
package app.assets;

import java.io.Serializable;

public interface LoadCallback {
   void onCompressed();

   void onLoaded(int i, Serializable arg);
}
