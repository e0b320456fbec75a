/*
 * Base class for a Parcelable saved state that carries a parent state, with CREATOR_STATE_EMPTY
 * used as a marker for "no parent". The public constructor rejects null and turns the marker into
 * null. The Parcel constructor does the reverse and turns a null read into the marker. So the two
 * paths store opposite forms of an absent parent.
 */
package savedstate2;

import parcel.SavedStateCreator;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ViewSavedState implements Parcelable {
    public static final EmptyState CREATOR_STATE_EMPTY = new EmptyState();
    public final Parcelable superState;
    public static final Creator<ViewSavedState> CREATOR = new SavedStateCreator(2);

    public ViewSavedState() {
        this.superState = null;
    }

    public ViewSavedState(Parcelable parcelable) {
        if (parcelable == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        if (parcelable == CREATOR_STATE_EMPTY) {
            parcelable = null;
        }
        this.superState = parcelable;
    }

    public ViewSavedState(Parcel source, ClassLoader loader) {
        Parcelable readParcelable = source.readParcelable(loader);
        if (readParcelable == null) {
            readParcelable = CREATOR_STATE_EMPTY;
        }
        this.superState = readParcelable;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null superState is written as null, and the Parcel constructor reads it back as
        // CREATOR_STATE_EMPTY.
        dest.writeParcelable(this.superState, flags);
    }
}
