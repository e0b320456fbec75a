package app.survey.db;

/**
 * The trigger body uses literal names, so old.WUPJTKLVMC must keep matching
 * HistoryColumns.idColumn's name and CKERMMYCMZ ScreenColumns.requiredIntColumnB's.
 */
public abstract class HistoryTriggers {
    // Deletes the answer rows of a deleted screen result row.
    public static final String insertTrigger =
            "CREATE TRIGGER " + SurveyDatabase.skipRuleTable + "_cu"
                    + " DELETE ON " + SurveyDatabase.skipRuleTable
                    + " BEGIN"
                    + " DELETE FROM CFRACUAFRG WHERE CKERMMYCMZ = old.WUPJTKLVMC;"
                    + "END";

    /**
     * IF EXISTS keeps this from failing when the trigger is absent.
     */
    public static final String dropTriggerSql =
            "DROP TRIGGER IF EXISTS " + SurveyDatabase.skipRuleTable + "_cu";
}
