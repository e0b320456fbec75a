/*
 * Declares the four columns of the SurveyDatabase.surveyTable table as WorkRequestBuilder
 * constants and a three-placeholder INSERT built from them by string concatenation.
 */
package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

public abstract class PhotoTable {
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.surveyTable, "LGAKHDKVFX", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    public static final WorkRequestBuilder firstColumn = new WorkRequestBuilder(
            SurveyDatabase.surveyTable, "SRXSAJIUYZ", "INTEGER NOT NULL", 1);
    /**
     * CleanupTriggers deletes rows whose VBBKEVIRIZ equals the id of a deleted AccountTable row.
     */
    public static final WorkRequestBuilder secondColumn = new WorkRequestBuilder(
            SurveyDatabase.surveyTable, "VBBKEVIRIZ", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder thirdColumn = new WorkRequestBuilder(
            SurveyDatabase.surveyTable, "SHRZKSZZZH", "NVARCHAR NOT NULL", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, firstColumn, secondColumn, thirdColumn
    };

    /**
     * Omits idColumn so AUTOINCREMENT assigns it; the placeholders bind firstColumn, secondColumn
     * and thirdColumn in order.
     */
    public static final String insertSql =
            "INSERT INTO " + SurveyDatabase.surveyTable
                    + " (" + firstColumn + "," + secondColumn + "," + thirdColumn
                    + ") VALUES (?, ?, ?)";
}
