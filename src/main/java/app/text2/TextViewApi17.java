/*
 * Static pass-throughs to TextView and View methods for relative drawables, text direction, layout
 * direction and text locale. Each forwards its arguments and result unchanged.
 */
package app.text2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public abstract class TextViewApi17 {

    /**
     * Relative means start and end follow the layout direction, so in a right-to-left layout start
     * is the right-hand side.
     */
    public static void setCompoundDrawablesRelative(TextView view, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        view.setCompoundDrawablesRelative(start, top, end, bottom);
    }

    public static void setTextDirection(View view, int textDirection) {
        view.setTextDirection(textDirection);
    }

    public static int getTextDirection(View view) {
        return view.getTextDirection();
    }

    /**
     * These ints are drawable resource ids, where 0 leaves that side empty; each drawable's bounds
     * come from its intrinsic size.
     */
    public static void setCompoundDrawablesRelativeWithIntrinsicBounds(TextView view, int start, int top, int end, int bottom) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    public static void setCompoundDrawablesRelativeWithIntrinsicBounds(TextView view, Drawable start, Drawable top, Drawable end, Drawable bottom) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }

    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }

    public static Drawable[] getCompoundDrawablesRelative(TextView view) {
        return view.getCompoundDrawablesRelative();
    }

    public static Locale getTextLocale(TextView view) {
        return view.getTextLocale();
    }
}
