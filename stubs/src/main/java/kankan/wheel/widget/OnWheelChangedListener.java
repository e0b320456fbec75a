/*
 * Stand-in for the kankan wheel widget, written from the app's calls to it (not from the
 * library's code). Only what the app uses is here.
 */
package kankan.wheel.widget;

/**
 * Told when the current item of a wheel changes, whether by the user scrolling or by
 * WheelView.setCurrentItem.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
