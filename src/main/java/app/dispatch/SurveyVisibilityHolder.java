package app.dispatch;

import app.fab.SurveyFab;

public final class SurveyVisibilityHolder {
   public boolean visible;
   public boolean keepSpace;
   public Object target;
   public Object view;
   public Object extra;

   /**
    * View constants: 0 is VISIBLE, 4 INVISIBLE, 8 GONE. Not visible removes the panel from layout.
    * A null view does nothing.
    */
   public void updateVisibility() {
      SurveyFab panel = (SurveyFab)this.view;
      if(panel != null) {
         if(this.visible) {
            if(this.keepSpace) {
               panel.setVisibility(0);
               return;
            }

            panel.setVisibility(4);
         } else {
            panel.setVisibility(8);
            return;
         }
      }

   }
}
