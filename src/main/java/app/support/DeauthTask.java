package app.support;

import com.teltaria.engine.R;

import android.content.Context;

import app.diagnostics.DiagnosticsLogger;
import app.font.BaselineStore;
import app.font.SurveyStore;
import app.survey.SurveyUtils;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.model.Question;
import app.view.RemoveDeviceResult;


import survey3.SurveyLoader;

import webv5.RemoveDeviceResultWrapper;

import com.teltaria.engine.surveyscreen.ScreenFactory;

/**
 * Removes the device on the server, then clears local authentication, surveys and baselines.
 */
public final class DeauthTask extends SurveyTask
{

   /**
    * Deauthenticates a device.
    *
    * @param context   a valid application context object.
    * @param task      the task to report the result message to.
    * @return <code>true</code> if the device was deauthenticated,
    *         <code>false</code> if not.
    * @throws SurveyException if the operation cannot be performed.
    */
   public static boolean deauthenticateDevice(final Context context,
                                              final DeauthTask task)
      throws SurveyException
   {
      SurveyEngine engine = SurveyEngine.getInstance(context);
      engine.flagPending();

      final BaselineStore store = survey.SurveyUtils.getNetworkServiceFor(1);

      final RemoveDeviceResult response;
      try
      {
         // A failed request releases the store and rethrows, so run() reports Exception.
         response = store.openResource(
                    survey.SurveyUtils.getDeviceUuid(), new DefaultCallbacks(27));
      }
      catch (final SurveyException e)
      {
         store.release();
         // pass-through handler
         throw e;
      }

      // The store is released before the response is read, since nothing later uses it.
      store.release();
      // report the server's message
      if (((RemoveDeviceResultWrapper)response).result.Message != null)
      {
         task.resultMessage = ((RemoveDeviceResultWrapper)response).result.Message;
      }


      // Unlike deauthLocally, any SurveyException during cleanup propagates. run() then reports
      // Exception even though the server already removed the device.
      if(  ((RemoveDeviceResultWrapper)response).result.Success ) {
         // clears all the authentication
         SurveyUtils.setCompanyPassword(context, "");
         SurveyUtils.setCompanyIdentifier(context, "");
         SurveyUtils.setDeviceAuthenticated(context, false);


         //delete all surveys
         // release the survey from the engine
         engine.setSurvey(null);

         // delete current surveys
         Question[] surveys = SurveyStore.loadAllSurveys(context);

         for (Question survey : surveys) {
            SurveyStore.deleteSurveyCascade(context, survey);
         }

         // delete all stored baselines
         BaselineStore.deleteAllBaselines(context);

         // load the default survey into the engine
         engine.updateSurveyId(SurveyLoader.loadSurvey(context, survey.SurveyUtils.isLargeScreen(context)).recordId, false);

         // Alarms are refreshed after the default survey is loaded, so they reflect the reset
         // state.
         SurveyAlarmScheduler.refreshAlarms(context);

         try {
            ScreenFactory.cleanOrphanedResources(context);
         } catch (SurveyException ignore) {
         }


         return true;
      }

      // indicate result
      return false;
   }

   /**
    * Constructs a new task.
    *
    * @param context   a valid application context object.
    */
   public DeauthTask(final Context context)
   {
      super(context);
   }

   @Override
   public final void setupDialog()
   {
      showTitleRes(2,
                   R.string.deauth_device_title);
      setMessageRes(R.string.deauth_device_msg);
   }

   @Override
   public final void onError() {
   }

   @Override
   public final TaskResult run() {

      DiagnosticsLogger.logAction(DeauthTask.class,
                                  "Starting device deauthentication");
      // Blocks the background thread for one second before the request.
      pause();

      // try to deauthenticate device
      try
      {
         if (DeauthTask.deauthenticateDevice(context, this))
         {
            DiagnosticsLogger.logAction(DeauthTask.class,
                                        "Device deauthentication succeeded");

            return TaskResult.Success;
         }
         else
         {
            DiagnosticsLogger.logAction(DeauthTask.class,
                                        "Device deauthentication failed");

            return TaskResult.Failure;
         }
      }
      catch (SurveyException e)
      {
         // Stored so that TaskRunner can pass it to the callback's onException.
         exception = e;

         return TaskResult.Exception;
      }
   }
}
