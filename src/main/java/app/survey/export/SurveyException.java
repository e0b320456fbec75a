package app.survey.export;

import android.content.Context;

import java.util.ArrayList;

/**
 * The app's own error. It carries a numeric code that tells what kind of failure it is, and the
 * exception that caused it.
 *
 * It is a checked exception; a general {@code catch (Exception e)} also catches it, so callers
 * that keep it apart catch SurveyException first.
 *
 * Codes:
 * 1 NETWORKCONNECTIONERROR, 2 NETWORKCOMMUNICATIONERROR, 3 PROVIDERREADERROR,
 * 4 PROVIDERWRITEERROR, 5 DATABASEERROR, 6 DATABASEWRITEERROR, 7 DATABASEREADERROR,
 * 8 SURVEYFATALERROR, 9 SURVEYTECHNICALERROR, 10 SURVEYSCREENLOADERROR, 11 UNDEFINEDERROR.
 */
public class SurveyException extends Exception {

    public static final int NETWORK_CONNECTION_ERROR = 1;
    public static final int NETWORK_COMMUNICATION_ERROR = 2;
    public static final int PROVIDER_READ_ERROR = 3;
    public static final int PROVIDER_WRITE_ERROR = 4;
    public static final int DATABASE_ERROR = 5;
    public static final int DATABASE_WRITE_ERROR = 6;
    public static final int DATABASE_READ_ERROR = 7;
    public static final int SURVEY_FATAL_ERROR = 8;
    public static final int SURVEY_TECHNICAL_ERROR = 9;
    public static final int SURVEY_SCREEN_LOAD_ERROR = 10;
    public static final int UNDEFINED_ERROR = 11;

    /** Kind of failure, one of the codes above. Callers may overwrite it before showing it. */
    public int code;

    /** The failure that caused this error, as an Exception (null when there is none). */
    public Exception cause;

    /** The failure as it was given, for logging with its stack trace; this error itself when none was given. */
    public Throwable error;

    /** Further failures met while handling this one, shown after the cause in error details. */
    public final ArrayList<Exception> causes = new ArrayList<>();

    public SurveyException(int code, Throwable error) {
        super(error == null ? null : error.getMessage(), error);
        this.code = code;
        this.error = error == null ? this : error;
        if (error instanceof Exception) {
            this.cause = (Exception) error;
        } else if (error != null) {
            this.cause = new Exception(error);
        }
    }

    public SurveyException(String message, int code) {
        this(code, new Exception(message));
    }

    /**
     * Message to show the user for this error: the plain text for its code, followed by the
     * cause's own message when it has one.
     */
    public String describe(Context context) {
        String text = messageForCode(code);
        String detail = cause == null ? null : cause.getMessage();
        if (detail != null && detail.length() > 0) {
            text += "\n" + detail;
        }
        return text;
    }

    public static String messageForCode(int code) {
        switch (code) {
            case NETWORK_CONNECTION_ERROR:
                return "Unable to connect to the server. Please check the network connection and try again.";
            case NETWORK_COMMUNICATION_ERROR:
                return "Communication with the server failed. Please try again.";
            case PROVIDER_READ_ERROR:
                return "Unable to read the survey data.";
            case PROVIDER_WRITE_ERROR:
                return "Unable to save the survey data.";
            case DATABASE_ERROR:
                return "A database error occurred.";
            case DATABASE_WRITE_ERROR:
                return "Unable to write to the database.";
            case DATABASE_READ_ERROR:
                return "Unable to read from the database.";
            case SURVEY_FATAL_ERROR:
                return "The survey could not continue because of an error.";
            case SURVEY_TECHNICAL_ERROR:
                return "A technical error occurred in the survey.";
            case SURVEY_SCREEN_LOAD_ERROR:
                return "Unable to load the survey screen.";
            default:
                return "An unexpected error occurred.";
        }
    }
}
