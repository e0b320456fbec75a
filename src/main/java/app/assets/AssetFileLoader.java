/*
 * Holds what one asset load needs: key bytes picked once from the running SDK level, the asset
 * path, an output file, and an executor plus callback for reporting. openStream opens an asset
 * through a file descriptor and turns a compressed-asset failure into onCompressed. dispatch
 * passes a result code and payload to the callback through the executor as a CallbackTask.
 */
package app.assets;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetFileLoader {
   public AssetEntry[] entries;
   public byte[] data;
   public final byte[] keyBytes;
   public final String path;
   public boolean loaded;
   public final Executor executor;
   public final LoadCallback callback;
   public final File file;

   public AssetFileLoader(AssetManager assetManager, Executor executor, LoadCallback callback, String list, File file) {
      this.loaded = false;
      this.executor = executor;
      this.callback = callback;
      this.path = list;
      this.file = file;
      // Version bytes matching the running SDK level; null outside 24..33
      byte[] versionBytes;
      // Several SDK levels share one array: for example, level 29 falls in the 28..30 group and
      // gets sdk28Bytes.
      if (Build.VERSION.SDK_INT >= 24 && Build.VERSION.SDK_INT <= 33) {
         switch(Build.VERSION.SDK_INT) {
            case 24:
            case 25:
               versionBytes = AssetInstaller.sdk24Bytes;
               break;
            case 26:
               versionBytes = AssetInstaller.sdk26Bytes;
               break;
            case 27:
               versionBytes = AssetInstaller.sdk27Bytes;
               break;
            case 28:
            case 29:
            case 30:
               versionBytes = AssetInstaller.sdk28Bytes;
               break;
            case 31:
            case 32:
            case 33:
               versionBytes = AssetInstaller.sdk31Bytes;
               break;
            default:
               versionBytes = null;
         }
      } else {
         versionBytes = null;
      }

      this.keyBytes = versionBytes;
   }

   /**
    * Returns null when the asset cannot be opened as a descriptor, so callers must check the
    * result.
    */
   public final FileInputStream openStream(AssetManager assetManager, String list) throws IOException {
      try {
         AssetFileDescriptor fd = assetManager.openFd(list);
         return fd.createInputStream();
      } catch (FileNotFoundException filenotfoundexception) {
         String s = filenotfoundexception.getMessage();
         // openFd fails on assets stored compressed in the package, and only a message naming that
         // case reaches the callback; any other missing-file failure just yields null.
         if (s != null && s.contains("compressed")) {
            this.callback.onCompressed();
         }

         return null;
      }
   }

   /**
    * The executor decides where the callback runs; a DirectExecutor in mode 0 calls onLoaded
    * before dispatch returns.
    */
   public final void dispatch(int code, Serializable serializable) {
      this.executor.execute(new CallbackTask(this, code, serializable));
   }
}
