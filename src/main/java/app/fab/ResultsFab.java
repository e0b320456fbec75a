package app.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The results button: a floating button that carries the count of results waiting for upload.
 */
public final class ResultsFab extends SurveyFab {
    public CounterBadge badge;
    public int disabledColor;

    public ResultsFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getDisabledColor() {
        return this.disabledColor;
    }

    public void setBadgeText(String text) {
        this.badge.text = text;
        invalidate();
    }

    public void setBadgeHidden(boolean hidden) {
        this.badge.shown = !hidden;
        invalidate();
    }

    public void setColorNormalResId(int colorResId) {
        this.normalColor = resolveColor(colorResId);
        refreshDrawable();
    }

    public void setColorPressedResId(int colorResId) {
        this.pressedColor = resolveColor(colorResId);
        refreshDrawable();
    }

    public void setColorDisabledResId(int colorResId) {
        this.disabledColor = resolveColor(colorResId);
        refreshDrawable();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.badge != null) {
            this.badge.draw(canvas, this);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // The badge follows the pressed and enabled state too.
        invalidate();
    }
}
