package geometry;

/**
 * A bounds value handed to DefaultCallbacks' bounds constructor, which only checks it is not
 * null.
 */
public final class Bounds {
}
