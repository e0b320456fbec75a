package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for SurveyDatabase.skipRuleTable, one row per screen visited in a survey
 * result.
 */
public abstract class HistoryColumns {
    /**
     * ScreenColumns.requiredIntColumnB points at this id; HistoryTriggers removes those rows.
     */
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.skipRuleTable, "WUPJTKLVMC", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    /**
     * Id of the owning SurveyDatabase.userTable row. DeleteTriggers and the ix_SR001 index use this
     * literal name.
     */
    public static final WorkRequestBuilder recordIdColumn = new WorkRequestBuilder(
            SurveyDatabase.skipRuleTable, "NEHRVJEVQM", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder questionIdColumn = new WorkRequestBuilder(
            SurveyDatabase.skipRuleTable, "FGKENYXTCL", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder timestampColumn = new WorkRequestBuilder(
            SurveyDatabase.skipRuleTable, "TKNZICTBNS", "TIMESTAMP NOT NULL", 1);
    /**
     * A boolean stored as 0 or 1; toAnswerRecordValues puts it under this literal name.
     */
    public static final WorkRequestBuilder completeColumn = new WorkRequestBuilder(
            SurveyDatabase.skipRuleTable, "IOGHATBBQE", "INTEGER NOT NULL DEFAULT 0", 1);
    /**
     * Added in version 3. The next four were added in version 14 and sortOrderColumn in version 19.
     */
    public static final WorkRequestBuilder scoreColumn = new WorkRequestBuilder(
            SurveyDatabase.skipRuleTable, "PRUXJJZHNW", "INTEGER", 1);
    public static final WorkRequestBuilder codeColumn = new WorkRequestBuilder(
            SurveyDatabase.skipRuleTable, "RFCJJQHFXN", "NVARCHAR", 1);
    public static final WorkRequestBuilder titleColumn = new WorkRequestBuilder(
            SurveyDatabase.skipRuleTable, "MLVGYNZVOX", "NVARCHAR NOT NULL DEFAULT ''", 1);
    public static final WorkRequestBuilder descriptionColumn = new WorkRequestBuilder(
            SurveyDatabase.skipRuleTable, "AHADLZSEKT", "NVARCHAR", 1);
    public static final WorkRequestBuilder referenceColumn = new WorkRequestBuilder(
            SurveyDatabase.skipRuleTable, "LWHQONQATB", "NVARCHAR NOT NULL DEFAULT ''", 1);
    public static final WorkRequestBuilder sortOrderColumn = new WorkRequestBuilder(
            SurveyDatabase.skipRuleTable, "ZXTZRDOFTA", "INTEGER", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, recordIdColumn, questionIdColumn, timestampColumn, completeColumn, scoreColumn,
            codeColumn, titleColumn, descriptionColumn, referenceColumn, sortOrderColumn
    };
}
