/*
 * Declares three column definitions for a table keyed by SettingKeys.storageKey rather than by a
 * SurveyDatabase table name: an autoincrement row id, a required text column and a nullable text
 * column.
 */
package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

public abstract class DeviceColumns {

   public final static WorkRequestBuilder rowIdColumn = new WorkRequestBuilder(SettingKeys.storageKey, "CNIQHBYHOA", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
   public final static WorkRequestBuilder requiredTextColumnB = new WorkRequestBuilder(SettingKeys.storageKey, "CWAEXFJPVJ", "NVARCHAR NOT NULL", 1);
   public final static WorkRequestBuilder textColumnC = new WorkRequestBuilder(SettingKeys.storageKey, "EPEQUEITSQ", "NVARCHAR", 1);

   public final static WorkRequestBuilder[] allColumns = new WorkRequestBuilder[]{
       rowIdColumn, requiredTextColumnB, textColumnC
   };

}
