/*
 * Lists the completed results of the current survey as striped table rows, one per result, with no
 * filtering or selection. Each populate call after the first drops every row but the first child.
 * It then reads the current survey's configuration and that survey's results, and inflates one row
 * per result. Each row carries its result as tag, the completion time as text with arrowIcon on
 * the right, and the shared click and touch listeners.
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
import app.http.TaggedHolder;
import app.survey.db.DeviceConfig;
import app.survey.export.SurveyException;
import app.survey.model.SurveyResponse;
import app.view.SurveyHelper;

import work.runtime.WorkSpecDao;

public final class SavedSurveyListView extends FrameLayout {

    public TableLayout table;
    public Drawable arrowIcon;
    public Drawable evenRowBackground, oddRowBackground, selectedBackground;
    public SurveyViewController model;
    public TaggedHolder callback;
    public SurveyResultView resultView;
    public SurveyClickHandler rowClickListener;
    public ScreenTouchHandler rowTouchListener;
    public TableRow headerRow;
    public boolean loaded;

    public final void populate() {
        boolean isLoaded = loaded;
        TableLayout table = this.table;
        if (isLoaded) {
            int rows = table.getChildCount();
            if (rows > 1) {
                // Index 1 is removed rows minus 1 times, so 3 children leave only the first.
                for (int i = 1; i < rows; i++) {
                    table.removeViewAt(1);
                }
            }
        }
        SurveyResponse[] results;
        try {
            Context context = getContext();
            DeviceConfig currentSurvey = SurveyHelper.getCurrentSurvey(context);
            // On failure, populate returns with the old rows already removed and loaded unchanged.
            // The completed results of the survey's current version, newest first.
            results = WorkSpecDao.getWorkSpecsBatch(getContext(), currentSurvey);
        } catch (SurveyException exc) {
            // ignore
            return;
        }
        boolean alternate = true;
        for (SurveyResponse result : results) {
            TableRow row = (TableRow) View.inflate(getContext(), R.layout.result_row_view, null);
            row.setTag(result);
            ImageView icon = row.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon);
            row.setOnClickListener(rowClickListener);
            row.setOnTouchListener(rowTouchListener);
            SurveyEngineTextView label = row.findViewById(R.id.date);
            label.setText(result.completedAt.toLocaleString());
            // setCompoundDrawables uses the drawable's existing bounds, so arrowIcon must have its
            // bounds set before this call or it does not show.
            label.setCompoundDrawables(null, null, arrowIcon, null);
            // Stripes start with the even background: results R1, R2 and R3 get even, odd and
            // even.
            if (alternate) {
                row.setBackgroundDrawable(evenRowBackground);
            } else {
                row.setBackgroundDrawable(oddRowBackground);
            }
            alternate = !alternate;
            table.addView(row);
        }
        // This is reached only after a successful read, so a failed first call leaves loaded false
        // and the next call skips the clearing step.
        loaded = true;
    }

    public SavedSurveyListView(Context context) {
        super(context);
    }
}
