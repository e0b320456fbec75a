package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for SurveyDatabase.responseTable, one row per screen of a survey.
 */
public abstract class SongColumns {
    /**
     * Other tables point at a screen row through this id: AnswerColumns.requiredIntColumnC,
     * ContactTable.secondColumn, PlaylistColumns.nameColumn and LyricsColumns.questionIdColumn;
     * SongTriggers removes those rows.
     */
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "GHHUYPTHRR", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    public static final WorkRequestBuilder recordIdColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "TYKIZELWYL", "INTEGER NOT NULL", 1);
    /**
     * The owning row of SurveyDatabase.transitionTable. SurveyTriggers deletes by this literal name.
     */
    public static final WorkRequestBuilder surveyIdColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "IHOHQEOWCF", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder startedAtColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "ABIYHOQKYZ", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder endedAtColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "KAHWVJTDBN", "NVARCHAR NOT NULL", 1);
    public static final WorkRequestBuilder titleColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "TGPUZKACSA", "NVARCHAR NOT NULL", 1);
    public static final WorkRequestBuilder subtitleColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "KAHJJNMGOT", "NVARCHAR NOT NULL", 1);
    /**
     * A boolean stored as 0 or 1; writers put the Boolean under this literal name.
     */
    public static final WorkRequestBuilder completeColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "VMHOZWWVXF", "INTEGER NOT NULL DEFAULT 0", 1);
    public static final WorkRequestBuilder durationColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "VXVLNHWBXS", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder scoreColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "ILIMHGRENV", "INTEGER", 1);
    public static final WorkRequestBuilder codeColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "LXJVTCFDAG", "NVARCHAR NOT NULL", 1);
    /**
     * The columns from here on were added by upgrades (versions 2, 4, 14, 16, 17 and 21), so each is
     * nullable or has a default.
     */
    public static final WorkRequestBuilder rankColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "BVMAKWQMLD", "INTEGER", 1);
    /**
     * The loop container a screen belongs to: LoopScreen and SurveyFlowController select a loop's
     * screens by this column.
     */
    public static final WorkRequestBuilder sizeColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "VNWOKZBDST", "INTEGER", 1);
    public static final WorkRequestBuilder countColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "FVBZVVJWYX", "INTEGER", 1);
    /**
     * Matched against FolderColumns.screenCustomIdColumn to find a screen's baseline results.
     */
    public static final WorkRequestBuilder uuidColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "KWGQAKRAHH", "NVARCHAR", 1);
    public static final WorkRequestBuilder ownerIdColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "LLYQXNWBRY", "NVARCHAR", 1);
    /**
     * Added in version 16 and filled from sizeColumn for the rows that existed then.
     */
    public static final WorkRequestBuilder deviceIdColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "ECXIYZIATX", "INTEGER", 1);
    public static final WorkRequestBuilder hashColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "OITTECHKLO", "INTEGER", 1);
    /**
     * Required, but added by ALTER TABLE, which needs a default for a NOT NULL column.
     */
    public static final WorkRequestBuilder commentColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "OMBCJHFPTW", "NVARCHAR NOT NULL DEFAULT ''", 1);
    public static final WorkRequestBuilder attemptsColumn = new WorkRequestBuilder(
            SurveyDatabase.responseTable, "NFFJTBXRBW", "NVARCHAR", 1);

    /**
     * All 20 columns in declaration order, the order readSurvey reads them in.
     */
    public static final WorkRequestBuilder[] allColumns = {
            idColumn, recordIdColumn, surveyIdColumn, startedAtColumn, endedAtColumn, titleColumn,
            subtitleColumn, completeColumn, durationColumn, scoreColumn, codeColumn, rankColumn,
            sizeColumn, countColumn, uuidColumn, ownerIdColumn, deviceIdColumn, hashColumn,
            commentColumn, attemptsColumn
    };
}
