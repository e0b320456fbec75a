package prefetch;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.LayoutManager;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Layout positions and pixel distances are kept as pairs in one int array, and count is the number
 * of pairs.
 */
public final class PrefetchRegistry {
    public int count;
    public Serializable positions;
    public int dx;
    public int dy;

    public void addPosition(int layoutPosition, int pixelDistance) {
        if (layoutPosition < 0) {
            throw new IllegalArgumentException("Layout positions must be non-negative");
        }
        if (pixelDistance < 0) {
            throw new IllegalArgumentException("Pixel distance must be non-negative");
        }
        // Entries are stored as pairs of layout position and pixel distance
        int index = this.count * 2;
        int[] current = (int[]) this.positions;
        // The array starts with four slots (two pairs), unused slots set to -1. When full it holds
        // exactly count * 2 entries, so count * 4 doubles it: count 2 grows length 4 to 8.
        if (current == null) {
            int[] initial = new int[4];
            this.positions = initial;
            Arrays.fill(initial, -1);
        } else if (index >= current.length) {
            int[] grown = new int[this.count * 4];
            System.arraycopy(current, 0, grown, 0, current.length);
            this.positions = grown;
        }
        int[] pairs = (int[]) this.positions;
        pairs[index] = layoutPosition;
        pairs[index + 1] = pixelDistance;
        this.count++;
    }

    public void collectPrefetchPositionsFromView(RecyclerView view, boolean nested) {
        // Reset before collecting: count goes to zero and old pairs are overwritten with -1, so no
        // stale entries stay behind.
        this.count = 0;
        int[] current = (int[]) this.positions;
        if (current != null) {
            Arrays.fill(current, -1);
        }
        LayoutManager layout = view.m;
        if (view.l != null && layout != null && layout.prefetchEnabled) {
            if (nested) {
                if (!view.e.k()) {
                    layout.collectInitialPrefetchPositions(view.l.a(), this);
                }
            } else if (!view.H()) {
                layout.collectAdjacentPrefetchPositions(this.dx, this.dy, view.c0, this);
            }
            int itemDelta = this.count;
            // prefetchCount only ever rises here. The nested flag and view.c.k() follow only a new
            // maximum.
            if (itemDelta > layout.prefetchCount) {
                layout.prefetchCount = itemDelta;
                layout.prefetchNested = nested;
                view.c.k();
            }
        }
    }
}
