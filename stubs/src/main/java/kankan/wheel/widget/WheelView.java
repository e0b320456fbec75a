/*
 * Stand-in for the kankan wheel widget, written from the app's calls to it (not from the
 * library's code). Only what the app uses is here: adapter, current item, cyclic mode, a fixed
 * number of visible rows, and listeners for item changes and for scrolling.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapters.RangeTextAdapter;
import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical picker: the adapter's rows roll past a centre band, and the row in the band is the
 * current item. Dragging moves the rows, a fling keeps them rolling, and once they stop the
 * nearest row is eased into the band. A tap on a row above or below the band rolls that row in.
 */
public class WheelView extends View {

    /** Duration, in milliseconds, of easing the nearest row into the centre band. */
    public static final int JUSTIFY_DURATION = 300;

    /** Duration, in milliseconds, of rolling a tapped row into the centre band. */
    public static final int TAP_SCROLL_DURATION = 400;

    public WheelViewAdapter viewAdapter;
    public int currentItem;
    /** Rows shown at once, the current one in the middle. */
    public int visibleItems = 5;
    public boolean isCyclic;

    /** Height of one row in pixels; 0 until a row has been measured. */
    public int itemHeight;
    /**
     * How far, in pixels, the rows are moved down from the rest position of the current item.
     * Always less than one row except past the ends of a non-cyclic wheel.
     */
    public int scrollingOffset;
    /** True from the start of a drag, fling or tap scroll until the wheel rests on an item. */
    public boolean isScrollingPerformed;
    /** True while the nearest row is being eased into the centre band. */
    public boolean justifying;

    public final Scroller scroller;
    /** Last value read from scroller, so each frame moves the rows by the difference. */
    public int lastScrollY;
    public final GestureDetector gestureDetector;

    /** Parent handed to the adapter for its row views; the rows are drawn, never added to it. */
    public final LinearLayout itemsLayout;
    /** Row views drawn in the last frame, handed back to the adapter for reuse. */
    public final List<View> recycledItems = new ArrayList<>();

    public final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    public final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();

    public final Paint bandPaint;
    public final GradientDrawable topShade;
    public final GradientDrawable bottomShade;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a roll in progress so the rows can be grabbed.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                justifying = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, which moves the rows up.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemHeight == 0) {
                    return false;
                }
                // Rows between the tap and the centre band, negative above it.
                float fromCentre = e.getY() - getCentreY() - scrollingOffset;
                int rows = Math.round(fromCentre / itemHeight);
                if (rows != 0 && isValidItem(currentItem + rows)) {
                    scroll(-rows * itemHeight, TAP_SCROLL_DURATION);
                }
                return true;
            }
        });
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);

        float density = context.getResources().getDisplayMetrics().density;
        bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bandPaint.setColor(0x40000000);
        bandPaint.setStrokeWidth(Math.max(1f, density));
        topShade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xE0FFFFFF, 0x40FFFFFF, 0x00FFFFFF});
        bottomShade = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {0xE0FFFFFF, 0x40FFFFFF, 0x00FFFFFF});
    }

    // ── Adapter and current item ─────────────────────────────────────────────

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Sets the rows. The current item is kept, moved back onto the last row if the new adapter
     * has fewer, and no change listener is told.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        recycledItems.clear();
        itemHeight = 0;
        scrollingOffset = 0;
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item at once. An index outside the rows wraps round on a cyclic
     * wheel and is clamped to the first or last row otherwise. Change listeners are told when the
     * item differs from the current one. Does nothing without rows.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (isCyclic) {
                index %= count;
                if (index < 0) {
                    index += count;
                }
            } else {
                index = Math.max(0, Math.min(count - 1, index));
            }
        }
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        justifying = false;
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    /** A cyclic wheel follows its last row with the first one again. */
    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        invalidate();
    }

    // ── Listeners ─────────────────────────────────────────────────────────────

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public final void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public final void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    public final void finishScrolling() {
        justifying = false;
        scrollingOffset = 0;
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    // ── Scrolling ─────────────────────────────────────────────────────────────

    /**
     * Moves the rows down by delta pixels (up when negative). Every whole row passed makes the
     * previous (or next) row current. A non-cyclic wheel stops at its first and last rows, with
     * at most half a row of give beyond them.
     */
    public void doScroll(int delta) {
        scrollingOffset += delta;
        int count = viewAdapter == null ? 0 : viewAdapter.getItemCount();
        if (itemHeight == 0 || count == 0) {
            invalidate();
            return;
        }
        int rows = scrollingOffset / itemHeight;
        int position = currentItem - rows;
        if (isCyclic) {
            position %= count;
            if (position < 0) {
                position += count;
            }
        } else if (position < 0) {
            rows = currentItem;
            position = 0;
        } else if (position >= count) {
            rows = currentItem - (count - 1);
            position = count - 1;
        }
        int offset = scrollingOffset;
        changeCurrentItem(position);
        scrollingOffset = offset - rows * itemHeight;
        if (!isCyclic) {
            int give = itemHeight / 2;
            if (currentItem == 0 && scrollingOffset > give) {
                scrollingOffset = give;
                scroller.forceFinished(true);
            } else if (currentItem == count - 1 && scrollingOffset < -give) {
                scrollingOffset = -give;
                scroller.forceFinished(true);
            }
        }
        invalidate();
    }

    /** Rolls the rows down by distance pixels (up when negative) over time milliseconds. */
    public void scroll(int distance, int time) {
        scroller.forceFinished(true);
        justifying = false;
        lastScrollY = 0;
        startScrolling();
        scroller.startScroll(0, 0, 0, distance, time);
        invalidate();
    }

    /**
     * Eases the row nearest to the centre band into it, or ends the scroll when the rows already
     * rest there.
     */
    public void justify() {
        int offset = scrollingOffset;
        if (offset == 0 || itemHeight == 0) {
            finishScrolling();
            return;
        }
        int distance = -offset;
        int count = viewAdapter == null ? 0 : viewAdapter.getItemCount();
        boolean atFirst = !isCyclic && currentItem == 0 && offset > 0;
        boolean atLast = !isCyclic && currentItem == count - 1 && offset < 0;
        // More than half a row off centre: the neighbour is nearer, unless there is none.
        if (!atFirst && !atLast && Math.abs(offset) > itemHeight / 2) {
            distance = offset > 0 ? itemHeight - offset : -itemHeight - offset;
        }
        scroller.forceFinished(true);
        lastScrollY = 0;
        justifying = true;
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int y = scroller.getCurrY();
        int delta = y - lastScrollY;
        lastScrollY = y;
        if (delta != 0) {
            doScroll(delta);
        }
        if (!scroller.isFinished()) {
            postInvalidateOnAnimation();
        } else if (justifying) {
            finishScrolling();
        } else {
            justify();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemCount() == 0) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Keeps a scrolling parent from taking over a drag on the wheel.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A drag that ends without a fling or tap scroll is eased onto the nearest row here; a
        // fling is eased once it stops, in computeScroll.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished() && !justifying) {
            justify();
        }
        return true;
    }

    // ── Rows ──────────────────────────────────────────────────────────────────

    public final boolean isValidItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemCount();
        return count > 0 && (isCyclic || (index >= 0 && index < count));
    }

    /** The view of row index, wrapped round on a cyclic wheel; null for no such row. */
    public final View getItemView(int index) {
        if (!isValidItem(index)) {
            return null;
        }
        int count = viewAdapter.getItemCount();
        index %= count;
        if (index < 0) {
            index += count;
        }
        View convertView = recycledItems.isEmpty() ? null : recycledItems.remove(recycledItems.size() - 1);
        return viewAdapter.getItemView(index, convertView, itemsLayout);
    }

    /** Measures one row at the given width, or at its own width when width is 0 or less. */
    public static void measureItem(View view, int width) {
        int widthSpec = width > 0
                ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    /** Measures the current row once per adapter to learn the row height. */
    public final int getItemHeight() {
        if (itemHeight == 0) {
            View view = getItemView(currentItem);
            if (view != null) {
                measureItem(view, 0);
                itemHeight = view.getMeasuredHeight();
                recycledItems.add(view);
            }
        }
        return itemHeight;
    }

    public final int getCentreY() {
        int top = getPaddingTop();
        return top + (getHeight() - top - getPaddingBottom()) / 2;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rowHeight = getItemHeight();
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            int widest = currentItem;
            if (viewAdapter instanceof RangeTextAdapter && ((RangeTextAdapter) viewAdapter).widestItemIndex >= 0) {
                widest = ((RangeTextAdapter) viewAdapter).widestItemIndex;
            }
            int itemWidth = 0;
            View view = getItemView(widest);
            if (view != null) {
                measureItem(view, 0);
                itemWidth = view.getMeasuredWidth();
                recycledItems.add(view);
            }
            width = resolveSize(Math.max(getSuggestedMinimumWidth(),
                    itemWidth + getPaddingLeft() + getPaddingRight()), widthMeasureSpec);
        }
        int height = resolveSize(Math.max(getSuggestedMinimumHeight(),
                rowHeight * visibleItems + getPaddingTop() + getPaddingBottom()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rowHeight = getItemHeight();
        if (rowHeight == 0) {
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int width = right - left;
        int centreY = getCentreY();
        int bandTop = centreY - rowHeight / 2;
        int bandBottom = bandTop + rowHeight;

        // One extra row at each end fills the gap left while the rows move.
        int half = visibleItems / 2 + 1;
        List<View> drawn = new ArrayList<>();
        canvas.save();
        canvas.clipRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
        for (int row = -half; row <= half; row++) {
            View view = getItemView(currentItem + row);
            if (view == null) {
                continue;
            }
            measureItem(view, width);
            view.layout(0, 0, width, view.getMeasuredHeight());
            canvas.save();
            canvas.translate(left, bandTop + row * rowHeight + scrollingOffset
                    + (rowHeight - view.getMeasuredHeight()) / 2);
            view.draw(canvas);
            canvas.restore();
            drawn.add(view);
        }
        canvas.restore();
        recycledItems.addAll(drawn);

        // Rows fade towards the top and bottom edges; lines mark the centre band.
        topShade.setBounds(0, 0, getWidth(), bandTop);
        topShade.draw(canvas);
        bottomShade.setBounds(0, bandBottom, getWidth(), getHeight());
        bottomShade.draw(canvas);
        canvas.drawLine(left, bandTop, right, bandTop, bandPaint);
        canvas.drawLine(left, bandBottom, right, bandBottom, bandPaint);
    }
}
