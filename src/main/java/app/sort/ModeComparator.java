package app.sort;

import java.util.Comparator;

import app.ranking.RankingDragState;

/**
 * Orders ranking items (mode 3) by their saved rank, lowest first.
 */
public final class ModeComparator implements Comparator<RankingDragState> {
    public final int mode;

    public ModeComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(RankingDragState first, RankingDragState second) {
        return Integer.compare(first.index, second.index);
    }
}
