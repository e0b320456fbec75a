package app.support;

import com.teltaria.engine.R;

import android.content.Context;

import app.diagnostics.DiagnosticsLogger;
import app.font.BaselineStore;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.export.SurveyException;
import app.survey.model.SurveyResponse;
import app.view.ScreenConfig;
import app.view.SurveyDataEditor;


import survey.SurveyUtils;

/** A task for emailing a survey result on a background thread. */
public final class EmailResultTask extends SurveyTask
{
   /** The survey result whose data is to be uploaded. */
   public final SurveyResponse result;

   /**
    * Constructs a new task.
    *
    * @param context   a valid application context object.
    * @param result    the result instance to email.
    */
   public EmailResultTask(final Context context, final SurveyResponse result)
   {
      super(context);

      this.result = result;
   }

   @Override
   public final void setupDialog()
   {
      showTitleRes(2,
                   R.string.email_result_dialog_title);
   }

   @Override
   public final void onError() {

   }


   @Override
   public final TaskResult run() throws SurveyException {
      final SurveyResponse result = this.result;
      // The result's notes go into the diagnostics log.
      DiagnosticsLogger.logAction(EmailResultTask.class,
                                  "Emailing result [" + result.notes + "]");

      pause();

      // try to send the email
      final Context context = this.context;

      // retrieve the current configuration
      boolean doSend = SurveyUtils.getActiveServerConfig().webApiUrl.length() != 0;

      // An empty Web API URL in the active server configuration means email cannot be sent, so
      // the task ends before any network work.
      if (!doSend)
      {
         exception = new SurveyException(
            "Service not supported for current connection",
            1);

         return TaskResult.Exception;
      }

      String deviceIdentifier = null;
      // retrieve the device identifier
      try {
         // The device identifier is needed before the data editor is filled.
         deviceIdentifier = SurveyUtils.getDeviceUuid();
      }
      catch (SurveyException e) {
         exception = e;
         return TaskResult.Exception;
      }

      // hook in the service handler
      BaselineStore store =
              SurveyUtils.getNetworkServiceFor(2);

      // retrieve the writable data editor
      SurveyDataEditor writable = store.getStore();

      // write survey result to data editor
      try
      {
         SurveyAlarmScheduler.writeSurveyResult(context,
                                                deviceIdentifier,
                                                result,
                                                writable);
      }
      catch (SurveyException e)
      {
         // log and halt execution
         store.release();

         // The store is released before returning, as on every path after it was obtained.
         exception = e;
         return TaskResult.Exception;
      }

      // try to send the result
      writable.reset();
      writable.commit();


      final ScreenConfig response;
      try
      {

         // Sends the committed editor contents; a failure releases the store and reports
         // Exception.
         response = store.createWriter(
                    writable, new DefaultCallbacks(28));

      }
      catch (final SurveyException e)
      {
         store.release();
         exception = e;

         return TaskResult.Exception;
      }

      // Released before the response is inspected, so no branch below needs to release it.
      store.release();

      // expect a result object
      if (response != null)
      {
         // An enabled response counts as sent. A visible one carries the server's error text in
         // getScreenName. Otherwise a fixed message is reported.
         if (response.isEnabled())
         {
            // indicate success
            return TaskResult.Success;
         }
         else if (response.isVisible())
         {
            // something went wrong - report the error
            final String errorMessage = response.getScreenName();

            DiagnosticsLogger.logError(EmailResultTask.class,
                                       "UploadResults returned with failure! Error \"" + errorMessage + "\". Updating result details.");
            resultMessage = response.getScreenName();

            // indicate failure
            return TaskResult.Failure;
         }
         else
         {
            // something went wrong - display generic message
             resultMessage = "Failed to send email";

            // indicate failure
            return TaskResult.Failure;
         }
      }
      else
      {
         // failed to get a result object
         exception = new SurveyException(
            "Server Returned a invalid response",
            2);

         // A null response is an Exception with code 2, not a Failure.
         return TaskResult.Exception;
      }
   }
}
