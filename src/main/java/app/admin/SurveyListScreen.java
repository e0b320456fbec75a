/*
 * Lists every stored survey whose state is not Incomplete as a table row after a kept first child.
 * Each row is tagged with its Question; the current survey's row is highlighted and the others
 * alternate light and dark. show() and refresh() rebuild the rows, and back and pause both call
 * navigator.showScreen(1, 2).
 */
package app.admin;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.teltaria.engine.activity.AdminActivity;
import com.teltaria.engine.widget.SurveyEngineTextView;

import app.font.SurveyStore;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;
import app.survey.model.CompletionState;
import app.survey.model.Question;
import app.view.SurveyHelper;

public final class SurveyListScreen extends BaseScreen {

	/**
	 * Set once populateRows has run past loading; only then are old rows removed on the next call.
	 */
	public boolean listLoaded;
	public AdminScreenSwitcher navigator;
	public TableLayout surveyTable;
	public SurveyClickHandler rowClickListener;
	public ScreenTouchHandler rowTouchListener;
	public Drawable darkRowBackground;
	public Drawable lightRowBackground;
	public Drawable selectedRowBackground;
	public Drawable pressedRowBackground;

	public TableRow selectedRow;
	public TableRow pressedRow;

	public SurveyListScreen(AdminActivity adminActivity) {
		super(adminActivity);
	}

	@Override
	public final void pause() {
		this.navigator.showScreen(1, 2);
	}

	@Override
	public final void destroy() {
		// The table is emptied and nulled, so populateRows must not run after destroy.
		this.pressedRowBackground = null;
		this.selectedRowBackground = null;
		this.darkRowBackground = null;
		this.lightRowBackground = null;
		this.surveyTable.removeAllViews();
		this.surveyTable = null;
	}

	@Override
	public final boolean onBackPressed() {
		this.navigator.showScreen(1, 2);
		return true;
	}

	@Override
	public final void stop() {
		this.hideBackButton();
	}

	@Override
	public final void show() {
		this.showBackButton();
		this.populateRows();
	}

	@Override
	public String getHeaderString() {
		return AppHelper.getString(this.getContext(), 2131820677);
	}

	@Override
	public final void refresh() {
		this.populateRows();
	}

	public final void populateRows() {
		if (this.listLoaded) {
			int count = this.surveyTable.getChildCount();
			if (count > 1) {
				// Removing index 1 count-1 times clears every row after child 0, since each
				// removal shifts the rest down; 4 children take 3 removals.
				for (int i = 1; i < count; i++) {
					this.surveyTable.removeViewAt(1);
				}
			}
		}
		Question[] surveys;
		long curSurveyId;
		try {
			surveys = SurveyStore.loadAllSurveys(this.getContext());
			curSurveyId = SurveyHelper.getCurrentSurveyId();
		} catch (SurveyException ln) {
			// If loading fails after old rows were removed, the table is left holding child 0
			// only.
			return;
		}
		this.selectedRow = null;
		// rowCount acts as a parity bit and is flipped after every added row, the current one
		// included, so the first non-current row is light, the next dark, and so on.
		int rowCount = 1;
		for (Question survey : surveys) {
			if (survey.state != CompletionState.Incomplete) {
				TableRow row = (TableRow) View.inflate(this.getContext(), 2131492947, null);
				row.setTag(survey);
				ImageView icon = (ImageView) row.findViewById(2131296332);
				if (survey.readOnly) {
					icon.setImageResource(2131231155);
				} else {
					icon.setImageResource(2131231157);
				}
				row.setOnClickListener(this.rowClickListener);
				row.setOnTouchListener(this.rowTouchListener);
				LinearLayout deleteCurrentFrame = (LinearLayout) row.findViewById(2131296331);
				SurveyEngineTextView surveyCode = (SurveyEngineTextView) row.findViewById(2131296333);
				surveyCode.setText(survey.code);
				// The current survey's row is highlighted, kept in selectedRow and has
				// deleteCurrentFrame hidden; ScreenTouchHandler skips press feedback on this row.
				if (survey.recordId == curSurveyId) {
					row.setBackgroundDrawable(this.selectedRowBackground);
					this.selectedRow = row;
					deleteCurrentFrame.setVisibility(View.INVISIBLE);
				} else if (rowCount != 0) {
					row.setBackgroundDrawable(this.lightRowBackground);
				} else {
					row.setBackgroundDrawable(this.darkRowBackground);
				}
				rowCount ^= 1;
				this.surveyTable.addView(row);
			}
		}
		// If several rows match the current id, only the last one is kept and focused.
		if (this.selectedRow != null) {
			this.selectedRow.requestFocus();
		}
		this.listLoaded = true;
	}
}
