package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for SurveyDatabase.photoTable, the text lines of a screen's choice list.
 */
public abstract class LyricsColumns {
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.photoTable, "OIFDNVSJKD", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    /**
     * Id of the owning SongColumns row; SongTriggers deletes by this literal name.
     */
    public static final WorkRequestBuilder questionIdColumn = new WorkRequestBuilder(
            SurveyDatabase.photoTable, "PEFJWAVGEX", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder textColumn = new WorkRequestBuilder(
            SurveyDatabase.photoTable, "QBSZVWTOBP", "NVARCHAR NOT NULL", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, questionIdColumn, textColumn
    };

    /**
     * The table as version 9 creates it, the same columns as allColumns.
     */
    public static final WorkRequestBuilder[] insertColumns = {
            idColumn, questionIdColumn, textColumn
    };

    /**
     * The id is left out so SQLite assigns it. The placeholders bind questionIdColumn and then
     * textColumn.
     */
    public static final String insertSql =
            "INSERT INTO " + SurveyDatabase.photoTable
                    + " (" + questionIdColumn + "," + textColumn
                    + ") VALUES (?, ?)";
}
