package app.support;

import com.teltaria.engine.R;

import android.content.Context;
import android.os.Build;

import com.teltaria.engine.surveyscreen.ScreenFactory;

import app.diagnostics.DiagnosticsLogger;
import app.font.BaselineStore;
import app.font.SurveyStore;
import app.survey.SurveyUtils;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.model.Question;
import app.view.DeviceAuthRequest;
import app.view.DeviceAuthResult;
import app.view.DeviceProfile;
import app.view.RemoveDeviceResult;


import survey3.SurveyLoader;

import survey2.SyncScheduler;

import webv5.AuthenticateDeviceRequest;
import webv5.DeviceAuthResultWrapper;
import webv5.RemoveDeviceResultWrapper;

/**
 * Background task that authenticates the device with a PIN. The mode field decides whether run()
 * only authenticates, or also checks that surveys can be downloaded.
 */
public final class DeviceAuthTask extends SurveyTask
{
   /**
    * Selects the plain authentication (0) or the authentication followed by
    * a survey check (1).
    */
   public final int mode;

   /** The PIN to authenticate with. */
   public String pin;

   /** The name to assign to the device. */
   public String deviceName;

   /**
    * Constructs a new task.
    *
    * @param context   a valid application context object.
    * @param pin       the PIN to authenticate with.
    * @param deviceName      the name of the device.
    */
   public DeviceAuthTask(final Context context, final String pin,
                         final String deviceName)
   {
      super(context);

      // Mode 0 makes run() call authenticateDevice with the pin and deviceName given here.
      this.mode = 0;
      this.pin = pin;
      this.deviceName = deviceName;
   }

   /**
    * Constructs a new task which also checks that surveys can be downloaded.
    *
    * @param context   a valid application context object.
    */
   public DeviceAuthTask(final Context context)
   {
      super(context);

      // Mode 1 leaves pin and deviceName null, and run() passes them on to
      // authenticateDeviceWithCheck unchanged.
      this.mode = 1;
   }


   /**
    * Authenticates a device to a company account.
    *
    * @param context   a valid application context object.
    * @param task      the task to report the result message to.
    * @param pin       the device's PIN.
    * @param deviceName      the name of the device.
    * @return <code>true</code> if the device was authenticated
    *         successfully, <code>false</code> if authentication was denied.
    * @throws SurveyException if authentication failed for an unexpected reason.
    */

   public static boolean authenticateDevice(Context context,
                                            DeviceAuthTask task,
                                            String pin,
                                            String deviceName
   ) throws SurveyException{
      SurveyEngine engine = SurveyEngine.getInstance(context);
      engine.flagPending();

      BaselineStore store = survey.SurveyUtils.getNetworkServiceFor(1);

      final DeviceAuthRequest value = store.getConfig();
      // The cast requires getConfig to return an AuthenticateDeviceRequest, or a
      // ClassCastException is thrown. value and request are the same object, so the fields set
      // below are what openSession sends.
      AuthenticateDeviceRequest request = (AuthenticateDeviceRequest) value;
      request.payload.DeviceIdentifier = survey.SurveyUtils.getDeviceUuid();
      request.payload.DeviceType = survey.SurveyUtils.getScreenSizeName(context);
      request.payload.ApplicationVersionNumber = survey.SurveyUtils.getAppVersion(context);
      request.payload.DeviceOS = "Android " + Build.VERSION.RELEASE;
      // Locale and language are fixed and do not follow the device settings.
      request.payload.DeviceLocale = "en";
      request.payload.DeviceLanguage = "English";
      request.payload.DeviceAuthenticationPIN = pin;
      request.payload.DeviceName = deviceName;

      // send request and expect reply
      final DeviceAuthResult result;
      try {
         result = store.openSession(value, new DefaultCallbacks(24));
      } catch (final SurveyException e) {
         // pass-through handler
         throw e;
      } finally {
         // In this variant the store is released in finally, so it is released on both success and
         // failure before the response is read.
         store.release();
      }


      // expect a result object
      final DeviceAuthResultWrapper response =
         (DeviceAuthResultWrapper) result;

      // report the server's message
      if (response.result.Message != null)
      {
         // The response cast is not a SurveyException, so a wrong response type escapes run() and
         // TaskRunner wraps it. A null Message keeps the current resultMessage, which is empty by
         // default.
         task.resultMessage = response.result.Message;
      }

      // successfully authenticated the device
      if (response.result.Success)
      {
         // update settings with server response
         SurveyUtils.setDeviceName(context, deviceName);
         // The PIN is stored as the company password, and only when the server reports success.
         SurveyUtils.setCompanyPassword(context, pin);
         SurveyUtils.setCompanyIdentifier(context,
                                          response.result.CompanyIdentifier);
         SurveyUtils.setDeviceAuthenticated(context, true);


         // successful authentication
         return true;
      }

      // authentication failed
      return false;
   }


   /**
    * Authenticates a device to a company account and then checks that its
    * surveys can be downloaded; if they cannot, the device is removed again.
    *
    * @param context   a valid application context object.
    * @param task      the task to report the result message to.
    * @param pin       the device's PIN.
    * @param deviceName      the name of the device.
    * @return <code>true</code> if the device stays authenticated,
    *         <code>false</code> otherwise.
    * @throws SurveyException if authentication failed for an unexpected reason.
    */
   public static boolean authenticateDeviceWithCheck(Context context,
                                            DeviceAuthTask task,
                                            String pin,
                                            String deviceName
   ) throws SurveyException{
      SurveyEngine engine = SurveyEngine.getInstance(context);
      engine.flagPending();

      BaselineStore store = survey.SurveyUtils.getNetworkServiceFor(1);

      final DeviceAuthRequest value = store.getConfig();
      AuthenticateDeviceRequest request = (AuthenticateDeviceRequest) value;
      request.payload.DeviceIdentifier = survey.SurveyUtils.getDeviceUuid();
      request.payload.DeviceType = survey.SurveyUtils.getScreenSizeName(context);
      request.payload.ApplicationVersionNumber = survey.SurveyUtils.getAppVersion(context);
      request.payload.DeviceOS = "Android " + Build.VERSION.RELEASE;
      request.payload.DeviceLocale = "en";
      request.payload.DeviceLanguage = "English";
      request.payload.DeviceAuthenticationPIN = pin;
      request.payload.DeviceName = deviceName;

      // send request and expect reply
      final DeviceAuthResult result;
      try {
         // On success the store stays open, because deauthLocally may reuse it to remove the
         // device again. Every return path below releases it.
         result = store.openSession(value, new DefaultCallbacks(25));
      } catch (final SurveyException e) {
         // The store is released here only on failure; the success paths release it later.
         store.release();
         // pass-through handler
         throw e;
      }


      // expect a result object
      final DeviceAuthResultWrapper response =
         (DeviceAuthResultWrapper) result;

      // report the server's message
      if (response.result.Message != null)
      {
         task.resultMessage = response.result.Message;
      }

      // successfully authenticated the device
      if (response.result.Success)
      {
         // update settings with server response
         SurveyUtils.setDeviceName(context, deviceName);
         SurveyUtils.setCompanyPassword(context, pin);
         SurveyUtils.setCompanyIdentifier(context,
                                          response.result.CompanyIdentifier);
         // From here on, every return must release the store exactly once.
         SurveyUtils.setDeviceAuthenticated(context, true);

         DeviceProfile profile = null;
         try {
            profile = SyncScheduler.executeRequest(context);
         } catch (SurveyException e) {
            // A failed profile request removes the device again. If that removal fails, local
            // authentication stays in place and the method returns true.
            if(deauthLocally(context, engine, store)) {
               task.resultMessage = "Account not setup correctly";
               store.release();
               return false;
            }
            store.release();
            return true;
         }
         // One or more profile items count as surveys being available, and the device stays
         // authenticated.
         if (profile.getSurveys().size() > 0) {
            store.release();
            return true;
         }

         // Zero items triggers the same removal as a failed profile request, with a different
         // message.
         if(deauthLocally(context, engine, store)) {
            task.resultMessage = "We are unable to download your I\u2019m OK survey at this time.  Please contact your account administrator";
            store.release();
            return false;
         }

         store.release();
         return true;


      }

      // authentication failed
      store.release();
      // Authentication denied by the server; the store was released above before returning.
      return false;
   }


   /**
    * Removes the device on the server and, if that succeeds, clears the
    * local authentication and surveys.
    *
    * @return <code>true</code> if the server removed the device.
    */
   public static boolean deauthLocally(Context context, SurveyEngine engine, BaselineStore store) {
      // Does not release the store; the caller does. Returns false with local state untouched
      // whenever the server does not confirm removal.
      RemoveDeviceResult response;
      try {
         // perform network operation
         response = store.openResource(
            survey.SurveyUtils.getDeviceUuid(), new DefaultCallbacks(26));
      } catch (SurveyException e) {
         return false;
      }

      // device removed on the server
      if (((RemoveDeviceResultWrapper)response).result.Success)
      {
         // Each cleanup stage catches its own SurveyException, so one failure never stops the
         // later stages. The method still returns true once the server has removed the device.
         try {
            // clears all the authentication
            SurveyUtils.setCompanyPassword(context, "");
            SurveyUtils.setCompanyIdentifier(context, "");
            SurveyUtils.setDeviceAuthenticated(context, false);
         }catch(SurveyException ex){
         }


         //delete all surveys
         try{
            // release the survey from the engine
            engine.setSurvey(null);

            // delete current survey
            Question[] surveys = SurveyStore.loadAllSurveys(context);

            // One failing delete skips the remaining surveys, the baseline deletion and the
            // default survey reload, because they share one try block.
            for(Question survey : surveys){
               SurveyStore.deleteSurveyCascade(context, survey);
            }


            // delete all stored baselines
            BaselineStore.deleteAllBaselines(context);

            // load the default survey into the engine
            engine.updateSurveyId(SurveyLoader.loadSurvey(context, survey.SurveyUtils.isLargeScreen(context)).recordId, false);

         }catch(SurveyException ex){
         }
         try{
            // Runs after the surveys are deleted, so their resources count as orphaned.
            ScreenFactory.cleanOrphanedResources(context);
         }catch(SurveyException ignore){

         }

         return true;
      }

      return false;
   }

   @Override
   public final void setupDialog()
   {
      // Called from onPreExecute, so the dialog exists before run() posts any updates.
      showTitleRes(2,
                   R.string.dev_auth_title);
      setMessageRes(R.string.dev_auth_msg);
   }

   @Override
   public final TaskResult run() {
      DiagnosticsLogger.logAction(DeviceAuthTask.class,
                                  "Starting device authentication");

      TaskResult result;

      // Blocks the background thread for one second before any network work.
      pause();

      // try to authenticate
      try
      {
         final boolean authenticated;
         // Any mode other than 0 takes the checked path.
         switch (mode) {
            case 0:
               authenticated = DeviceAuthTask.authenticateDevice(context,
                                   this, pin, deviceName);
               break;
            default:
               authenticated = DeviceAuthTask.authenticateDeviceWithCheck(context,
                                   this, pin, deviceName);
               break;
         }

         result = authenticated ?

                             TaskResult.Success :
                             TaskResult.Failure;

         if (result == TaskResult.Success) {
            DiagnosticsLogger.logAction(DeviceAuthTask.class,
                                        "Device authentication succeeded");
         } else {
            DiagnosticsLogger.logAction(DeviceAuthTask.class,
                                        "Device authentication failed");
         }
         return result;
      }
      catch (SurveyException e)
      {
         // Stored so that TaskRunner can pass it to the callback's onException.
         exception = e;

         return TaskResult.Exception;
      }
   }

   @Override
   public final void onError() {
   }
}
