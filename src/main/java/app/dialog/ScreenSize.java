/*
 * Screen size classes that ScreenUtils maps to lower-case names.
 */
package app.dialog;

public enum ScreenSize {
   Unknown,
   Small,
   Large;
}
