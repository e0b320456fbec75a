package app.survey.db;

// Trigger that removes dependent rows when a row of the table is deleted.
public abstract class DeleteTriggers {

  /**
   * Must run before deleteTriggerSql, because its CREATE TRIGGER has no IF NOT EXISTS and fails if
   * the trigger already exists.
   */
  public final static String dropTriggerSql =
      "DROP TRIGGER IF EXISTS " + SurveyDatabase.userTable + "_cu";
  public final static String deleteTriggerSql =
      "CREATE TRIGGER " +
          SurveyDatabase.userTable + "_cu DELETE" +
          " ON " +
          SurveyDatabase.userTable +
          " BEGIN " +
          "DELETE FROM " + "BSZVXZSLKB" + " WHERE " + "NEHRVJEVQM" + " = old." + "UEQSJRZHBD" + ";" +
          "DELETE FROM " + "WVLUEJCAHI" + " WHERE " + "UZPTUNFEJD" + " = old." + "UEQSJRZHBD" + ";" +
          "END";
}
