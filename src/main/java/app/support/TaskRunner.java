/*
 * Runs a SurveyTask through AsyncTask. onPreExecute sets up the dialog on the UI thread,
 * doInBackground calls run on a worker thread, and onPostExecute dismisses the dialog and passes
 * the outcome to the task's callback.
 */
package app.support;

import android.os.AsyncTask;

import app.survey.export.SurveyException;

public final class TaskRunner extends AsyncTask
{
   public final SurveyTask task;

   public TaskRunner(final SurveyTask task)
   {
      this.task = task;
   }

   @Override
   public final Object doInBackground(Object[] paramas) {
      // unused params;
      Void[] vparams = (Void[]) paramas;


      // Exception is the default, so if run throws, the result stays Exception with task.exception
      // set, and the callback gets onException.
      TaskResult result = TaskResult.Exception;
      final SurveyTask task = this.task;
      try {
         result = task.run();
      }
      catch (SurveyException e) {
         task.exception = e;
         task.onError();
      }
      catch(Exception e) {
         // Other exceptions and errors are wrapped as SurveyException code 8, so the callback
         // always receives that one exception type.
         task.exception = new SurveyException(8,e);
         task.onError();
      }
      catch(Throwable e) {
         task.exception = new SurveyException(8,e);
         task.onError();
      }
      return result;
   }

   @Override
   public final void onPostExecute(Object objResult) {
      TaskResult result = (TaskResult) objResult;

      super.onPostExecute(result);

      SurveyTask task = this.task;

      // onFinish runs before the dialog is dismissed and before the callback is called.
      task.onFinish();

      // hide and clean up the dialog
      if (task.dialog != null)
      {
         try {
            task.dialog.dismiss();
         } catch (IllegalArgumentException e) {
            // ignore - dialog has already been destroyed
         }
         task.dialog = null;
      }

      // relay the result back to the callback
      if (task.callback != null)
      {
         switch (result)
         {
            case Success:
               task.callback.onSuccess(task.resultMessage);
               break;

            case Failure:
               task.callback.onFailure(task.resultMessage);
               break;

            case Exception:
               task.callback.onException(task.exception);
               break;
         }
      }
   }


   @Override
   public final void onPreExecute() {
      super.onPreExecute();
      this.task.setupDialog();
   }

   @Override
   public final void onProgressUpdate(Object[] values) {

      Integer[] progress = (Integer[]) values;

      super.onProgressUpdate(progress);
   }
}
