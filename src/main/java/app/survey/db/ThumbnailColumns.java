package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for ThumbnailMapper.thumbnailTable, the media files downloaded for a survey.
 */
public abstract class ThumbnailColumns {
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            ThumbnailMapper.thumbnailTable, "EZGOLDQBOR", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    /**
     * Id of the owning SurveyDatabase.transitionTable row. Rows whose owner is gone are found with a
     * LEFT JOIN and removed by the callers.
     */
    public static final WorkRequestBuilder ownerIdColumn = new WorkRequestBuilder(
            ThumbnailMapper.thumbnailTable, "HYOYKEGIMG", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder fileNameColumn = new WorkRequestBuilder(
            ThumbnailMapper.thumbnailTable, "ZEYBEMQOJW", "NVARCHAR NOT NULL", 1);
    /**
     * A key of ThumbnailMapper.typeNames.
     */
    public static final WorkRequestBuilder typeColumn = new WorkRequestBuilder(
            ThumbnailMapper.thumbnailTable, "TNKCABOSWA", "NVARCHAR NOT NULL", 1);
    /**
     * Name of the stored file in the resource directory.
     */
    public static final WorkRequestBuilder uuidColumn = new WorkRequestBuilder(
            ThumbnailMapper.thumbnailTable, "MYRRWAXQYN", "NVARCHAR NOT NULL", 1);

    /**
     * The column order ThumbnailMapper.readRecord expects from a query.
     */
    public static final WorkRequestBuilder[] allColumns = {
            idColumn, ownerIdColumn, fileNameColumn, typeColumn, uuidColumn
    };
}
