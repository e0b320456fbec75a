/*
 * Maps drawable ids used by form controls to per-theme replacements. The static initializer
 * registers 13 theme names and 18 themeable drawable ids. BarcodeScannerController's constructor
 * fills the per-theme table of TypedArray holders. resolveDrawableResource swaps a known id for
 * the current theme's replacement, and setTheme changes the theme index and calls refreshTheme on
 * each registered ThemeAware listener.
 */
package app.theme;

import android.content.res.TypedArray;

import app.http.TaggedHolder;

import com.teltaria.engine.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class DrawableThemeManager
{
    /**
     * Maps names to zero-based indexes, Theme1 to 0 up to Theme13 to 12. Nothing in this class
     * reads it.
     */
    public static final HashMap<String, Integer> themeIndexByName = new HashMap<>();
    /**
     * Only ids registered here are themed. Any other id passes through resolveDrawableResource
     * unchanged.
     */
    public static final HashMap<Integer, ThemeDrawableKey> drawableByResId =
            new HashMap<>();
    /**
     * Holds one holder per theme, indexed by currentTheme. Each holder's target is a TypedArray of
     * replacement resource ids.
     */
    public static TaggedHolder[] themeDrawableArrays;
    public ArrayList<ThemeAware> themeListeners;
    /**
     * Set to 0 by the controller's constructor. It must stay below themeDrawableArrays.length, or
     * resolveDrawableResource throws ArrayIndexOutOfBoundsException.
     */
    public int currentTheme;

    static {
        themeIndexByName.put("Theme1", 0);
        themeIndexByName.put("Theme2", 1);
        themeIndexByName.put("Theme3", 2);
        themeIndexByName.put("Theme4", 3);
        themeIndexByName.put("Theme5", 4);
        themeIndexByName.put("Theme6", 5);
        themeIndexByName.put("Theme7", 6);
        themeIndexByName.put("Theme8", 7);
        themeIndexByName.put("Theme9", 8);
        themeIndexByName.put("Theme10", 9);
        themeIndexByName.put("Theme11", 10);
        themeIndexByName.put("Theme12", 11);
        themeIndexByName.put("Theme13", 12);
        drawableByResId.put(R.drawable.radiobuttonunchecked,
                ThemeDrawableKey.RadioButton);
        drawableByResId.put(R.drawable.radiobuttonuncheckedsmall,
                ThemeDrawableKey.RadioButtonSmall);
        drawableByResId.put(R.drawable.radiobuttonchecked,
                ThemeDrawableKey.RadioButtonOn);
        drawableByResId.put(R.drawable.radiobuttoncheckedsmall,
                ThemeDrawableKey.RadioButtonSmallOn);
        drawableByResId.put(R.drawable.matrixradiobutton,
                ThemeDrawableKey.RadioButtonMatrix);
        drawableByResId.put(R.drawable.matrixcheckbox,
                ThemeDrawableKey.CheckBoxMatrix);
        drawableByResId.put(R.drawable.checkbox,
                ThemeDrawableKey.CheckBox);
        drawableByResId.put(R.drawable.checkboxsmall,
                ThemeDrawableKey.CheckBoxSmall);
        drawableByResId.put(R.drawable.slidertrack1,
                ThemeDrawableKey.SliderTrackEmpty);
        drawableByResId.put(R.drawable.slidertrackfull,
                ThemeDrawableKey.SliderTrackFull);
        drawableByResId.put(R.drawable.slidertrackemptysmall,
                ThemeDrawableKey.SliderTrackSmallEmpty);
        drawableByResId.put(R.drawable.slidertrackfullsmall,
                ThemeDrawableKey.SliderTrackSmallFull);
        drawableByResId.put(R.drawable.intervalslider,
                ThemeDrawableKey.IntervalBubble);
        drawableByResId.put(R.drawable.intervalslidersmall,
                ThemeDrawableKey.IntervalBubbleSmall);
        drawableByResId.put(R.drawable.intervalslidertop,
                ThemeDrawableKey.IntervalArrow);
        drawableByResId.put(R.drawable.intervalslidertopsmall,
                ThemeDrawableKey.IntervalArrowSmall);
        drawableByResId.put(R.drawable.intervalsliderbottom,
                ThemeDrawableKey.IntervalNotch);
        drawableByResId.put(R.drawable.intervalsliderbottomsmall,
                ThemeDrawableKey.IntervalNotchSmall);
    }

    public final int resolveDrawableResource(int resId) {
        // The theme entry is fetched before the key check. An out-of-range currentTheme or an
        // unset table therefore fails even for ids that would pass through unchanged.
        TaggedHolder theme = themeDrawableArrays[currentTheme];
        if (!drawableByResId.containsKey(resId))
            return resId;
        // Each key reads a fixed slot in the theme's array, from 1 for RadioButton up to 18 for
        // IntervalNotchSmall in enum order. Slot 0 is never read. Example: under theme 2,
        // RadioButtonOn reads slot 3 of the third array, or keeps the original id if that slot is
        // not a resource.
        switch (drawableByResId.get(resId)) {
            case RadioButton:
                return ((TypedArray) theme.target).getResourceId(1, resId);
            case RadioButtonSmall:
                return ((TypedArray) theme.target).getResourceId(2, resId);
            case RadioButtonOn:
                return ((TypedArray) theme.target).getResourceId(3, resId);
            case RadioButtonSmallOn:
                return ((TypedArray) theme.target).getResourceId(4, resId);
            case RadioButtonMatrix:
                return ((TypedArray) theme.target).getResourceId(5, resId);
            case CheckBoxMatrix:
                return ((TypedArray) theme.target).getResourceId(6, resId);
            case CheckBox:
                return ((TypedArray) theme.target).getResourceId(7, resId);
            case CheckBoxSmall:
                return ((TypedArray) theme.target).getResourceId(8, resId);
            case SliderTrackEmpty:
                return ((TypedArray) theme.target).getResourceId(9, resId);
            case SliderTrackFull:
                return ((TypedArray) theme.target).getResourceId(10, resId);
            case SliderTrackSmallEmpty:
                return ((TypedArray) theme.target).getResourceId(11, resId);
            case SliderTrackSmallFull:
                return ((TypedArray) theme.target).getResourceId(12, resId);
            case IntervalBubble:
                return ((TypedArray) theme.target).getResourceId(13, resId);
            case IntervalBubbleSmall:
                return ((TypedArray) theme.target).getResourceId(14, resId);
            case IntervalArrow:
                return ((TypedArray) theme.target).getResourceId(15, resId);
            case IntervalArrowSmall:
                return ((TypedArray) theme.target).getResourceId(16, 0);
            case IntervalNotch:
                return ((TypedArray) theme.target).getResourceId(17, 0);
            case IntervalNotchSmall:
                return ((TypedArray) theme.target).getResourceId(18, 0);
        }
        return resId;
    }

    public final void setTheme(int selectedTheme) {
        // Selecting the current theme again returns early, so listeners are not refreshed for a
        // change that did not happen.
        if (currentTheme == selectedTheme)
            return;
        currentTheme = selectedTheme;
        // Listeners run while this object's lock is held. A listener that adds or removes entries
        // in themeListeners during refreshTheme makes the iterator throw
        // ConcurrentModificationException.
        synchronized (this) {
            Iterator iterator = themeListeners.iterator();
            while (iterator.hasNext()) {
                ThemeAware themeAware = (ThemeAware) iterator.next();
                themeAware.refreshTheme();
            }
        }
    }
}
