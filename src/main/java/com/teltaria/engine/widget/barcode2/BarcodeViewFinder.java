/*
 * Draws a scanner viewfinder: a dimmed mask around a centred scan frame, a thin frame border and a
 * pulsing horizontal laser line. computeFrame derives the frame from the view size each time the
 * size changes, and onDraw reads it together with the view bounds. While the mask is enabled, each
 * draw advances the laser alpha and schedules the next redraw of the frame area, so the animation
 * keeps itself running; otherwise the whole view is filled with the mask colour once.
 */
package com.teltaria.engine.widget.barcode2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.teltaria.engine.R;

public class BarcodeViewFinder extends View {
    public final Paint maskPaint;
    public final Paint cornerPaint;
    public final Paint laserPaint;
    public int scannerAlpha;
    public final static int[] alphas = {0, 64, 128, 192, 255, 192, 128,
            64};
    public final Rect bounds;
    public Rect previewFrame = null;
    public boolean landscape = false;
    public Rect scanRect;
    public boolean maskEnabled = false;

    public BarcodeViewFinder(final Context context, final AttributeSet set) {
        super(context, set, 0);
        final int maskColor = getResources().getColor(R.color.viewfinder_bg);
        final int cornerColor = getResources().getColor(R.color.viewfinder_corner);
        final int laserColor = getResources().getColor(R.color.viewfinder_laser);
        scannerAlpha = 0;
        bounds = new Rect();
        scanRect = new Rect();
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(maskColor);
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(cornerColor);
        laserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        laserPaint.setColor(laserColor);
        // A view that has not been laid out yet reports zero size, so scanRect usually stays empty
        // here until onSizeChanged supplies real dimensions.
        final int width = getWidth();
        final int height = getHeight();
        bounds.set(0, 0, width, height);
        if (width != 0 && height != 0)
            scanRect = computeFrame(width, height);
    }

    /** Centred scan frame of three quarters of the view, clamped to fixed pixel limits. */
    public static Rect computeFrame(final int width, final int height) {
        // Example: a 1080x1920 view gives 810 wide (inside the limits) and 1440 tall, clamped to
        // 675, so the frame is (135, 622, 945, 1297). A view narrower than 240 px still gets a 240
        // px frame, so its left edge goes negative.
        int i = width * 3 / 4;
        if (i < 240)
            i = 240;
        else if (i > 1200)
            i = 1200;
        int j = height * 3 / 4;
        if (j < 240)
            j = 240;
        else if (j > 675)
            j = 675;
        final int k = width - i;
        final int l = height - j;
        return new Rect(k / 2, l / 2, k / 2 + i, l / 2 + j);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        if (maskEnabled) {
            // Four mask rectangles cover everything outside the frame; the right and bottom pieces
            // start one pixel past right and bottom, so the frame's own edge pixels stay
            // uncovered.
            canvas.drawRect(0.0F, 0.0F, bounds.width(), scanRect.top, maskPaint);
            canvas.drawRect(0.0F, scanRect.top, scanRect.left, 1 + scanRect.bottom, maskPaint);
            canvas.drawRect(1 + scanRect.right, scanRect.top, bounds.width(), 1 + scanRect.bottom, maskPaint);
            canvas.drawRect(0.0F, 1 + scanRect.bottom, bounds.width(), bounds.height(), maskPaint);
            canvas.drawRect(scanRect.left, scanRect.top, 1 + scanRect.right, scanRect.top + 2, cornerPaint);
            canvas.drawRect(scanRect.left, 2 + scanRect.top, 2 + scanRect.left, -1 + scanRect.bottom, cornerPaint);
            canvas.drawRect(-1 + scanRect.right, scanRect.top, 1 + scanRect.right, -1 + scanRect.bottom, cornerPaint);
            canvas.drawRect(scanRect.left, -1 + scanRect.bottom, 1 + scanRect.right, 1 + scanRect.bottom, cornerPaint);
            laserPaint.setAlpha(alphas[scannerAlpha]);
            // Step through the alpha table so the laser line pulses
            scannerAlpha = (scannerAlpha + 1) % 8;
            // The laser is a three-pixel band on the frame's vertical midpoint, inset from the
            // side borders.
            canvas.drawRect(2 + scanRect.left,
                    -1 + (scanRect.height() / 2 + scanRect.top),
                    -1 + scanRect.right,
                    2 + (scanRect.height() / 2 + scanRect.top), laserPaint);
            // Only the frame plus a 6 px margin is redrawn every 80 ms, so one pass through the
            // eight alpha steps takes about 640 ms.
            final int i = scanRect.left - 6;
            final int j = scanRect.top - 6;
            final int k = 6 + scanRect.right;
            final int l = 6 + scanRect.bottom;
            postInvalidateDelayed(80L, i, j, k, l);
            return;
        }
        canvas.drawRect(bounds, maskPaint);
    }

    @Override
    public final void onSizeChanged(int i, int j, int k, int l) {
        super.onSizeChanged(i, j, k, l);
        // Keeps bounds and scanRect in step with the real size; a zero dimension leaves the
        // previous scanRect in place.
        bounds.set(0, 0, i, j);
        if ((i != 0) && (j != 0)) {
            scanRect = computeFrame(i, j);
        }
    }

    public void setLandscape(final boolean enable) {
        landscape = enable;
    }
}
