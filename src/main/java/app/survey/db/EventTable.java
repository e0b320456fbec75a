/*
 * Declares the seven columns of the SurveyDatabase.pageTable table as WorkRequestBuilder
 * constants, each built from the table name, a column name, an SQL type and the number 1.
 * EventCleanupTriggers reads old.VWKPYJQYKH, the name of idColumn, when a row here is deleted, to
 * remove matching rows elsewhere.
 */
package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

public abstract class EventTable {
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.pageTable, "VWKPYJQYKH", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    public static final WorkRequestBuilder firstColumn = new WorkRequestBuilder(
            SurveyDatabase.pageTable, "OYFVCIVMVS", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder secondColumn = new WorkRequestBuilder(
            SurveyDatabase.pageTable, "RKYRJDWNDE", "NVARCHAR NOT NULL", 1);
    public static final WorkRequestBuilder thirdColumn = new WorkRequestBuilder(
            SurveyDatabase.pageTable, "KGMYZMSHIG", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder fourthColumn = new WorkRequestBuilder(
            SurveyDatabase.pageTable, "DCQWKAWOOR", "NVARCHAR NOT NULL", 1);
    /**
     * The only column here declared without NOT NULL, so a row may carry no timestamp.
     */
    public static final WorkRequestBuilder timestampColumn = new WorkRequestBuilder(
            SurveyDatabase.pageTable, "EEWOSGZPJI", "TIMESTAMP", 1);
    /**
     * DEFAULT 0 supplies the value when an INSERT does not name this column.
     */
    public static final WorkRequestBuilder sixthColumn = new WorkRequestBuilder(
            SurveyDatabase.pageTable, "FLSBBBGFEJ", "INTEGER NOT NULL DEFAULT 0", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, firstColumn, secondColumn, thirdColumn, fourthColumn, timestampColumn, sixthColumn
    };

    /**
     * Holds the same seven columns, in the same order, as allColumns.
     */
    public static final WorkRequestBuilder[] insertColumns = {
            idColumn, firstColumn, secondColumn, thirdColumn, fourthColumn, timestampColumn, sixthColumn
    };
}
