/*
 * Decodes an image file into a Bitmap or BitmapDrawable, subsampling it to come near a requested
 * size when one is given. loadSizing reads only the image bounds and keeps them in width and
 * height. calculateInSampleSize combines those with reqWidth and reqHeight, which callers set on
 * the fields before decoding. If either requested dimension is null, the file is decoded at full
 * size. Decoding failures, including running out of memory, are reported as SurveyException code
 * 11, and a failure while reading the bounds as code 3.
 */
package app.font;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.diagnostics.DiagnosticsLogger;
import app.survey.export.SurveyException;

import java.io.File;

public final class FileBitmapLoader {
    public final File file;
    /**
     * Cached source size from loadSizing. It is null until read and is set back to null when the
     * bounds cannot be decoded.
     */
    public Integer width;
    public Integer height;
    /**
     * Target size set by the caller. Both values must be non-null before calculateInSampleSize
     * unboxes them, which the decode methods check first.
     */
    public Integer reqWidth;
    public Integer reqHeight;

    public FileBitmapLoader(File file) {
        this.reqWidth = null;
        this.reqHeight = null;
        this.file = file;
        this.width = null;
        this.height = null;
    }

    // Doubles the sample size while both halved dimensions still exceed the requested size.
    public final int calculateInSampleSize() throws SurveyException {
        int sourceHeight;
        int sourceWidth;
        // loadSizing is called twice but reads the file at most once, since a successful call
        // caches both dimensions. A missing or unreadable file leaves the size at 0, which yields
        // sample size 1.
        if (loadSizing()) {
            sourceHeight = this.height;
        } else {
            sourceHeight = 0;
        }
        if (loadSizing()) {
            sourceWidth = this.width;
        } else {
            sourceWidth = 0;
        }
        int maxHeight = this.reqHeight.intValue();
        int sampleSize = 1;
        if (sourceHeight > maxHeight || sourceWidth > this.reqWidth.intValue()) {
            // Example: for a 4000x3000 source and a 1000x1000 target, the halves are 2000 and
            // 1500. Size 1 gives 1500 and 2000, both above 1000, so the size doubles to 2. Size 2
            // gives 750, which is within the limit, so 2 is returned.
            int halfHeight = sourceHeight / 2;
            int halfWidth = sourceWidth / 2;
            while (true) {
                int sampledHeight = halfHeight / sampleSize;
                int limitHeight = this.reqHeight.intValue();
                int sampledWidth = halfWidth / sampleSize;
                if (sampledHeight <= limitHeight || sampledWidth <= this.reqWidth.intValue()) {
                    return sampleSize;
                }
                sampleSize *= 2;
            }
        }
        return 1;
    }

    public final Bitmap decodeBitmap() throws SurveyException {
        File imageFile = this.file;
        if (this.reqWidth != null && this.reqHeight != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateInSampleSize();
            try {
                // decodeFile returns null when the file cannot be decoded, so callers may receive
                // null.
                return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (Exception e) {
                throw new SurveyException(11, e);
            } catch (OutOfMemoryError e) {
                throw new SurveyException(11, e);
            }
        } else {
            try {
                return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            } catch (Exception e) {
                throw new SurveyException(11, e);
            } catch (OutOfMemoryError e) {
                throw new SurveyException(11, e);
            }
        }
    }

    /**
     * Works like decodeBitmap but wraps the result and applies density when density is non-null.
     * On the sampled path, a file that does not decode gives null, and only OutOfMemoryError is
     * wrapped. On the other path, any exception from Drawable.createFromPath or from the
     * BitmapDrawable cast becomes SurveyException code 11.
     */
    public final BitmapDrawable decodeDrawable(Integer density) throws SurveyException {
        File imageFile = this.file;
        if (this.reqWidth != null && this.reqHeight != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateInSampleSize();
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (OutOfMemoryError e) {
                throw new SurveyException(11, e);
            }
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                if (density != null) {
                    drawable.setTargetDensity(density.intValue());
                }
                return drawable;
            }
            return null;
        }
        try {
            BitmapDrawable drawable = (BitmapDrawable) Drawable.createFromPath(imageFile.getAbsolutePath());
            if (density != null) {
                drawable.setTargetDensity(density.intValue());
                return drawable;
            }
            return drawable;
        } catch (Exception e) {
            throw new SurveyException(11, e);
        } catch (OutOfMemoryError e) {
            throw new SurveyException(11, e);
        }
    }

    /**
     * Returns whether the size is known. On the first call it decodes only the bounds, so no pixel
     * memory is allocated. A missing file is logged and returns false without caching anything.
     * BitmapFactory reports -1 when it cannot read the header; that case also returns false and
     * clears the cache so a later call tries again.
     */
    public final boolean loadSizing() throws SurveyException {
        if (this.width == null || this.height == null) {
            File imageFile = this.file;
            if (!imageFile.exists()) {
                DiagnosticsLogger.logError(FileBitmapLoader.class, "Called loadSizing on resource that doesn't exist.");
                return false;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            } catch (Exception e) {
                throw new SurveyException(3, e);
            }
            this.width = Integer.valueOf(options.outWidth);
            this.height = Integer.valueOf(options.outHeight);
            if (this.width.intValue() == -1 || this.height.intValue() == -1) {
                this.width = null;
                this.height = null;
                return false;
            }
            return true;
        } else {
            return true;
        }
    }
}
