/*
 * Declares twenty-three columns for the transition table and lists them in allColumns in
 * declaration order. The row id name is the one SurveyTriggers uses as old.FDHAEAGSFZ, so deleting
 * a row here clears matching rows in four other tables.
 */
package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for SurveyDatabase.transitionTable. Most integers default to 0, so an insert
 * needs only the two required text columns.
 */
public abstract class SurveyColumns {

  /**
   * SurveyTriggers repeats this literal name instead of reading this field, so the two must be
   * renamed together.
   */
  public final static WorkRequestBuilder rowIdColumn = new WorkRequestBuilder(SurveyDatabase.transitionTable, "FDHAEAGSFZ", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
  /**
   * Eleven integers, B, C and E through M, default to 0 and can be left out of an insert.
   */
  public final static WorkRequestBuilder defaultZeroIntColumnB = new WorkRequestBuilder(SurveyDatabase.transitionTable, "DGKFFLLUEG", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnC = new WorkRequestBuilder(SurveyDatabase.transitionTable, "UBPWYUXGPJ", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder requiredTextColumnD = new WorkRequestBuilder(SurveyDatabase.transitionTable, "YPUQIFJRJD", "NVARCHAR NOT NULL", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnE = new WorkRequestBuilder(SurveyDatabase.transitionTable, "JBSMDTCEJK", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnF = new WorkRequestBuilder(SurveyDatabase.transitionTable, "QVBWJEAGJW", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnG = new WorkRequestBuilder(SurveyDatabase.transitionTable, "BFCJLPVRFW", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnH = new WorkRequestBuilder(SurveyDatabase.transitionTable, "HFUFVWUAOJ", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnI = new WorkRequestBuilder(SurveyDatabase.transitionTable, "XVCHWKURGL", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnJ = new WorkRequestBuilder(SurveyDatabase.transitionTable, "QLSPBYNZSA", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnK = new WorkRequestBuilder(SurveyDatabase.transitionTable, "AFWEHLYLXI", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnL = new WorkRequestBuilder(SurveyDatabase.transitionTable, "QPNHJGBPXQ", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnM = new WorkRequestBuilder(SurveyDatabase.transitionTable, "ZWTGSHCZCH", "INTEGER NOT NULL DEFAULT 0", 1);
  /**
   * N, O and P default to -1 rather than 0, so a row inserted without them reads back -1 in these
   * columns.
   */
  public final static WorkRequestBuilder minusOneIntColumnN = new WorkRequestBuilder(SurveyDatabase.transitionTable, "ZMIKNGFXKZ", "INTEGER NOT NULL DEFAULT -1", 1);
  public final static WorkRequestBuilder minusOneIntColumnO = new WorkRequestBuilder(SurveyDatabase.transitionTable, "BCXSZGHSWQ", "INTEGER NOT NULL DEFAULT -1", 1);
  public final static WorkRequestBuilder minusOneIntColumnP = new WorkRequestBuilder(SurveyDatabase.transitionTable, "DBWOVZLBIK", "INTEGER NOT NULL DEFAULT -1", 1);
  /**
   * Q is the only column that defaults to 1.
   */
  public final static WorkRequestBuilder oneIntColumnQ = new WorkRequestBuilder(SurveyDatabase.transitionTable, "BADFJKNBDF", "INTEGER NOT NULL DEFAULT 1", 1);
  /**
   * Binding NULL to R or D, or to any defaulted column, still fails, because a default applies
   * only when the column is left out of the insert.
   */
  public final static WorkRequestBuilder requiredTextColumnR = new WorkRequestBuilder(SurveyDatabase.transitionTable, "BKLADNKJDS", "NVARCHAR NOT NULL", 1);
  /**
   * S, T, U, V and W accept NULL.
   */
  public final static WorkRequestBuilder textColumnS = new WorkRequestBuilder(SurveyDatabase.transitionTable, "BNDFJKBNDB", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnT = new WorkRequestBuilder(SurveyDatabase.transitionTable, "OQEIGNNVAD", "NVARCHAR", 1);
  public final static WorkRequestBuilder intColumnU = new WorkRequestBuilder(SurveyDatabase.transitionTable, "OIGJIQVNDV", "INTEGER", 1);
  public final static WorkRequestBuilder textColumnV = new WorkRequestBuilder(SurveyDatabase.transitionTable, "VNUSKJNVSD", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnW = new WorkRequestBuilder(SurveyDatabase.transitionTable, "ONKJASCJNS", "NVARCHAR", 1);

  /**
   * Index 0 is the row id and index 22 is textColumnW, with positions in declaration order.
   */
  public final static WorkRequestBuilder[] allColumns = new WorkRequestBuilder[]{
      rowIdColumn, defaultZeroIntColumnB, defaultZeroIntColumnC, requiredTextColumnD,
      defaultZeroIntColumnE, defaultZeroIntColumnF, defaultZeroIntColumnG, defaultZeroIntColumnH,
      defaultZeroIntColumnI, defaultZeroIntColumnJ, defaultZeroIntColumnK, defaultZeroIntColumnL,
      defaultZeroIntColumnM, minusOneIntColumnN, minusOneIntColumnO,
      minusOneIntColumnP, oneIntColumnQ, requiredTextColumnR, textColumnS, textColumnT, intColumnU, textColumnV, textColumnW
  };
}
