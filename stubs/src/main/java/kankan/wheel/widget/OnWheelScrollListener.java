/*
 * Stand-in for the kankan wheel widget, written from the app's calls to it (not from the
 * library's code). Only what the app uses is here.
 */
package kankan.wheel.widget;

/**
 * Told when the user starts moving a wheel and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
