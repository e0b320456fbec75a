package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for DatabaseHelper.screenTable, in the same table, name, type and 1 form as
 * the other column classes.
 */
public abstract class ScreenColumns {

  public final static WorkRequestBuilder rowIdColumn = new WorkRequestBuilder(DatabaseHelper.screenTable, "QDYEJRTUAF", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
  /**
   * This column and text columns F and G have no default, so every insert must bind all three.
   */
  public final static WorkRequestBuilder requiredIntColumnB = new WorkRequestBuilder(DatabaseHelper.screenTable, "CKERMMYCMZ", "INTEGER NOT NULL", 1);
  /**
   * Nullable integers: unlike the DEFAULT 0 columns, a missing value here stays NULL.
   */
  public final static WorkRequestBuilder intColumnC = new WorkRequestBuilder(DatabaseHelper.screenTable, "VGGSCZJGSA", "INTEGER", 1);
  public final static WorkRequestBuilder intColumnD = new WorkRequestBuilder(DatabaseHelper.screenTable, "YPEXAMUYYT", "INTEGER", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnE = new WorkRequestBuilder(DatabaseHelper.screenTable, "FWFHRBRGWK", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder requiredTextColumnF = new WorkRequestBuilder(DatabaseHelper.screenTable, "QPKRIBJRFR", "NVARCHAR NOT NULL", 1);
  public final static WorkRequestBuilder requiredTextColumnG = new WorkRequestBuilder(DatabaseHelper.screenTable, "LXWNVYOVDU", "NVARCHAR NOT NULL", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnH = new WorkRequestBuilder(DatabaseHelper.screenTable, "KCNSHYXASF", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder textColumnI = new WorkRequestBuilder(DatabaseHelper.screenTable, "PXJGNCGGTA", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnJ = new WorkRequestBuilder(DatabaseHelper.screenTable, "GFQAOXBGGE", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnK = new WorkRequestBuilder(DatabaseHelper.screenTable, "HZVEEWIDQC", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnL = new WorkRequestBuilder(DatabaseHelper.screenTable, "YBSMNBWKCK", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnM = new WorkRequestBuilder(DatabaseHelper.screenTable, "GAWZFGWSNU", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnN = new WorkRequestBuilder(DatabaseHelper.screenTable, "GNIYJBMDAK", "NVARCHAR", 1);
  /**
   * An insert that omits this column stores 0, which reads back as 0.0.
   */
  public final static WorkRequestBuilder defaultZeroRealColumnO = new WorkRequestBuilder(DatabaseHelper.screenTable, "VNSDJKVFNS", "REAL NOT NULL DEFAULT 0", 1);

  /**
   * All 15 columns in declaration order, row id first.
   */
  public final static WorkRequestBuilder[] allColumns = new WorkRequestBuilder[]{
      rowIdColumn, requiredIntColumnB, intColumnC, intColumnD, defaultZeroIntColumnE, requiredTextColumnF, requiredTextColumnG, defaultZeroIntColumnH,
      textColumnI, textColumnJ, textColumnK, textColumnL, textColumnM, textColumnN, defaultZeroRealColumnO
  };
}
