package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list item holder that tracks its own position and state flags: 2 is update, 8 removed, 128
 * ignored by the recycler and 1024 full adapter update.
 */
public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
    public int position = -1;
    public int flags;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /** Moves the holder by offset positions; its item needs new decor insets afterwards. */
    public void offsetPosition(int offset, boolean applyToPreLayout) {
        this.position += offset;
        if (itemView.getLayoutParams() instanceof ItemLayoutParams) {
            ((ItemLayoutParams) itemView.getLayoutParams()).insetsDirty = true;
        }
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    public boolean isRemoved() {
        return (this.flags & 8) != 0;
    }

    public boolean shouldIgnore() {
        return (this.flags & 128) != 0;
    }
}
