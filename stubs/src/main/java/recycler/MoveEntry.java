package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A queued move of a list item. Stand-in for a library type.
 */
public final class MoveEntry {
    public RecyclerView.ViewHolder holder;
}
