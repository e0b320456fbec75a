package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for SurveyDatabase.imageTable. Every column is required.
 */
public abstract class PlaylistSongColumns {
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.imageTable, "NBVJKBNSBD", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    public static final WorkRequestBuilder playlistIdColumn = new WorkRequestBuilder(
            SurveyDatabase.imageTable, "XXAUDXXYHI", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder songIdColumn = new WorkRequestBuilder(
            SurveyDatabase.imageTable, "GAVMPCJXKY", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder positionColumn = new WorkRequestBuilder(
            SurveyDatabase.imageTable, "VRODUGFGDQ", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder trackCountColumn = new WorkRequestBuilder(
            SurveyDatabase.imageTable, "NILSQGNKTC", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder updatedAtColumn = new WorkRequestBuilder(
            SurveyDatabase.imageTable, "FRKUERDUKI", "INTEGER NOT NULL", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, playlistIdColumn, songIdColumn, positionColumn, trackCountColumn, updatedAtColumn
    };

    /**
     * The table as version 3 creates it, the same columns as allColumns.
     */
    public static final WorkRequestBuilder[] insertColumns = {
            idColumn, playlistIdColumn, songIdColumn, positionColumn, trackCountColumn, updatedAtColumn
    };
}
