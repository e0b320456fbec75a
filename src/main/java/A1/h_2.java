package A1;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Stand-in for the material library's private tracker of a settling bottom sheet: the sheet's
 * behaviour, the state it settles to and whether its step is posted. Nothing in the app posts
 * such a step (DeferredAction type 10).
 */
public final class h_2 {
    public boolean b;
    public int c;
    public BottomSheetBehavior e;
}
