/*
 * Receives the outcome of a report task started from the result view and restores the view
 * afterward. On success it offers the generated PDF to a mail app through a chooser; on failure or
 * exception it shows an error dialog. onSuccess after a successful lookup, onFailure and
 * onException all end by clearing the view's dialog field and re-enabling its button, which the
 * click listener disabled when it started the task. release instead removes the overlay and tells
 * the host to close the result view.
 */
package surveyresult;

import com.teltaria.engine.R;

import app.controller.Releasable;
import app.dialog.AppUtils;
import app.font.SurveyStore;
import app.http.TaggedHolder;
import app.support.TaskCallback;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.survey.export.SurveyResultExporter;
import app.survey.model.Question;
import app.survey.model.SurveyProperty;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public final class ResultActionCallback implements Releasable, TaskCallback {

	public final SurveyResultView view;

	public ResultActionCallback(SurveyResultView view) {
		this.view = view;
	}

	@Override
	public void onSuccess(String message) {
		final SurveyResultView svw = view;
		// The view's dialog must still hold the PdfReportTask started by the click listener,
		// because its pdfFile becomes the attachment.
		File xmlFile = svw.dialog.pdfFile;
		Question survey;
		try {
			// The survey is re-read by the record id of the view's response to get the code for
			// the subject; on any exception the method logs it and returns early.
			survey = SurveyStore.findSurvey(svw.getContext(), svw.survey.recordId);
		} catch (Exception exc) {
			exc.printStackTrace();
			return;
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		final SurveyProperty contact = svw.contact;
		if (contact != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {contact.value});
		}
		// The file is passed through the FileProvider authority named in resources, so the
		// receiving app gets a content URI rather than a file path.
		Uri fileUri = FileProvider.getUriForFile(svw.getContext(), 
				svw.getResources().getString(R.string.file_provider_authority), xmlFile);
		intent.putExtra(Intent.EXTRA_SUBJECT, "teltaRia survey result for " + survey.code);
		intent.putExtra(Intent.EXTRA_TEXT   , "See PDF attachments");
		intent.putExtra(Intent.EXTRA_STREAM , fileUri);
		try {
			svw.getContext().startActivity(Intent.createChooser(intent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(svw.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
		svw.dialog = null;
		svw.button.setEnabled(true);
	}

	@Override
	public void onFailure(String message) {
		SurveyResultView svw = view;
		Context ctx = svw.getContext();
		AppUtils.showDialog(ctx, AppHelper.getString(ctx, R.string.app_name_full), message);
		svw.dialog = null;
		svw.button.setEnabled(true);
	}

	@Override
	public void onException(SurveyException exc) {
		SurveyResultView svw = view;
		SurveyResultExporter.showErrorDialog(svw.getContext(), exc, null);
		svw.dialog = null;
		svw.button.setEnabled(true);
	}

	@Override
	public void release() {
		SurveyResultView svw = view;
		svw.activity.setOverlayView(null, null);
		// The host is cast to TaggedHolder, so it must be one; true is the same close flag the
		// click listener passes for action 0.
		ResultViewHost listener = svw.closeListener;
		if (listener != null) {
			((TaggedHolder) listener).closeResultView(true);
		}
	}
}
