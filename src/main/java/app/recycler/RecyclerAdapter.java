/*
 * Base adapter that gives every item view type 0 and leaves count and binding to subclasses. It
 * routes holder creation to a one-argument onCreateViewHolder. It also owns an
 * AdapterChangeObservable, whose markAllChanged calls onChanged on each registered observer.
 */
package app.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public final boolean hasStableIds;
    public final AdapterChangeObservable observable = new AdapterChangeObservable();

    public RecyclerAdapter() {
        // Nothing in this class ever sets it to true.
        hasStableIds = false;
    }

    @Override
    public int getItemViewType(int position) { return 0; }

    @Override
    public abstract int getItemCount();

    @Override
    public abstract void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * Subclasses create their holders from the parent alone; the view type is theirs to read
     * through getItemViewType.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return onCreateViewHolder(viewGroup);
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup);
}
