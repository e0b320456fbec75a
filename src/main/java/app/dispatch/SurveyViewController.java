/*
 * Swaps one ViewSwitcher between the survey list and the saved-results list, and keeps the
 * navigation buttons and title in step with it. currentMode records the page: 1 for surveys, 2 for
 * results, and any other value for neither. Each show method places its list in the switcher,
 * flips to it, sets the mode, updates the buttons and then reloads the list.
 */
package app.dispatch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import app.survey.export.AppHelper;
import app.survey.alarm.AlarmResultLoader;
import surveyresult.AvailableSurveyListView;
import surveyresult.SavedSurveyListView;

import com.teltaria.engine.activity.SurveyActivity;
import com.teltaria.engine.widget.LeftSlidingDrawer;
import com.teltaria.engine.widget.SurveyEngineButton;
import com.teltaria.engine.widget.SurveyEngineTextView;

public final class SurveyViewController{

	public ViewSwitcher viewSwitcher;
	public LeftSlidingDrawer drawer;
	public SurveyActivity activity;
	public SurveyEngineButton previousButton;
	public SurveyEngineButton nextButton;
	public SurveyEngineTextView resultText;
	public SavedSurveyListView resultsView;
	public AvailableSurveyListView surveyView;
	public AlarmResultLoader drawerOpenListener;
	public boolean buttonsEnabled;
	public boolean navigationVisible;
	/**
	 * Java's default of 0 matches neither page, so the first show call always switches.
	 */
	public int currentMode;

	/** Refresh current view */
	public final void refreshCurrentView(){
		if(currentMode == 1){
			surveyView.populate();
		}
		else if(currentMode == 2){
			resultsView.populate();
		}
	}

	/** Show results */
	public final void showResults(){
		// Returning here matters: otherwise the visible resultsView would be added again while it
		// still has a parent, which throws.
		if(currentMode == 2)
			return;

		// Initialize
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		SavedSurveyListView rv = resultsView;
		rv.setLayoutParams(lp);

		// Add results view to switcher
		if(viewSwitcher.getChildCount() < 2){
			viewSwitcher.addView(rv);
		}
		else{
			// The hidden child is dropped, so the switcher keeps two children with the new list
			// last. For example, [survey, old] with survey current becomes [survey, results], and
			// showNext then shows results.
			View view = viewSwitcher.getCurrentView() == viewSwitcher.getChildAt(0) ? viewSwitcher.getChildAt(1) : viewSwitcher
					.getChildAt(0);
			viewSwitcher.removeView(view);
			viewSwitcher.addView(rv);
		}

		// The mode is set before updateButtons so the buttons and title match the new page.
		currentMode = 2;
		viewSwitcher.showNext();

		updateButtons();

		// Refresh content
		rv.populate();
	}

	/** Show survey form */
	public final void showSurvey(){
		if(currentMode == 1)
			return;

		// Initialize
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		AvailableSurveyListView sv = surveyView;
		sv.setLayoutParams(lp);

		// Add survey view to switcher
		if(viewSwitcher.getChildCount() < 2){
			viewSwitcher.addView(sv);
		}
		else{
			View view = viewSwitcher.getCurrentView() == viewSwitcher.getChildAt(0) ? viewSwitcher.getChildAt(1) : viewSwitcher
					.getChildAt(0);
			viewSwitcher.removeView(view);
			viewSwitcher.addView(sv);
		}

		currentMode = 1;
		viewSwitcher.showNext();

		updateButtons();

		// Refresh content
		sv.populate();
	}

	/** Close the drawer if it is open */
	public final void close(){
		// The null check lets this run before a drawer is attached.
		if(drawer != null && drawer.expanded){
			drawer.closeDrawer();
		}
	}

	/** Reload the shown list after a survey switch, so that it shows the lists of the new current survey */
	public final void reset(){
		refreshCurrentView();
	}

	/** Enable/disable buttons */
	public final void updateButtons(){
		// Toggle visibility
		if(navigationVisible && buttonsEnabled){
			// Both buttons show only when navigation is visible and buttons are enabled; GONE
			// removes them from layout.
			previousButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
		}
		else{
			previousButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}

		// Update button text and state based on mode
		if(currentMode == 1){
			// Surveys allow only Next and results allow only Previous. Any other mode enables both
			// and blanks the title.
			previousButton.setEnabled(false);
			nextButton.setEnabled(true);
			resultText.setText(AppHelper.getString(activity, 2131820853));
		}
		else if(currentMode == 2){
			previousButton.setEnabled(true);
			nextButton.setEnabled(false);
			resultText.setText("Results List");
		}
		else{
			previousButton.setEnabled(true);
			nextButton.setEnabled(true);
			resultText.setText("");
		}
	}
}
