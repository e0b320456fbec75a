/*
 * Carries one result code and payload from AssetFileLoader.dispatch to the loader's callback,
 * calling onLoaded with both on whichever thread the executor uses.
 */
package app.assets;

import java.io.Serializable;

public final class CallbackTask implements Runnable {
   public final AssetFileLoader loader;
   public final Serializable payload;
   public final int code;

   public CallbackTask(AssetFileLoader loader, int code, Serializable payload) {
      this.loader = loader;
      this.code = code;
      this.payload = payload;
   }

   @Override
   public final void run() {
      this.loader.callback.onLoaded(this.code, this.payload);
   }
}
