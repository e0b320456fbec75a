package app.recycler;

import android.view.ViewGroup;

/**
 * Base adapter. Subclasses supply the item count, holder creation and binding.
 */
public abstract class RecyclerAdapter
{
    public final boolean hasStableIds;
    public final AdapterChangeObservable observable = new AdapterChangeObservable();

    public RecyclerAdapter() {
        // The field is final and set only here, so ids are never stable.
        hasStableIds = false;
    }

    /**
     * Every item has view type 0 unless overridden.
     */
    public int getItemViewType(int position) { return 0; }

    public abstract int getItemCount();

    public abstract void onBindViewHolder(ListItemHolder viewHolder, int position);

    public abstract ListItemHolder onCreateViewHolder(ViewGroup viewGroup);
}
