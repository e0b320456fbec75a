package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for SurveyDatabase.syncTable: name and value pairs stored per survey.
 */
public abstract class GenreColumns {
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.syncTable, "MEYOZRHPDI", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    /**
     * The owning row of SurveyDatabase.transitionTable. SurveyTriggers and SurveyLoader use this
     * literal name.
     */
    public static final WorkRequestBuilder surveyIdColumn = new WorkRequestBuilder(
            SurveyDatabase.syncTable, "GZORYNPTGA", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder nameColumn = new WorkRequestBuilder(
            SurveyDatabase.syncTable, "LHBKDWFNZQ", "NVARCHAR NOT NULL", 1);
    public static final WorkRequestBuilder valueColumn = new WorkRequestBuilder(
            SurveyDatabase.syncTable, "OZYZZKVWZC", "NVARCHAR NOT NULL", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, surveyIdColumn, nameColumn, valueColumn
    };

    /**
     * The id is left out so SQLite assigns it. The placeholders bind surveyIdColumn, nameColumn and
     * valueColumn in that order, and none may be null.
     */
    public static final String insertSql =
            "INSERT INTO " + SurveyDatabase.syncTable
                    + " (" + surveyIdColumn + "," + nameColumn + "," + valueColumn
                    + ") VALUES (?, ?, ?)";
}
