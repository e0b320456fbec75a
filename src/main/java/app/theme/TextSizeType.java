/*
 * Single key that marks the title text size dimension as themeable.
 */
package app.theme;

public enum TextSizeType
{
    TextSize;

    private TextSizeType() {
    }
}
