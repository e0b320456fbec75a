/*
 * Read-only screen settings: enabled and visible flags, name and button label.
 */
package app.view;

public interface ScreenConfig {
	boolean isEnabled();
	String getScreenName();
	String getButtonLabel();
	boolean isVisible();
}
