/*
 * Represents an inclusive int range on top of IntProgression, with equality, hashing and emptiness
 * based only on first and last.
 */
package ranges;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends IntProgression {
    /**
     * Because first is 1 and last is 0, this range is empty.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    @Override
    public final boolean equals(Object other) {
        if (other instanceof IntRange) {
            // All empty ranges are equal whatever their bounds, so 5..1 equals 1..0; step is never
            // compared.
            if (this.isEmpty() && ((IntRange) other).isEmpty()) {
                return true;
            } else {
                IntRange otherRange = (IntRange) other;
                return this.first == otherRange.first && this.last == otherRange.last;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // All empty ranges hash to -1, which keeps hashing consistent with equals; for example,
        // first 2 and last 3 give 65.
        return this.isEmpty() ? -1 : this.first * 31 + this.last;
    }

    @Override
    public final boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public final String toString() {
        // Prints the bounds even for an empty range, such as "1..0".
        return this.first + ".." + this.last;
    }

    public IntRange(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }
}
