package app.photo;

import android.content.Context;
import android.view.View;

import app.diagnostics.DiagnosticsLogger;
import app.font.CapturedImage;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.survey.widget.ClickActionListener;
import app.work.SerialExecutor;
import com.teltaria.engine.surveyscreen.AnimationThread;
import com.teltaria.engine.surveyscreen.MultipleChoiceScreen;
import com.teltaria.engine.surveyscreen.PhotoSurveyScreen;
import com.teltaria.engine.widget.media2.SurveyImageCapture;

/**
 * Work posted for several owners. kind picks the step: 6 applies the fade level of an
 * AnimationThread's MultipleChoiceScreen to the payload view, 7 hands the CapturedImage payload
 * taken by a CapturePreview owner to its capture view, 12 runs the payload runnable for a
 * SerialExecutor and then schedules its next task, and any other value (13) shows the payload
 * SurveyException for a LaunchActivity owner, whose retry button finishes that activity.
 */
public final class LaunchHolder implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final boolean flag;

    public LaunchHolder(Object owner, Object payload, int kind, boolean flag) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.flag = flag;
    }

    public LaunchHolder(int kind, Object owner, Runnable runnable) {
        this(owner, runnable, kind, false);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 6: {
                MultipleChoiceScreen screen = (MultipleChoiceScreen) ((AnimationThread) this.owner).screen;
                ((View) this.payload).setAlpha(screen.textAlpha / 255f);
                return;
            }
            case 7: {
                // A picture from the camera of a CapturePreview: the capture view takes it as the
                // photo, the screen checks its answer again, and the camera is closed, which tears
                // the preview down (PreviewAction mode 1).
                CapturePreview preview = (CapturePreview) this.owner;
                CapturedImage image = (CapturedImage) this.payload;
                PhotoCaptureHost host = preview.captureListener;
                if (host != null) {
                    SurveyImageCapture capture = (SurveyImageCapture) host;
                    capture.setPhotoTaken(image);
                    if (capture.listener != null) {
                        ((PhotoSurveyScreen) capture.listener).validateAnswer();
                    }
                }
                CameraController controller = preview.controller;
                if (controller != null) {
                    controller.orientationListener.listener.disable();
                    if (!controller.cameraLock.startTask(controller.closeTask)) {
                        DiagnosticsLogger.logError(CameraController.class, "Failed to start camera close thread");
                    }
                }
                return;
            }
            case 12: {
                SerialExecutor executor = (SerialExecutor) this.owner;
                try {
                    ((Runnable) this.payload).run();
                } finally {
                    // scheduleNext in this mode expects the caller to hold the executor's lock.
                    synchronized (executor.lock) {
                        executor.scheduleNext();
                    }
                }
                return;
            }
            default:
                SurveyResultExporter.showErrorDialog((Context) this.owner, (SurveyException) this.payload,
                        new ClickActionListener(17, this));
        }
    }
}
