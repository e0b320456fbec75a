/*
 * Holds one ranked row: a linear layout that keeps references to a thumbnail, a screen image and a
 * themed text view. It also holds the state the drag code reads: the last touch point, whether a
 * drag may start, the listener that starts it and the item's drag data. Its methods switch the
 * background by style, show or hide the screen image and measure child offsets.
 */
package app.ranking;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltaria.engine.widget.ThemedAnswerTextView;

public final class RankingItemView extends LinearLayout {
    public RankingItemListener actionListener;
    public Integer defaultPosition;
    public ImageView screenImage;
    public RankingDragState rankingItem;
    public boolean readyToDrag;
    public RankingStyle style;
    public ImageView thumbnail;
    public ThemedAnswerTextView textView;
    public int touchX;
    public int touchY;

    public RankingItemView(Context context) {
        super(context);
    }

    /**
     * Adds getLeft values up the parent chain until it reaches a view whose parent is this layout,
     * which gives the view's X inside this layout. For example, a view at left 8 inside a
     * container at left 16 gives 24. The view must be a descendant of this layout.
     */
    public final int getOffsetX(View view) {
        if (view.getParent() == this) {
            return view.getLeft();
        }
        return view.getLeft() + getOffsetX((View) view.getParent());
    }

    public final int getOffsetY(View view) {
        if (view.getParent() == this) {
            return view.getTop();
        }
        return view.getTop() + getOffsetY((View) view.getParent());
    }

    /**
     * A null defaultPosition reads as 0.
     */
    public int getDefaultPosition() {
        Integer num = defaultPosition;
        if (num == null) {
            return 0;
        }
        return num.intValue();
    }

    public RankingDragState getRankingItem() {
        return rankingItem;
    }

    public void setDefaultPosition(Integer num) {
        defaultPosition = num;
    }

    public void setOnRankingItemActionListener(RankingItemListener rankingItemListener) {
        actionListener = rankingItemListener;
    }

    public void setRankingItemStyle(RankingStyle rankingStyle) {
        // Does nothing when the style is unchanged. Passing null after a style was set throws
        // NullPointerException from the enum switch.
        if (style != rankingStyle) {
            style = rankingStyle;
            switch (style) {
                case RankingSourceStyle:
                    setBackgroundResource(2131231478);
                    break;
                case RankingDestStyle:
                    setBackgroundResource(2131231476);
                    break;
            }
            postInvalidate();
        }
    }

    public void setScreenRankingItemImage(Drawable drawable) {
        ImageView imageView = screenImage;
        if (drawable == null) {
            // GONE, so the image takes no space.
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(drawable);
    }
}
