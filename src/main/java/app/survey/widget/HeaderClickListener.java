/*
 * Handles clicks on the two legacy header buttons. Kind 0 and every other kind share one flow and
 * differ only in the index sent and the fallback. An open overlay takes priority; otherwise the
 * activity's backHandler gets the index, and without one the activity saves and exits or completes
 * the survey. Nothing happens while the header has no listener, and that listener must be a
 * SurveyHost or the cast throws.
 */
package app.survey.widget;

import android.view.View;

import app.controller.IndexListener;
import app.controller.Releasable;
import app.controller.SurveyHost;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.LegacySurveyHeader;

public final class HeaderClickListener implements View.OnClickListener {
    public final int kind;
    public final LegacySurveyHeader header;

    public HeaderClickListener(LegacySurveyHeader header, int i) {
        this.kind = i;
        this.header = header;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                {
                    SurveyHeaderHost surveyHeaderHost = this.header.surveyHeaderListener;
                    if (surveyHeaderHost != null) {
                        SurveyActivity activity = ((SurveyHost) surveyHeaderHost).activity;
                        // When an overlay is shown, the click only tries to release it and goes no
                        // further, even when overlayListener is null.
                        if (activity.overlayView != null) {
                            Releasable releasable = activity.overlayListener;
                            if (releasable != null) {
                                releasable.release();
                            }
                        } else {
                            IndexListener indexListener = activity.backHandler;
                            if (indexListener != null) {
                                // Index 2 comes from the kind 0 button and index 1 from the other,
                                // so one backHandler can tell the two apart.
                                indexListener.onIndexChanged(2);
                            } else {
                                activity.saveAndExit();
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    SurveyHeaderHost surveyHeaderHost = this.header.surveyHeaderListener;
                    if (surveyHeaderHost != null) {
                        SurveyActivity activity = ((SurveyHost) surveyHeaderHost).activity;
                        if (activity.overlayView != null) {
                            Releasable releasable = activity.overlayListener;
                            if (releasable != null) {
                                releasable.release();
                            }
                        } else {
                            IndexListener indexListener = activity.backHandler;
                            if (indexListener != null) {
                                indexListener.onIndexChanged(1);
                            } else {
                                activity.completeSurvey();
                            }
                        }
                    }
                    return;
                }
        }
    }
}
