package app.survey.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.CompoundButton;

import app.survey.export.SurveyEngine;

/**
 * Compound button that swaps any non-null typeface for one of the fonts in fontSet.
 */
public abstract class TypefaceCompoundButton extends CompoundButton {

    // injected font set
    public SurveyEngine fontSet;

    /**
     * Overrides setTypeface to replace the typeface with the injected bold or
     * normal font.
     * @param tf
     *            typeface
     * @param style
     *            For each of the bold and italic styles, a boolean value
     *            specifying whether the typeface is to be styled this way. See
     *            {@link Typeface}.
     */
    @Override
    public final void setTypeface(Typeface tf, int style) {
        // A null typeface is passed on as is, since isBold cannot be asked of null.
        if (tf == null) {
            super.setTypeface(tf, style);
            return;
        }
        // In the layout editor, or without a fontSet, the given typeface is kept. Otherwise its
        // bold flag picks boldFont or normalFont, and the style is still passed on.
        if (!isInEditMode() && fontSet!=null) {
            tf = tf.isBold() ? (Typeface) fontSet.fontInfo : (Typeface) fontSet.dispatcher;
        }
        super.setTypeface(tf, style);
    }
    
    /**
     * Overrides setTypeface to replace the typeface with the injected bold or
     * normal font.
     * @param tf
     *            typeface
     */
    @Override
    public void setTypeface(Typeface tf) {
        if (tf == null) {
            super.setTypeface(tf);
            return;
        }
        if (!isInEditMode() && fontSet!=null) {
            tf = tf.isBold() ? (Typeface) fontSet.fontInfo : (Typeface) fontSet.dispatcher;
        }
        super.setTypeface(tf);
    }
    
	/**
	 * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
	 */
    public TypefaceCompoundButton(Context context) {
        super(context);
    }

}
