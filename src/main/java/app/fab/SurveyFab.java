package app.fab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round floating action button: a filled circle with the icon in its centre, a ripple on touch
 * and, when enabled, a soft shadow below. The creator sets the colours and sizes and then calls
 * refreshDrawable. The view takes totalSize, the diameter plus the shadow ring on both sides.
 */
public class SurveyFab extends ImageButton {
    /** Share of black in the shadow. */
    public static final int SHADOW_COLOR = 0x30000000;

    public int normalColor;
    public int pressedColor;
    public int rippleColor;
    /** 0 is the normal size, any other value the mini size. */
    public int size;
    public int iconResId;
    public String label;
    public boolean shadowEnabled;
    public float diameter;
    public float shadowRadius;
    public float shadowOffset;
    public int totalSize;

    public SurveyFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER);
        setPadding(0, 0, 0, 0);
    }

    public final int resolveColor(int colorResId) {
        return getResources().getColor(colorResId);
    }

    public void setIcon(int iconResId) {
        this.iconResId = iconResId;
        setImageResource(iconResId);
    }

    /**
     * Colour of the circle while disabled. The plain button uses its normal colour.
     */
    public int getDisabledColor() {
        return this.normalColor;
    }

    /**
     * Rebuilds the background from the current colours and sizes.
     */
    public void refreshDrawable() {
        StateListDrawable fill = new StateListDrawable();
        fill.addState(new int[] {-android.R.attr.state_enabled}, circle(getDisabledColor()));
        fill.addState(new int[] {android.R.attr.state_pressed}, circle(this.pressedColor));
        fill.addState(new int[0], circle(this.normalColor));
        Drawable button = new RippleDrawable(ColorStateList.valueOf(this.rippleColor), fill, circle(this.normalColor));

        Drawable background;
        if (this.shadowEnabled) {
            int ring = (int) this.shadowRadius;
            int offset = (int) this.shadowOffset;
            // The shadow circle sits offset downwards inside the ring, the button circle in its
            // middle.
            LayerDrawable layers = new LayerDrawable(new Drawable[] {circle(SHADOW_COLOR), button});
            layers.setLayerInset(0, ring, ring + offset, ring, Math.max(0, ring - offset));
            layers.setLayerInset(1, ring, ring, ring, ring);
            background = layers;
        } else {
            background = button;
        }
        setBackgroundDrawable(background);
        if (this.iconResId != 0) {
            setImageResource(this.iconResId);
        }
        if (this.label != null) {
            setContentDescription(this.label);
        }
        requestLayout();
        invalidate();
    }

    public static ShapeDrawable circle(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.totalSize, this.totalSize);
    }
}
