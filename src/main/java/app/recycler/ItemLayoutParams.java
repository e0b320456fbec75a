package app.recycler;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout params of a list item: decorInsets holds the space item decorations take around it, and
 * insetsDirty asks for them to be measured again.
 */
public class ItemLayoutParams extends RecyclerView.LayoutParams {
    public final Rect decorInsets = new Rect();
    public boolean insetsDirty = true;

    public ItemLayoutParams(int width, int height) {
        super(width, height);
    }
}
