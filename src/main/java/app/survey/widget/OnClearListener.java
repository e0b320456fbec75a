package app.survey.widget;

/**
 * Clear listener of a SignatureView. The view keeps no such listener, so it declares no method.
 */
public interface OnClearListener {
}
