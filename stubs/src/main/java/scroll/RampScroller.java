package scroll;

/**
 * Stand-in for the library's ramped scroll speed; only ViewTaskRunnable's unused case 10 refers to
 * it.
 */
public abstract class RampScroller {
    public long startTime;
    public long stopTime = -1L;
    public long deltaTime;
    public float stopValue;
    public int rampDownDuration;
    public float targetVelocity;

    /** The ramp value, 0 to 1, at the given animation time. */
    public abstract float getValueAt(long time);
}
