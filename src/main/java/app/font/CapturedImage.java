package app.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import app.survey.export.SurveyException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A photo held in a capture file of its own, until the screen copies it into the answer's stored
 * file. Orientation codes are 1 upright, 2 turned 90, 3 turned 180 and 4 turned 270 degrees.
 */
public final class CapturedImage {
    public File file;

    /**
     * Creates a new empty capture file in the cache folder and makes it this image's file.
     */
    public final File prepareFile(Context context) throws SurveyException {
        try {
            this.file = File.createTempFile("capture", ".jpg", context.getCacheDir());
        } catch (IOException e) {
            throw new SurveyException(11, e);
        }
        return this.file;
    }

    public final int getWidth() {
        return readBounds().outWidth;
    }

    public final int getHeight() {
        return readBounds().outHeight;
    }

    // An unreadable or missing file gives 0 by 0.
    private BitmapFactory.Options readBounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (this.file != null && this.file.exists()) {
            BitmapFactory.decodeFile(this.file.getAbsolutePath(), options);
        }
        options.outWidth = Math.max(options.outWidth, 0);
        options.outHeight = Math.max(options.outHeight, 0);
        return options;
    }

    /**
     * The turn the file's EXIF data asks for. A file without it, or one that cannot be read,
     * counts as upright.
     */
    public final int getOrientation() {
        int exif;
        try {
            exif = new ExifInterface(this.file.getAbsolutePath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return 1;
        }
        switch (exif) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 2;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 3;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 4;
            default:
                return 1;
        }
    }

    /**
     * Scales the photo down so its longer side is at most maxSize, and writes it back. A smaller
     * photo is left as it is.
     */
    public final void setTargetSize(Context context, int maxSize) throws SurveyException {
        int longer = Math.max(getWidth(), getHeight());
        if (longer <= maxSize || longer == 0) {
            return;
        }
        Bitmap source = decodeBitmap(maxSize, maxSize);
        if (source == null) {
            throw new SurveyException(11, new IOException("Cannot decode " + this.file));
        }
        float scale = Math.min(1f, (float) maxSize / Math.max(source.getWidth(), source.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        write(scaled);
    }

    /**
     * Turns the photo clockwise by degrees and writes it back.
     */
    public final void rotate(Context context, int degrees) throws SurveyException {
        Bitmap source = decodeBitmap(null, null);
        if (source == null) {
            throw new SurveyException(11, new IOException("Cannot decode " + this.file));
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        write(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
    }

    /**
     * Decodes the photo, downsampled so it is not much larger than width by height.
     */
    public final Bitmap decodeBitmap(Integer width, Integer height) throws SurveyException {
        FileBitmapLoader loader = new FileBitmapLoader(this.file);
        loader.reqWidth = width;
        loader.reqHeight = height;
        return loader.decodeBitmap();
    }

    public final void delete() {
        if (this.file != null) {
            this.file.delete();
        }
    }

    private void write(Bitmap bitmap) throws SurveyException {
        try (FileOutputStream out = new FileOutputStream(this.file, false)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new SurveyException(11, e);
        }
    }
}
