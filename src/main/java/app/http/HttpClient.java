/*
 * Sends HTTP GET and POST requests through HttpURLConnection and wraps I/O failures in
 * SurveyException. createGetConnection and createPostConnection build unconnected, configured
 * connections: a TLS socket factory for https, timeouts, method and optional JSON headers. The
 * public request methods write any body, then hand the connection to readResponse, which spools a
 * 200 body into a temporary file held by a TaggedHolder. downloadToFile instead streams straight
 * into a caller-chosen file, and getWithRetries repeats a GET up to three times. Methods taking a
 * CancelSignal check it between chunks or between attempts, so a transfer can be abandoned
 * partway.
 */
package app.http;

import app.diagnostics.DiagnosticsLogger;
import app.support.DefaultCallbacks;
import app.survey.export.SurveyException;
import mapping.JobTypeMapper;

import android.webkit.URLUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import lombok.SneakyThrows;

public final class HttpClient {
    /**
     * Read by both connection builders when they pick the TLS socket factory for https URLs; plain
     * http connections never consult it.
     */
    public boolean trustAllCerts;

    /**
     * Performs a GET with no cancel support and copies the body into target, creating or
     * truncating it through FileOutputStream. A non-200 status disconnects and throws before
     * target is opened, so an existing file is untouched in that case; a failure mid-copy can
     * leave it partly written.
     */
    public void downloadToFile(final String requestUrl, final File target, boolean longTimeout,
                               DefaultCallbacks callbacks) throws SurveyException {

        HttpURLConnection conn = createGetConnection(2, requestUrl, longTimeout);

        int responseCode;
        try {
            // getResponseCode sends the request and blocks until the status line arrives, bounded
            // by the timeouts that longTimeout selects (15 s connect and 60 s read, or 10 s and 30
            // s).
            responseCode = conn.getResponseCode();
        } catch (IOException e) {
            throw new SurveyException(2, e);
        }

        if (responseCode != 200) {
            conn.disconnect();
            throw new SurveyException("Server returned invalid response.", 2);
        }

        InputStream stream;
        try {
            stream = conn.getInputStream();
        } catch (IOException e) {
            throw new SurveyException(2, e);
        }

        FileOutputStream output;
        try {
            // If target cannot be opened, for instance because its directory is missing, the
            // already open response stream is closed before throwing.
            output = new FileOutputStream(target);
        } catch (FileNotFoundException e) {
            try {
                stream.close();
            } catch (IOException e2) {
                DiagnosticsLogger.logThrowable(this.getClass(), e2);
            }
            throw new SurveyException(2, e);
        }

        // Copies in 16 KB chunks until read returns -1 at end of stream; each write uses only the
        // bytes actually read.
        final byte[] buffer = new byte[16384];

        try {
            int read;
            while ((read = stream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            try {
                output.close();
            } catch (IOException e2) {
                DiagnosticsLogger.logThrowable(this.getClass(), e2);
            }

            try {
                stream.close();
            } catch (IOException e2) {
                DiagnosticsLogger.logThrowable(this.getClass(), e2);
            }

            throw new SurveyException(2, e);
        }

        // After a complete copy, close failures are only logged, because the data has already been
        // written.
        try {
            output.close();
        } catch (IOException e) {
            DiagnosticsLogger.logThrowable(this.getClass(), e);
        }

        try {
            stream.close();
        } catch (IOException e) {
            DiagnosticsLogger.logThrowable(this.getClass(), e);
        }

        conn.disconnect();
    }

    @SneakyThrows
    public TaggedHolder getWithRetries(String requestUrl, CancelSignal cancelSignal) {
        SurveyException exception = null;

        // Square brackets are percent-encoded before the URL is parsed, so ids[]=1 is sent as
        // ids%5B%5D=1; all other characters are left as given.
        requestUrl = requestUrl.replace("[", "%5B");
        requestUrl = requestUrl.replace("]", "%5D");

        for (int retry = 0; retry < 3; ++retry) {
            try {
                HttpURLConnection conn = createGetConnection(2, requestUrl, false);

                try {
                    return readResponse(conn, cancelSignal);
                } catch (SurveyException e) {
                    // The connection is disconnected only on this failure path; the success path
                    // returns without disconnecting.
                    conn.disconnect();

                    throw e;
                }
            } catch (SurveyException e) {
                // Only the most recent failure is kept, and earlier ones are dropped. Any other
                // exception, runtime ones included, is wrapped so the caller always sees
                // SurveyException.
                exception = e;
            } catch (Exception e) {
                exception = new SurveyException(2, e);
            }

            // Cancellation is checked only after a failed attempt. A cancel therefore stops
            // further retries, while readResponse's own checks end the attempt that is in
            // progress.
            if (cancelSignal.isCancelled()) {
                break;
            }
        }

        // After three failures or a cancel, the last recorded failure is rethrown.
        if (exception != null) {
            throw exception;
        }

        throw new SurveyException("Failed to get response from network", 2);
    }

    public TaggedHolder uploadFile(String requestUrl, File uploadSrc, boolean longTimeout,
                                 CancelSignal cancelSignal) throws SurveyException {
        HttpURLConnection conn = createPostConnection(requestUrl, longTimeout);

        long fileSize = uploadSrc.length();
        // Fixed-length streaming must be set before getOutputStream connects. It declares the file
        // size as the Content-Length and streams without buffering the whole body in memory. The
        // length is read once here, so a file that changes size during the upload will not match
        // the declared length.
        conn.setFixedLengthStreamingMode(fileSize);

        OutputStream stream;
        try {
            stream = conn.getOutputStream();
        } catch (IOException e) {
            throw new SurveyException(2, e);
        }

        FileInputStream input;
        try {
            // If the source file cannot be opened, the request stream is closed and no body is
            // sent.
            input = new FileInputStream(uploadSrc);
        } catch (FileNotFoundException e) {
            try {
                stream.close();
            } catch (IOException e2) {
                DiagnosticsLogger.logThrowable(this.getClass(), e2);
            }
            throw new SurveyException(2, e);
        }

        final int outBufferSize = 16384;
        final byte[] buffer = new byte[outBufferSize];

        try {
            int total = 0;
            int sofar = 0;
            int read;

            // read returns -1 at end of file, which ends the loop; with a 16 KB buffer it does not
            // return 0.
            while ((read = input.read(buffer)) > 0) {
                stream.write(buffer, 0, read);

                total += read;
                sofar += read;

                // Progress is logged roughly every 80 KB. With full 16 KB reads, sofar reaches
                // 81920 after five chunks and resets, so a 200000-byte upload logs at 81920 and
                // 163840 bytes, then prints the completion line.
                if (sofar >= 81920) {
                    DiagnosticsLogger.logTechnical(
                            this.getClass(),
                            "Transfer: " + total + " of " + fileSize);
                    sofar = 0;
                }

                // Each chunk is flushed to the connection before cancellation is checked.
                stream.flush();

                // Cancellation becomes an IOException so the shared catch below closes both
                // streams and wraps it.
                if (cancelSignal.isCancelled()) {
                    throw new IOException("Network stream canceled");
                }
            }

            DiagnosticsLogger.logTechnical(
                    this.getClass(),
                    "Transfer: " + total + " complete ");
        } catch (IOException e) {
            try {
                input.close();
            } catch (IOException e2) {
                DiagnosticsLogger.logThrowable(this.getClass(), e2);
            }

            try {
                stream.close();
            } catch (IOException e2) {
                DiagnosticsLogger.logThrowable(this.getClass(), e2);
            }

            throw new SurveyException(2, e);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(this.getClass(), e);
            }

            try {
                stream.close();
            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(this.getClass(), e);
            }
        }

        try {
            // The response is read only after the request body has been fully written and its
            // stream closed.
            return readResponse(conn, cancelSignal);
        } catch (SurveyException e) {
            conn.disconnect();

            throw e;
        }
    }

    public TaggedHolder postJsonText(String requestUrl, String obj, boolean longTimeout,
                                   CancelSignal cancelSignal) throws SurveyException {
        // obj is sent as the whole request body. No streaming mode is set, unlike uploadFile, so
        // HttpURLConnection buffers the body in memory before sending it.
        HttpURLConnection conn = createPostConnection(requestUrl, longTimeout);

        OutputStream stream;
        try {
            stream = conn.getOutputStream();
        } catch (IOException e) {
            DiagnosticsLogger.logThrowable(this.getClass(), e);
            throw new SurveyException(2, e);
        }

        BufferedWriter output;
        try {
            // The body is encoded as UTF-8. The constructor declares UnsupportedEncodingException
            // even though every Java platform must support UTF-8.
            output = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            try {
                stream.close();
            } catch (IOException e2) {
                DiagnosticsLogger.logThrowable(this.getClass(), e2);
            }

            throw new SurveyException(2, e);
        }

        try {
            output.write(obj);
            output.flush();

            // The logged total is obj.length(), a count of UTF-16 chars, so it differs from the
            // bytes sent when the text has non-ASCII characters; for example "é" counts 1 but
            // takes 2 bytes.
            int total = obj.length();

            DiagnosticsLogger.logTechnical(
                    this.getClass(),
                    "Transfer: " + total + " complete");
        } catch (IOException e) {
            DiagnosticsLogger.logThrowable(this.getClass(), e);
            throw new SurveyException(2, e);
        } finally {
            try {
                // Close failures are only logged, so a body that was already flushed still gets
                // its response read.
                output.close();
            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(this.getClass(), e);
            }

            try {
                stream.close();
            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(this.getClass(), e);
            }
        }

        try {
            return readResponse(conn, cancelSignal);
        } catch (SurveyException e) {
            conn.disconnect();

            throw e;
        }
    }

    /**
     * Builds an unconnected POST connection: it parses the URL, installs a Tls12SocketFactory for
     * https, sets the timeouts, the method and the input and output flags, and adds JSON headers
     * unless JobTypeMapper.toIndex(1) is nonzero. Nothing is sent until the caller writes the body
     * or asks for the response.
     */
    public HttpURLConnection createPostConnection(String requestUrl, boolean longTimeout)
            throws SurveyException {
        DiagnosticsLogger.logDebug(
                this.getClass(),
                "Create POST [" + requestUrl + "]");

        URL url;
        try {
            // A malformed URL is logged and wrapped before any connection object exists.
            url = new URL(requestUrl);
        } catch (MalformedURLException e) {
            DiagnosticsLogger.logThrowable(this.getClass(), e);
            throw new SurveyException(2, e);
        }

        final HttpURLConnection conn;
        if (URLUtil.isHttpsUrl(requestUrl)) {
            try {
                HttpsURLConnection conn2 = (HttpsURLConnection) url.openConnection();
                conn = conn2;

                SSLSocketFactory tlsFactory;
                try {
                    // Constructing Tls12SocketFactory can throw KeyManagementException or
                    // NoSuchAlgorithmException; the catches below log and wrap each one.
                    if (trustAllCerts) {
                        tlsFactory = new Tls12SocketFactory();
                    } else {
                        tlsFactory = new Tls12SocketFactory();
                    }

                    // The factory has to be set before the connection connects, because it is used
                    // during the TLS handshake.
                    conn2.setSSLSocketFactory(tlsFactory);
                } catch (KeyManagementException e) {
                    DiagnosticsLogger.logThrowable(this.getClass(), e);
                    throw new SurveyException(2, e);
                } catch (NoSuchAlgorithmException e) {
                    DiagnosticsLogger.logThrowable(this.getClass(), e);
                    throw new SurveyException(2, e);
                }

            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(this.getClass(), e);
                throw new SurveyException(2, e);
            }
        } else {
            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(this.getClass(), e);
                throw new SurveyException(2, e);
            }
        }

        // Timeouts are in milliseconds: 60000 read and 15000 connect for long operations,
        // otherwise 30000 and 10000.
        if (longTimeout) {
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(15000);
        } else {
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(10000);
        }

        try {
            conn.setRequestMethod("POST");
        } catch (ProtocolException e) {
            DiagnosticsLogger.logThrowable(this.getClass(), e);
            throw new SurveyException(2, e);
        }

        conn.setDoInput(true);
        // setDoOutput(true) is what allows the callers' getOutputStream for the request body.
        conn.setDoOutput(true);

        // When this mapping returns nonzero, the connection is returned without the Accept and
        // Content-Type JSON headers.
        if (JobTypeMapper.toIndex(1) != 0) {
            return conn;
        }

        conn.addRequestProperty("Accept", "application/json");
        conn.addRequestProperty("Content-Type", "application/json");

        return conn;
    }

    /**
     * Mirrors createPostConnection for GET. flags is passed to JobTypeMapper.toIndex, and a
     * nonzero result skips the Accept header. No request body is enabled and no Content-Type is
     * set; both callers in this class pass 2.
     */
    public HttpURLConnection createGetConnection(int flags, String requestUrl, boolean longTimeout)
            throws SurveyException {
        DiagnosticsLogger.logDebug(
                this.getClass(),
                "Create GET [" + requestUrl + "]");

        URL url;
        try {
            url = new URL(requestUrl);
        } catch (MalformedURLException e) {
            DiagnosticsLogger.logThrowable(this.getClass(), e);
            throw new SurveyException(2, e);
        }

        HttpURLConnection conn;
        if (URLUtil.isHttpsUrl(requestUrl)) {
            try {
                HttpsURLConnection conn2 = (HttpsURLConnection) url.openConnection();
                conn = conn2;

                SSLSocketFactory tlsFactory;
                try {
                    if (trustAllCerts) {
                        tlsFactory = new Tls12SocketFactory();
                    } else {
                        tlsFactory = new Tls12SocketFactory();
                    }

                    conn2.setSSLSocketFactory(tlsFactory);
                } catch (KeyManagementException e) {
                    DiagnosticsLogger.logThrowable(this.getClass(), e);
                    throw new SurveyException(2, e);
                } catch (NoSuchAlgorithmException e) {
                    DiagnosticsLogger.logThrowable(this.getClass(), e);
                    throw new SurveyException(2, e);
                }
            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(this.getClass(), e);
                throw new SurveyException(2, e);
            }
        } else {
            try {
                conn = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(this.getClass(), e);
                throw new SurveyException(2, e);
            }
        }

        if (longTimeout) {
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(15000);
        } else {
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(10000);
        }

        try {
            conn.setRequestMethod("GET");
        } catch (ProtocolException e) {
            DiagnosticsLogger.logThrowable(this.getClass(), e);
            throw new SurveyException(2, e);
        }

        conn.setDoInput(true);

        if (JobTypeMapper.toIndex(flags) != 0) {
            return conn;
        }

        conn.addRequestProperty("Accept", "application/json");

        return conn;
    }

    /*
     * Reads the response body into a temporary file; the file stays empty
     * unless the server answered 200.
     */
    public static TaggedHolder readResponse(HttpURLConnection conn, CancelSignal cancelSignal)
            throws SurveyException {
        int transferred = -1;
        int responseCode;

        try {
            // Reading the status sends any pending request and waits for the reply; for POSTs this
            // happens after the body stream has been closed.
            responseCode = conn.getResponseCode();
        } catch (IOException e) {
            DiagnosticsLogger.logThrowable(HttpClient.class, e);
            throw new SurveyException(2, e);
        }

        // A cancel that arrived while waiting for the status stops the call here, before any temp
        // file is created.
        if (cancelSignal.isCancelled()) {
            throw new SurveyException(
                    "Network stream canceled",
                    2);
        }

        File temp;
        try {
            // createTempFile makes a uniquely named file in the default temp directory, named
            // prefix, then random characters, then suffix. deleteOnExit schedules its removal when
            // the VM exits normally.
            temp = File.createTempFile("netresponse", "call");
        } catch (IOException e) {
            DiagnosticsLogger.logThrowable(HttpClient.class, e);
            throw new SurveyException(2, e);
        }

        temp.deleteOnExit();

        if (responseCode == 200) { // HTTP_OK
            InputStream stream;
            try {
                stream = conn.getInputStream();
            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(HttpClient.class, e);
                throw new SurveyException(2, e);
            }

            FileOutputStream output;
            try {
                output = new FileOutputStream(temp);
            } catch (FileNotFoundException e) {
                DiagnosticsLogger.logThrowable(HttpClient.class, e);
                try {
                    stream.close();
                } catch (IOException e2) {
                    DiagnosticsLogger.logThrowable(HttpClient.class, e2);
                }
                throw new SurveyException(2, e);
            }

            final byte[] buffer = new byte[16384];

            try {
                // Cancellation is checked after each written chunk, so a cancelled transfer stops
                // within one 16 KB buffer.
                while ((transferred = stream.read(buffer)) != -1) {
                    output.write(buffer, 0, transferred);

                    if (cancelSignal.isCancelled()) {
                        throw new IOException("Network stream canceled");
                    }
                }
            } catch (IOException e) {
                try {
                    output.close();
                } catch (IOException e2) {
                    DiagnosticsLogger.logThrowable(HttpClient.class, e2);
                }

                try {
                    stream.close();
                } catch (IOException e2) {
                    DiagnosticsLogger.logThrowable(HttpClient.class, e2);
                }

                DiagnosticsLogger.logThrowable(HttpClient.class, e);
                throw new SurveyException(2, e);
            }

            try {
                output.close();
            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(HttpClient.class, e);
            }

            try {
                stream.close();
            } catch (IOException e) {
                DiagnosticsLogger.logThrowable(HttpClient.class, e);
            }

            // The logged size is the temp file's length after both streams have been closed.
            long fileSize = temp.length();
            DiagnosticsLogger.logTechnical(
                    HttpClient.class,
                    "Server Response: " + responseCode + " [" + fileSize + "]");
        } else {
            // A non-200 status is not an error here: the body is not read, the holder still points
            // at the empty temp file, and the status appears only in this log line.
            DiagnosticsLogger.logTechnical(
                    HttpClient.class,
                    "Server Response: " + responseCode + " [NULL]");
        }

        // Every path that returns normally hands back the temp file as the holder's target.
        TaggedHolder retval = new TaggedHolder(0);
        retval.target = temp;

        return retval;
    }
}
