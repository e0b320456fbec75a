/*
 * Draws a bitmap scaled to fill viewWidth with its proportions kept, capped at maxHeight and then
 * centered horizontally. setBitmap and onMeasure both run computeDrawRect, which sets the source
 * and destination rectangles and drawnHeight. onDraw paints only when both rectangles exist, and
 * onMeasure asks for drawnHeight as its height. viewWidth and maxHeight must be set before a
 * bitmap is given.
 */
package app.survey.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * View that displays a bitmap with the ability to resize to its aspect ratio
 *
 */
public final class AspectBitmapView extends View {

	public Rect dstRect;
	public Rect srcRect;
	public int maxHeight;
	public int viewWidth;
	public Bitmap bitmap;
	public int drawnHeight;
	public int drawnWidth;
	public final void computeDrawRect() {
		try {
			int offset = 0;
			float aspect = bitmap.getHeight() / (float) bitmap.getWidth();
			drawnHeight = (int) (aspect * viewWidth);
			drawnWidth = viewWidth;
			// Example: a 200x100 bitmap with viewWidth 400 and maxHeight 150 first gets height
			// 200. The cap then gives height 150, width 300 and offset 50, so the destination is
			// (50,0)-(350,150).
			if (drawnHeight > maxHeight) {
				drawnHeight = maxHeight;
				aspect = bitmap.getWidth() / (float) bitmap.getHeight();
				drawnWidth = (int) (aspect * maxHeight);
				int width = viewWidth - drawnWidth;
				if (width > 0) {
					offset = width / 2;
				}
			}
			srcRect = null;
			dstRect = null;
			srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			dstRect = new Rect(offset, 0, offset + drawnWidth, drawnHeight);
		}
		catch (Exception e) {
			srcRect = null;
			dstRect = null;
			e.printStackTrace();
		}
	}
	@Override
	public final void onDraw(Canvas canvas) {
		if (bitmap != null && dstRect != null && srcRect != null) {
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			invalidate();
		}
		else {
			super.onDraw(canvas);
		}
	}
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (bitmap == null) {
			int width = resolveSize(getWidth(), widthMeasureSpec);
			int height = resolveSize(0, heightMeasureSpec);
			setMeasuredDimension(width, height);
		}
		else {
			computeDrawRect();
			int width = resolveSize(getWidth(), widthMeasureSpec);
			int height = resolveSize(drawnHeight, heightMeasureSpec);
			setMeasuredDimension(width, height);
		}
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap == null) {
			drawnHeight = 0;
			srcRect = null;
			dstRect = null;
		}
		else {
			computeDrawRect();
			invalidate();
		}
	}

	public AspectBitmapView(Context context) {
		super(context);
	}

}
