package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for SurveyDatabase.settingTable: key and value pairs stored per screen row.
 */
public abstract class PlaylistColumns {
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.settingTable, "HWZLVATPEG", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    /**
     * Id of the owning SongColumns row; SongTriggers deletes by this literal name.
     */
    public static final WorkRequestBuilder nameColumn = new WorkRequestBuilder(
            SurveyDatabase.settingTable, "TSFRCSDMNR", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder createdColumn = new WorkRequestBuilder(
            SurveyDatabase.settingTable, "TIPBXPPLZN", "NVARCHAR NOT NULL", 1);
    public static final WorkRequestBuilder modifiedColumn = new WorkRequestBuilder(
            SurveyDatabase.settingTable, "MLNDWJALWG", "NVARCHAR NOT NULL", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, nameColumn, createdColumn, modifiedColumn
    };

    /**
     * The id is left out so SQLite assigns it. The placeholders bind nameColumn, createdColumn and
     * modifiedColumn in that order.
     */
    public static final String insertSql =
            "INSERT INTO " + SurveyDatabase.settingTable
                    + " (" + nameColumn + "," + createdColumn + "," + modifiedColumn
                    + ") VALUES (?, ?, ?)";
}
