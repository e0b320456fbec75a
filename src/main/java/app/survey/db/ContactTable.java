/*
 * Declares the six columns of the SurveyDatabase.optionTable table as WorkRequestBuilder constants
 * and builds an INSERT statement from them. The statement names its columns through string
 * concatenation, so it relies on WorkRequestBuilder's toString giving the column name. allColumns
 * keeps the auto-increment key first, followed by the data columns in declaration order.
 */
package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

public abstract class ContactTable {
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.optionTable, "RSRRXWYTER", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    public static final WorkRequestBuilder firstColumn = new WorkRequestBuilder(
            SurveyDatabase.optionTable, "YZQJEPUUPM", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder secondColumn = new WorkRequestBuilder(
            SurveyDatabase.optionTable, "VIYEEMCTHQ", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder thirdColumn = new WorkRequestBuilder(
            SurveyDatabase.optionTable, "GQFTXMUQLO", "NVARCHAR NOT NULL", 1);
    /**
     * This column and fifthColumn are declared without NOT NULL, so they may be stored as null.
     */
    public static final WorkRequestBuilder fourthColumn = new WorkRequestBuilder(
            SurveyDatabase.optionTable, "NVKLJASKJN", "NVARCHAR", 1);
    public static final WorkRequestBuilder fifthColumn = new WorkRequestBuilder(
            SurveyDatabase.optionTable, "VKNLKFNVSF", "NVARCHAR", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, firstColumn, secondColumn, thirdColumn, fourthColumn, fifthColumn
    };

    /**
     * The key is omitted and left to AUTOINCREMENT; the five placeholders bind firstColumn through
     * fifthColumn in order, and only the last two accept null.
     */
    public static final String insertSql =
            "INSERT INTO " + SurveyDatabase.optionTable
                    + " (" + firstColumn + "," + secondColumn + "," + thirdColumn + "," + fourthColumn + "," + fifthColumn
                    + ") VALUES (?, ?, ?, ?, ?)";
}
