/*
 * Asks the server to build a PDF report for one survey result, then downloads it into the cache
 * directory as the result's notes followed by ".pdf". run writes the result into the data editor
 * of network service 2 and calls createWriter. It then reads the returned ScreenConfig. If the
 * config is enabled, its button label is the PDF URL: cached files matching FileNameFilter(0) are
 * deleted and the PDF is fetched with up to three attempts. If the config is disabled but visible,
 * its screen name becomes resultMessage and run reports Failure.
 */
package app.support;

import com.teltaria.engine.R;

import android.content.Context;

import app.diagnostics.DiagnosticsLogger;
import app.survey.export.SurveyException;
import app.font.BaselineStore;
import app.http.HttpClient;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.model.SurveyResponse;
import survey.SurveyUtils;
import app.view.ScreenConfig;
import app.view.SurveyDataEditor;

import java.io.File;

public final class PdfReportTask extends SurveyTask {
    /**
     * The survey result to report on; its notes value labels the log entry and names the PDF file.
     */
    public final SurveyResponse result;

    /**
     * Null until the server replies, and it keeps the URL even if the download later fails.
     */
    public String pdfUrl;
    /**
     * Assigned before the download starts, so it is non-null whenever a download was attempted,
     * even one that failed.
     */
    public File pdfFile;

    public PdfReportTask(Context c, SurveyResponse resultParam) {
        super(c);
        result = resultParam;
        pdfUrl = null;
        pdfFile = null;
    }

    @Override
    public final void setupDialog() {
        this.showTitleRes(2, R.string.send);
    }

    @Override
    public final TaskResult run() {
        String code = result.notes;
        DiagnosticsLogger.logAction(EmailResultTask.class, "Generating PDF for result [" + code + "]");
        SurveyTask.pause();
        Context context = this.context;
        File cacheDir = context.getCacheDir();
        // The cache directory must exist and be writable; otherwise run returns Failure with the
        // storage message and makes no server call.
        if (cacheDir != null && cacheDir.exists() && cacheDir.canWrite()) {
            try {
                // An empty web API URL fails with code 1 before anything is written or sent.
                if (SurveyUtils.getActiveServerConfig().webApiUrl.length() == 0) {
                    throw new SurveyException("Service not supported for current connection", 1);
                }

                String deviceId = SurveyUtils.getDeviceUuid();
                BaselineStore baselineStore = SurveyUtils.getNetworkServiceFor(2);
                SurveyDataEditor dataEditor = baselineStore.getStore();
                ScreenConfig screenConfig = null;
                try {
                    SurveyAlarmScheduler.writeSurveyResult(this.context, deviceId, result, dataEditor);
                    dataEditor.reset();
                    dataEditor.clearSelection();

                    screenConfig = baselineStore.createWriter(dataEditor, new DefaultCallbacks(29));
                } catch (SurveyException ex) {
                    // The store is released on both paths: here before rethrowing, and just after
                    // the try block on success.
                    baselineStore.release();
                    throw ex;
                }
                baselineStore.release();
                if (screenConfig != null) {
                    if (screenConfig.isEnabled()) {
                        pdfUrl = screenConfig.getButtonLabel();
                        // If the config is enabled but the label is null or empty, an error is
                        // logged and run falls through to Failure without setting a message.
                        if (pdfUrl != null && pdfUrl.length() != 0) {
                            DiagnosticsLogger.logDebug(PdfReportTask.class, String.format("Got pdf URL of '%s'", pdfUrl));
                            // Matching files are cleared from the cache before the new PDF is
                            // written.
                            File[] files = cacheDir.listFiles(new FileNameFilter(0));
                            for (File file : files) {
                                file.delete();
                            }
                            StringBuilder pdfName = new StringBuilder();
                            pdfName.append(result.notes);
                            pdfName.append(".pdf");
                            // For example, notes "R17" gives the file R17.pdf in the cache
                            // directory.
                            this.pdfFile = new File(cacheDir, pdfName.toString());

                            HttpClient client = new HttpClient();
                            client.trustAllCerts = false;
                            String url = this.pdfUrl;
                            DefaultCallbacks postAction = new DefaultCallbacks(0);
                            // Up to three download attempts; the last failure is reported if none succeeds
                            SurveyException lastError = null;
                            // A successful attempt clears lastError and breaks out. Other
                            // exceptions are wrapped as code 2. After three failures, the last
                            // error is thrown and caught below, and run returns Exception.
                            for (int attempt = 0; attempt < 3; attempt++) {
                                try {
                                    client.downloadToFile(url, this.pdfFile, false, postAction);
                                    lastError = null;
                                    break;
                                } catch (SurveyException ex) {
                                    lastError = ex;
                                } catch (Exception ex) {
                                    lastError = new SurveyException(2, ex);
                                }
                            }
                            if (lastError != null) {
                                throw lastError;
                            }
                            return TaskResult.Success;
                        }
                        DiagnosticsLogger.logError(EmailResultTask.class, "UploadResults returned with success but with no pdf url");
                    } else if (screenConfig.isVisible()) {
                        String result = screenConfig.getScreenName();
                        DiagnosticsLogger.logError(EmailResultTask.class, String.format("UploadResults returned with failure! Error \"%s\".", result));
                        this.resultMessage = screenConfig.getScreenName();
                    }
                } else {
                    // A null config from createWriter is reported as an exception with code 2.
                    throw new SurveyException("Server Returned a invalid response", 2);
                }
            } catch (SurveyException ex) {
                this.exception = ex;
                return TaskResult.Exception;
            }
        } else {
            this.resultMessage = "External storage required to send result emails.";
        }
        return TaskResult.Failure;
    }

    @Override
    public final void onError() {

    }
}
