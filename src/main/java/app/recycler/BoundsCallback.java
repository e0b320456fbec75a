package app.recycler;

import android.view.View;

/**
 * What a bounds check asks of a layout: its children, the start and end of its content area, and
 * the decorated top and bottom edges of a child.
 */
public interface BoundsCallback {
    View getChildView(int index);
    int getLayoutChildCount();
    int getFreeSpace();
    int getDecoratedTop(View view);
    int getDecoratedBottom(View view);
}
