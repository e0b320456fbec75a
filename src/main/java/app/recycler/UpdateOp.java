package app.recycler;

/**
 * One queued change of an adapter's items: cmd 1 adds, 2 removes, 4 updates and 8 moves. For a
 * move, itemCount holds the target position.
 */
public final class UpdateOp {
    public int cmd;
    public int positionStart;
    public int itemCount;
    public Object payload;
}
