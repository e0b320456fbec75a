/*
 * Runs one of two actions against a SurveyImageCapture, chosen by the mode fixed at construction.
 * Mode 0 decodes the photo held by the capture's PhotoView at the size of the capture's bounds,
 * then relays out and redraws that view. Every other mode clicks the capture's load button.
 */
package app.photo;

import app.diagnostics.DiagnosticsLogger;
import app.font.CapturedImage;
import app.survey.export.SurveyException;
import com.teltaria.engine.widget.media2.SurveyImageCapture;

public final class CaptureAction implements Runnable {

    public final int mode;

    //<editor-fold desc="Public Instance Methods">
    //<editor-fold desc="Overridden Methods">
    @Override
    public final void run() {
        // Only 0 is matched, so any other mode value falls to the load-button click.
        switch(this.mode){
            case 0: {
                // Decode the photo at the size of the photo area and refresh the view
                PhotoView photoView = capture.photoView;
                int width = capture.boundsRect.width();
                int height = capture.boundsRect.height();
                CapturedImage photo = photoView.photo;
                if (photo == null) {
                    // With no photo the bitmap is cleared, and PhotoView.onDraw then returns
                    // without drawing.
                    photoView.bitmap = null;
                } else {
                    try {
                        photoView.bitmap = photo.decodeBitmap(width, height);
                        // updateLayout reads the bitmap just assigned to size its source and
                        // destination rects, so it must come after the assignment.
                        photoView.updateLayout();
                    } catch (SurveyException e) {
                        DiagnosticsLogger.logAppException(PhotoView.class, e);
                        // A failed decode leaves no bitmap rather than the one from a previous
                        // photo.
                        photoView.bitmap = null;
                    }
                }
                // Reached in every mode 0 path, including null photo and decode failure, so the
                // view always redraws its new or cleared state.
                photoView.invalidate();
                break;
            }
            default: {
                capture.loadButton.performClick();
                break;
            }
        }
    }
    //</editor-fold>
    //</editor-fold>

    //<editor-fold desc="Instance Variables">
    public final SurveyImageCapture capture;
    //</editor-fold>

    //<editor-fold desc="Instance Constructor">
    public CaptureAction(SurveyImageCapture capture, int mode) {
        this.mode = mode;
        this.capture = capture;
    }
    //</editor-fold>
    
}
