/*
 * Identifies an item by its integer key, keeping its values and two points at (a, y) and (b, y).
 */
package app.tally;

import com.google.zxing.ResultPoint;

public final class Rating {
    public final int key;
    public final int[] values;
    public final ResultPoint[] pieces;

    public Rating(int key, int a, int b, int y, int[] values) {
        this.key = key;
        this.values = values;
        this.pieces = new ResultPoint[]{new ResultPoint((float) a, (float) y), new ResultPoint((float) b, (float) y)};
    }

    /**
     * Equality and hash use the key alone, so Ratings with the same key but different values or
     * points compare equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Rating)) {
            return false;
        }
        return this.key == ((Rating) obj).key;
    }

    @Override
    public final int hashCode() {
        return this.key;
    }
}
