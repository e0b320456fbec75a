/*
 * Builds the HTML report for a result in the background and shows it in the result view's WebView.
 * In the shared ResultReport, showBadge marks the task as running and badgeActive is the abort
 * flag that the click listener sets. The task checks that flag before building and again after. On
 * completion it loads the page, shows an error dialog or carries out the pending close, unless the
 * view has been reset meanwhile.
 */
package surveyresult;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.teltaria.engine.activity.SurveyActivity;

import app.admin.SurveyClickHandler;
import app.dispatch.ResultReport;
import app.http.TaggedHolder;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.survey.model.SurveyResponse;

public final class ResultLoadTask extends AsyncTask<Void, Void, LoadOutcome> {

    public String html;
    public SurveyException loadError;
    public final ResultReport state;

    public ResultLoadTask(ResultReport state) {
        this.state = state;
    }

    @Override
    public final LoadOutcome doInBackground(Void... params) {
        // Set first so that html is never null after a run, whatever the outcome.
        html = "";
        // An abort was requested before loading started.
        if (state.badgeActive) {
            return LoadOutcome.Abort;
        }
        try {
            // surveyData and badgeView are cast to Context and SurveyResponse, so the ResultReport
            // must hold those types in them.
            html = ResultReport.buildHtml((Context) state.surveyData, (SurveyResponse) state.badgeView);
        } catch (SurveyException e) {
            loadError = e;
            return LoadOutcome.Failure;
        }
        return LoadOutcome.Success;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // This runs on the UI thread before doInBackground, so from here until onPostExecute the
        // click listener treats the view as still loading.
        state.showBadge = true;
    }

    @Override
    public final void onPostExecute(LoadOutcome outcome) {
        super.onPostExecute(outcome);
        state.showBadge = false;

        // SurveyResultView.reset sets state.activity to null, so a result that arrives after a
        // reset is dropped.
        if (state.activity == null) {
            return;
        }

        // An abort was requested while loading.
        if (outcome == LoadOutcome.Success && state.badgeActive) {
            outcome = LoadOutcome.Abort;
        }

        switch (outcome) {
            case Success: {
                TaggedHolder holder = (TaggedHolder) state.activity;
                SurveyResultView view = (SurveyResultView) holder.target;
                view.progressView.setVisibility(View.GONE);
                // The report is loaded with a null base URL as a standalone utf-8 page.
                view.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                break;
            }
            case Failure: {
                TaggedHolder holder = (TaggedHolder) state.activity;
                SurveyActivity activity = ((SurveyResultView) holder.target).activity;
                SurveyResultExporter.showErrorDialog(activity, loadError, new SurveyClickHandler(27, holder));
                break;
            }
            case Abort: {
                // Apply a close request that arrived while loading.
                SurveyResultView view = (SurveyResultView) ((TaggedHolder) state.activity).target;
                // With neither flag set, an abort changes nothing; otherwise printPending supplies
                // the close flag, which is true after action 0 and false after action 1.
                if (view.printPending || view.sharePending) {
                    view.activity.setOverlayView(null, null);
                    ResultViewHost host = view.closeListener;
                    if (host != null) {
                        boolean isPrint = view.printPending;
                        ((TaggedHolder) host).closeResultView(isPrint);
                    }
                }
                break;
            }
        }
    }
}
