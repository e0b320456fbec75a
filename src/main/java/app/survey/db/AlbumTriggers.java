package app.survey.db;

/**
 * The trigger body uses literal names, so old.CZUUKCUTXZ must keep matching AlbumColumns.idColumn's
 * name, KJVNADFVDF TrackTable.fifthColumn's and OJNVADVFDV ItemTable.eighthColumn's.
 */
public abstract class AlbumTriggers {
    /**
     * Deletes the condition groups and conditions of a deleted rule. Groups are matched on the
     * owning rule, so nested groups go too; ChunkCleanupTriggers then runs for each deleted group.
     */
    public static final String insertTrigger =
            "CREATE TRIGGER " + SurveyDatabase.logTable + "_cu"
                    + " DELETE ON " + SurveyDatabase.logTable
                    + " BEGIN"
                    + " DELETE FROM NHYDEBFVLS WHERE KJVNADFVDF = old.CZUUKCUTXZ;"
                    + "DELETE FROM ZTHHCRCFZH WHERE OJNVADVFDV = old.CZUUKCUTXZ;"
                    + "END";

    /**
     * IF EXISTS keeps this from failing when the trigger is absent.
     */
    public static final String dropTriggerSql =
            "DROP TRIGGER IF EXISTS " + SurveyDatabase.logTable + "_cu";
}
