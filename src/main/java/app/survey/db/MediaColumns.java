package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for MediaMapper.tableName, the files attached to survey results.
 */
public abstract class MediaColumns {
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            MediaMapper.tableName, "UYYBKANMAY", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    /**
     * Id of the owning SurveyDatabase.userTable row. Rows whose owner is gone are found with a LEFT
     * JOIN and removed by the callers.
     */
    public static final WorkRequestBuilder widthColumn = new WorkRequestBuilder(
            MediaMapper.tableName, "XAPAOHBKHS", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder heightColumn = new WorkRequestBuilder(
            MediaMapper.tableName, "BUEKBWGOIX", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder titleColumn = new WorkRequestBuilder(
            MediaMapper.tableName, "BMBSKKNTCD", "NVARCHAR NOT NULL", 1);
    /**
     * A key of MediaMapper.typeByName.
     */
    public static final WorkRequestBuilder typeColumn = new WorkRequestBuilder(
            MediaMapper.tableName, "GXNXDYVVBR", "NVARCHAR NOT NULL", 1);
    /**
     * Name of the stored file in the resource directory.
     */
    public static final WorkRequestBuilder pathColumn = new WorkRequestBuilder(
            MediaMapper.tableName, "HOOLSIKRYB", "NVARCHAR NOT NULL", 1);

    /**
     * The column order MediaMapper.readRecord expects from a query.
     */
    public static final WorkRequestBuilder[] allColumns = {
            idColumn, widthColumn, heightColumn, titleColumn, typeColumn, pathColumn
    };
}
