package app.survey.widget;

/**
 * Click listener of a SignatureView. The view reads the listener's screen itself to decide whether
 * a tap starts signing, so the listener declares no method of its own.
 */
public interface OnSignatureClickListener {
}
