/*
 * Turns a click on a ResultScreen button into one of four outcomes, chosen by the action code
 * given at construction. Code 0 completes the survey through the host activity, 1 finishes the
 * screen, 2 opens the screen's featureUrl, and any other code sends the result or finishes the
 * screen. The listener keeps no state besides its screen and code, and each branch works on fields
 * of that screen.
 */
package com.teltaria.engine.surveyscreen;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.survey.layout.BaseSurveyView;
import app.survey.model.SurveyResponse;
import app.support.EmailResultTask;
import app.support.PdfReportTask;
import app.support.SurveyTask;
import app.font.SurveyStore;

public final class ActionClickListener implements View.OnClickListener {
    public final int              action;
    public final ResultScreen screen;

    public ActionClickListener(ResultScreen screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                ((BaseSurveyView) screen.screenHost).activity.completeSurvey();

                break;
            }

            case 1: {
                screen.finishScreen();
                break;
            }

            case 2: {
                if (screen.featureUrl != null) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(screen.featureUrl));
                    ((BaseSurveyView) screen.screenHost).getSurveyActivity().startActivity(intent);
                }

                break;
            }

            // Any code other than 0, 1 or 2 lands here, so the email path has no number of its
            // own.
            default: {
                if (screen.emailResultAllowed) {
                    screen.prepareEmail();

                    // The button is disabled before a task starts, so a second click cannot launch
                    // another send.
                    screen.emailButton.setEnabled(false);
                    SurveyResponse surveyResult = screen.getSurveyResult();
                    surveyResult.completedAt = SurveyStore.currentTimestamp();

                    // Both paths set the task's callback before execute, so it is in place when
                    // the task runs; the PDF task is also stored as the screen's listener.
                    if (screen.deviceEmailAllowed) {
                        PdfReportTask task = new PdfReportTask(screen.getContext(), screen.getSurveyResult());
                        screen.screenListener = task;
                        task.callback = screen.screenUpdater;
                        task.execute();
                    } else {
                        SurveyTask task = new EmailResultTask(screen.getContext(), screen.getSurveyResult());
                        task.callback = screen.delayedAction;

                        task.execute();
                    }
                } else {
                    screen.finishScreen();
                }

                break;
            }
        }
    }
}
