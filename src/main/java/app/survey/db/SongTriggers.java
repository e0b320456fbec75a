package app.survey.db;

/**
 * The trigger body uses literal names, so old.GHHUYPTHRR must keep matching SongColumns.idColumn's
 * name, and each WHERE column the name in its own column class.
 */
public abstract class SongTriggers {
    /**
     * Deletes the rows that hang off a deleted screen row: its AnswerColumns, ContactTable,
     * PlaylistColumns and LyricsColumns rows.
     */
    public static final String insertTrigger =
            "CREATE TRIGGER " + SurveyDatabase.responseTable + "_cu"
                    + " DELETE ON " + SurveyDatabase.responseTable
                    + " BEGIN"
                    + " DELETE FROM XPGOMIEIGL WHERE CUHPQGABNG = old.GHHUYPTHRR;"
                    + "DELETE FROM YOMIBBIBPZ WHERE VIYEEMCTHQ = old.GHHUYPTHRR;"
                    + "DELETE FROM WOJAJAAYHJ WHERE TSFRCSDMNR = old.GHHUYPTHRR;"
                    + "DELETE FROM KLJNVAVFDF WHERE PEFJWAVGEX = old.GHHUYPTHRR;"
                    + "END";

    /**
     * Uses the same trigger name as the create statement. IF EXISTS avoids an error when the
     * trigger is absent.
     */
    public static final String dropTriggerSql =
            "DROP TRIGGER IF EXISTS " + SurveyDatabase.responseTable + "_cu";
}
