/*
 * Handles clicks on the result view's controls, with the action number fixed at construction.
 * Actions 0 and 1 close the view at once. While the load task is still running, they instead
 * record which close was asked for and raise the abort flag for the task to act on. Any other
 * action disables the button and starts a print or export task whose callback is taken from the
 * view.
 */
package surveyresult;

import android.view.View;

import app.dispatch.ResultReport;
import app.http.TaggedHolder;
import app.support.EmailResultTask;
import app.support.PdfReportTask;
import app.support.SurveyTask;
import app.survey.model.SurveyProperty;

public final class ResultClickListener implements View.OnClickListener {

	public final SurveyResultView resultView;
	public final int action;

	public ResultClickListener(SurveyResultView view, int actionId) {
		action = actionId;
		resultView = view;
	}

	@Override
	public void onClick(View emitter) {
		switch (action) {
		case 0: {
			SurveyResultView svr = resultView;
			ResultReport loader = svr.loader;
			// showBadge is true from the load task's onPreExecute until its onPostExecute.
			if (loader.showBadge) {
				// Still loading: request an abort; the load task closes the view when it finishes.
				svr.printPending = true;
				svr.sharePending = false;
				loader.badgeActive = true;
			} else {
				// For an immediate close, the overlay is removed and the host is told to close
				// with true; action 1 passes false.
				svr.activity.setOverlayView(null, null);
				ResultViewHost host = svr.closeListener;
				if (host != null) {
					((TaggedHolder) host).closeResultView(true);
				}
			}
		}
		break;

		case 1: {
			SurveyResultView svr = resultView;
			ResultReport loader = svr.loader;
			if (loader.showBadge) {
				svr.printPending = false;
				svr.sharePending = true;
				loader.badgeActive = true;
			} else {
				svr.activity.setOverlayView(null, null);
				ResultViewHost host = svr.closeListener;
				if (host != null) {
					((TaggedHolder) host).closeResultView(false);
				}
			}
		}
		break;

		default: {
			SurveyResultView svr = resultView;
			svr.button.setEnabled(false);
			SurveyProperty printable = svr.printable;
			// printable takes precedence when both properties are true, and the email task reports
			// to printListener.
			if (printable != null && printable.getBooleanValue()) {
				SurveyTask task = new EmailResultTask(svr.getContext(), svr.survey);
				task.callback = svr.printListener;
				task.execute();
			} else {
				SurveyProperty exportable = svr.exportable;
				if (exportable != null && exportable.getBooleanValue()) {
					PdfReportTask task = new PdfReportTask(svr.getContext(), svr.survey);
					// The task is stored on the view so that ResultActionCallback.onSuccess can
					// read its pdfFile.
					svr.dialog = task;
					task.callback = svr.shareListener;
					task.execute();
				}
			}
		}
		break;
		}
	}
}
