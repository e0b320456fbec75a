/*
 * A clickable view that holds two icons from its styled attributes and draws only one of them,
 * chosen by narrowNavigation. layoutDrawable sizes the chosen icon from the view height. Only the
 * icon in use gets bounds, so layoutDrawable runs both on size changes and when
 * setNarrowNavigation switches the mode. drawableStateChanged forwards the view state to both
 * icons, so whichever is shown next already has the current state.
 */
package com.teltaria.engine.widget.header2;

import prefetch.EcBlock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.dialog.DateFormatter;
import com.teltaria.engine.R;

public class SurveyHeaderContentButton extends View {
	public Drawable narrowIcon = null;
	public Drawable wideIcon = null;
	public boolean narrowNavigation = false;

	public SurveyHeaderContentButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.SurveyHeaderContentButton);
		// Index 1 of the styleable array is the narrow icon and index 0 the wide one; each is null
		// when its attribute is absent.
		narrowIcon = arr
				.getDrawable(1);
		wideIcon = arr.getDrawable(0);
		arr.recycle();

		refreshDrawableState();
		this.setClickable(true);
	}

	/**
	 * Calculates the bounds for the narrow or wide drawable. The narrow
	 * drawable is left aligned, whereas the wide drawable is inset by its
	 * vertical margin on both axes.
	 *
	 * @param w
	 *            width of the view
	 * @param h
	 *            height of the view
	 */
	public final void layoutDrawable(int w, int h) {
		if ((w > 0) && (h > 0)) {
			if (narrowNavigation) {
				if (narrowIcon != null) {

					EcBlock block = DateFormatter.scaleToFit(
							narrowIcon.getIntrinsicWidth(),
							narrowIcon.getIntrinsicHeight(),
							DateFormatter.limitForHeight(h));

					// Example: h = 48 and a block 30 high give top = 9, so the narrow icon is
					// centred vertically against the left edge.
					int top = (h - block.height) / 2;
					narrowIcon.setBounds(0, top, block.width, top + block.height);
				}
			} else {
				if (wideIcon != null) {
					EcBlock block = DateFormatter.scaleToFit(
							wideIcon.getIntrinsicWidth(),
							wideIcon.getIntrinsicHeight(), DateFormatter.limitForHeight(h));

					// The vertical margin is reused as the left inset: with h = 48 and a block 30
					// high, x = 9 and the icon spans (9, 9) to (9 + width, 39).
					int x = (h - block.height) / 2;
					wideIcon.setBounds(x, x, x + block.width, x + block.height);
				}
			}
		}
	}

	@Override
	public final void drawableStateChanged() {
		super.drawableStateChanged();

		int[] state = getDrawableState();
		if (narrowIcon != null)
			narrowIcon.setState(state);
		if (wideIcon != null)
			wideIcon.setState(state);
		invalidate();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (narrowNavigation) {
			if (narrowIcon != null)
				narrowIcon.draw(canvas);
		} else {
			if (wideIcon != null)
				wideIcon.draw(canvas);
		}
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		layoutDrawable(w, h);
	}

	public void setNarrowNavigation(boolean narrowNavigation) {
		this.narrowNavigation = narrowNavigation;

		// The newly chosen icon may never have had bounds, so it is laid out now. Before the first
		// layout, getWidth and getHeight are 0 and layoutDrawable does nothing, which leaves the
		// job to onSizeChanged.
		layoutDrawable(this.getWidth(), this.getHeight());
		invalidate();
	}
}
