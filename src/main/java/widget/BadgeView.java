package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round button carrying a count badge on its upper right. The button's fill follows its state:
 * the disabled colour while disabled, the pressed colour while pressed, the normal colour
 * otherwise. The badge is a red disc with white text, drawn unless hidden.
 */
public class BadgeView extends View {

    public int colorNormal = Color.GRAY;
    public int colorPressed = Color.DKGRAY;
    public int colorDisabled = Color.LTGRAY;
    public String badgeText = "";
    public boolean badgeHidden = true;

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint badgeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Diameter of the button in pixels when the layout does not fix the size. */
    public final int defaultSize;
    /** Radius of the badge disc in pixels. */
    public final float badgeRadius;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        defaultSize = (int) (56.0F * density + 0.5F);
        badgeRadius = 11.0F * scaledDensity;
        fillPaint.setStyle(Paint.Style.FILL);
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(Color.parseColor("#D50000"));
        badgeTextPaint.setColor(Color.WHITE);
        badgeTextPaint.setTextAlign(Paint.Align.CENTER);
        badgeTextPaint.setTextSize(12.0F * scaledDensity);
        badgeTextPaint.setFakeBoldText(true);
        setClickable(true);
    }

    public void setBadgeText(String text) {
        badgeText = text == null ? "" : text;
        invalidate();
    }

    public void setBadgeHidden(boolean hidden) {
        badgeHidden = hidden;
        invalidate();
    }

    public void setColorNormalResId(int resId) {
        colorNormal = getResources().getColor(resId, getContext().getTheme());
        invalidate();
    }

    public void setColorPressedResId(int resId) {
        colorPressed = getResources().getColor(resId, getContext().getTheme());
        invalidate();
    }

    public void setColorDisabledResId(int resId) {
        colorDisabled = getResources().getColor(resId, getContext().getTheme());
        invalidate();
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed and enabled changes repaint the fill.
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = defaultSize + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(size, widthMeasureSpec),
                resolveSize(defaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        float radius = Math.min(width, height) / 2.0F;
        if (radius <= 0) {
            return;
        }
        float cx = left + width / 2.0F;
        float cy = top + height / 2.0F;
        fillPaint.setColor(!isEnabled() ? colorDisabled : isPressed() ? colorPressed : colorNormal);
        canvas.drawCircle(cx, cy, radius, fillPaint);

        if (!badgeHidden && badgeText.length() > 0) {
            // The badge widens into a pill for longer text such as "99+".
            float textWidth = badgeTextPaint.measureText(badgeText);
            float halfWidth = Math.max(badgeRadius, textWidth / 2.0F + badgeRadius / 2.0F);
            float bx = Math.min(cx + radius * 0.7F, getWidth() - halfWidth);
            float by = Math.max(cy - radius * 0.7F, badgeRadius);
            canvas.drawRoundRect(bx - halfWidth, by - badgeRadius, bx + halfWidth, by + badgeRadius,
                    badgeRadius, badgeRadius, badgePaint);
            Paint.FontMetrics metrics = badgeTextPaint.getFontMetrics();
            float baseline = by - (metrics.ascent + metrics.descent) / 2.0F;
            canvas.drawText(badgeText, bx, baseline, badgeTextPaint);
        }
    }
}
