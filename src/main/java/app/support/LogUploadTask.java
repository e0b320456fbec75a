/*
 * Joins the app's log files into one temp file and posts it as a single multipart upload to the
 * device dump endpoint. run lists files matching FileNameFilter(1) in the LogSession log directory
 * and appends each to the temp file in descending path order, skipping files it cannot read. If a
 * joined file exists, run builds the endpoint from StateStore and Holder values. uploadMultipart
 * then posts the file, and its HttpResult decides the outcome. Only a successful upload deletes
 * the joined file, and each failure sets resultMessage with its own result code.
 */
package app.support;

import android.content.Context;

import app.diagnostics.DiagnosticsLogger;
import app.survey.export.SurveyException;
import logging.LogSession;
import settings.Holder;
import survey3.SurveyLoader;
import app.sync.HttpResult;
import app.sync.StateStore;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

public final class LogUploadTask extends SurveyTask {
    public LogUploadTask(Context c) {
        super(c);
    }

    @Override
    public final void setupDialog() {
        this.setTitle("Troubleshooting", 2);
        this.setDialogMessage("Sending troubleshooting logs");
    }

    @Override
    public final TaskResult run() {
        DiagnosticsLogger.logAction(DeviceAuthTask.class, "Starting log file upload");
        SurveyTask.pause();

        FileNameFilter logFileFilter = new FileNameFilter(1);
        Context context = this.context;

        File logs  = null;
        File temp = null;
        try {
            // If the temp file cannot be created, the IOException goes to the outer catch and logs
            // stays null, so run ends with 0xA0.
            temp = File.createTempFile("_applicaion", "templog", context.getCacheDir());
            File[] files;
            try {
                if(temp != null) {
                    // listFiles returns null when the directory is missing or unreadable; that
                    // case and any exception both leave files null, which also ends in 0xA0.
                    files = LogSession.getLogDirectory(context).listFiles(logFileFilter);
                } else {
                    files = null;
                }
            } catch (Exception e) {
                files = null;
            }
            if(files != null && files.length != 0) {
                // File compares by path, so the reversed order puts names in descending order, and
                // the logs are appended in that order.
                Arrays.sort(files, Collections.reverseOrder());
                OutputStream fout;
                try {
                    fout = new FileOutputStream(temp);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    fout = null;
                }
                // If the temp file cannot be opened for writing, logs stays null and the task
                // reports 0xA0.
                if(fout != null) {
                    try {
                        File[] logFiles = files;
                        int count = files.length;

                        for(int i = 0; i < count; ++i) {
                            File file = logFiles[i];

                            try {
                                FileInputStream fin = new FileInputStream(file);
                                byte[] buffer = new byte[4096];

                                int len;
                                // Reads in 4 KB chunks; if a read fails partway, the bytes already
                                // copied from that file stay in the output.
                                while((len = fin.read(buffer)) > 0) {
                                    fout.write(buffer, 0, len);
                                }

                                fin.close();
                            } catch (IOException e) {
                                //Ignore the fact that we may be unable to read a log file
                            }
                        }

                        // Reached even if every read failed, so logs can point at an empty but
                        // existing file, and that file is still uploaded.
                        logs = temp;
                    } catch (Exception e) {
                        // A failure while merging leaves no log file to send
                    } finally {
                        try {
                            fout.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } catch (IOException e) {
        }


        String dump_url;
        if(logs != null && logs.exists()) {
            try {
                String deviceIdentifier = StateStore.getStoredString(context);
                // The endpoint is the server base from Holder with "/device/dump" appended and the
                // URL-encoded stored device identifier as the query value.
                dump_url = Holder.getStringArrayItem(context, StateStore.getStoredCode(context)) +
                        "/device/dump?deviceIdentifier=" +
                        SurveyLoader.urlEncode(deviceIdentifier);
            } catch (Exception ex) {
                DiagnosticsLogger.logThrowable(LogUploadTask.class, ex);
                this.resultMessage = "Unable to upload log file\n\nResult Code: 0xA6";
                return TaskResult.Failure;
            }
            HttpResult response;
            try {
                response = uploadMultipart(logs, dump_url);
            } catch (SurveyException ex) {
                DiagnosticsLogger.logAppException(LogUploadTask.class, ex);
                // Network and protocol errors are reported with response 0 and the cause's
                // message, or an empty message when there is no cause.
                this.resultMessage = "Unable to upload log file\n\nResult Code: 0xAE\n\nResponse:0\nMessage:" + (ex.cause != null?ex.cause.getMessage():"");
                return TaskResult.Failure;
            }
            if (response.success) {
                // The joined file is deleted only here; every failure path leaves it in the cache
                // directory.
                logs.delete();
                this.resultMessage = "Successfully sent troubleshooting logs\n\nResult Code: 0xB0";
                return TaskResult.Success;
            }
            else {
                DiagnosticsLogger.logError(LogUploadTask.class, "Response was Code: " + response.responseCode + " Message: " + response.body);
                // A reply other than HTTP 200 shows the server's status code and status message.
                this.resultMessage = "Unable to upload log file\n\nResult Code: 0xAF\n\nResponse:" + response.responseCode + "\nMessage:" + response.body;
                return TaskResult.Failure;
            }
        } else {
            this.resultMessage = "Unable to upload log file\n\nResult Code: 0xA0";
            return TaskResult.Failure;
        }
    }

    /**
     * Posts the file as one form part named "data" with filename application.txt, using
     * fixed-length streaming. Success is true only for HTTP 200; for other codes, body holds the
     * status message. Any exception, including a failure to open the file or connect, is rethrown
     * as SurveyException code 2.
     */
    public static HttpResult uploadMultipart(File tempFile, String dump_url) throws SurveyException {
        HttpResult httpCode = new HttpResult();
        httpCode.success = false;
        httpCode.responseCode = 0;
        httpCode.body = "";
        // The boundary is the current time in milliseconds between two runs of five dashes. A
        // 13-digit time therefore gives a 23-character boundary.
        String boundary = "-----" + Long.toString(System.currentTimeMillis()) + "-----";
        String lb = "\r\n";

        FileInputStream fin = null;
        DataOutputStream out = null;

        try {
            fin = new FileInputStream(tempFile);
            URL url = new URL(dump_url);
            HttpURLConnection urlWebRequest = null;
            urlWebRequest = (HttpURLConnection) url.openConnection();
            urlWebRequest.setDoInput(true);
            urlWebRequest.setDoOutput(true);
            urlWebRequest.setUseCaches(false);
            urlWebRequest.setRequestMethod("POST");
            urlWebRequest.setRequestProperty("Accept", "application/json");
            urlWebRequest.setRequestProperty("Accept-Encoding", "gzip,deflate,gzip, deflate");
            urlWebRequest.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
            urlWebRequest.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The part header starts with a CRLF before the first delimiter; those two characters
            // are counted in totalsize like everything else.
            String headerPost = "\r\n--" + boundary + lb;
            headerPost = headerPost + "Content-Disposition: form-data; name=\"data\"; filename=\"application.txt\"\r\n";
            headerPost = headerPost + "Content-Type: text/plain\r\n";
            headerPost = headerPost + "Content-Transfer-Encoding: binary\r\n";
            headerPost = headerPost + lb;
            String footer = "\r\n--" + boundary + "--" + lb;
            // Fixed-length mode needs the exact byte count. writeBytes sends one byte per
            // character, so the header and footer lengths in characters equal their lengths in
            // bytes. With a 23-character boundary the footer is 2+2+23+2+2 = 31 bytes, and the
            // total is header + file length + 31.
            int totalsize = headerPost.length() + (int)tempFile.length() + footer.length();
            urlWebRequest.setFixedLengthStreamingMode(totalsize);
            urlWebRequest.setRequestProperty("Expect", "100-continue");
            urlWebRequest.setRequestProperty("Connection", "Close");
            out = new DataOutputStream(urlWebRequest.getOutputStream());
            out.writeBytes(headerPost);
            byte maxBufferSize = 1;
            // Caps the read buffer at 1 MiB (1048576 × 1).
            int maxBufferSize1 = 1048576 * maxBufferSize;
            // For a file stream, available() gives the bytes left, so a file under 1 MiB is read
            // in one pass. The size is measured again after each chunk.
            int bufferSize = Math.min(fin.available(), maxBufferSize1);
            byte[] buffer = new byte[bufferSize];
            for(int bytesRead = fin.read(buffer, 0, bufferSize); bytesRead > 0; bytesRead = fin.read(buffer, 0, bufferSize)) {
                out.write(buffer, 0, bufferSize);
                bufferSize = Math.min(fin.available(), maxBufferSize1);
            }
            out.writeBytes(footer);
            // Reading the response code completes the request; only 200 counts as success, so 201
            // or 204 are treated as failures.
            httpCode.responseCode = urlWebRequest.getResponseCode();
            if(httpCode.responseCode == HttpURLConnection.HTTP_OK) {
                httpCode.success = true;
                fin.close();
                out.flush();
                out.close();
                return httpCode;
            }
            httpCode.success = false;
            httpCode.body = urlWebRequest.getResponseMessage();
        } catch(Exception ex) {
            throw new SurveyException(2, ex);
        }
        // Cleanup after a non-200 reply; errors during closing are ignored and the result is still
        // returned.
        try { fin.close(); out.flush(); out.close(); } catch(Exception ignored) { }
        return httpCode;

    }

    @Override
    public final void onError() {

    }


}
