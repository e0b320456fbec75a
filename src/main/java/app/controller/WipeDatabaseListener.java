/*
 * Handles the two buttons of the wipe-database confirmation opened by LaunchDialogListener kind 1,
 * reaching the launch activity through that owner. Kind 0 deletes the database file. If the file
 * is gone, it recreates the database, clears the SurveyEngine instance and starts the launch
 * delay; otherwise it calls launchAfterDelay, as any other kind does.
 */
package app.controller;

import android.content.DialogInterface;

import app.diagnostics.DiagnosticsLogger;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import com.teltaria.engine.activity.LaunchActivity;

import java.io.File;

public final class WipeDatabaseListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final LaunchDialogListener owner;

   public WipeDatabaseListener(LaunchDialogListener owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      LaunchDialogListener dialogListener = this.owner;
      LaunchActivity activity;
      int defaultMode;
      File databaseFile;
      switch(this.kind) {
      case 0:
         activity = dialogListener.activity;
         DiagnosticsLogger.logTechnical(LaunchActivity.class, "User choose to wipe database");
         databaseFile = null;

         // If getDatabaseFile throws, databaseFile stays null and the recreate branch below runs
         // as though the file had been removed.
         try {
            databaseFile = SurveyDatabaseHelper.getDatabaseFile(activity);
            databaseFile.delete();
         } catch (Exception e) {
            e.printStackTrace();
         }

         // The return value of delete() is not used; the file's existence is checked afterwards
         // instead. A file that survives sends the launch back through launchAfterDelay.
         if (databaseFile != null && databaseFile.exists()) {
            DiagnosticsLogger.logTechnical(LaunchActivity.class, "Old database still exists.");
            defaultMode = LaunchActivity.DEFAULT_MODE;
            activity.launchAfterDelay();
         } else {
            SurveyDatabaseHelper.recreateDatabase(activity);

            try {
               if (false) {
                  throw (SurveyException)null;
               }

               SurveyEngine.instance.getClass();
               SurveyEngine.instance = null;
            } catch (SurveyException e) {
               e.printStackTrace();
            }

            // configExists is cleared before startLaunchDelay, so the new launch delay begins with
            // it false.
            activity.configExists = false;
            activity.startLaunchDelay();
         }

         return;
      default:
         DiagnosticsLogger.logTechnical(LaunchActivity.class, "User choose to retry upgrade");
         activity = dialogListener.activity;
         defaultMode = LaunchActivity.DEFAULT_MODE;
         activity.launchAfterDelay();
      }
   }
}
