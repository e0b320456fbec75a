package app.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws one drawable centred in the view, shrunk to fit, and optionally rotated about its own
 * centre.
 */
public final class RotatableIconView extends View {
    /* Height of the icon as a percentage of the view height */
    public Integer iconScalePercent = null;
    /**
     * Image drawn by the view
     */
    public Drawable iconDrawable = null;
    /* Store the needed rotation of the view in degrees */
    public float iconRotation = 0.0f;
    /* Store where the center of the icon is */
    public float iconCenterX = 0.0f;
    public float iconCenterY = 0.0f;
    /* Flag used to know if we need to perform a layout pass */
    public boolean layoutPending = true;
    /* Reusable rectangle for drawing the view */
    public final Rect viewBounds = new Rect();
    /**
     * Bounds for the icon
     */
    public final Rect iconBounds = new Rect();

    @Override
    public final void onDraw(Canvas canvas) {
        /* Make sure boundaries are valid */
        if (layoutPending)
            updateIconBounds();

        super.onDraw(canvas);

        /* Check is there is an icon to draw */
        if (iconDrawable != null) {
            // Only exactly 90, 180 or 270 rotate the canvas. Any other non-zero value draws
            // unrotated inside a save/restore.
            if (iconRotation == 0.0f) {
                /* Normal draw */
                iconDrawable.setState(getDrawableState());
                iconDrawable.setBounds(iconBounds);
                iconDrawable.draw(canvas);
            } else {
                /* First we need to save the canvas rotation state */
                canvas.save();

                /* Now we need to rotate */
                if (iconRotation == 90.0f)
                    canvas.rotate(90f, iconCenterX, iconCenterY);
                else if (iconRotation == 180.0f)
                    canvas.rotate(180f, iconCenterX, iconCenterY);
                else if (iconRotation == 270.0f)
                    canvas.rotate(270f, iconCenterX, iconCenterY);

                /* Draw */
                iconDrawable.setState(getDrawableState());
                iconDrawable.setBounds(iconBounds);
                iconDrawable.draw(canvas);

                /* Restore the canvas state */
                canvas.restore();
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* Get the spec size */
        float spec_width = MeasureSpec.getSize(widthMeasureSpec);
        float spec_height = MeasureSpec.getSize(heightMeasureSpec);

        // The spec mode is ignored. The view is forced to the spec size plus the icon's intrinsic
        // size, so a 200x100 spec with a 48x48 icon measures 248x148.
        int width = (int) spec_width;
        int height = (int) spec_height;

        /* Add the intrinsic size of the icon if there is one */
        if (iconDrawable != null) {
            width += iconDrawable.getIntrinsicWidth();
            height += iconDrawable.getIntrinsicHeight();
        }

        /* Set the measured dimensions of the view */
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public final void onSizeChanged(int width, int height, int previousWidth, int previousHeight) {
        super.onSizeChanged(width, height, previousWidth, previousHeight);

        /* We need to recompute bounds as the view size has changed */
        updateIconBounds();
    }

    /**
     * Set the icon as a drawable
     *
     * @param drawable The drawable image to represent the icon
     */
    public void setIconDrawable(Drawable drawable) {
        iconDrawable = drawable;
        layoutPending = true;
        invalidate();
    }

    /**
     * Set the rotation in degrees
     *
     * @param rotation The amount of rotation needed
     */
    public void setIconRotation(float rotation) {
        /* Set the rotation */
        iconRotation = rotation;

        /* The icon drawable needs a redraw */
        postInvalidate();
    }

    /**
     * Update the boundaries of the icon
     */
    public final void updateIconBounds() {
        /* Set up the bounds of the view */
        viewBounds.set(0, 0, getWidth(), getHeight());
        float imageAspect;

        /* Set the boundaries of the icon */
        if (iconDrawable != null) {
            int iconWidth = iconDrawable.getIntrinsicWidth();
            int iconHeight = iconDrawable.getIntrinsicHeight();

            /* If we are using scale height, resize the icon to match that */
            if (iconScalePercent != null) {
                /* Scale based on the percentage, keeping the aspect ratio */
                int scaledHeight = Math.round((viewBounds.height() / 100.0f) * iconScalePercent);
                // Height becomes the given percent of the view and width keeps the aspect. A view
                // 200 high at 50% with a 64x32 icon gives 200x100.
                imageAspect = (iconWidth / (float) iconHeight);
                iconWidth = (int) (scaledHeight * imageAspect);
                iconHeight = scaledHeight;
            } else if (iconHeight > viewBounds.height()) {
                /* The image is taller than the view, so we need to downsample */
                imageAspect = (iconWidth / (float) iconHeight);
                // Without a percentage the icon is only ever shrunk. A 100x400 icon in a 300-high
                // view becomes 75x300.
                iconHeight = viewBounds.height();
                iconWidth = (int) (iconHeight * imageAspect);
            }

            /* Width may also need resizing */
            if (iconWidth > viewBounds.width()) {
                // Then fit the width. 400x100 in a 200-wide view becomes 200x50.
                imageAspect = (iconHeight / (float) iconWidth);
                iconWidth = viewBounds.width();
                iconHeight = (int) (iconWidth * imageAspect);
            }

            // Centre the icon in the view. Its centre point is the pivot for rotation.
            int iconLeft = ((viewBounds.width() - iconWidth) / 2);
            int iconTop = ((viewBounds.height() - iconHeight) / 2);

            /* Set the bounds */
            iconBounds.set(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);

            /* Calculate needed center of the icon */
            iconCenterX = iconBounds.left + (iconBounds.width() / 2.0f);
            iconCenterY = iconBounds.top + (iconBounds.height() / 2.0f);
        }
        // Cleared even without a drawable, so a later setter must set the flag again.
        layoutPending = false;
    }

    /**
     * Public constructor
     */
    public RotatableIconView(Context context) {
        super(context);
        new Rect();

        setBackgroundResource(2131231475);
        // Being clickable gives the view pressed states, which onDraw passes to the drawable.
        setClickable(true);
    }

    public void setIconDrawable(int res) {
        iconDrawable = getResources().getDrawable(res);
        layoutPending = true;
        invalidate();
    }

    /**
     * Set the icon height as a percentage of the view height
     */
    public void setIconScaleHeight(Integer percent) {
        // null turns percentage scaling off and falls back to the intrinsic size shrunk to fit.
        this.iconScalePercent = percent;
        layoutPending = true;
        invalidate();
    }
}
