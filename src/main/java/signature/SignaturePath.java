package signature;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Vector;

import path.PointF2;
import path.Stroke;

/**
 * The strokes of a signature and the paint they are drawn with. Points added to the last stroke
 * are smoothed into cubic curves; a point closer than tolerance pixels to the previous one is
 * held back until the stroke moves on or ends.
 */
public final class SignaturePath {
    public final int tolerance;
    public Vector<Stroke> strokes;
    public Paint paint;

    // The stroke being drawn and its last raw touch point
    public Stroke current;
    public float lastX;
    public float lastY;

    public SignaturePath(int tolerance) {
        this.tolerance = tolerance;
    }

    public void draw(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.toPath(), paint);
        }
    }

    /**
     * Continues the last stroke towards (x, y) with a curve through the previous touch point to
     * the midpoint of the two points. Without a stroke the point is ignored.
     */
    public void addPoint(float x, float y) {
        Stroke stroke = track();
        if (stroke == null) {
            return;
        }
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx < tolerance && dy < tolerance) {
            return;
        }
        PointF2 start = stroke.lastPoint();
        PointF2 end = new PointF2((x + lastX) / 2, (y + lastY) / 2);
        // The quadratic curve start-(lastX,lastY)-end written as a cubic one
        PointF2 control1 = new PointF2(start.x + 2f / 3f * (lastX - start.x), start.y + 2f / 3f * (lastY - start.y));
        PointF2 control2 = new PointF2(end.x + 2f / 3f * (lastX - end.x), end.y + 2f / 3f * (lastY - end.y));
        stroke.cubicTo(end, control1, control2);
        lastX = x;
        lastY = y;
    }

    /**
     * Draws the last stroke up to its last touch point and stops tracking it.
     */
    public void endStroke() {
        Stroke stroke = track();
        if (stroke == null) {
            return;
        }
        PointF2 end = stroke.lastPoint();
        if (end.x != lastX || end.y != lastY) {
            stroke.lineTo(new PointF2(lastX, lastY));
        }
        current = null;
    }

    /**
     * The last stroke, starting to track it from its end point when it is new. Null when there is
     * no stroke with a point to continue from.
     */
    public Stroke track() {
        if (strokes == null || strokes.isEmpty()) {
            return null;
        }
        Stroke stroke = strokes.lastElement();
        if (stroke != current) {
            PointF2 end = stroke.lastPoint();
            if (end == null) {
                return null;
            }
            current = stroke;
            lastX = end.x;
            lastY = end.y;
        }
        return current;
    }
}
