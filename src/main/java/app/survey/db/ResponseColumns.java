/*
 * Declares the twenty-one columns of the user table and lists them in allColumns, row id first.
 * Its row id name is the one DeleteTriggers reads as old.UEQSJRZHBD, so deleting a user-table row
 * also removes matching rows from two other tables.
 */
package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for SurveyDatabase.userTable. Each entry gives the table, the column name and
 * its SQL type with constraints. The last argument is 1 for every column.
 */
public abstract class ResponseColumns {

  /**
   * DeleteTriggers repeats this literal name instead of reading this field, so a rename here must
   * also change the trigger text to keep the two in step.
   */
  public final static WorkRequestBuilder rowIdColumn = new WorkRequestBuilder(SurveyDatabase.userTable, "UEQSJRZHBD", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
  /**
   * Columns B, E, F, G through J and M are NOT NULL with no default, so every insert must supply
   * these eight values.
   */
  public final static WorkRequestBuilder requiredIntColumnB = new WorkRequestBuilder(SurveyDatabase.userTable, "FOURVWZHYX", "INTEGER NOT NULL", 1);
  /**
   * C, D, K, L and N default to 0, so an insert that leaves them out of its column list stores 0.
   * Binding NULL to them still fails.
   */
  public final static WorkRequestBuilder defaultZeroIntColumnC = new WorkRequestBuilder(SurveyDatabase.userTable, "DNZWULAUCE", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnD = new WorkRequestBuilder(SurveyDatabase.userTable, "QFVUJCIKJD", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder requiredTimestampColumnE = new WorkRequestBuilder(SurveyDatabase.userTable, "LEFONFBFPX", "TIMESTAMP NOT NULL", 1);
  public final static WorkRequestBuilder requiredTimestampColumnF = new WorkRequestBuilder(SurveyDatabase.userTable, "NZRDNAWFZM", "TIMESTAMP NOT NULL", 1);
  public final static WorkRequestBuilder requiredRealColumnG = new WorkRequestBuilder(SurveyDatabase.userTable, "MTHJDAZLNS", "REAL NOT NULL", 1);
  public final static WorkRequestBuilder requiredRealColumnH = new WorkRequestBuilder(SurveyDatabase.userTable, "ZPQDXHQWNR", "REAL NOT NULL", 1);
  public final static WorkRequestBuilder requiredRealColumnI = new WorkRequestBuilder(SurveyDatabase.userTable, "JBQJFSPCDA", "REAL NOT NULL", 1);
  public final static WorkRequestBuilder requiredRealColumnJ = new WorkRequestBuilder(SurveyDatabase.userTable, "FEDKVEGOMW", "REAL NOT NULL", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnK = new WorkRequestBuilder(SurveyDatabase.userTable, "HUCIKCTLYM", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnL = new WorkRequestBuilder(SurveyDatabase.userTable, "FPSJFWAQWL", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder requiredTextColumnM = new WorkRequestBuilder(SurveyDatabase.userTable, "LJFGYSZSMU", "NVARCHAR NOT NULL", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnN = new WorkRequestBuilder(SurveyDatabase.userTable, "HOUPIZRUMD", "INTEGER NOT NULL DEFAULT 0", 1);
  /**
   * O, P, R, S, T and U accept NULL.
   */
  public final static WorkRequestBuilder textColumnO = new WorkRequestBuilder(SurveyDatabase.userTable, "KJNASBKJBD", "NVARCHAR", 1);
  public final static WorkRequestBuilder intColumnP = new WorkRequestBuilder(SurveyDatabase.userTable, "JKLNVVALOK", "INTEGER", 1);
  /**
   * Q is the only text column here that is NOT NULL with a default, so it can be left out of an
   * insert.
   */
  public final static WorkRequestBuilder defaultEmptyTextColumnQ = new WorkRequestBuilder(SurveyDatabase.userTable, "BVNSKLFVDS", "NVARCHAR NOT NULL DEFAULT ''", 1);
  public final static WorkRequestBuilder textColumnR = new WorkRequestBuilder(SurveyDatabase.userTable, "IONVDFONVD", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnS = new WorkRequestBuilder(SurveyDatabase.userTable, "VCNMBSLKDS", "NVARCHAR", 1);
  public final static WorkRequestBuilder intColumnT = new WorkRequestBuilder(SurveyDatabase.userTable, "VNJKSDKJFV", "INTEGER", 1);
  public final static WorkRequestBuilder textColumnU = new WorkRequestBuilder(SurveyDatabase.userTable, "OIWEFEFWEF", "NVARCHAR", 1);

  /**
   * Order matches declaration order: code that walks allColumns finds the row id at index 0 and
   * textColumnU at index 20.
   */
  public final static WorkRequestBuilder[] allColumns = new WorkRequestBuilder[]{
      rowIdColumn, requiredIntColumnB, defaultZeroIntColumnC, defaultZeroIntColumnD, requiredTimestampColumnE, requiredTimestampColumnF, requiredRealColumnG, requiredRealColumnH,
      requiredRealColumnI, requiredRealColumnJ, defaultZeroIntColumnK, defaultZeroIntColumnL, requiredTextColumnM, defaultZeroIntColumnN, textColumnO,
      intColumnP, defaultEmptyTextColumnQ, textColumnR, textColumnS, intColumnT, textColumnU
  };
}
