package sorting;

import java.util.Comparator;

import app.survey.model.Attachment;

/**
 * Orders the answers of a screen result by the question they answer (parentId), so the answers of
 * one question lie next to each other; answers without a question come first. Mode 1 is the only
 * one in use.
 */
public final class SortOrderComparator implements Comparator<Attachment> {
    public final int mode;

    public SortOrderComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Attachment first, Attachment second) {
        if (first.parentId == null) {
            return second.parentId == null ? 0 : -1;
        }
        if (second.parentId == null) {
            return 1;
        }
        return Long.compare(first.parentId, second.parentId);
    }
}
