package app.common;

/**
 * Target of TouchHandler's tap mode: the time of the last release and whether it was part of a
 * quick series. Nothing in the app sets up that mode.
 */
public abstract class TapController {
    public long lastTouchTime;
    public boolean pressed;

    public abstract void update();
}
