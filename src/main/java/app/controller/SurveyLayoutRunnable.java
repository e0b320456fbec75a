/*
 * Adjusts the survey activity's layout through its SurveyHost, one action per kind. Kinds 0 and 2
 * hide and show the overlay container. Kind 1 anchors the bottom progress container to the
 * parent's bottom and tells the current screen it is shown. Any other kind places that container
 * above a fixed view and tells the screen it is hidden.
 */
package app.controller;

import android.view.View;
import android.widget.RelativeLayout;

import app.survey.layout.BaseSurveyView;
import com.teltaria.engine.activity.SurveyActivity;

public final class SurveyLayoutRunnable implements Runnable {
   public final int kind;
   public final SurveyHost holder;

   public SurveyLayoutRunnable(SurveyHost holder, int kind) {
      this.kind = kind;
      this.holder = holder;
   }

   @Override
   public final void run() {
      SurveyHost host = this.holder;
      switch(this.kind) {
      case 0:
         View hiddenOverlay = host.activity.overlayContainer;
         // The overlay is optional, so the hide and show kinds do nothing when it is null.
         if (hiddenOverlay != null) {
            // GONE, so the overlay also gives up its layout space.
            hiddenOverlay.setVisibility(View.GONE);
         }

         return;
      case 1:
         // Kind 1 and the default kind do nothing unless both the screen switcher and the progress
         // container exist.
         if (host.activity.screenSwitcher != null && host.activity.bottomProgressContainer != null) {
            // The -1 and -2 give full width and wrap-content height, and rule 12 aligns the
            // container to the parent's bottom edge.
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(-1, -2);
            bottomParams.addRule(12);
            host.activity.bottomProgressContainer.setLayoutParams(bottomParams);
            // The current child is cast to BaseSurveyView, so every view placed in the switcher
            // must be one.
            if (host.activity.screenSwitcher.getCurrentView() != null) {
               ((BaseSurveyView)host.activity.screenSwitcher.getCurrentView()).onScreenShown();
            }
         }

         return;
      case 2:
         View shownOverlay = host.activity.overlayContainer;
         if (shownOverlay != null) {
            shownOverlay.setVisibility(View.VISIBLE);
         }

         return;
      default:
         if (host.activity.screenSwitcher == null || host.activity.bottomProgressContainer == null) {
            return;
         }

         RelativeLayout.LayoutParams aboveParams = new RelativeLayout.LayoutParams(-1, -2);
         // Rule 2 places the container above the view with this id instead of at the parent's
         // bottom.
         aboveParams.addRule(2, 2131296519);
         host.activity.bottomProgressContainer.setLayoutParams(aboveParams);
         if (host.activity.screenSwitcher.getCurrentView() != null) {
            ((BaseSurveyView)host.activity.screenSwitcher.getCurrentView()).onScreenHidden();
         }
      }

   }
}
