/*
 * Keys for the themeable control drawables, in the same order as slots 1 to 18 read by
 * DrawableThemeManager.
 */
package app.theme;

public enum ThemeDrawableKey
{
    RadioButton,
    RadioButtonSmall,
    RadioButtonOn,
    RadioButtonSmallOn,
    RadioButtonMatrix,
    CheckBoxMatrix,
    CheckBox,
    CheckBoxSmall,
    SliderTrackEmpty,
    SliderTrackFull,
    SliderTrackSmallEmpty,
    SliderTrackSmallFull,
    IntervalBubble,
    IntervalBubbleSmall,
    IntervalArrow,
    IntervalArrowSmall,
    IntervalNotch,
    IntervalNotchSmall;

    ThemeDrawableKey() {
    }
}
