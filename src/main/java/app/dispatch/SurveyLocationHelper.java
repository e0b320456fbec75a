/*
 * Keeps the latest location fix for a SurveyActivity and stamps it onto survey responses.
 * setLocationTracking registers or removes this object as a location listener through
 * CompatHelper, and onLocation stores each fix it is given. applyLocation copies the stored fix
 * into a SurveyResponse or records that location is disabled. locationEnabled is the shared
 * switch: applyLocation branches on it, and setLocationTracking uses it to detect a real state
 * change.
 */
package app.dispatch;

import app.font.CompatHelper;
import app.font.SurveyStore;
import app.location.LocationController;
import app.location.LocationFix;
import app.location.LocationReceiver;
import app.survey.model.LocationStatus;
import app.survey.model.SurveyResponse;
import com.teltaria.engine.activity.SurveyActivity;

public final class SurveyLocationHelper implements LocationReceiver {
   public SurveyActivity activity;
   public boolean locationEnabled;
   public LocationFix lastLocation;

   @Override
   public final void onLocation(LocationFix fix) {
      if(fix == null) {
         // A null fix is stored as LocationFix.invalid(). After any callback lastLocation is
         // therefore non-null, and applyLocation treats it as having no fix.
         this.lastLocation = LocationFix.invalid();
      } else {
         this.lastLocation = fix;
      }

   }

   public final void setLocationTracking(boolean tracking) {
      // Calling with the current state does not register again. When tracking is already on, it
      // only asks the shared LocationController for a fresh fix: needsFix is set under stateLock,
      // then updateSources runs.
      if(this.locationEnabled == tracking) {
         if(this.locationEnabled) {
            LocationController controller = LocationController.getInstance(this.activity);
            controller.stateLock.lock();
            controller.needsFix = true;
            controller.stateLock.unlock();
            controller.updateSources();
         }

      } else {
         this.locationEnabled = tracking;
         SurveyActivity activity = this.activity;
         if(!tracking) {
            CompatHelper.removeLocationListener(activity, this);
         } else {
            try {
               // Seeding from the last known location before registering lets applyLocation use a
               // fix before the first callback. If this throws, the previous lastLocation stays.
               this.lastLocation = CompatHelper.getLastLocation(activity);
            } catch (Exception e) {
               e.printStackTrace();
            }

            CompatHelper.addLocationListener(activity, this);
         }

      }
   }

   public final void applyLocation(SurveyResponse response) {
      // response must be non-null on this branch, because getClass throws NullPointerException on
      // null; the enabled branch below checks for null instead. The code is found by reverse
      // lookup of the status in locationStatusByCode.
      if(!this.locationEnabled) {
         LocationStatus status = LocationStatus.LocationRequiredByDisabled;
         response.getClass();
         response.locationCode = (Integer)SurveyStore.findKeyByValue(SurveyResponse.locationStatusByCode, status);
      } else if(response != null) {
         LocationFix fix = this.lastLocation;
         boolean hasFix;
         if(fix == null) {
            hasFix = false;
         } else {
            hasFix = fix.valid;
         }

         // Coordinates and the OK status are written only when the fix is valid. Otherwise
         // the response is left unchanged.
         if(hasFix) {
            if(fix == null) {
               this.lastLocation = LocationFix.invalid();
            }

            fix = this.lastLocation;
            double latitude = fix.latitude;
            double longitude = fix.longitude;
            double accuracy = fix.accuracy;
            double altitude = fix.altitude;
            response.latitude = latitude;
            response.longitude = longitude;
            response.accuracy = accuracy;
            response.altitude = altitude;
            LocationStatus status = LocationStatus.LocationOk;
            response.locationCode = (Integer)SurveyStore.findKeyByValue(SurveyResponse.locationStatusByCode, status);
            return;
         }
      }

   }

   @Override
   public final double getAccuracyRequired() {
      return 50.0;
   }
}
