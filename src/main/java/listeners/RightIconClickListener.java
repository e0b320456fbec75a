package listeners;

/**
 * Click listener of a UiIconTextBox's right icon. The box takes presses on the icon itself
 * (UiIconTextBox.setOnRightIconClickListener keeps no listener), so this declares no method.
 */
public interface RightIconClickListener {
}
