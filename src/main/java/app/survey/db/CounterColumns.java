package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for SurveyDatabase.locationTable, the path of screens taken through a survey
 * result.
 */
public abstract class CounterColumns {
    public static final WorkRequestBuilder idColumn = new WorkRequestBuilder(
            SurveyDatabase.locationTable, "KVNSDJKVNS", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
    public static final WorkRequestBuilder recordIdColumn = new WorkRequestBuilder(
            SurveyDatabase.locationTable, "MOZWQZRKQZ", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder sourceIdColumn = new WorkRequestBuilder(
            SurveyDatabase.locationTable, "PCZPPLPRDS", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder targetIdColumn = new WorkRequestBuilder(
            SurveyDatabase.locationTable, "SOSALGXOJV", "INTEGER NOT NULL", 1);
    public static final WorkRequestBuilder optionalSourceIdColumn = new WorkRequestBuilder(
            SurveyDatabase.locationTable, "KLWQRKEUFO", "INTEGER", 1);
    /**
     * Added in version 6.
     */
    public static final WorkRequestBuilder optionalTargetIdColumn = new WorkRequestBuilder(
            SurveyDatabase.locationTable, "ORXGOLMFWH", "INTEGER", 1);

    public static final WorkRequestBuilder[] allColumns = {
            idColumn, recordIdColumn, sourceIdColumn, targetIdColumn, optionalSourceIdColumn,
            optionalTargetIdColumn
    };

    /**
     * The table as version 2 creates it, without optionalTargetIdColumn.
     */
    public static final WorkRequestBuilder[] insertColumns = {
            idColumn, recordIdColumn, sourceIdColumn, targetIdColumn, optionalSourceIdColumn
    };
}
