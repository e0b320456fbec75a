/*
 * Callback run by TextStyleManager.notifyThemeListeners for each registered listener.
 */
package app.theme;

public interface ThemeChangeListener
{
    void onThemeChanged();
}
