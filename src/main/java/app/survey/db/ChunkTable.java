/*
 * Declares the columns of the SurveyDatabase.conditionTable table as WorkRequestBuilder constants,
 * groups them into two arrays, and builds a parameterised INSERT from them. The insert text is
 * made by string concatenation, so the column names in it are whatever WorkRequestBuilder's
 * toString returns.
 */
package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

public abstract class ChunkTable {
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.conditionTable, "VLFROGSTSL", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    public static final WorkRequestBuilder firstColumn = new WorkRequestBuilder(
            SurveyDatabase.conditionTable, "UZPTUNFEJD", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder secondColumn = new WorkRequestBuilder(
            SurveyDatabase.conditionTable, "CUNJJMBSBU", "INTEGER NOT NULL", 1);
    /**
     * DEFAULT 0 fills this column when an INSERT leaves it out.
     */
    public static final WorkRequestBuilder thirdColumn = new WorkRequestBuilder(
            SurveyDatabase.conditionTable, "NROHWAMRFZ", "INTEGER NOT NULL DEFAULT 0", 1);
    public static final WorkRequestBuilder fourthColumn = new WorkRequestBuilder(
            SurveyDatabase.conditionTable, "NVJAVKJNVS", "INTEGER", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, firstColumn, secondColumn, thirdColumn, fourthColumn
    };

    /**
     * Lists the key and the first three columns; the nullable fourthColumn is not in this array.
     */
    public static final WorkRequestBuilder[] insertColumns = {
            idColumn, firstColumn, secondColumn, thirdColumn
    };

    /**
     * The key is left out so the database's AUTOINCREMENT assigns it; the four ? placeholders bind
     * firstColumn, secondColumn, thirdColumn and fourthColumn in that order.
     */
    public static final String insertSql =
            "INSERT INTO " + SurveyDatabase.conditionTable
                    + " (" + firstColumn + "," + secondColumn + "," + thirdColumn + "," + fourthColumn
                    + ") VALUES (?, ?, ?, ?)";
}
