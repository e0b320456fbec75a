/*
 * A clickable view that paints a single drawable, taken from its styled attributes, centred in its
 * area. The constructor loads the drawable. drawableStateChanged copies the view's state onto the
 * drawable so a state-list drawable follows touches. onSizeChanged sizes and centres it, and
 * onDraw paints it. A missing attribute leaves the drawable null, and the view then draws nothing.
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

public class SurveyHeaderActionButton extends View {

	public Drawable drawable = null;

	public SurveyHeaderActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.SurveyHeaderActionButton);
		// Index 0 is the first entry of R.styleable.SurveyHeaderActionButton; null when the attribute
		// is absent, and every use below checks for that.
		drawable = arr.getDrawable(0);
		arr.recycle();

		// Pushes the initial view state onto the freshly loaded drawable through
		// drawableStateChanged, before any touch happens.
		refreshDrawableState();
		setClickable(true);
	}

	@Override
	public final void drawableStateChanged() {
		super.drawableStateChanged();

		int[] state = this.getDrawableState();
		if (drawable != null)
			drawable.setState(state);
		// A new state can change the drawable's image, so the view is redrawn.
		invalidate();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (drawable != null)
			drawable.draw(canvas);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Bounds are only set once both sides are positive; until then the drawable keeps its
		// default bounds.
		if ((w > 0) && (h > 0) && (drawable != null)) {
			// Compute bounds such that the drawable is centered.
			EcBlock block = DateFormatter.scaleToFit(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), DateFormatter.limitForHeight(h));

			// Example: w = 100 and a block 40 wide give left = (100 - 40) / 2 = 30, so the
			// drawable spans 30 to 70.
			int left = (w - block.width) / 2;
			int top = (h - block.height) / 2;

			drawable.setBounds(left, top, left + block.width, top + block.height);
		}
	}

	/**
	 * A locked button stops taking clicks but still draws its drawable.
	 */
	public void setLocked(boolean locked) {
		if (locked) {
			this.setClickable(false);
		} else {
			this.setClickable(true);
		}
	}

}
