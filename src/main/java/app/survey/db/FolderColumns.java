package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for SurveyDatabase.ruleTable, one row per screen result of a downloaded
 * baseline.
 */
public abstract class FolderColumns {
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.ruleTable, "RPOSZLKRUW", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    /**
     * Id of the owning EventTable row. EventCleanupTriggers deletes by this literal name.
     */
    public static final WorkRequestBuilder answerIdColumn = new WorkRequestBuilder(
            SurveyDatabase.ruleTable, "OOSRAWDSTQ", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder screenCustomIdColumn = new WorkRequestBuilder(
            SurveyDatabase.ruleTable, "TJAUSDCAFA", "NVARCHAR NOT NULL", 1);
    public static final WorkRequestBuilder questionCustomIdColumn = new WorkRequestBuilder(
            SurveyDatabase.ruleTable, "WRNVAJMTFR", "NVARCHAR", 1);
    public static final WorkRequestBuilder answerCustomIdColumn = new WorkRequestBuilder(
            SurveyDatabase.ruleTable, "IWJCFAWDOB", "NVARCHAR", 1);
    public static final WorkRequestBuilder answerTextColumn = new WorkRequestBuilder(
            SurveyDatabase.ruleTable, "CLEHXTPKXZ", "NVARCHAR", 1);
    public static final WorkRequestBuilder loopIterationColumn = new WorkRequestBuilder(
            SurveyDatabase.ruleTable, "TEUCPYJVDZ", "INTEGER", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, answerIdColumn, screenCustomIdColumn, questionCustomIdColumn,
            answerCustomIdColumn, answerTextColumn, loopIterationColumn
    };

    /**
     * The table as version 5 creates it. No column was added later, so this lists the same columns
     * as allColumns.
     */
    public static final WorkRequestBuilder[] insertColumns = {
            idColumn, answerIdColumn, screenCustomIdColumn, questionCustomIdColumn,
            answerCustomIdColumn, answerTextColumn, loopIterationColumn
    };
}
