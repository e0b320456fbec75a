package app.support;

import app.survey.export.SurveyException;

/**
 * Interface for callback methods which can be invoked when a task ends.
 */
public interface TaskCallback
{
   /**
    * Called when a task completes successfully. The semantics of success
    * vary depending on the task being executed.
    *
    * @param message   a string detailing the outcome of the task.
    */
   void onSuccess(String message);

   /**
    * Called when a task fails.
    *
    * @param message   a string describing the failure.
    */
   void onFailure(String message);

   /**
    * Called when a task results in an exception.
    *
    * @param exception   an exception object describing the error condition.
    */
   void onException(SurveyException exception);
}
