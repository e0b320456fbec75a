/*
 * Applies a visible/keepSpace pair to the panel held as an Object in view, which must be a
 * SurveyFab or null.
 */
package app.dispatch;

import android.view.View;
import app.fab.SurveyFab;

public final class SurveyVisibilityHolder {
   public boolean visible;
   public boolean keepSpace;
   public Object target;
   public Object view;
   public Object extra;

   /**
    * Not visible removes the panel from layout.
    * A null view does nothing.
    */
   public void updateVisibility() {
      SurveyFab panel = (SurveyFab)this.view;
      if(panel != null) {
         if(this.visible) {
            // visible with keepSpace shows the panel. visible without keepSpace makes it
            // INVISIBLE, hidden but still taking layout space.
            if(this.keepSpace) {
               panel.setVisibility(View.VISIBLE);
               return;
            }

            panel.setVisibility(View.INVISIBLE);
         } else {
            panel.setVisibility(View.GONE);
            return;
         }
      }

   }
}
