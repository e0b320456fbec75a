package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for DatabaseHelper.userTable. Each entry gives the table, the column name and
 * its SQL type with constraints. The last argument is 1 for every column.
 */
public abstract class ResponseColumns {

  /**
   * DeleteTriggers names this column literally as old.UEQSJRZHBD, so renaming it here means
   * changing the trigger text too.
   */
  public final static WorkRequestBuilder rowIdColumn = new WorkRequestBuilder(DatabaseHelper.userTable, "UEQSJRZHBD", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
  /**
   * NOT NULL with no default: every insert must bind a value here, or SQLite rejects the row.
   */
  public final static WorkRequestBuilder requiredIntColumnB = new WorkRequestBuilder(DatabaseHelper.userTable, "FOURVWZHYX", "INTEGER NOT NULL", 1);
  /**
   * DEFAULT 0 lets an insert leave this column out. Binding NULL to it still fails the NOT NULL
   * check.
   */
  public final static WorkRequestBuilder defaultZeroIntColumnC = new WorkRequestBuilder(DatabaseHelper.userTable, "DNZWULAUCE", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnD = new WorkRequestBuilder(DatabaseHelper.userTable, "QFVUJCIKJD", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder requiredTimestampColumnE = new WorkRequestBuilder(DatabaseHelper.userTable, "LEFONFBFPX", "TIMESTAMP NOT NULL", 1);
  public final static WorkRequestBuilder requiredTimestampColumnF = new WorkRequestBuilder(DatabaseHelper.userTable, "NZRDNAWFZM", "TIMESTAMP NOT NULL", 1);
  public final static WorkRequestBuilder requiredRealColumnG = new WorkRequestBuilder(DatabaseHelper.userTable, "MTHJDAZLNS", "REAL NOT NULL", 1);
  public final static WorkRequestBuilder requiredRealColumnH = new WorkRequestBuilder(DatabaseHelper.userTable, "ZPQDXHQWNR", "REAL NOT NULL", 1);
  public final static WorkRequestBuilder requiredRealColumnI = new WorkRequestBuilder(DatabaseHelper.userTable, "JBQJFSPCDA", "REAL NOT NULL", 1);
  public final static WorkRequestBuilder requiredRealColumnJ = new WorkRequestBuilder(DatabaseHelper.userTable, "FEDKVEGOMW", "REAL NOT NULL", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnK = new WorkRequestBuilder(DatabaseHelper.userTable, "HUCIKCTLYM", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnL = new WorkRequestBuilder(DatabaseHelper.userTable, "FPSJFWAQWL", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder requiredTextColumnM = new WorkRequestBuilder(DatabaseHelper.userTable, "LJFGYSZSMU", "NVARCHAR NOT NULL", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnN = new WorkRequestBuilder(DatabaseHelper.userTable, "HOUPIZRUMD", "INTEGER NOT NULL DEFAULT 0", 1);
  /**
   * Nullable with no default, so an omitted value is stored as NULL.
   */
  public final static WorkRequestBuilder textColumnO = new WorkRequestBuilder(DatabaseHelper.userTable, "KJNASBKJBD", "NVARCHAR", 1);
  public final static WorkRequestBuilder intColumnP = new WorkRequestBuilder(DatabaseHelper.userTable, "JKLNVVALOK", "INTEGER", 1);
  /**
   * Never NULL: an omitted value is stored as the empty string.
   */
  public final static WorkRequestBuilder defaultEmptyTextColumnQ = new WorkRequestBuilder(DatabaseHelper.userTable, "BVNSKLFVDS", "NVARCHAR NOT NULL DEFAULT ''", 1);
  public final static WorkRequestBuilder textColumnR = new WorkRequestBuilder(DatabaseHelper.userTable, "IONVDFONVD", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnS = new WorkRequestBuilder(DatabaseHelper.userTable, "VCNMBSLKDS", "NVARCHAR", 1);
  public final static WorkRequestBuilder intColumnT = new WorkRequestBuilder(DatabaseHelper.userTable, "VNJKSDKJFV", "INTEGER", 1);
  public final static WorkRequestBuilder textColumnU = new WorkRequestBuilder(DatabaseHelper.userTable, "OIWEFEFWEF", "NVARCHAR", 1);

  /**
   * Lists all 21 columns in declaration order, row id first. A new column must be added here as
   * well as declared above.
   */
  public final static WorkRequestBuilder[] allColumns = new WorkRequestBuilder[]{
      rowIdColumn, requiredIntColumnB, defaultZeroIntColumnC, defaultZeroIntColumnD, requiredTimestampColumnE, requiredTimestampColumnF, requiredRealColumnG, requiredRealColumnH,
      requiredRealColumnI, requiredRealColumnJ, defaultZeroIntColumnK, defaultZeroIntColumnL, requiredTextColumnM, defaultZeroIntColumnN, textColumnO,
      intColumnP, defaultEmptyTextColumnQ, textColumnR, textColumnS, intColumnT, textColumnU
  };
}
