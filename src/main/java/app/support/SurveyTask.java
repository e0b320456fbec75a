package app.support;

import com.teltaria.engine.R;

import android.app.ProgressDialog;
import android.content.Context;

import app.dialog.HiddenProgressDialog;
import app.survey.export.AppHelper;
import app.survey.export.SurveyException;

import mapping.JobTypeMapper;

/**
 * Base class for background tasks with a progress dialog. The setters below can be called from
 * run() on the background thread. When a dialog exists, they only store values and post to a
 * handler, so the dialog itself is touched only on the handler's thread.
 */
public abstract class SurveyTask {
   /** The exception raised by the task, if any. */
   public SurveyException exception = null;

   /** The message relayed to the callback. */
   public String resultMessage = "";

   /** The progress dialog. */
   public HiddenProgressDialog dialog = null;

   /** The style of the progress dialog. */
   public int dialogStyle = 1;

   /** The title of the progress dialog. */
   public String dialogTitle = "";

   /** The message within the progress dialog. */
   public String dialogMessage = "";

   /** The maximum progress value. */
   public Integer maxProgress = 1;

   /** The current progress of the task. */
   public Integer progress = 0;

   /** The bar's range and value kept while a step shows its own progress on another range. */
   public Integer savedMaxProgress = 1;
   public Integer savedProgress = 0;

   /** Number of task steps. */
   public int stepCount = 1;

   /** The current step. */
   public int pendingSteps = 0;

   /** The callback object. */
   public TaskCallback callback = null;

   /** Application context object. */
   public final Context context;

   public final DialogHandler dismissHandler;
   public final DialogHandler messageHandler;
   public final DialogHandler maxHandler;
   public final DialogHandler progressHandler;
   public final TaskRunner runner;

   /**
    * Constructs a new task.
    *
    * @param context   a valid application context object.
    */
   public SurveyTask(final Context context)
   {
       this.dismissHandler = new DialogHandler(this, 0);
       this.messageHandler = new DialogHandler(this, 1);
       this.maxHandler = new DialogHandler(this, 2);
       this.progressHandler = new DialogHandler(this, 3);
       new DialogHandler(this, 4);
      // An AsyncTask runs once, so each SurveyTask can be executed only once.
      runner = new TaskRunner(this);
      this.context = context;

      // A string resource is read here, so the context must be valid at construction.
      dialogMessage = AppHelper.getString(context, R.string.task_working);
   }

   /**
    * Adjusts the progress bar.
    */
   public final void incrementProgress()
   {
      // signal a change in progress
      setProgress(++progress > maxProgress ? (progress = maxProgress) : progress);
   }

   /**
    * Adjusts the progress bar.
    */
   public final void advanceProgress()
   {
      // signal a change in progress
      setProgress(progress += 6);
   }

   /**
    * Pauses the current thread for one second.
    */
   public static void pause()
   {
      // pause the running thread for an interval
      try
      {
         // Blocks the caller for 1000 ms. An interruption ends the wait early without reporting an
         // error.
         Thread.sleep(1000);
      }
      catch (final Exception e)
      {
      }
   }

   /**
    * Called when the task is complete.
    */
   public void onFinish() {
   }

   /**
    * Sets the details of the task's progress dialog. Must be called before
    * execute.
    */
   public abstract void setupDialog();

   /**
    * Displays the progress dialog.
    */
   public final void showDialog()
   {
      Context context = this.context;
      // build the dialog to the given specification
      switch (JobTypeMapper.toDialogStyle(dialogStyle))
      {
         // Only mapped styles 1 and 2 build a dialog. Any other value leaves dialog as it is,
         // which is null when this is called from DialogHandler.
         case 1:
            dialog = new HiddenProgressDialog(context,
                    android.R.style.Theme_Material_Dialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setTitle(dialogTitle);
            dialog.setCancelable(false);
            dialog.setMessage(dialogMessage);
            dialog.show();

            break;

         case 2:
            dialog = new HiddenProgressDialog(context,
                    android.R.style.Theme_Material_Dialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setTitle(dialogTitle);
            dialog.setCancelable(false);
            dialog.setMessage(dialogMessage);
            // The horizontal bar starts with a maximum of 1 until setMaxProgress posts a new
            // bound.
            dialog.setMax(1);
            dialog.show();

            break;
      }
   }

   /**
    * Sets the title of the progress dialog with a specified string resource.
    *
    * @param style   the style of the progress dialog.
    * @param id      the ID of a string resource to use as the title.
    */
   public final void showTitleRes(final int style, final int id)
   {
      setTitle(AppHelper.getString(context, id), style);
   }

   /**
    * Sets the title of the progress dialog with a specified string.
    *
    * @param style  the style of the progress dialog.
    * @param title  the title.
    */
   public final void setTitle(final String title, final int style)
   {
      // store the intended style
      dialogStyle = style;
      dialogTitle = title;

      // signal the change
      if (dialog == null)
      {
         // With no dialog yet, the dialog is built directly on the calling thread, which is the UI
         // thread when called from setupDialog. Otherwise the rebuild is posted.
         showDialog();
      }
      else {
         // signal a change in style or title
          dismissHandler.sendMessage(dismissHandler.obtainMessage());
      }
   }


   /**
    * Sets the message of the progress dialog with a specified string resource.
    *
    * @param id   the ID of a string resource to use as the message.
    */
   public final void setMessageRes(final int id)
   {
      setDialogMessage(AppHelper.getString(context, id));
   }

   /**
    * Sets the message of the progress dialog with a specified string.
    *
    * @param message   the dialog's message.
    */
   public final void setDialogMessage(final String message)
   {
      dialogMessage = message;

      // signal the change
      if (dialog != null)
      {
          // Without a dialog the text is only stored, and showDialog picks it up when it builds
          // one.
          messageHandler.sendMessage(messageHandler.obtainMessage());
      }
   }

   /**
    * Sets the new maximum value of the progress bar.
    *
    * @param max   the maximum value of the progress bar.
    */
   public final void setMaxProgress(final Integer max)
   {
      maxProgress = max;

      // signal the change
      if (dialog != null)
      {
          maxHandler.sendMessage(maxHandler.obtainMessage());
      }
   }

   /**
    * Sets the current value of the progress bar.
    *
    * @param value   the progress bar value.
    */
   public final void setProgress(final Integer value)
   {
      // A value above maxProgress is stored but not shown. For example, with maxProgress 10,
      // setProgress(12) posts no update.
      progress = value;

      // signal the change
      if ((progress <= maxProgress) && (dialog != null))
      {
          progressHandler.sendMessage(progressHandler.obtainMessage());
      }
   }

   /**
    * Execute the task asynchronously, after the progress dialog has been set up.
    */
   public final void execute()
   {
      // A second call throws IllegalStateException, because the runner is an AsyncTask.
      runner.execute((Void[])null);
   }

   /**
    * Perform the task itself.
    *
    * @return The result of the operation.
    */
   public abstract TaskResult run() throws SurveyException;

   /**
    * Called by TaskRunner on the background thread after the exception has been stored.
    */
   public abstract void onError();
}
