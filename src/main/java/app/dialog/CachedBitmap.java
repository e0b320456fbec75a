/*
 * Keeps one bitmap as a JPEG temp file in the app cache directory instead of in memory. saveBitmap
 * replaces the file with a compressed image, writing through openOutputStream, which creates the
 * temp file lazily. decodeBitmap and readText read the file back as a Bitmap or as Base64 text,
 * and copyTo duplicates it. readSize decodes only the bounds and caches them in width, height and
 * sized, and scaleTo uses them to crop and resize the image before saving the result. delete, also
 * run from finalize, removes the file, and I/O failures surface as SurveyException, mostly with
 * code 11.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.diagnostics.DiagnosticsLogger;
import app.survey.export.SurveyException;

public final class CachedBitmap {
   /**
    * Null until openOutputStream creates a temp file, and reset to null by delete.
    */
   public File file;
   public int width;
   public int height;
   /**
    * True once readSize has read valid bounds; width and height are only meaningful then.
    */
   public boolean sized;

   public CachedBitmap() {
      this.file = null;
      this.sized = false;
   }

   /**
    * Removes the backing file, so a later save creates a fresh temp file.
    */
   public final void delete() {
      if (this.file != null) {
         this.file.delete();
         this.file = null;
      }
   }

   /**
    * Returns the file's bytes as Base64 text, or null when there is no file or when encoding throws
    * IOException. Open and read failures become SurveyException code 11.
    */
   public final String readText() throws SurveyException {
      byte[] binary = null;
      if (this.file != null) {
         FileInputStream fis;
         try {
            fis = new FileInputStream(this.file);
         } catch (FileNotFoundException e) {
            throw new SurveyException(11, e);
         }

         // The buffer is sized from the file length and filled by a single read call.
         int fsize = (int)this.file.length();
         binary = new byte[fsize];

         try {
            fis.read(binary, 0, fsize);
         } catch (IOException e) {
            try {
               fis.close();
            } catch (IOException ex) {
               DiagnosticsLogger.logThrowable(CachedBitmap.class, ex);
            }

            throw new SurveyException(11, e);
         }

         try {
            fis.close();
         } catch (IOException ex) {
            DiagnosticsLogger.logThrowable(CachedBitmap.class, ex);
         }
      }

      if (binary == null) {
         return null;
      }

      int length = binary.length;
      String sret = null;

      try {
         sret = DateFormatter.encodeBase64(length, binary);
      } catch (IOException e) {
         ;
      }

      return sret;
   }

   /**
    * Returns null when there is no file, and BitmapFactory.decodeFile also returns null for data
    * it cannot decode. OutOfMemoryError is caught alongside exceptions and rethrown as code 11.
    */
   public final Bitmap decodeBitmap() throws SurveyException {
      Bitmap bmp = null;
      if (this.file == null) {
         return null;
      } else {
         try {
            bmp = BitmapFactory.decodeFile(this.file.getAbsolutePath());
         } catch (Exception e) {
            throw new SurveyException(11, e);
         } catch (OutOfMemoryError e) {
            throw new SurveyException(11, e);
         }

         return bmp;
      }
   }

   /**
    * Creates the temp file on first use and marks it deleteOnExit. Later calls reuse it, and each
    * new FileOutputStream truncates it. The caller owns the returned stream and must close it.
    */
   public final FileOutputStream openOutputStream(Context context) throws SurveyException {
      if (this.file == null) {
         File folder = context.getCacheDir();

         try {
            this.file = File.createTempFile("_cachedBitmap", "cache", folder);
         } catch (IOException e) {
            throw new SurveyException(11, e);
         }

         this.file.deleteOnExit();
      }

      try {
         return new FileOutputStream(this.file);
      } catch (FileNotFoundException e) {
         throw new SurveyException(11, e);
      }
   }

   /**
    * Bounds are decoded once and cached, so later calls return sized without touching the file. A
    * missing file is only logged: BitmapFactory then reports -1 dimensions, sized stays false, and
    * the next call retries.
    */
   public final boolean readSize() throws SurveyException {
      if (!this.sized) {
         if (this.file == null) {
            return false;
         }

         if (!this.file.exists()) {
            DiagnosticsLogger.logError(CachedBitmap.class, "Called getSizing but cached file does not exist");
         }

         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;

         try {
            BitmapFactory.decodeFile(this.file.getAbsolutePath(), options);
         } catch (Exception e) {
            throw new SurveyException(3, e);
         }

         this.width = options.outWidth;
         this.height = options.outHeight;
         this.sized = this.width != -1 && this.height != -1;
      }

      return this.sized;
   }

   /**
    * Resizes to newHeight while fitting newWidth, but only when the cached image is at least
    * newHeight tall; otherwise nothing changes. Example, 1200x800 to newHeight 400 and newWidth
    * 500: scaleWidth = 1200/(800/400) = 600, which exceeds 500, so fitWidth = 1200/(600/500) =
    * 1000 and moveWidth = 100. Source [100,0,1100,800] is then drawn into a 500x400 bitmap,
    * keeping the 1.25 aspect ratio. When scaleWidth does not exceed newWidth, the full width is
    * drawn into newWidth.
    */
   public final void scaleTo(Context context, int newHeight, int newWidth) throws SurveyException {
      // Height comes before width in the parameters. Without valid bounds both values become 0.
      int height = this.readSize() ? this.height : 0;
      int width = this.readSize() ? this.width : 0;

      Rect src = null;
      Rect dst = null;
      int scaleWidth;
      int scaleHeight;
      if (height >= newHeight) {
         scaleHeight = newHeight;
         float factor = (float)width / ((float)height / (float)newHeight);
         scaleWidth = (int)factor;
         int fitWidth = width;
         if (scaleWidth > newWidth) {
            factor = (float)width / ((float)scaleWidth / (float)newWidth);
            fitWidth = (int)factor;
         }

         // crop equally from both sides when the scaled image is too wide
         int moveWidth = 0;
         if (fitWidth < width) {
            moveWidth = (width - fitWidth) / 2;
         }

         src = new Rect();
         src.left = moveWidth;
         src.top = 0;
         src.right = width - src.left;
         src.bottom = height;
         dst = new Rect();
         dst.left = 0;
         dst.top = 0;
         dst.right = newWidth;
         dst.bottom = scaleHeight;
         Bitmap mutable = this.decodeBitmap();
         if (mutable == null) {
            throw new SurveyException(11, new IOException("Cached bitmap could not be decoded"));
         }
         Bitmap bitmap = Bitmap.createBitmap(newWidth, scaleHeight, Bitmap.Config.ARGB_8888);
         Canvas c = new Canvas(bitmap);
         c.drawBitmap(mutable, src, dst, null);
         // The decoded source is recycled before saving, and saveBitmap then replaces the backing
         // file with the scaled JPEG.
         mutable.recycle();
         this.saveBitmap(context, bitmap);
         System.gc();
      }
   }

   @Override
   public final void finalize() throws Throwable {
      this.delete();
      super.finalize();
   }

   /**
    * Deletes any existing file so that openOutputStream creates a new temp file, then writes JPEG
    * at quality 80. A compress failure closes the stream and throws code 11.
    */
   public final void saveBitmap(Context context, Bitmap img) throws SurveyException {
      if (this.file != null) {
         this.delete();
      }

      OutputStream out = this.openOutputStream(context);

      try {
         img.compress(Bitmap.CompressFormat.JPEG, 80, out);
      } catch (Exception e) {
         try {
            out.close();
         } catch (IOException ex) {
            DiagnosticsLogger.logThrowable(CachedBitmap.class, ex);
         }

         throw new SurveyException(11, e);
      }

      try {
         out.close();
      } catch (IOException ex) {
         DiagnosticsLogger.logThrowable(CachedBitmap.class, ex);
      }
   }

   /**
    * Streams the backing file to the destination in 4 KB chunks, overwriting it. Each open, read
    * or write failure becomes SurveyException code 11 after an attempt to close the streams
    * already opened.
    */
   public final void copyTo(File to) throws SurveyException {
      FileInputStream in = null;

      try {
         in = new FileInputStream(this.file);
      } catch (FileNotFoundException e) {
         throw new SurveyException(11, e);
      }

      FileOutputStream out = null;

      try {
         out = new FileOutputStream(to);
      } catch (FileNotFoundException e) {
         try {
            in.close();
         } catch (IOException ex) {
            DiagnosticsLogger.logThrowable(CachedBitmap.class, ex);
         }

         throw new SurveyException(11, e);
      }

      byte[] buff = new byte[4096];

      int len;
      try {
         while ((len = in.read(buff)) != -1) {
            out.write(buff, 0, len);
         }
      } catch (IOException e) {
         try {
            in.close();
            out.close();
         } catch (IOException ex) {
            throw new SurveyException(11, e);
         }

         throw new SurveyException(11, e);
      }

      try {
         in.close();
         out.close();
      } catch (IOException ex) {
         DiagnosticsLogger.logThrowable(CachedBitmap.class, ex);
      }
   }
}
