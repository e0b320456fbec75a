package app.theme;

/**
 * A view whose text colour follows TextStyleManager. TextStyleManager.setTextColor calls
 * refreshTextColor on every registered view while that manager is locked.
 */
public interface ThemeColorAware
{
    void refreshTextColor();
}
