/*
 * Keys for the two themeable header background drawables.
 */
package app.theme;

public enum HeaderBackgroundType
{
    HeaderBackground, HeaderBackgroundSmall;

    private HeaderBackgroundType() {
    }
}
