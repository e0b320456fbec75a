/*
 * Static pass-throughs to TextView getters and setters for compound-drawable tinting, line-break
 * strategy and hyphenation frequency. Each call forwards its arguments and result without change.
 */
package app.text2;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.TextView;

public abstract class TextViewApi26 {

    public static ColorStateList getCompoundDrawableTintList(TextView view) {
        return view.getCompoundDrawableTintList();
    }

    /**
     * The tint list and mode apply to all of the view's compound drawables, not to a single side.
     */
    public static void setCompoundDrawableTintList(TextView view, ColorStateList tint) {
        view.setCompoundDrawableTintList(tint);
    }

    public static int getBreakStrategy(TextView view) {
        return view.getBreakStrategy();
    }

    public static PorterDuff.Mode getCompoundDrawableTintMode(TextView view) {
        return view.getCompoundDrawableTintMode();
    }

    /**
     * The strategy and frequency values are the int constants defined by the platform's Layout
     * class.
     */
    public static void setBreakStrategy(TextView view, int strategy) {
        view.setBreakStrategy(strategy);
    }

    public static int getHyphenationFrequency(TextView view) {
        return view.getHyphenationFrequency();
    }

    public static void setCompoundDrawableTintMode(TextView view, PorterDuff.Mode tintMode) {
        view.setCompoundDrawableTintMode(tintMode);
    }

    public static void setHyphenationFrequency(TextView view, int frequency) {
        view.setHyphenationFrequency(frequency);
    }
}
