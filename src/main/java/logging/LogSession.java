package logging;

import android.content.Context;

import java.io.File;

/**
 * State of the file logging that DiagnosticsLogger starts: the log file path, the logger that
 * writes to it, its rotating file handler and the formatter of that handler. The fields are null
 * once logging has stopped.
 */
public final class LogSession {
    /** Name of the folder under the app's files folder that holds application.log.N. */
    public static final String LOG_FOLDER = "logs";

    public Object path;
    public Object logger;
    public Object handler;
    public Object formatter;

    /**
     * The folder of the rotating log files, created when missing.
     */
    public static File getLogDirectory(Context context) {
        File directory = new File(context.getFilesDir(), LOG_FOLDER);
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
        return directory;
    }
}
