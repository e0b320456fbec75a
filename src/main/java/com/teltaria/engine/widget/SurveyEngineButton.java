/*
 * Replaces any non-null typeface set on this Button with one of two fonts from the SurveyEngine
 * instance: fontInfo when the requested font is bold, dispatcher otherwise. While the superclass
 * constructor runs, fontHolder is not yet assigned, so fonts set then pass through unchanged; the
 * constructor therefore re-applies the current typeface, or sans-serif if there is none. In the
 * layout editor no holder is fetched and typefaces pass through as given.
 */
package com.teltaria.engine.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;

public class SurveyEngineButton extends Button {

	public SurveyEngine fontHolder;
	
	public SurveyEngineButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			// Get a font holder
			try {
				// If the engine can't be obtained, fontHolder stays null and later typefaces are
				// used unchanged.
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
	public final void setTypeface(Typeface tf, int style) {

		Typeface resultFont = tf;

		if (resultFont == null) {
			super.setTypeface(null, style);
		} else {

			if (!isInEditMode() && (fontHolder != null)) {
				if (resultFont.isBold()) {
					// Only the boldness of the incoming typeface is checked; the style argument is
					// passed on unchanged, and both fields must hold Typeface instances for these
					// casts.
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

		// Same replacement as the two-argument overload, but without a style.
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
