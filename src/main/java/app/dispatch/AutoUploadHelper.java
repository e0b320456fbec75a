/*
 * Reads the auto-upload-after-quantity survey setting for a device config and combines it with the
 * config's rows value, where -1 defers to the survey setting. getAutoUploadQty yields the count
 * and shouldAutoUpload the on/off decision. Both look the setting up through
 * SurveyLoader.queryRecord, and both treat a missing setting or a null config as no auto-upload.
 */
package app.dispatch;

import android.content.Context;

import survey3.SurveyLoader;
import app.survey.db.DeviceConfig;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveySetting;

public final class AutoUploadHelper {
   public boolean enabled;
   public int quantity;

   /**
    * Returns 0 for a null config or a missing survey setting. The survey value is
    * used only when the device value is -1.
    */
   public static int getAutoUploadQty(Context context, DeviceConfig config) {
      if(config != null) {
         SurveyProperty property = SurveyLoader.queryRecord(context, config, SurveySetting.AutoUploadAfterQty);

         // A missing setting returns 0 even when rows holds its own count, e.g. rows 5 gives 0
         // here.
         if(property == null) {
            return 0;
         } else {
            // -1 means no per-device value, so the survey setting applies
            int quantity = config.rows;
            if(config.rows == -1) {
               quantity = property.getIntValue();
            }

            return quantity;
         }
      } else {
         return 0;
      }
   }

   /**
    * Example: rows 3 gives true and rows 0 gives false. Rows -1 gives true only when the setting's
    * value is non-zero, e.g. setting 10 gives true and setting 0 gives false.
    */
   public static boolean shouldAutoUpload(Context context, DeviceConfig config) {
      boolean result = false;
      if(config != null) {
         SurveyProperty property = SurveyLoader.queryRecord(context, config, SurveySetting.AutoUploadAfterQty);

         if(property == null) {
            return false;
         }

         int quantity = config.rows;
         boolean hasQuantity = false;
         if(config.rows != -1) {
            hasQuantity = true;
         } else if(property.getIntValue() != 0) {
            hasQuantity = true;
         }

         if(quantity != 0 && hasQuantity) {
            result = true;
         }
      }

      return result;
   }
}
