/*
 * Maps any non-null typeface set on this CheckBox to a SurveyEngine font, bold to fontInfo and
 * other fonts to dispatcher, as SurveyEngineButton does. The constructor fetches the engine after
 * the superclass constructor has run, then re-applies the current typeface or sans-serif so that
 * it goes through the mapping. It also reports extra left compound padding, moving the label 10 dp
 * further from the left than the default.
 */
package com.teltaria.engine.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;

public class SurveyEngineCheckBox extends CheckBox {

	public SurveyEngine fontHolder;

	public SurveyEngineCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			// Get a font holder
			try {
				// When the engine lookup throws, fontHolder is null and typefaces are applied as
				// given.
				fontHolder = SurveyEngine.getInstance(context);
			} catch (SurveyException e) {
				fontHolder = null;
			}
			// Get default font
			Typeface defaultTypeface = getTypeface();

			if (defaultTypeface == null) {
				setTypeface(Typeface.SANS_SERIF);
			} else {
				setTypeface(defaultTypeface);
			}
		}
	}

	@Override
	public int getCompoundPaddingLeft() {

		// Converts 10 dp to pixels, rounding to the nearest pixel: density 2.0 gives 20, and
		// density 2.625 gives 26.75, which truncates to 26.
		final float scale = getResources().getDisplayMetrics().density;

		return super.getCompoundPaddingLeft()
                + (int) (scale * 10 + 0.5f);
	};

	@Override
    public final void setTypeface(Typeface tf, int style) {
        Typeface resultFont = tf;

        if (resultFont == null) {
            super.setTypeface(null, style);
        } else {
            // In edit mode, or without a holder, the requested typeface is used as is.
            if (!isInEditMode() && (fontHolder != null)) {
                if (resultFont.isBold()) {
                    resultFont = (Typeface) fontHolder.fontInfo;
                } else {
                    resultFont = (Typeface) fontHolder.dispatcher;
                }
            }
            super.setTypeface(resultFont, style);
        }

    }

    @Override
    public void setTypeface(Typeface tf) {
        // Same mapping as the two-argument overload, but without a style.
        Typeface resultFont = tf;

        if (resultFont == null) {
            super.setTypeface(null);
        } else {
            if (!isInEditMode() && (fontHolder != null)) {
                if (resultFont.isBold()) {
                    resultFont = (Typeface) fontHolder.fontInfo;
                } else {
                    resultFont = (Typeface) fontHolder.dispatcher;
                }
            }
            super.setTypeface(resultFont);
        }
    }
}
