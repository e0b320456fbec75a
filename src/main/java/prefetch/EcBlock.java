package prefetch;

/**
 * A width and height in pixels, as DateFormatter.scaleToFit gives them for a drawable.
 */
public final class EcBlock {
    public int width;
    public int height;
}
