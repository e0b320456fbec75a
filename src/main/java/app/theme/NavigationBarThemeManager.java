/*
 * Applies the same theming scheme to navigation bar headers. It has three named themes, two themed
 * background ids, and a static per-theme table of TypedArray holders filled by
 * BarcodeScannerController. setTheme updates the index and re-applies each registered
 * ThemedNavigationBar's background.
 */
package app.theme;

import android.content.res.TypedArray;

import app.survey.alarm.AlarmResultLoader;

import com.teltaria.engine.R;
import com.teltaria.engine.widget.ThemedNavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class NavigationBarThemeManager
{
    public static final HashMap<String, Integer> themeIndexByName = new HashMap<>();
    public static final HashMap<Integer, HeaderBackgroundType> headerBackgroundByResId =
            new HashMap<>();
    public static AlarmResultLoader[] themeDrawableArrays;
    public ArrayList<ThemeBackgroundAware> themeListeners;
    public int currentTheme;

    static {
        themeIndexByName.put("Blue", 0);
        themeIndexByName.put("Charcoal", 1);
        themeIndexByName.put("Black", 2);
        headerBackgroundByResId.put(R.drawable.headerbackground,
                HeaderBackgroundType.HeaderBackground);
        headerBackgroundByResId.put(R.drawable.narrowheaderbackground,
                HeaderBackgroundType.HeaderBackgroundSmall);
    }

    /**
     * Known ids read slot 1 or 2 of the current theme's array and fall back to the original id.
     * Unknown ids are returned unchanged.
     */
    public final int resolveThemeResource(int resId) {
        AlarmResultLoader theme = themeDrawableArrays[currentTheme];
        if (!headerBackgroundByResId.containsKey(resId))
            return resId;
        switch (headerBackgroundByResId.get(resId)) {
            case HeaderBackground:
                return ((TypedArray) theme.target).getResourceId(1, resId);
            case HeaderBackgroundSmall:
                return ((TypedArray) theme.target).getResourceId(2, resId);
            default:
                return resId;
        }
    }

    public final void setTheme(int selectedTheme) {
        // Re-selecting the current theme returns before any bar is touched.
        if (currentTheme == selectedTheme)
            return;
        currentTheme = selectedTheme;
        synchronized (this) {
            Iterator iterator = themeListeners.iterator();
            while (iterator.hasNext()) {
                // Each listener is cast to ThemedNavigationBar, so registering anything else
                // throws ClassCastException here.
                ThemedNavigationBar navigationBar = (ThemedNavigationBar) iterator.next();
                // The id is resolved through the manager held in the shared controller's
                // scannerView field, fetched via each bar's context, rather than through this
                // instance.
                NavigationBarThemeManager manager =
                        (NavigationBarThemeManager) BarcodeScannerController.getInstance(
                                navigationBar.getContext())
                                .scannerView;
                int resolvedResId =
                        manager.resolveThemeResource(navigationBar.themeBackgroundId);
                // The background is replaced only when the resolved id is non-zero and differs
                // from the bar's stored id. The bar is invalidated in either case.
                if (resolvedResId != 0 &&
                        navigationBar.themeBackgroundId != resolvedResId)
                    navigationBar.setBackgroundResource(resolvedResId);
                navigationBar.postInvalidate();
            }
        }
    }
}
