package app.recycler;

import android.database.Observable;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterChangeObservable extends Observable<RecyclerView.AdapterDataObserver>
{
    /**
     * Tells every registered recycler view that the whole data set changed. Observers are walked
     * from last to first.
     */
    public final void markAllChanged() {
        for(int i = this.mObservers.size() - 1; i >= 0; --i) {
            // A recycler view's observer marks its state changed and requests a layout unless
            // adapter updates are still pending.
            this.mObservers.get(i).onChanged();
        }
    }
}
