package app.theme;

/**
 * A view whose background follows the navigation bar theme. NavigationBarThemeManager keeps these
 * views in its listener list and resolves each one's background itself when the theme changes, so
 * the view declares no method of its own.
 */
public interface ThemeBackgroundAware
{
}
