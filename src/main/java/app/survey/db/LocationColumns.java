/*
 * Holds nine static column objects for the project table, plus two arrays that list them.
 */
package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for SurveyDatabase.projectTable. Two required integers and two required text
 * columns follow the row id.
 */
public abstract class LocationColumns {

  public final static WorkRequestBuilder rowIdColumn = new WorkRequestBuilder(SurveyDatabase.projectTable, "AABVSDHBJD", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
  public final static WorkRequestBuilder requiredIntColumnB = new WorkRequestBuilder(SurveyDatabase.projectTable, "VMKLSDMVVD", "INTEGER NOT NULL", 1);
  public final static WorkRequestBuilder requiredIntColumnC = new WorkRequestBuilder(SurveyDatabase.projectTable, "LKLKMSDVVD", "INTEGER NOT NULL", 1);
  public final static WorkRequestBuilder requiredTextColumnD = new WorkRequestBuilder(SurveyDatabase.projectTable, "IROEJGOWIF", "NVARCHAR NOT NULL", 1);
  public final static WorkRequestBuilder requiredTextColumnE = new WorkRequestBuilder(SurveyDatabase.projectTable, "NNKJNCDCCC", "NVARCHAR NOT NULL", 1);
  /**
   * The four trailing integer columns have no NOT NULL, so a row may leave them NULL.
   */
  public final static WorkRequestBuilder intColumnF = new WorkRequestBuilder(SurveyDatabase.projectTable, "RRIOIJFDFF", "INTEGER", 1);
  public final static WorkRequestBuilder intColumnG = new WorkRequestBuilder(SurveyDatabase.projectTable, "SOMVODNVDV", "INTEGER", 1);
  public final static WorkRequestBuilder intColumnH = new WorkRequestBuilder(SurveyDatabase.projectTable, "EERFFDVDVD", "INTEGER", 1);
  public final static WorkRequestBuilder intColumnI = new WorkRequestBuilder(SurveyDatabase.projectTable, "NVJKJSDVDV", "INTEGER", 1);

  /**
   * Both arrays hold the same nine objects in declaration order, with the row id first.
   */
  public final static WorkRequestBuilder[] allColumns = new WorkRequestBuilder[]{
      rowIdColumn, requiredIntColumnB, requiredIntColumnC, requiredTextColumnD,
      requiredTextColumnE, intColumnF, intColumnG, intColumnH, intColumnI
  };
  /**
   * This is a separate array object from allColumns, so replacing an element of one leaves the
   * other unchanged, while the column objects themselves are shared.
   */
  public final static WorkRequestBuilder[] allColumnsCopy = new WorkRequestBuilder[]{
      rowIdColumn, requiredIntColumnB, requiredIntColumnC, requiredTextColumnD,
      requiredTextColumnE, intColumnF, intColumnG, intColumnH, intColumnI
  };
}
