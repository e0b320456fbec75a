/*
 * Draws a decoded bitmap scaled into dstRect, rotating the canvas according to the orientation of
 * the photo it shows. setPhoto records the photo and its rotation, while the bitmap is assigned
 * from outside, as CaptureAction does. updateLayout, also run on every size change, sets srcRect
 * to the whole bitmap and dstRect to a rect at the origin that keeps the bitmap's aspect ratio.
 */
package app.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import app.font.CapturedImage;
import mapping.JobTypeMapper;

public final class PhotoView extends View {
    //<editor-fold desc="Public Instance Methods">
    //<editor-fold desc="Overridden Methods">
    @Override
    public final void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if(this.bitmap == null)
            return;
        int orientation = rotation;
        Rect srcRect = this.srcRect;
        Rect dstRect = this.dstRect;
        // Rotation 1, which setPhoto also stores for a null photo, draws straight into dstRect.
        if(orientation == 1){
            canvas.drawBitmap(this.bitmap, srcRect, dstRect, null);
        } else {
            int dstWidth = dstRect.width();
            int dstHeight = dstRect.height();
            // save and restore keep the rotation and translation from affecting later drawing on
            // the canvas.
            canvas.save();
            // Each rotation about the origin is paired with a translation by the dst size so the
            // drawing lands back in the visible area; ordinals other than 1 to 3 draw unrotated.
            switch (JobTypeMapper.toOrdinal(rotation)) {
                default:
                    break;
                case 1:
                    canvas.rotate(90F, 0.0F, 0.0F);
                    canvas.translate(0.0F, -dstHeight);
                    break;
                case 2:
                    canvas.rotate(180F, 0.0F, 0.0F);
                    canvas.translate(-dstWidth, -dstHeight);
                    break;
                case 3:
                    canvas.rotate(270F, 0.0F, 0.0F);
                    canvas.translate(-dstWidth, 0.0F);
                    break;
            }
            canvas.drawBitmap(this.bitmap, srcRect, dstRect, null);
            canvas.restore();
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.updateLayout();
    }
    //</editor-fold>

    public final void updateLayout() {
        // Without a bitmap there is nothing to size, and the rects keep their old values.
        if (bitmap == null)
            return;
        int width = getWidth();
        int height = getHeight();
        boolean screenLandscape = width > height;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        boolean bitmapLandscape = bitmapWidth > bitmapHeight;

        // When the view and bitmap orientations differ in a portrait view, the view height sets
        // the dst width: a 600x1000 view and a 1600x1200 bitmap give computeDestRect(1000, 1600,
        // 1200), a 1000x750 dst.
        if(screenLandscape != bitmapLandscape){
            if(screenLandscape){
                computeDestRect(width, bitmapWidth, bitmapHeight);
            } else {
                computeDestRect(height, bitmapWidth, bitmapHeight);
            }
        } else {
            computeDestRect(width, bitmapWidth, bitmapHeight);
        }
    }

    public final void computeDestRect(int size, int width, int height){
        // top holds the dst height, size scaled by the bitmap's height/width and floored: 1000 *
        // 1200 / 1600 = 750.
        int top = (int) Math.floor(((float) size) * (((float) height) / ((float) width)));
        srcRect.set(0, 0, width, height);
        dstRect.set(0, 0, size, top);
    }

    public void setPhoto(CapturedImage photo) {
        this.photo = photo;
        if (photo != null) {
            rotation = photo.getOrientation();
        } else {
            rotation = 1;
        }
    }

    public CapturedImage getPhoto() {
        return photo;
    }

    public PhotoView(Context context){
        super(context);
    }
    //</editor-fold>

    //<editor-fold desc="Instance Variables">
    public CapturedImage photo;
    public Bitmap bitmap;
    public Rect srcRect;
    public Rect dstRect;
    /**
     * Orientation from the photo; 1 draws unrotated and other values go through
     * JobTypeMapper.toOrdinal in onDraw.
     */
    public int rotation;
    //</editor-fold>
}
