/*
 * Declares the ten columns of the answer-record table as static column objects, groups them in
 * allColumns, and derives one fixed INSERT from nine of them. InsertBatch prepares that INSERT
 * when its type is 0 and fills its nine placeholders once per row.
 */
package app.survey.db;

import app.survey.alarm.WorkRequestBuilder;

/**
 * Column definitions for SurveyDatabase.answerRecordTable.
 */
public abstract class AnswerColumns {

  /**
   * The row id is left out of insertSql, so SQLite assigns it on each insert through
   * AUTOINCREMENT.
   */
  public final static WorkRequestBuilder rowIdColumn = new WorkRequestBuilder(SurveyDatabase.answerRecordTable, "DQNEWIBNIP", "INTEGER PRIMARY KEY AUTOINCREMENT", 1);
  public final static WorkRequestBuilder requiredIntColumnB = new WorkRequestBuilder(SurveyDatabase.answerRecordTable, "IKMTAXCHGF", "INTEGER NOT NULL", 1);
  public final static WorkRequestBuilder requiredIntColumnC = new WorkRequestBuilder(SurveyDatabase.answerRecordTable, "CUHPQGABNG", "INTEGER NOT NULL", 1);
  public final static WorkRequestBuilder requiredIntColumnD = new WorkRequestBuilder(SurveyDatabase.answerRecordTable, "TMBTVRHMUE", "INTEGER NOT NULL", 1);
  public final static WorkRequestBuilder requiredTextColumnE = new WorkRequestBuilder(SurveyDatabase.answerRecordTable, "QCZOZAUVKS", "NVARCHAR NOT NULL", 1);
  public final static WorkRequestBuilder requiredTextColumnF = new WorkRequestBuilder(SurveyDatabase.answerRecordTable, "PGEIJZDAPQ", "NVARCHAR NOT NULL", 1);
  public final static WorkRequestBuilder intColumnG = new WorkRequestBuilder(SurveyDatabase.answerRecordTable, "AKSFJVNSVD", "INTEGER", 1);
  public final static WorkRequestBuilder textColumnH = new WorkRequestBuilder(SurveyDatabase.answerRecordTable, "JKOVNVKJNS", "NVARCHAR", 1);
  public final static WorkRequestBuilder textColumnI = new WorkRequestBuilder(SurveyDatabase.answerRecordTable, "NBJBSNKBSD", "NVARCHAR", 1);
  /**
   * Although the column defaults to 0, insertSql names it. A row that leaves position 9 unbound
   * inserts NULL and fails the NOT NULL rule. InsertBatch clears bindings after each row, so
   * position 9 must be bound every time.
   */
  public final static WorkRequestBuilder realColumnJ = new WorkRequestBuilder(SurveyDatabase.answerRecordTable, "OASDFFDSFF", "REAL NOT NULL DEFAULT 0", 1);

  /**
   * Lists all ten columns in declaration order, with the row id at index 0, unlike insertSql,
   * which skips the row id.
   */
  public final static WorkRequestBuilder[] allColumns = new WorkRequestBuilder[]{
      rowIdColumn, requiredIntColumnB, requiredIntColumnC, requiredIntColumnD,
      requiredTextColumnE, requiredTextColumnF, intColumnG, textColumnH, textColumnI, realColumnJ
  };

  /**
   * Placeholders follow the listed order: requiredIntColumnB binds at 1, textColumnH at 7 and
   * realColumnJ at 9. Each column object enters the SQL through its string form during
   * concatenation.
   */
  public static final String insertSql =
      "INSERT INTO " + SurveyDatabase.answerRecordTable
          + " (" + requiredIntColumnB + ","
          + requiredIntColumnC + ","
          + requiredIntColumnD + ","
          + requiredTextColumnE + ","
          + requiredTextColumnF + ","
          + intColumnG + ","
          + textColumnH + ","
          + textColumnI + ","
          + realColumnJ + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
}
