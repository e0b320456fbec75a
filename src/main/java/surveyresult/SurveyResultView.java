/*
 * Holds the state shared by the result screen's click listener, load task and action callbacks,
 * which read and write its public fields directly. reset detaches the view from a running load and
 * drops its references.
 */
package surveyresult;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.SurveyEngineButton;

import app.dispatch.ResultReport;
import app.http.TaggedHolder;
import app.survey.alarm.AlarmResultLoader;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveyResponse;
import app.support.PdfReportTask;

public final class SurveyResultView extends FrameLayout {

    public TaggedHolder callback;
    public SurveyEngineButton button;
    public ResultClickListener clickListener;
    /**
     * Each place that uses this field casts it to TaggedHolder before calling closeResultView, so
     * it must be one.
     */
    public ResultViewHost closeListener;
    /**
     * ResultClickListener sets this flag while the report is loading, and ResultLoadTask's Abort
     * case passes its value as the close flag.
     */
    public boolean printPending;
    public boolean sharePending;
    public SurveyResponse survey;
    public SurveyProperty contact;
    public SurveyProperty exportable;
    public SurveyProperty printable;
    public AlarmResultLoader printListener;
    public ResultActionCallback shareListener;
    public ResultActionCallback emailListener;
    /**
     * The running PdfReportTask whose pdfFile ResultActionCallback attaches; it is cleared once a
     * callback finishes.
     */
    public PdfReportTask dialog;
    public View progressView;
    public WebView webView;
    public SurveyActivity activity;
    public ResultReport loader;

    public final void reset() {
        progressView = null;
        webView = null;
        // The button's listener is removed before the field is dropped, so the button stops
        // calling into this view.
        button.setOnClickListener(null);
        clickListener = null;
        button = null;
        // Setting loader.activity to null makes a pending ResultLoadTask.onPostExecute return
        // early; this has to happen before loader is dropped, because the view cannot reach it
        // afterwards.
        loader.activity = null;
        callback = null;
        loader = null;
        if (dialog != null) dialog = null;
    }

    public void setOnResultViewClosedListener(ResultViewHost listener) {
        closeListener = listener;
    }
    
    public SurveyResultView(Context context) {
        super(context);
    }
}
