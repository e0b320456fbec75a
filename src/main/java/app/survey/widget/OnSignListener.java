package app.survey.widget;

/**
 * Listener told when a SignatureView gets its first stroke or a whole signature. The view reads
 * the listener's screen itself, so the listener declares no method of its own.
 */
public interface OnSignListener {
}
