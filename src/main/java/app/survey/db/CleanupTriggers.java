package app.survey.db;

/**
 * The trigger body uses literal names, so old.ICEJFZBMVI must keep matching
 * AccountTable.idColumn's name.
 */
public abstract class CleanupTriggers {
    // Deletes dependent rows when a row of this table is deleted.
    public static final String createTriggerSql =
            "CREATE TRIGGER " + SurveyDatabase.surveyRecordTable + "_cu"
                    + " DELETE ON " + SurveyDatabase.surveyRecordTable
                    + " BEGIN"
                    + " DELETE FROM MHMEBVPUGX WHERE VBBKEVIRIZ = old.ICEJFZBMVI;"
                    + "END";

    public static final String dropTriggerSql =
            "DROP TRIGGER IF EXISTS " + SurveyDatabase.surveyRecordTable + "_cu";
}
