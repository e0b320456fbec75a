package app.photo;

/**
 * The view a CapturePreview reports to. Its one implementation is SurveyImageCapture, which the
 * preview's actions cast to for the photo taken and for the camera closing.
 */
public interface PhotoCaptureHost {
}
