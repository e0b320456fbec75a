/*
 * Holds two SQL strings for the transition table: one drops the trigger named after the table plus
 * _cu, and the other recreates it with four deletes keyed on SurveyColumns' row id name.
 */
package app.survey.db;

// Trigger that removes dependent rows when a row of the table is deleted.
public abstract class SurveyTriggers {

  /**
   * Run this before deleteTriggerSql when the trigger may already exist, since this CREATE TRIGGER
   * has no IF NOT EXISTS and fails on a name that is already taken.
   */
  public final static String dropTriggerSql =
      "DROP TRIGGER IF EXISTS " + SurveyDatabase.transitionTable + "_cu";
  /**
   * Each DELETE removes rows whose column equals old.FDHAEAGSFZ, the id of the deleted row.
   */
  public final static String deleteTriggerSql =
      "CREATE TRIGGER " +
          SurveyDatabase.transitionTable + "_cu DELETE" +
          " ON " +
          SurveyDatabase.transitionTable +
          " BEGIN " +
          "DELETE FROM " + "IXHCHSYJHZ" + " WHERE " + "GZORYNPTGA" + " = old." + "FDHAEAGSFZ" + ";" +
          "DELETE FROM " + "QNFZNRFQLY" + " WHERE " + "IHOHQEOWCF" + " = old." + "FDHAEAGSFZ" + ";" +
          "DELETE FROM " + "MCCCLKSIOP" + " WHERE " + "SIMVYFYXHO" + " = old." + "FDHAEAGSFZ" + ";" +
          "DELETE FROM " + "BMZSVLBBTV" + " WHERE " + "FZDQKWMVPE" + " = old." + "FDHAEAGSFZ" + ";" +
          "END";
}
