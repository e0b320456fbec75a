package app.barcode;

/**
 * The screen a SurveyBarcodeCapture belongs to. Its one implementation is BarcodeSurveyScreen,
 * which the capture's clicks and scan results cast to.
 */
public interface CaptureListener {
}
