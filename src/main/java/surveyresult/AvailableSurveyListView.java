/*
 * Fills a table with one row per survey whose state is Available, and rebuilds it on each populate
 * call after the first. The method removes the rows after the first child, then reads every survey
 * and the current survey id from the store. Each inflated row carries its Question as tag and the
 * shared click and touch listeners. The row for the current survey is highlighted, remembered in
 * selectedRow and given focus.
 */
package surveyresult;

import com.teltaria.engine.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.teltaria.engine.widget.SurveyEngineTextView;

import app.admin.ScreenTouchHandler;
import app.admin.SurveyClickHandler;
import app.dispatch.SurveyViewController;
import app.font.SurveyStore;
import app.survey.export.SurveyException;
import app.survey.model.CompletionState;
import app.survey.model.Question;
import app.view.SurveyHelper;

public final class AvailableSurveyListView extends FrameLayout {

    public Drawable evenRowBackground, oddRowBackground, selectedBackground, dimmedBackground;
    public SurveyViewController model;
    public TableRow emptyRow, selectedRow;
    public TableLayout table;
    public ResultHostView selectListener;
    public SurveyClickHandler rowClickListener;
    public ScreenTouchHandler rowTouchListener;
    public boolean loaded;

    public final void populate() {
        boolean isLoaded = loaded;
        TableLayout table = this.table;
        if (isLoaded) {
            int rows = table.getChildCount();
            if (rows > 1) {
                // Child 0 is kept and each later row is dropped by removing index 1 repeatedly;
                // with 4 children the loop runs 3 times. On the first call, when loaded is false,
                // nothing is removed.
                for (int i = 1; i < rows; i++) {
                    table.removeViewAt(1);
                }
            }
        }
        Question[] results;
        long currentId;
        // If either read throws, the method returns with the old rows already gone, selectedRow
        // untouched and loaded unchanged.
        try {
            Context context = getContext();
            results = SurveyStore.loadAllSurveys(context);
            context = getContext();
            currentId = SurveyHelper.getCurrentSurveyId();
        } catch (SurveyException exc) {
            // ignore
            return;
        }
        // Cleared so that a row from an earlier fill is not focused when the current survey is no
        // longer listed.
        selectedRow = null;
        boolean alternate = true;
        for (Question result : results) {
            // Skipped surveys do not toggle the stripe, so striping counts only the rows actually
            // added.
            if (result.state != CompletionState.Available) {
                continue;
            }
            TableRow row = (TableRow) View.inflate(getContext(), R.layout.survey_row_view, null);
            row.setTag(result);
            ImageView icon = row.findViewById(R.id.survey_icon);
            if (result.readOnly) {
                icon.setImageResource(R.drawable.result_icon);
            } else {
                icon.setImageResource(R.drawable.survey_icon);
            }
            row.setOnClickListener(rowClickListener);
            row.setOnTouchListener(rowTouchListener);
            View arrow = row.findViewById(R.id.arrow);
            SurveyEngineTextView label = row.findViewById(R.id.code);
            label.setText(result.code);
            // The current survey's row takes the selected background instead of a stripe and hides
            // its arrow.
            if (result.recordId == currentId) {
                row.setBackgroundDrawable(selectedBackground);
                selectedRow = row;
                arrow.setVisibility(View.INVISIBLE);
            } else {
                if (alternate) {
                    row.setBackgroundDrawable(evenRowBackground);
                } else {
                    row.setBackgroundDrawable(oddRowBackground);
                }
            }
            // The toggle also runs for the selected row, so it counts in the stripes: for A, B
            // (current), C the backgrounds are even, selected, even.
            alternate = !alternate;
            table.addView(row);
        }
        View selected = selectedRow;
        if (selected != null) {
            selected.requestFocus();
        }
        loaded = true;
    }

    public void setOnSurveySelectRequestListener(ResultHostView callback) {
        selectListener = callback;
    }

    public AvailableSurveyListView(Context context) {
        super(context);
    }
}
