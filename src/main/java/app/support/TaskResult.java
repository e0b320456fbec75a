package app.support;

/** Enumeration for task results. */
public enum TaskResult
{
   /**
    * TaskRunner maps each value to the TaskCallback method of the same name.
    */
   Success, Failure, Exception
}
