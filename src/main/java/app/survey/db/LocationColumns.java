package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for DatabaseHelper.locationTable. Two required integers and two required text
 * columns follow the row id.
 */
public abstract class LocationColumns {

  public final static WorkRequestBuilder rowIdColumn = new WorkRequestBuilder(DatabaseHelper.locationTable, "AABVSDHBJD", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
  public final static WorkRequestBuilder requiredIntColumnB = new WorkRequestBuilder(DatabaseHelper.locationTable, "VMKLSDMVVD", "INTEGER NOT NULL", 1);
  public final static WorkRequestBuilder requiredIntColumnC = new WorkRequestBuilder(DatabaseHelper.locationTable, "LKLKMSDVVD", "INTEGER NOT NULL", 1);
  public final static WorkRequestBuilder requiredTextColumnD = new WorkRequestBuilder(DatabaseHelper.locationTable, "IROEJGOWIF", "NVARCHAR NOT NULL", 1);
  public final static WorkRequestBuilder requiredTextColumnE = new WorkRequestBuilder(DatabaseHelper.locationTable, "NNKJNCDCCC", "NVARCHAR NOT NULL", 1);
  /**
   * Four nullable integers with no default end the row.
   */
  public final static WorkRequestBuilder intColumnF = new WorkRequestBuilder(DatabaseHelper.locationTable, "RRIOIJFDFF", "INTEGER", 1);
  public final static WorkRequestBuilder intColumnG = new WorkRequestBuilder(DatabaseHelper.locationTable, "SOMVODNVDV", "INTEGER", 1);
  public final static WorkRequestBuilder intColumnH = new WorkRequestBuilder(DatabaseHelper.locationTable, "EERFFDVDVD", "INTEGER", 1);
  public final static WorkRequestBuilder intColumnI = new WorkRequestBuilder(DatabaseHelper.locationTable, "NVJKJSDVDV", "INTEGER", 1);

  public final static WorkRequestBuilder[] allColumns = new WorkRequestBuilder[]{
      rowIdColumn, requiredIntColumnB, requiredIntColumnC, requiredTextColumnD,
      requiredTextColumnE, intColumnF, intColumnG, intColumnH, intColumnI
  };
  /**
   * Holds the same nine columns in the same order as allColumns, but as a separate array, so
   * editing one does not change the other. Both must be kept in step.
   */
  public final static WorkRequestBuilder[] allColumnsCopy = new WorkRequestBuilder[]{
      rowIdColumn, requiredIntColumnB, requiredIntColumnC, requiredTextColumnD,
      requiredTextColumnE, intColumnF, intColumnG, intColumnH, intColumnI
  };
}
