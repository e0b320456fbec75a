/*
 * Yields values from start to end by step, returning end itself as the last value. nextValue holds
 * the value to return next, and inRange records whether any value remains. Stopping relies on
 * repeated additions of step landing exactly on end.
 */
package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
public final class IntProgressionIterator implements Iterator {
    public final int step;
    public final int end;
    public boolean inRange;
    public int nextValue;

    /**
     * An empty progression, such as start 5, end 1, step 1, starts with inRange false, so hasNext
     * is false at once.
     */
    public IntProgressionIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;

        boolean inRange;
        if (step > 0) {
            inRange = start <= end;
        } else {
            inRange = start >= end;
        }
        this.inRange = inRange;
        this.nextValue = inRange ? start : end;
    }

    public final int nextInt() {
        int value = this.nextValue;
        // Reaching end returns it once and clears inRange, so any later call throws. For example,
        // 1, 3, 1 yields 1, 2, 3.
        if (value == this.end) {
            if (!this.inRange) {
                throw new NoSuchElementException();
            }

            this.inRange = false;
        } else {
            this.nextValue += this.step;
        }
        return value;
    }

    @Override
    public final boolean hasNext() {
        return this.inRange;
    }

    @Override
    public final Object next() {
        // Boxes the int returned by nextInt.
        return this.nextInt();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
