package app.fab;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Count drawn over the upper right of a floating button: a disc, or a pill for text too wide for
 * the disc, with the text centred in it. Its fill follows the button's state.
 */
public final class CounterBadge {
    public boolean shown;
    public boolean animating;
    /** Set while the text is too wide for the disc. */
    public boolean overflow;
    /** Text shown when none is set. */
    public String overflowText;
    public String text;
    public int fillColor;
    public int pressedColor;
    public int disabledColor;
    public Paint fillPaint;
    public Paint textPaint;
    public int radius;
    public int padding;

    public void draw(Canvas canvas, View host) {
        if (!this.shown) {
            return;
        }
        String label = this.text == null ? this.overflowText : this.text;
        float textWidth = this.textPaint.measureText(label);
        this.overflow = textWidth > 2 * (this.radius - this.padding);
        float halfWidth = this.overflow ? textWidth / 2.0F + this.padding : this.radius;
        float cx = host.getWidth() - halfWidth;
        float cy = this.radius;
        this.fillPaint.setColor(!host.isEnabled() ? this.disabledColor : host.isPressed() ? this.pressedColor : this.fillColor);
        canvas.drawRoundRect(new RectF(cx - halfWidth, cy - this.radius, cx + halfWidth, cy + this.radius), this.radius, this.radius, this.fillPaint);
        Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
        canvas.drawText(label, cx, cy - (metrics.ascent + metrics.descent) / 2.0F, this.textPaint);
    }
}
