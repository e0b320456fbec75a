/*
 * Declares fifteen columns for the answer table and gathers them in allColumns, from the row id at
 * index 0 to defaultZeroRealColumnO at index 14.
 */
package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for SurveyDatabase.answerTable, in the same table, name, type and 1 form as
 * the other column classes.
 */
public abstract class ScreenColumns {

  public final static WorkRequestBuilder rowIdColumn = new WorkRequestBuilder(SurveyDatabase.answerTable, "QDYEJRTUAF", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
  /**
   * B, F and G are NOT NULL without a default, so they are the three values every insert must
   * provide.
   */
  public final static WorkRequestBuilder requiredIntColumnB = new WorkRequestBuilder(SurveyDatabase.answerTable, "CKERMMYCMZ", "INTEGER NOT NULL", 1);
  public final static WorkRequestBuilder intColumnC = new WorkRequestBuilder(SurveyDatabase.answerTable, "VGGSCZJGSA", "INTEGER", 1);
  public final static WorkRequestBuilder intColumnD = new WorkRequestBuilder(SurveyDatabase.answerTable, "YPEXAMUYYT", "INTEGER", 1);
  /**
   * E and H default to 0, and O to 0 as a REAL. Leaving them out of an insert stores 0, but
   * binding NULL to them still fails the NOT NULL rule.
   */
  public final static WorkRequestBuilder defaultZeroIntColumnE = new WorkRequestBuilder(SurveyDatabase.answerTable, "FWFHRBRGWK", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder requiredTextColumnF = new WorkRequestBuilder(SurveyDatabase.answerTable, "QPKRIBJRFR", "NVARCHAR NOT NULL", 1);
  public final static WorkRequestBuilder requiredTextColumnG = new WorkRequestBuilder(SurveyDatabase.answerTable, "LXWNVYOVDU", "NVARCHAR NOT NULL", 1);
  public final static WorkRequestBuilder defaultZeroIntColumnH = new WorkRequestBuilder(SurveyDatabase.answerTable, "KCNSHYXASF", "INTEGER NOT NULL DEFAULT 0", 1);
  public final static WorkRequestBuilder textColumnI = new WorkRequestBuilder(SurveyDatabase.answerTable, "PXJGNCGGTA", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnJ = new WorkRequestBuilder(SurveyDatabase.answerTable, "GFQAOXBGGE", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnK = new WorkRequestBuilder(SurveyDatabase.answerTable, "HZVEEWIDQC", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnL = new WorkRequestBuilder(SurveyDatabase.answerTable, "YBSMNBWKCK", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnM = new WorkRequestBuilder(SurveyDatabase.answerTable, "GAWZFGWSNU", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnN = new WorkRequestBuilder(SurveyDatabase.answerTable, "GNIYJBMDAK", "NVARCHAR", 1);
  public final static WorkRequestBuilder defaultZeroRealColumnO = new WorkRequestBuilder(SurveyDatabase.answerTable, "VNSDJKVFNS", "REAL NOT NULL DEFAULT 0", 1);

  /**
   * Positions follow declaration order, so adding a column in the middle shifts every later index.
   */
  public final static WorkRequestBuilder[] allColumns = new WorkRequestBuilder[]{
      rowIdColumn, requiredIntColumnB, intColumnC, intColumnD, defaultZeroIntColumnE, requiredTextColumnF, requiredTextColumnG, defaultZeroIntColumnH,
      textColumnI, textColumnJ, textColumnK, textColumnL, textColumnM, textColumnN, defaultZeroRealColumnO
  };
}
