package app.survey.export;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.diagnostics.DiagnosticsLogger;
import settings.ChoiceItem;

/**
 * Send button of the survey error dialog: closes the dialog and hands the error report to a mail
 * app, addressed to the support address of the active server when one is set.
 */
public final class ByteDecoder implements View.OnClickListener {
    public final AlertDialog dialog;
    public final SurveyException exception;
    public final View.OnClickListener retryEvent;

    public ByteDecoder(AlertDialog dialog, SurveyException exception, View.OnClickListener retryEvent) {
        this.dialog = dialog;
        this.exception = exception;
        this.retryEvent = retryEvent;
    }

    @Override
    public void onClick(View view) {
        Context context = this.dialog.getContext();
        this.dialog.dismiss();

        String report = this.exception.describe(context) + "\n\n"
                + SurveyResultExporter.getErrorDetails(this.exception.cause);
        for (Exception cause : this.exception.causes) {
            report += "\n\nException: " + SurveyResultExporter.getErrorDetails(cause);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        try {
            ChoiceItem server = survey.SurveyUtils.getActiveServerConfig();
            if (server.email != null && server.email.length() != 0) {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {server.email});
            }
        } catch (Exception e) {
            // Without a server the report goes out unaddressed.
            DiagnosticsLogger.logThrowable(ByteDecoder.class, e);
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "Survey error report");
        intent.putExtra(Intent.EXTRA_TEXT, report);
        try {
            context.startActivity(Intent.createChooser(intent, "Send error report..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
