package app.survey.widget;

/**
 * Marks a shared callback object that widgets hold on to; it declares no calls of its own.
 */
public interface WidgetCallback {
}
