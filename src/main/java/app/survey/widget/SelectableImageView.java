package app.survey.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Image choice of a selection screen. The image is drawn centred at scalePercent of the view's
 * width, keeping its aspect ratio. While the view is selected, highlightPaint is laid over the
 * image and selectedIndicator is drawn on its upper right corner.
 *
 * sourceRect holds the bitmap's bounds, destRect where it is drawn and drawRect the same area as
 * floats for the highlight. scaledBitmap caches the bitmap at the drawn size.
 */
public class SelectableImageView extends View {

    public int scalePercent = 50;
    public Bitmap sourceBitmap;
    public Bitmap scaledBitmap;
    public Rect sourceRect = new Rect();
    public RectF drawRect = new RectF();
    public Rect destRect = new Rect();
    public Paint highlightPaint;
    public Drawable selectedIndicator;

    public SelectableImageView(Context context) {
        super(context);
        setClickable(true);
    }

    /** Shows bitmap, or nothing for null. */
    public void setImage(Bitmap bitmap) {
        sourceBitmap = bitmap;
        scaledBitmap = null;
        if (bitmap != null) {
            sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        requestLayout();
        invalidate();
    }

    /** Width of the image for a view of the given width. */
    public final int getImageWidth(int viewWidth) {
        int content = viewWidth - getPaddingLeft() - getPaddingRight();
        return Math.max(0, content * scalePercent / 100);
    }

    /** Height of the image drawn imageWidth wide; a square without a bitmap. */
    public final int getImageHeight(int imageWidth) {
        if (sourceBitmap == null || sourceBitmap.getWidth() == 0) {
            return imageWidth;
        }
        return (int) ((long) imageWidth * sourceBitmap.getHeight() / sourceBitmap.getWidth());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = sourceBitmap != null ? sourceBitmap.getWidth() * 100 / Math.max(1, scalePercent)
                    : getSuggestedMinimumWidth();
            width += getPaddingLeft() + getPaddingRight();
        }
        int height = getImageHeight(getImageWidth(width)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scaledBitmap = null;
    }

    /** Places destRect and drawRect for the current size, centred in the padded area. */
    public final void updateRects() {
        int imageWidth = getImageWidth(getWidth());
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        int imageHeight = Math.min(getImageHeight(imageWidth), available);
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - imageWidth) / 2;
        int top = getPaddingTop() + (available - imageHeight) / 2;
        destRect.set(left, top, left + imageWidth, top + imageHeight);
        drawRect.set(destRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateRects();
        if (destRect.width() <= 0 || destRect.height() <= 0) {
            return;
        }
        if (sourceBitmap != null) {
            if (scaledBitmap == null || scaledBitmap.getWidth() != destRect.width()
                    || scaledBitmap.getHeight() != destRect.height()) {
                scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, destRect.width(), destRect.height(), true);
            }
            canvas.drawBitmap(scaledBitmap, null, destRect, null);
        }
        if (isSelected()) {
            if (highlightPaint != null) {
                canvas.drawRect(drawRect, highlightPaint);
            }
            if (selectedIndicator != null) {
                int size = Math.min(destRect.width(), destRect.height()) / 3;
                int w = selectedIndicator.getIntrinsicWidth() > 0 ? Math.min(selectedIndicator.getIntrinsicWidth(), size) : size;
                int h = selectedIndicator.getIntrinsicHeight() > 0 ? Math.min(selectedIndicator.getIntrinsicHeight(), size) : size;
                selectedIndicator.setBounds(destRect.right - w, destRect.top, destRect.right, destRect.top + h);
                selectedIndicator.draw(canvas);
            }
        }
    }
}
