/*
 * Declares the six columns of the SurveyDatabase.sectionTable table as WorkRequestBuilder
 * constants and groups them into two arrays. The ChunkCleanupTriggers trigger runs on deletes from
 * this table and depends on the names of idColumn and thirdColumn.
 */
package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

public abstract class TrackTable {
    /**
     * ChunkCleanupTriggers reads old.PWFBXVHXHH to find dependent rows when a row here is deleted.
     */
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.sectionTable, "PWFBXVHXHH", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    public static final WorkRequestBuilder firstColumn = new WorkRequestBuilder(
            SurveyDatabase.sectionTable, "SWHEQLFJHM", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder secondColumn = new WorkRequestBuilder(
            SurveyDatabase.sectionTable, "MCBYRPFPLM", "INTEGER", 1);
    /**
     * XGBLXMQVJT is the match column in the first DELETE of the ChunkCleanupTriggers trigger; like
     * secondColumn it has no NOT NULL, so it may be null.
     */
    public static final WorkRequestBuilder thirdColumn = new WorkRequestBuilder(
            SurveyDatabase.sectionTable, "XGBLXMQVJT", "INTEGER", 1);
    public static final WorkRequestBuilder fourthColumn = new WorkRequestBuilder(
            SurveyDatabase.sectionTable, "LXPMHLLADL", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder fifthColumn = new WorkRequestBuilder(
            SurveyDatabase.sectionTable, "KJVNADFVDF", "INTEGER NOT NULL DEFAULT 0", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, firstColumn, secondColumn, thirdColumn, fourthColumn, fifthColumn
    };

    /**
     * Ends at fourthColumn; fifthColumn gets 0 from its DEFAULT when an INSERT names only these
     * columns.
     */
    public static final WorkRequestBuilder[] insertColumns = {
            idColumn, firstColumn, secondColumn, thirdColumn, fourthColumn
    };
}
