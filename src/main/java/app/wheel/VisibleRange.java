package app.wheel;

/**
 * A run of count wheel items starting at item first, as read by
 * BarcodeScannerController.recycleOffscreenItems.
 */
public final class VisibleRange {
    public int first;
    public int count;
}
