/*
 * Builds the pieces of a scrolling multi-question layout for the survey activity. Type 4 must run
 * first, since type 0 writes into that layout's screen list, vertical list and focus listener.
 * Each type 0 call then creates one screen for a question, appends it and returns true. The
 * pending flag on the layout carries the background alternation between calls.
 */
package app.survey.layout;

import app.dialog.AppUtils;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.surveyscreen.BaseSurveyScreen;
import com.teltaria.engine.surveyscreen.ScreenFactory;

import app.controller.ResultSupplier;
import app.http.TaggedHolder;
import com.teltaria.engine.widget.FixedFocusScrollView;

import app.survey.model.Question2;

/**
 * Type 0 builds a screen and appends it to a LinkedBorderLayout, and type 4 builds that empty
 * layout. Any other type shows a dialog, with data and extra read as strings.
 */
public final class ScreenSupplier implements ResultSupplier {
   public final SurveyActivity activity;
   public final Object data;
   public final Object extra;
   public final int type;

   public ScreenSupplier(SurveyActivity botActivity, Object data, Object screen, int type) {
      this.type = type;
      this.activity = botActivity;
      this.data = data;
      this.extra = screen;
   }

   @Override
   public final Object get() {
      SurveyActivity surveyactivity;
      Question2 question;
      LinkedBorderLayout linkedborderlayout;
      switch (this.type){
         case 0:
            surveyactivity = this.activity;
            question = (Question2)this.data;
            linkedborderlayout = (LinkedBorderLayout)this.extra;
            BaseSurveyScreen basesurveyscreen = ScreenFactory.createScreen(surveyactivity, question, linkedborderlayout);
            linkedborderlayout.screens.add(basesurveyscreen);
            // Full width and wrapped height, so the vertical list grows with each screen and the
            // scroll view scrolls it.
            linkedborderlayout.linearLayout.addView(basesurveyscreen, new FrameLayout.LayoutParams(-1, -2));
            // Focus requests from each screen added here go to the layout's shared listener.
            basesurveyscreen.setOnSurveyScreenFocusRequestListener(linkedborderlayout.listener);
            // Every second screen gets the alternate background
            if (!linkedborderlayout.pending) {
               linkedborderlayout.pending = true;
               return true;
            } else {
               basesurveyscreen.setBaseBackgroundResource(2131231489);
               linkedborderlayout.pending = false;
               return true;
            }
         case 4: {
            // An empty linked layout: the screens go into a vertical list in a scroll view, with a
            // hidden container above them for an overlay a screen may show.
            surveyactivity = this.activity;
            linkedborderlayout = new LinkedBorderLayout(surveyactivity);
            // A fresh layout starts with no screens, no current screen or view, and pending false,
            // so its first screen keeps the default background.
            linkedborderlayout.screens = new ArrayList();
            linkedborderlayout.defaultCallback = null;
            linkedborderlayout.currentScreen = null;
            linkedborderlayout.currentView = null;
            linkedborderlayout.pending = false;
            linkedborderlayout.listener = new TaggedHolder(19, linkedborderlayout);
            FixedFocusScrollView scrollView = new FixedFocusScrollView(surveyactivity, null);
            LinearLayout linearLayout = new LinearLayout(surveyactivity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // The list wraps its height inside the scroll view, which fills the whole layout.
            scrollView.addView(linearLayout, new FrameLayout.LayoutParams(-1, -2));
            linkedborderlayout.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
            linkedborderlayout.scrollView = scrollView;
            linkedborderlayout.linearLayout = linearLayout;
            RelativeLayout screenContainer = new RelativeLayout(surveyactivity);
            screenContainer.setVisibility(View.GONE);
            // Added after the scroll view, so when made visible it is drawn above the screens.
            linkedborderlayout.addView(screenContainer, new FrameLayout.LayoutParams(-1, -1));
            linkedborderlayout.screenContainer = screenContainer;
            return linkedborderlayout;
         }
         default:
            // Both data and extra must be Strings here, or the casts throw ClassCastException.
            return AppUtils.showDialog(this.activity, (String)this.data, (String)this.extra);
      }
   }
}
