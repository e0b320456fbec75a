/*
 * Sets the survey screen's background from the survey's BackgroundImageUrl setting, falling back
 * to a resource-defined drawable or color. applyBackground does work only when the controller's
 * survey serverId differs from lastBackgroundId, so calling it for each screen redraws only when
 * the survey changes. backgroundImage holds the loader of the image in use, or null while a
 * fallback is shown. Both the layout and the activity window background are set on every path.
 */
package app.dispatch;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.font.FileBitmapLoader;
import app.survey.export.SurveyException;
import app.survey.export.SurveyFlowController;
import app.survey.model.MediaAttachment;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveySetting;
import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.ScreenFactory;
import com.teltaria.engine.widget.SurveyBackgroundRelativeLayout;

public final class SurveyBackgroundHelper {
   public SurveyActivity activity;
   public SurveyBackgroundRelativeLayout backgroundLayout;
   public long lastBackgroundId;
   public FileBitmapLoader backgroundImage;

   public final void applyBackground(SurveyFlowController controller) {
      SurveyActivity activity = this.activity;
      // lastBackgroundId is written at the end of every path, including the fallbacks. A survey
      // whose image failed is therefore not retried until another survey has been shown.
      if(this.lastBackgroundId != controller.survey.serverId) {
         if(this.backgroundImage != null) {
            this.backgroundImage = null;
         }

         // Any failure while resolving the setting, the attachment or the file leaves
         // backgroundImage null, which selects the fallback below.
         try {
            FileBitmapLoader loader = null;
            SurveyProperty property = controller.getSetting(SurveySetting.BackgroundImageUrl);
            if(property != null) {
               MediaAttachment attachment = ScreenFactory.findResource(activity, property.value, controller.survey);
               if(attachment != null) {
                  loader = attachment.getFile(activity);
               }
            }

            this.backgroundImage = loader;
         } catch (Exception e) {
            this.backgroundImage = null;
         }

         FileBitmapLoader image = this.backgroundImage;
         if(image == null) {
            // A resource boolean picks between a drawable background and a plain color. If the
            // drawable fails to load it stays null, which clears the layout background.
            if(activity.getResources().getBoolean(2131034177)) {
               Drawable drawable = null;

               try {
                  drawable = activity.getResources().getDrawable(2131231108);
               } catch (Exception e) {
               }

               this.backgroundLayout.setBackgroundDrawable(drawable);
               activity.getWindow().setBackgroundDrawable(new ColorDrawable(-1));
            } else {
               this.backgroundLayout.setBackgroundColor(activity.getResources().getColor(2131099772));
               activity.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(2131099772)));
            }
         } else {
            BitmapDrawable bitmapDrawable = null;

            try {
               bitmapDrawable = image.decodeDrawable(null);
            } catch (SurveyException e) {
            }

            // A decode failure drops the loader and shows the same color fallback as the no-image
            // case, so backgroundImage is null whenever no bitmap is displayed.
            if(bitmapDrawable == null) {
               this.backgroundLayout.setBackgroundColor(activity.getResources().getColor(2131099772));
               activity.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(2131099772)));
               this.backgroundImage.getClass();
               this.backgroundImage = null;
            } else {
               this.backgroundLayout.setBackgroundDrawable(bitmapDrawable);
               activity.getWindow().setBackgroundDrawable(new ColorDrawable(-16777216));
            }
         }

         this.lastBackgroundId = controller.survey.serverId;
      }

   }
}
