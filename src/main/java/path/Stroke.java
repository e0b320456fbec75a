package path;

import android.graphics.Path;

import java.util.Vector;

/**
 * One continuous line of a signature: a move followed by lines and cubic curves.
 */
public final class Stroke {
    public final Vector<PathSegment> segments = new Vector<>();

    public void moveTo(PointF2 point) {
        segments.add(new PathSegment(PathSegment.MOVE, point, null));
    }

    public void lineTo(PointF2 point) {
        segments.add(new PathSegment(PathSegment.LINE, point, null));
    }

    /**
     * The end point comes first, then the two control points in drawing order.
     */
    public void cubicTo(PointF2 point, PointF2 control1, PointF2 control2) {
        segments.add(new PathSegment(PathSegment.CUBIC, point, new PointF2[] {control1, control2}));
    }

    /**
     * The end point of the last segment, or null for an empty stroke.
     */
    public PointF2 lastPoint() {
        return segments.isEmpty() ? null : segments.lastElement().point;
    }

    public Path toPath() {
        Path path = new Path();
        for (PathSegment segment : segments) {
            switch (segment.type) {
                case PathSegment.MOVE:
                    path.moveTo(segment.point.x, segment.point.y);
                    break;
                case PathSegment.LINE:
                    path.lineTo(segment.point.x, segment.point.y);
                    break;
                case PathSegment.CUBIC:
                    path.cubicTo(segment.controls[0].x, segment.controls[0].y,
                            segment.controls[1].x, segment.controls[1].y,
                            segment.point.x, segment.point.y);
                    break;
                default:
                    break;
            }
        }
        return path;
    }
}
