package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A queued change of a list item. Stand-in for a library type.
 */
public final class ChangeEntry {
    public RecyclerView.ViewHolder holder;
}
