/*
 * Declares the twelve columns of the SurveyDatabase.questionTable table as WorkRequestBuilder
 * constants and groups them into two arrays. Each constant pairs the table name with a column
 * name, an SQL type declaration and the number 1. allColumns lists every column in declaration
 * order; insertColumns stops at eighthColumn.
 */
package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

public abstract class ItemTable {
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.questionTable, "MPHZSLUYDF", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    public static final WorkRequestBuilder firstColumn = new WorkRequestBuilder(
            SurveyDatabase.questionTable, "SWFQQVTVVY", "INTEGER NOT NULL", 1);
    /**
     * CGBXOCGKVW is also the match column in the second DELETE of the ChunkCleanupTriggers
     * trigger, which compares it to the id of a deleted SurveyDatabase.sectionTable row.
     */
    public static final WorkRequestBuilder secondColumn = new WorkRequestBuilder(
            SurveyDatabase.questionTable, "CGBXOCGKVW", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder thirdColumn = new WorkRequestBuilder(
            SurveyDatabase.questionTable, "YCLISGSVEK", "INTEGER NOT NULL", 1);
    /**
     * This column and fifthColumn are declared without NOT NULL, so either may be stored as null.
     */
    public static final WorkRequestBuilder fourthColumn = new WorkRequestBuilder(
            SurveyDatabase.questionTable, "UGCSFAKWEB", "INTEGER", 1);
    public static final WorkRequestBuilder fifthColumn = new WorkRequestBuilder(
            SurveyDatabase.questionTable, "TOJUUWGMUA", "INTEGER", 1);
    public static final WorkRequestBuilder sixthColumn = new WorkRequestBuilder(
            SurveyDatabase.questionTable, "SARDEBQAQT", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder seventhColumn = new WorkRequestBuilder(
            SurveyDatabase.questionTable, "UDPKLUIEII", "NVARCHAR NOT NULL", 1);
    public static final WorkRequestBuilder eighthColumn = new WorkRequestBuilder(
            SurveyDatabase.questionTable, "OJNVADVFDV", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder ninthColumn = new WorkRequestBuilder(
            SurveyDatabase.questionTable, "KMVASLKMVD", "NVARCHAR", 1);
    /**
     * This column and eleventhColumn are NOT NULL but have DEFAULT 0, so an INSERT may omit them
     * without breaking the constraint.
     */
    public static final WorkRequestBuilder tenthColumn = new WorkRequestBuilder(
            SurveyDatabase.questionTable, "IOADSNVSDJ", "INTEGER NOT NULL DEFAULT 0", 1);
    public static final WorkRequestBuilder eleventhColumn = new WorkRequestBuilder(
            SurveyDatabase.questionTable, "VSVKJNKJNS", "INTEGER NOT NULL DEFAULT 0", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, firstColumn, secondColumn, thirdColumn, fourthColumn,
            fifthColumn, sixthColumn, seventhColumn, eighthColumn, ninthColumn,
            tenthColumn, eleventhColumn
    };

    /**
     * Ends at eighthColumn; ninthColumn becomes null and tenthColumn and eleventhColumn become 0
     * when an INSERT names only these columns.
     */
    public static final WorkRequestBuilder[] insertColumns = {
            idColumn, firstColumn, secondColumn, thirdColumn, fourthColumn,
            fifthColumn, sixthColumn, seventhColumn, eighthColumn
    };
}
