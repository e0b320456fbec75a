package app.recycler;

import android.database.Observable;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterChangeObservable extends Observable<AdapterChangeObserver>
{
    /**
     * Tells every registered recycler view that the whole data set changed. Observers are walked
     * from last to first.
     */
    public final void markAllChanged() {
        for(int i = this.mObservers.size() - 1; i >= 0; --i) {
            RecyclerView recyclerView = ((AdapterChangeObserver)this.mObservers.get(i)).recyclerView;
            recyclerView.f(null);
            recyclerView.c0.f = true;
            recyclerView.P(true);
            if(!recyclerView.e.k()) {
                recyclerView.requestLayout();
            }
        }
    }
}
