package app.dispatch;

/**
 * A view that SpeechController keeps in its list while speech is active. When the engine is ready,
 * the controller posts a task to each one to refresh its speak buttons; it casts each entry to
 * BaseSurveyScreen, so only survey screens implement this.
 */
public interface SpeechReadyListener {
}
