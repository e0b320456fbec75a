package app.assets;

import java.util.concurrent.Executor;

import androidx.arch.core.executor.ArchTaskExecutor;

/**
 * Mode 0 runs the task inline on the caller's thread. Any other mode hands it to the shared
 * ArchTaskExecutor disk IO pool.
 */
public final class DirectExecutor implements Executor {
   public final int mode;

   public DirectExecutor(int mode) {
      this.mode = mode;
   }

   @Override
   public final void execute(Runnable runnable) {
      switch (mode) {
         case 0:
            runnable.run();
            return;
         default:
            ArchTaskExecutor.getInstance().executeOnDiskIO(runnable);
            return;
      }
   }
}
