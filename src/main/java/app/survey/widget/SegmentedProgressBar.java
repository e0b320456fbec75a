/*
 * Draws a horizontal progress bar in three pieces: a left drawable for the done part, a right
 * drawable for the rest, and a label drawable with centered percentage text where they meet.
 * updateLayout turns progress, max and the current size into clip and bounds rectangles and a text
 * layout. It runs on each size change and from setProgress and setProgressMax, and onDraw only
 * paints what those rectangles describe. Width comes from the measure spec and height resolves
 * from fixedHeight. leftDrawable, labelDrawable and labelPaint must be set before updateLayout
 * runs with a nonzero width.
 */
package app.survey.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

public final class SegmentedProgressBar extends View {

	public Rect labelRect;
	public Rect leftClip;
	public Rect rightClip;
	public Rect leftBounds;
	public Rect rightBounds;
	public Drawable rightDrawable;
	public Drawable leftDrawable;
	public Drawable labelDrawable;
	public String labelText;
	public TextPaint labelPaint;
	public int labelY;
	public StaticLayout labelLayout;
	public int max;
	public int progress;
	public boolean indeterminate;
	public int fixedHeight;

	public int getProgressMax() {
		return max;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// In indeterminate mode none of the three pieces are drawn.
		if (indeterminate) {
			super.onDraw(canvas);
		}
		else {
			if (leftClip != null) {
				canvas.save();
				canvas.clipRect(leftClip);
				leftDrawable.setBounds(leftBounds);
				leftDrawable.draw(canvas);
				canvas.restore();
			}
			if (rightClip != null) {
				canvas.save();
				canvas.clipRect(rightClip);
				rightDrawable.setBounds(rightBounds);
				rightDrawable.draw(canvas);
				canvas.restore();
			}
			if (labelRect != null) {
				canvas.save();
				canvas.clipRect(labelRect);
				labelDrawable.setBounds(labelRect);
				labelDrawable.draw(canvas);
				canvas.restore();
				if (labelLayout != null) {
					canvas.save();
					canvas.translate(labelRect.left, labelY);
					labelLayout.draw(canvas);
					canvas.restore();
				}
			}
			super.onDraw(canvas);
		}
	}

	@Override
	public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(fixedHeight, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateLayout();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		updateLayout();
		invalidate();
	}

	public void setProgressMax(int max) {
		this.max = max;
		updateLayout();
		invalidate();
	}

	public SegmentedProgressBar(Context context) {
		super(context);
	}

	public final void updateLayout() {
		int w = MeasureSpec.getSize(getWidth());
		int h = MeasureSpec.getSize(getHeight());
		// handle width-less layouts (initial view creation): the actual layout
		// will be rendered later once the width is available
		if (w == 0) {
			rightClip = new Rect(0, 0, w, h);
			leftClip = null;
			labelRect = null;
			return;
		}
		int diam = leftDrawable.getIntrinsicWidth();
		int r = diam / 2;
		// width available for the progress position
		int range = w - r;

		// compute width of left and right part based on progress percentages
		int max = this.max >= 0 ? this.max : 1;
		// Progress is clamped into 0..max, and a negative max is treated as 1.
		int progress = this.progress < 0 ? 0 : (this.progress > max ? max : this.progress);
		// At zero progress no label is shown, because labelRect stays null.
		if (progress == 0) {
			rightClip = new Rect(0, 0, w, h);
			rightBounds = new Rect(rightClip);
			leftClip = null;
			leftBounds = null;
			labelRect = null;
			labelLayout = null;
			labelText = "0%";
			return;
		}
		else if (progress == max) {
			rightClip = null;
			rightBounds = null;
			leftClip = new Rect(0, 0, w, h);
			leftBounds = new Rect(leftClip);
			labelText = "100%";
		}
		else {
			// Example: progress 30 of max 120 gives 25%. With w 400 and a 20-pixel leftDrawable (r
			// 10, range 390), pos is (int)(3.9*25)+10 = 107.
			int percent = (int) (progress * (100.0f / max));
			labelText = String.valueOf(percent) + "%";
			float f = range / 100f;
			int pos = (int) (f * percent) + r;
			// The left part is never narrower than the left drawable's full width.
			if (pos < diam) {
				pos = diam;
			}
			rightClip = new Rect(pos, 0, w, h);
			rightBounds = new Rect(rightClip);
			leftClip = new Rect(0, 0, pos, h);
			leftBounds = new Rect(leftClip);
		}

		// compute label
		// compute width of label from the measured text and the drawable's padding
		float labelWidth = labelPaint.measureText(labelText);
		Rect labelPadding = new Rect();
		if (labelDrawable.getPadding(labelPadding)) {
			labelWidth += labelPadding.left + labelPadding.right;
		}
		int l = (int) labelWidth;

		// ensure minimum width is preserved
		if (l < labelDrawable.getIntrinsicWidth()) {
			l = labelDrawable.getIntrinsicWidth();
		}

		// center label at the end of the left part, kept inside the view
		int offset = l / 2;
		// The label is centered on the end of the left part. It is pushed right to at least diam
		// minus half its width, or to r when that half is wider than diam, and pulled left so it
		// ends within w. Both clips are then trimmed so the label's area is left out of them.
		int left = leftClip.right - offset;
		int min = (diam >= offset ? diam - offset : r);
		if (left < min) {
			left = min;
		}
		else if (left + l > w) {
			left = w - l;
		}
		leftClip.right = left;
		if (rightClip != null) {
			rightClip.left = left + l;
		}
		labelRect = new Rect(left, 0, left + l, h);
		labelLayout = new StaticLayout(labelText, labelPaint, l, Layout.Alignment.ALIGN_CENTER, 1.0f,
				0.0f, true);
		// Centers the text vertically in the label rectangle, one pixel lower.
		labelY = labelRect.top + (labelRect.height() - labelLayout.getHeight()) / 2 + 1;
	}
}
