package app.res;

/**
 * Attributes read for a floating button, by index: 8 ripple colour, 9 normal colour, 10 pressed
 * colour, 11 icon, 12 size, 13 shadow, 14 label; 0 to 7 are not read. No theme of the app
 * declares them, so every read gives the fallback its caller passes.
 */
public final class FabAttributes {
    public static final int[] ATTRS = new int[15];
}
