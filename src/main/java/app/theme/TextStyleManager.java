/*
 * Holds the text size index, a text colour and two listener lists for text styling. Size names map
 * to indexes 0 to 4, with Default at 2, and BarcodeScannerController fills the static table of
 * per-size TypedArray holders. setTextColor stores a colour and calls refreshTextColor on each
 * colour listener. notifyThemeListeners calls onThemeChanged on each theme listener. Both hold
 * this object's lock while iterating.
 */
package app.theme;

import android.graphics.Color;

import app.dispatch.ActionDispatcher;

import com.teltaria.engine.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class TextStyleManager
{
    public static final HashMap<String, Integer> textSizeByName = new HashMap<>();
    public static final HashMap<Integer, TextSizeType> textSizeByResId = new HashMap<>();
    public static ActionDispatcher[] textSizeDrawables;
    public ArrayList<ThemeChangeListener> themeListeners;
    public ArrayList<ThemeColorAware> colorListeners;
    public int textSize;
    public int themeVersion;
    public int textColor;

    static {
        textSizeByName.put("Larger", 0);
        textSizeByName.put("Large", 1);
        textSizeByName.put("Default", 2);
        textSizeByName.put("Small", 3);
        textSizeByName.put("Smaller", 4);
        textSizeByResId.put(R.dimen.titletextsize, TextSizeType.TextSize);
    }

    public final int getTextColor() {
        // The value -1 reads as Color.BLACK. A new manager starts with textColor 0, so it returns
        // 0 until a colour is set.
        if (textColor == -1)
            return Color.BLACK;

        return textColor;
    }

    public final void setTextColor(int color) {
        textColor = color;
        synchronized (this) {
            Iterator iter = colorListeners.iterator();
            while (iter.hasNext()) {
                ThemeColorAware listener = (ThemeColorAware) iter.next();
                listener.refreshTextColor();
            }
        }
    }

    public final synchronized void notifyThemeListeners() {
        Iterator iter = themeListeners.iterator();
        while (iter.hasNext()) {
            ThemeChangeListener listener = (ThemeChangeListener) iter.next();
            listener.onThemeChanged();
        }
    }
}
