/*
 * Switches the shared SurveyViewController between its survey list and its results list, chosen by
 * a fixed index.
 */
package app.dispatch;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener{

	public final SurveyViewController controller;
    public final int index;

    public ButtonClickListener(SurveyViewController controller, int index) {
       super();
       this.index = index;
       this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
       // Index 0 opens the survey list, and every other index, not only 1, opens the results.
       switch(this.index) {
       case 0:
          this.controller.showSurvey();
          return;
       default:
          this.controller.showResults();
       }
    }
 }
