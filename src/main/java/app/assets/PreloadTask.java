/*
 * Runs the asset install off the caller's thread in two hops. Mode 0 queues a copy of itself in
 * mode 1 on a one-thread pool. Mode 1 runs AssetInstaller.install with the default callback and an
 * inline executor, so the install and its callbacks stay on that pool thread.
 */
package app.assets;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import installer.InstallCallback;

public final class PreloadTask implements Runnable {
   public final Context context;
   public final int mode;

   public PreloadTask(Context context, int mode) {
      this.mode = mode;
      this.context = context;
   }

   @Override
   public final void run() {
      switch(this.mode){
         case 0:
            // Moves the work onto a single background thread
            ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
            executor.execute(new PreloadTask(this.context, 1));
            return;
         default:
            DirectExecutor directexecutor = new DirectExecutor(0);
            InstallCallback callback = AssetInstaller.defaultCallback;
            AssetInstaller.install(this.context, directexecutor, callback, false);
            return;
      }
   }
}
