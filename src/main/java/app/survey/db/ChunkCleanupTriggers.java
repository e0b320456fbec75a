/*
 * Holds the SQL to create and drop a delete trigger named SurveyDatabase.sectionTable plus "_cu".
 * The trigger uses the deleted row's PWFBXVHXHH value, the name of TrackTable.idColumn, to delete
 * dependent rows in two tables.
 */
package app.survey.db;

public abstract class ChunkCleanupTriggers {
    // Deletes dependent rows when a row of this table is deleted.
    public static final String createTriggerSql =
            "CREATE TRIGGER " + SurveyDatabase.sectionTable + "_cu"
                    + " DELETE ON " + SurveyDatabase.sectionTable
                    + " BEGIN"
                    + " DELETE FROM NHYDEBFVLS WHERE XGBLXMQVJT = old.PWFBXVHXHH;"
                    + "DELETE FROM ZTHHCRCFZH WHERE CGBXOCGKVW = old.PWFBXVHXHH;"
                    + "END";

    /**
     * IF EXISTS keeps this drop from failing when no such trigger exists.
     */
    public static final String dropTriggerSql =
            "DROP TRIGGER IF EXISTS " + SurveyDatabase.sectionTable + "_cu";
}
