package com.teltaria.engine.widget.uxui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import listeners.RightIconClickListener;
import com.teltaria.engine.R;

/**
 * Text Box with an attached icon
 */
public class UiIconTextBox extends EditText {
    /**
     * Whether the icon is pressed by the pointer
     */
    public boolean iconPressed = false;
    /**
     * Padding of the view without the room taken by the icon
     */
    public final Rect basePadding;
    /**
     * Icon image represented by the view
     */
    public Drawable rightIcon;
    /**
     * Width of the icon
     */
    public int iconWidth;
    /**
     * Icon margin
     */
    public int iconMargin;
    /**
     * Bounds of the right icon
     */
    public final Rect iconBounds;
    /**
     * Whether or not to display the icon
     */
    public boolean rightIconVisible;

    /**
     * Push the view's drawable state (pressed, focused and so on) into the icon so a stateful
     * drawable follows the text box, then redraw.
     */
    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();

        /* Update the icon with the view's current state */
        if (rightIcon != null) {
            int[] state = getDrawableState();
            rightIcon.setState(state);

            /* Invalidate the view */
            invalidate();
        }
    }

    /**
     * Return the drawable for the right icon
     */
    public Drawable getRightIconDrawable() {
        return rightIcon;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /* Draw the icon if it is visible */
        if (rightIconVisible && rightIcon != null) {
            rightIcon.setBounds(iconBounds);
            rightIcon.draw(canvas);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (rightIconVisible && rightIcon != null) {
            /* Horizontal position of the icon is based on the size of the view
             * and the padding of the view */
            int iconRight = (right - left) - basePadding.right;
            // The icon sits left of the right base padding, with one margin between its right edge
            // and that padding. Width 300, basePadding.right 10, iconWidth 40, margin 8 gives
            // iconRight 290, iconLeft 242 and bounds 242..282.
            int iconLeft = iconRight - (iconWidth + iconMargin);

            /* Calculate the top of the icon */
            int iconTop = basePadding.top;
            // Height available between the top and bottom base padding.
            int viewHeight = (bottom - top) - (iconTop + basePadding.bottom);

            /* Center the icon */
            if (viewHeight > iconWidth) {
                // Centre vertically only when there is spare room. With 80 px available and a 40
                // px icon, iconTop moves down 20. A taller icon stays pinned to the top padding.
                iconTop += (viewHeight - iconWidth) / 2;
            }

            /* Set the icon bounds */
            iconBounds.set(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconWidth);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /* Grow the view so that the icon fits, unless the height is exact */
        if (rightIconVisible && rightIcon != null) {
            /* Get the current dimensions of the view */
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int pbHeight = height - (basePadding.top + basePadding.bottom);

            // Only grow when the content area (height minus base padding) is shorter than the
            // square icon.
            if (pbHeight < iconWidth) {
                int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                // An EXACTLY height is kept as the parent gave it, even if the icon does not fit.
                if (heightMode != MeasureSpec.EXACTLY) {
                    int newHeight = iconWidth + (basePadding.top + basePadding.bottom);

                    // UNSPECIFIED, or AT_MOST with enough room, takes the full icon height plus
                    // padding. AT_MOST without room is clamped to the limit. Icon 40 with padding
                    // 10+10 needs 60, so a limit of 50 gives 50.
                    if (heightMode != MeasureSpec.AT_MOST || newHeight <= heightSize) {
                        height = newHeight;
                    } else {
                        height = heightSize;
                    }

                    setMeasuredDimension(width, height);
                }
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        /* No icon - no point */
        if (rightIconVisible && rightIcon != null) {
            int action = event.getAction();
            float x = event.getX();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    /* Was the icon tapped? */
                    if (x >= iconBounds.left - iconMargin) {
                        /* It was, set the press state */
                        iconPressed = true;
                    } else {
                        /* Was not */
                        return super.onTouchEvent(event);
                    }
                    return true;

                case MotionEvent.ACTION_MOVE:
                    /* Only track moves of a press that started on the icon */
                    if (iconPressed) {
                        // Dragging left of the hit area drops the press, and later events go to
                        // the text field again.
                        if (x < iconBounds.left - iconMargin) {
                            /* Moved off the icon */
                            iconPressed = false;
                            return super.onTouchEvent(event);
                        } else {
                            /* Still inside the icon */
                            return true;
                        }
                    }

                    return super.onTouchEvent(event);
                case MotionEvent.ACTION_UP:
                    /* Did they lift the finger while pressing the icon? */
                    if (iconPressed) {
                        // Releasing over the icon is consumed here, so the text field does not act
                        // on that UP.
                        iconPressed = false;

                        /* Yes, consume the event */
                        return true;
                    } else {
                        return super.onTouchEvent(event);
                    }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Set the right icon on click listener
     * @param listener The listener when the icon is clicked on
     */
    public void setOnRightIconClickListener(RightIconClickListener listener) {
        /* This does nothing */
    }

    /**
     * Padding set from outside becomes the base padding, and the icon's room is added on top of
     * it. While the superclass constructor runs, the final basePadding field is still null, so
     * such calls go straight to the superclass.
     */
    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        /* Is the base padding set yet? */
        if (basePadding != null) {
            /* Yes, use it */
            basePadding.set(left, top, right, bottom);
            updatePadding();
        } else {
            /* No, this is being called by the super constructor... */
            super.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Update the padding of the text box
     */
    public final void updatePadding() {
        int paddingRight = 0;

        /* Width of the text box is based on the actual width of the icon and
         * the margin */
        if (rightIconVisible && rightIcon != null) {
            // Room reserved on the right is the icon plus a margin on each side. Icon 40 with
            // margin 8 reserves 56 px.
            paddingRight = iconWidth + iconMargin + iconMargin;
        }

        /* Use the base padding plus the icon width to set our actual padding */
        super.setPadding(basePadding.left, basePadding.top,
                basePadding.right + paddingRight, basePadding.bottom);
    }

    /**
     * Set the right icon visibility flag
     * @param visible Whether or not the icon should be visible
     */
    public void setRightIconVisible(boolean visible) {
        // Padding must change before layout, or the text would run under the icon or leave an
        // empty gap.
        rightIconVisible = visible;

        /* Update the size and padding */
        updatePadding();

        /* Invalidate the view and force a re-layout */
        invalidate();
        requestLayout();
    }

    /**
     * Class constructor
     * @param context The application context
     * @param prefs The preferences (attributes) of this view
     */
    public UiIconTextBox(Context context, AttributeSet prefs) {
        super(context, prefs);

        /* Store the base padding */
        basePadding = new Rect();
        // Capture the padding the superclass applied from attributes before any icon room is added
        // to it.
        basePadding.set(getPaddingLeft(), getPaddingTop(),
                getPaddingRight(), getPaddingBottom());

        /* Initialize properties */
        rightIcon = null;
        iconWidth = 0;
        iconMargin = 0;
        iconBounds = new Rect();
        // The icon is shown by default whenever a drawable is set.
        rightIconVisible = true;

        /* Read in any attributes that were set for the view */
        if (prefs != null) {
            /* Get the attributes */
            TypedArray a = context.obtainStyledAttributes(prefs, R.styleable.UiIconTextBox, 0, 0);
            int count = a.getIndexCount();

            /* Read in the attributes */
            for (int i = 0; i < count; i++) {
                int attr = a.getIndex(i);

                // Indices refer to positions in R.styleable.UiIconTextBox. Any other index is ignored.
                if (attr == R.styleable.UiIconTextBox_uiRightIcon) {
                    /* Right Icon */
                    rightIcon = a.getDrawable(attr);
                } else if (attr == R.styleable.UiIconTextBox_uiIconWidth) {
                    /* Icon width */
                    iconWidth = a.getDimensionPixelSize(attr, 0);
                } else if (attr == R.styleable.UiIconTextBox_uiIconMargin) {
                    /* Margins for the icon */
                    iconMargin = a.getDimensionPixelSize(attr, 1);
                }
            }

            /* Free up the array for memory usage by the system */
            a.recycle();
        }

        /* Fill in default properties for icons */
        if (rightIcon != null && iconWidth == 0) {
            /* Just use the intrinsic size of the icon */
            iconWidth = rightIcon.getIntrinsicWidth();
        }

        /* Set the base padding for the text box */
        updatePadding();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        /* Set the icon visibility to match the view visibility itself */
        if (rightIcon != null) {
            // The icon follows the view's visibility. Passing false for restart leaves an animated
            // drawable where it was.
            rightIcon.setVisible(visibility == View.VISIBLE, false);
        }
    }
}
