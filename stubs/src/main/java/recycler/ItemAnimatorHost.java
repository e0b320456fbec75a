package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the list view side of the library's queued item animations, whose flag is internal
 * to the library: i0 is set while the start of the queued animations is posted. Only
 * ViewTaskRunnable's unused case 15 refers to it.
 */
public abstract class ItemAnimatorHost {
    public boolean i0;

    public abstract RecyclerView.ItemAnimator getItemAnimator();
}
