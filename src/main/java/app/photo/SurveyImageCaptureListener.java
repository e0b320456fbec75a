package app.photo;

/**
 * The screen a SurveyImageCapture belongs to. Its one implementation is PhotoSurveyScreen, which
 * the capture's click and camera actions cast to.
 */
public interface SurveyImageCaptureListener {
}
