package path;

/**
 * One drawing command of a stroke. type is the command code read through
 * JobTypeMapper.typeIndex: 1 move, 2 line, 3 cubic curve. controls holds the two control points of
 * a cubic curve and is null for the other commands.
 */
public final class PathSegment {
    public static final int MOVE = 1;
    public static final int LINE = 2;
    public static final int CUBIC = 3;

    public final int type;
    public final PointF2 point;
    public final PointF2[] controls;

    public PathSegment(int type, PointF2 point, PointF2[] controls) {
        this.type = type;
        this.point = point;
        this.controls = controls;
    }
}
