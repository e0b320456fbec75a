/*
 * Declares the columns of the table named by SurveyDatabase.surveyRecordTable as static
 * WorkRequestBuilder constants, each built from that table name, a column name, an SQL type
 * declaration and the number 1. allColumns gathers all five in declaration order, with the
 * auto-increment key first.
 */
package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

public abstract class AccountTable {
    /**
     * CleanupTriggers reads old.ICEJFZBMVI, this column's name, when a row of this table is
     * deleted, to remove matching dependent rows.
     */
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.surveyRecordTable, "ICEJFZBMVI", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    public static final WorkRequestBuilder firstColumn = new WorkRequestBuilder(
            SurveyDatabase.surveyRecordTable, "WBPJTUJMBK", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder secondColumn = new WorkRequestBuilder(
            SurveyDatabase.surveyRecordTable, "SIMVYFYXHO", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder thirdColumn = new WorkRequestBuilder(
            SurveyDatabase.surveyRecordTable, "XHETNGYKJD", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder fourthColumn = new WorkRequestBuilder(
            SurveyDatabase.surveyRecordTable, "ECYUXUNLHU", "NVARCHAR NOT NULL", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, firstColumn, secondColumn, thirdColumn, fourthColumn
    };
}
