package app.survey.db;

/**
 * The trigger body uses literal names, so old.VWKPYJQYKH must keep matching EventTable.idColumn's
 * name.
 */
public abstract class EventCleanupTriggers {
    // Deletes dependent rows when a row of this table is deleted.
    public static final String createTriggerSql =
            "CREATE TRIGGER " + SurveyDatabase.pageTable + "_cu"
                    + " DELETE ON " + SurveyDatabase.pageTable
                    + " BEGIN"
                    + " DELETE FROM QQBKAFFMSI WHERE OOSRAWDSTQ = old.VWKPYJQYKH;"
                    + "END";

    /**
     * Uses the same trigger name as the create statement. IF EXISTS avoids an error when the
     * trigger is absent.
     */
    public static final String dropTriggerSql =
            "DROP TRIGGER IF EXISTS " + SurveyDatabase.pageTable + "_cu";
}
