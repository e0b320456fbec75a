package deferred;

import app.diagnostics.DiagnosticsLogger;
import app.font.FileBitmapLoader;
import app.survey.export.SurveyException;
import app.survey.widget.ImageTextCheckBox;

import com.teltaria.engine.surveyscreen.DeferredAction;
import com.teltaria.engine.surveyscreen.MultipleChoiceScreen;

/**
 * Puts a thumbnail, loaded off the UI thread by DeferredAction type 3, on an image tile of a
 * MultipleChoiceScreen. Runs on the tile's thread; a screen closed in the meantime gets nothing.
 */
public final class ThumbnailApplyTask implements Runnable {
    public final DeferredAction action;
    public final ImageTextCheckBox answer;
    public final FileBitmapLoader load;

    public ThumbnailApplyTask(DeferredAction action, ImageTextCheckBox answer, FileBitmapLoader load) {
        this.action = action;
        this.answer = answer;
        this.load = load;
    }

    @Override
    public final void run() {
        if (((MultipleChoiceScreen) action.payload).detached) {
            return;
        }
        // Sizes the tile's image area from the file, then decodes the picture for the screen's
        // density. A picture that cannot be decoded leaves the area empty.
        answer.setImageResourceBitmap(load);
        try {
            answer.bitmap = load.decodeDrawable(answer.getResources().getDisplayMetrics().densityDpi);
        } catch (SurveyException e) {
            DiagnosticsLogger.logAppException(ThumbnailApplyTask.class, e);
        }
        answer.postInvalidate();
    }
}
