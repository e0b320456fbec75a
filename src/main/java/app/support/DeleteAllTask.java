/*
 * Wipes every stored survey on a background task and resets the app to the default survey. It
 * detaches the engine's current survey, deletes each stored survey with its cascade, deletes
 * matching rows from one database table, loads the default survey back into the engine, cleans
 * orphaned screen resources and refreshes alarms. Failures before the row deletion are put in the
 * task's exception field and reported as TaskResult.Exception. A database failure is thrown as
 * SurveyException code 7, and any later exception leaves run to be caught by TaskRunner.
 */
package app.support;

import com.teltaria.engine.R;

import android.content.Context;

import app.diagnostics.DiagnosticsLogger;
import app.font.SurveyStore;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.EventTable;
import app.survey.db.SurveyDatabase;
import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.model.Question;

import survey.SurveyUtils;

import survey3.SurveyLoader;

import com.teltaria.engine.surveyscreen.ScreenFactory;

public final class DeleteAllTask extends SurveyTask
{
    /**
     * Constructs a new task.
     *
     * @param context   a valid application context object.
     */
    public DeleteAllTask(final Context context)
    {
        super(context);
    }

    @Override
    public final void setupDialog()
    {
        // setTitle builds the dialog now if none exists; otherwise it posts to dismissHandler,
        // which rebuilds the dialog.
        showTitleRes(2,
                R.string.dialog_delete_all_title);
    }

    @Override
    public final TaskResult run() throws SurveyException {
        Context context = this.context;
        DiagnosticsLogger.logAction(DeleteAllTask.class,
                                    "Started delete all surveys");

        pause();

        // The message is set after the pause, so during that second the dialog shows the default
        // working message set by the SurveyTask constructor.
        setMessageRes(R.string.task_delete_all);

        SurveyEngine engine;
        try
        {
            engine = SurveyEngine.getInstance(context);
        }
        catch (SurveyException e)
        {
            exception = e;

            return TaskResult.Exception;
        }


        // release the survey from the engine
        engine.setSurvey(null);

        // delete current surveys
        Question[] surveys = null;
        try
        {
            // If loading fails, the engine stays without a survey, because the detach above is not
            // undone.
            surveys = SurveyStore.loadAllSurveys(context);
        }
        catch (SurveyException e)
        {
            exception = e;

            return TaskResult.Exception;
        }

        // A failure on any survey stops the loop; surveys already deleted stay deleted and the
        // rest remain stored.
        for (Question survey : surveys){
            try
            {
                SurveyStore.deleteSurveyCascade(context, survey);
            }
            catch (SurveyException e)
            {
                exception = e;
                return TaskResult.Exception;
            }
        }


        // delete the matching rows from the database
        WorkRequestBuilder[] constraints = {EventTable.sixthColumn};

        // One column constraint gives a clause with one placeholder, which is bound to the single
        // argument "0".
        String whereClause = SurveyDatabase.buildWhereClause(constraints);
        String[] whereArgs = { "0" };

        // delete the rows
        try
        {
            // Any exception from the database, checked or not, is wrapped as SurveyException code
            // 7 and thrown out of run instead of being stored in the exception field.
            SurveyDatabase.getWritableDb(context).delete("VKJNAAVFFF", whereClause, whereArgs);
        }
        catch (Exception e)
        {
            throw new SurveyException(7, e);
        }

        // load the default survey into the engine
        engine.updateSurveyId(SurveyLoader.loadSurvey(context, SurveyUtils.isLargeScreen(context)).recordId, false);

        // A failure while cleaning orphaned resources is ignored, so the task still refreshes
        // alarms and reports success.
        try{
            ScreenFactory.cleanOrphanedResources(context);
        }catch(SurveyException ignore){

        }

        SurveyAlarmScheduler.refreshAlarms(context);

        DiagnosticsLogger.logAction(DeleteAllTask.class,
                                    "Delete all surveys complete");


        // This text becomes the message that TaskRunner passes to the callback's onSuccess.
        resultMessage = AppHelper.getString(context,
                R.string.dialog_delete_all_complete);


        return TaskResult.Success;
    }

    @Override
    public final void onError() {
    }
}
