/*
 * Static pass-throughs to newer TextView, PrecomputedText and ICU methods.
 */
package app.text2;

import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.widget.TextView;

public abstract class TextViewApi29 {

    public static void setFirstBaselineToTopHeight(TextView view, int top) {
        view.setFirstBaselineToTopHeight(top);
    }

    public static PrecomputedText.Params getTextMetricsParams(TextView view) {
        return view.getTextMetricsParams();
    }

    /**
     * Returns the same object, not a copy, because PrecomputedText is already a CharSequence.
     */
    public static CharSequence toCharSequence(PrecomputedText text) {
        return text;
    }

    /**
     * ICU returns one string per digit, from zero through nine.
     */
    public static String[] getDigitStrings(DecimalFormatSymbols symbols) {
        return symbols.getDigitStrings();
    }
}
