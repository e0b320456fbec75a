package app.theme;

/**
 * A view whose drawables come from the current drawable theme. DrawableThemeManager.setTheme calls
 * refreshTheme on every registered view while that manager is locked.
 */
public interface ThemeAware
{
    void refreshTheme();
}
