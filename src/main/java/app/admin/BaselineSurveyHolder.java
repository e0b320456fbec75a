package app.admin;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.diagnostics.DiagnosticsLogger;
import androidx.recyclerview.widget.RecyclerView;

import app.font.SurveyStore;
import app.survey.alarm.AlarmResultLoader;
import app.survey.export.SurveyException;
import app.survey.model.Answer;
import app.survey.model.Question;
import app.view.SurveyHelper;

import com.teltaria.engine.activity.SurveyActivity;

public final class BaselineSurveyHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    public TextView nameView;
    public Answer survey;
    public AlarmResultLoader presenter;

    public BaselineSurveyHolder(View view) {
        super(view);
    }

    /** Callback for recycler button touch: starts the survey for the selected baseline */
    @Override
    public final void onClick(View view) {
        // A holder without a presenter or a bound answer ignores taps.
        AlarmResultLoader presenter = this.presenter;
        if (presenter == null) {
            // Do nothing
            return;
        }
        Answer survey = this.survey;
        if (survey == null) {
            // Do nothing
            return;
        }

        // The presenter's target must be an ItemListScreen, or this cast throws.
        ItemListScreen screen = (ItemListScreen) presenter.target;

        // Ignore repeated taps while a survey is being started
        if (screen.launching) {
            return;
        }
        // The flag is set before any lookup, so repeated taps are ignored. Each early exit below
        // clears it so a later tap can retry.
        screen.launching = true;

        try {
            Question found = SurveyStore.findSurvey(screen.getContext(), survey.optionId);
            if (found == null) {
                DiagnosticsLogger.logWarning(ItemListScreen.class, "Survey for baseline does not exist!");
                // A missing survey is logged and nothing is launched.
                screen.launching = false;
                return;
            }
            // Both ids are stored before the activity starts. The survey id comes from the found
            // survey, and the baseline's local row id from the answer (optionId holds its survey).
            SurveyHelper.setCurrentSurveyId(screen.getContext(), found.recordId);
            SurveyHelper.setCurrentBaselineLocalId(screen.getContext(), survey.id);
        }
        catch (SurveyException ex) {
            screen.launching = false;
            return;
        }

        // Open the survey
        Intent intent = new Intent();
        intent.setClass(screen.getContext(), SurveyActivity.class);
        screen.getContext().startActivity(intent);
        // The flag stays set after launch, because this activity is finished.
        screen.getAdminActivity().finish();
    }
}
