/*
 * Copies the contents of an older survey database into the current store, as a background task
 * that reports its progress. run checks free space, then copies settings, each survey through
 * copySurvey and each stored survey result through copyScreenResults. Both copy methods read old
 * rows through cursors into arrays and then write them with insert helpers, keeping new row ids on
 * the objects so that child rows can point to them. Two static flags, upgradeRunning and
 * abortRequested, are shared by every instance: a new run asks a running one to abort, waits until
 * onFinish clears the flags, and the copy phases return Failure early once an abort is asked for.
 * After the copy, the file returned by getDatabaseFile is renamed to the backup file.
 */
package app.results;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.diagnostics.DiagnosticsLogger;
import app.dialog.CachedBitmap;
import app.font.SurveyStore;
import app.dialog.SettingsStore;
import app.support.SurveyTask;
import app.support.TaskResult;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.AnswerColumns;
import app.survey.db.ContactTable;
import app.survey.db.GenreColumns;
import app.survey.db.PhotoTable;
import app.survey.db.PlaylistColumns;
import app.survey.db.SurveyDatabase;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.AppHelper;
import app.survey.export.SurveyEngine;
import app.survey.export.SurveyException;
import app.survey.job.Formatter2;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.AttachmentFile;
import app.survey.model.AttachmentKind;
import app.survey.model.FileFormat;
import app.survey.model.ImageMetadata;
import app.survey.model.MediaAttachment;
import app.survey.model.MediaType;
import app.survey.model.Question;
import app.survey.model.Option;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.Link;
import app.survey.model.Tag;
import app.survey.model.SettingValue;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveyResponse;
import app.sync.SyncHelper;
import app.view.SurveyHelper;
import com.teltaria.engine.activity.LaunchActivity;
import com.teltaria.engine.surveyscreen.DeferredAction;
import com.teltaria.engine.surveyscreen.ScreenFactory;
import survey.SurveyUtils;
import work.runtime.WorkSpecDao;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

public final class OldDatabaseUpgradeTask extends SurveyTask {
   /**
    * Receives progress text through publishStatus, and its state must be a LaunchActivity. While
    * it is null, status updates are dropped.
    */
   public DiagnosticsLogger listener;
   /**
    * Static, so every instance shares it. It is true from the moment run leaves its wait loop
    * until onFinish clears it, and a second run spins in that loop while it is set.
    */
   public static boolean upgradeRunning;
   /**
    * Set by a waiting run to ask the running one to stop. The running copy checks it between
    * phases and after each survey and result, and returns Failure. onFinish clears it together
    * with upgradeRunning.
    */
   public static boolean abortRequested;
   /**
    * Set to 1 only when free space is too low; no other path in this class changes it from 0.
    */
   public int errorCode;

   public OldDatabaseUpgradeTask(Context applicationContext) {
      super(applicationContext);
   }

   @Override
   public final void setupDialog() {
      this.setTitle("Upgrade", 1);
   }

   /**
    * Builds the old database name from a string resource plus the .db suffix and returns null when
    * no file with that name exists, so callers must test for null before reading.
    */
   public static SurveyDatabaseHelper getOldDatabase(Context context) {
      String name = context.getString(2131820753) + ".db";
      if (!context.getDatabasePath(name).exists()) {
         return null;
      }
      return new SurveyDatabaseHelper(context, name);
   }

   /**
    * Runs the whole upgrade and reports the outcome as a TaskResult. It returns Success when the
    * copy is done or the database file is already gone, and Failure on low space, a missing old
    * database or an abort. It returns Exception, with the cause stored in exception, when a query
    * or insert throws SurveyException. Settings are copied first, then every survey, then every
    * survey result.
    */
   @Override
   public final TaskResult run() {
      Context context = this.context;
      DiagnosticsLogger.logAction(OldDatabaseUpgradeTask.class, "Starting Old Database Upgrade");
      this.publishStatus(AppHelper.getString(context, 2131820984));
      SurveyTask.pause();

      // Another upgrade is still running: ask it to abort and wait for it to finish
      while (upgradeRunning) {
         // Only the first pass sets the flag; later passes just wait. The loop ends when the other
         // task's onFinish sets upgradeRunning back to false, and that call also clears
         // abortRequested before this run takes the flag.
         if (!abortRequested) {
            abortRequested = true;
         }

         SurveyTask.pause();
      }

      // run itself never clears this flag on any of its return paths below, so it stays set until
      // onFinish runs.
      upgradeRunning = true;
      // An absent database file is taken as a finished earlier upgrade, and nothing is copied.
      if (!SurveyDatabaseHelper.getDatabaseFile(context).exists()) {
         DiagnosticsLogger.logTechnical(OldDatabaseUpgradeTask.class, "Upgrade must have been completed in the past. Returning success.");
         return TaskResult.Success;
      }

      SurveyDatabaseHelper.recreateDatabase(context);
      // The file is looked up again after recreateDatabase. This is the file measured for the
      // space check and renamed to the backup at the end.
      File oldDatabaseFile = SurveyDatabaseHelper.getDatabaseFile(context);
      long oldDatabaseSize = oldDatabaseFile.length();
      // Free space is measured on the first of these that exists: the named database path, its
      // parent directory, or the app's files directory.
      File spaceCheckDir = context.getDatabasePath("teltaria.engine.db");
      if (!spaceCheckDir.exists()) {
         spaceCheckDir = spaceCheckDir.getParentFile();
         if (!spaceCheckDir.exists()) {
            spaceCheckDir = context.getFilesDir();
         }
      }

      long usableSpace = spaceCheckDir.getUsableSpace();
      // Require the size of the old database plus 1 MB of free space
      if (usableSpace < 1048576L + oldDatabaseSize) {
         String sizeText = String.valueOf(oldDatabaseSize);
         String freeText = String.valueOf(usableSpace);
         DiagnosticsLogger.logTechnical(OldDatabaseUpgradeTask.class, "Not enough free space for upgrade. Old DB Size:" + sizeText + " Free Disk Space:" + freeText);
         this.resultMessage = AppHelper.getString(context, 2131820981);
         this.errorCode = 1;
         return TaskResult.Failure;
      }

      SurveyDatabaseHelper oldDatabase = getOldDatabase(context);
      // This path sets a message but leaves errorCode at 0.
      if (oldDatabase == null) {
         this.resultMessage = "Failed to load old database";
         return TaskResult.Failure;
      }

      SettingValue[] settings;
      try {
         // The first failing read or settings write stops the run with that exception, and any
         // settings already written stay in the store.
         settings = SurveyQueries.loadSystemSettings(oldDatabase);
      } catch (SurveyException e) {
         this.exception = e;
         return TaskResult.Exception;
      }

      for (SettingValue setting : settings) {
         try {
            SettingsStore.putString(context, setting.key, setting.value);
         } catch (SurveyException e) {
            this.exception = e;
            return TaskResult.Exception;
         }
      }

      // An abort is honored only between phases and after each survey or result, so rows already
      // written stay in place.
      if (abortRequested) {
         return TaskResult.Failure;
      }

      Question[] surveys;
      try {
         surveys = SurveyQueries.loadSurveys(oldDatabase);
      } catch (SurveyException e) {
         this.exception = e;
         return TaskResult.Exception;
      }

      if (abortRequested) {
         return TaskResult.Failure;
      }

      // surveyNumber is 1-based for the progress text: with 4 surveys the status format gets 1 and
      // 4, then 2 and 4, and so on.
      int surveyCount = surveys.length;
      int surveyNumber = 1;
      for (Question survey : surveys) {
         this.publishStatus(AppHelper.getFormattedString(2131820986, context, surveyNumber, surveyCount));

         try {
            // The survey is inserted before copySurvey, which then uses this survey's fields to
            // find its old child rows and link the new ones.
            SurveyStore.insertSurvey(context, survey);
            this.copySurvey(oldDatabase, survey);
         } catch (SurveyException e) {
            this.exception = e;
            return TaskResult.Exception;
         }

         surveyNumber++;
         if (abortRequested) {
            return TaskResult.Failure;
         }
      }

      // Each entry pairs an old survey result id in bits with its SurveyResponse in overflow, and
      // copyScreenResults needs both.
      ChunkedBitSet[] surveyResults;
      try {
         surveyResults = SurveyResultQueries.loadSurveyResults(oldDatabase);
      } catch (SurveyException e) {
         this.exception = e;
         return TaskResult.Exception;
      }

      if (abortRequested) {
         return TaskResult.Failure;
      }

      int resultCount = surveyResults.length;
      int resultNumber = 1;
      // resultNumber counts from 1 to resultCount in the same way as surveyNumber.
      for (ChunkedBitSet surveyResult : surveyResults) {
         this.publishStatus(AppHelper.getFormattedString(2131820985, context, resultNumber, resultCount));

         try {
            // The response is inserted first, so copyScreenResults can use its serverId as the
            // owner of the screen results.
            WorkSpecDao.insertWorkSpec(context, (SurveyResponse) surveyResult.overflow);
            this.copyScreenResults(oldDatabase, surveyResult);
         } catch (SurveyException e) {
            this.exception = e;
            return TaskResult.Exception;
         }

         resultNumber++;
         if (abortRequested) {
            return TaskResult.Failure;
         }
      }

      // The old helper is closed before its file is moved. An abort at this point returns before
      // the rename, so the original file stays in place.
      oldDatabase.close();
      if (abortRequested) {
         return TaskResult.Failure;
      }

      // An earlier backup is deleted so the rename has a free target. The two checks that follow
      // only log, and the run still returns Success if the rename did not happen.
      File backupFile = SurveyDatabaseHelper.getDatabaseBackupFile(context);
      if (backupFile.exists()) {
         backupFile.delete();
      }

      if (oldDatabaseFile.exists()) {
         oldDatabaseFile.renameTo(backupFile);
      }

      if (oldDatabaseFile.exists()) {
         DiagnosticsLogger.logError(OldDatabaseUpgradeTask.class, "Old database file still exists");
      }

      if (!backupFile.exists()) {
         DiagnosticsLogger.logError(OldDatabaseUpgradeTask.class, "Old database backup file doesn't exist");
      }

      SurveyEngine.instance = null;
      DiagnosticsLogger.logAction(OldDatabaseUpgradeTask.class, "Completed Old Database Upgrade");
      return TaskResult.Success;
   }

   /**
    * Logs whether the run was aborted, then clears both static flags. A run waiting in its loop
    * can go on once this has run.
    */
   @Override
   public final void onFinish() {
      if (abortRequested) {
         DiagnosticsLogger.logTechnical(OldDatabaseUpgradeTask.class, "Upgrade task aborted with result.");
      } else {
         DiagnosticsLogger.logTechnical(OldDatabaseUpgradeTask.class, "Upgrade task completed with result.");
      }

      upgradeRunning = false;
      abortRequested = false;
   }

   @Override
   public final void onError() {
   }

   /**
    * Copies one survey's child rows from the old database into the new one, in this order: survey
    * options, then screens with their options, questions and answers, then select lists with their
    * items, then resources with their stored blobs, and last the survey's theme image. Old rows
    * are selected by survey.recordId or by old screen and list ids. Each insert stores the new row
    * id back on its object so later children can refer to it. A query failure throws
    * SurveyException code 7, an insert failure code 6, and a resource blob failure code 3.
    */
   public final void copySurvey(SurveyDatabaseHelper oldDatabase, Question survey) throws SurveyException {
      SQLiteDatabase optionDb = oldDatabase.getReadableDatabase();
      String optionSelection = Formatter2.formatIdWhere(survey.recordId, new StringBuilder("survey_id="));

      Cursor optionCursor;
      try {
         optionCursor = optionDb.query("SurveyOption", SurveyQueries.SURVEY_OPTION_COLUMNS, optionSelection, null, null, null, "_id");
      } catch (Exception e) {
         throw new SurveyException(7, e);
      }

      SurveyProperty[] properties;
      // Every read in this method has the same shape: an empty cursor gives an empty array;
      // otherwise the cursor is walked once into an array of its row count and closed before any
      // insert.
      if (optionCursor.getCount() == 0) {
         optionCursor.close();
         properties = new SurveyProperty[0];
      } else {
         properties = new SurveyProperty[optionCursor.getCount()];
         optionCursor.moveToFirst();
         int index = 0;
         do {
            // Columns 2 and 3 of each SurveyOption row hold name and value, and they overwrite the
            // empty strings passed to the constructor.
            properties[index] = new SurveyProperty(survey.serverId, "", "");
            properties[index].name = optionCursor.getString(2);
            properties[index].value = optionCursor.getString(3);
            index++;
         } while (optionCursor.moveToNext());
         optionCursor.close();
      }

      Context context = this.context;
      for (SurveyProperty property : properties) {
         ContentValues values = new ContentValues();
         SurveyDatabase.putRequiredLong(values, GenreColumns.surveyIdColumn, property.recordId);
         SurveyDatabase.putRequiredString(values, GenreColumns.nameColumn, property.name);
         SurveyDatabase.putRequiredString(values, GenreColumns.valueColumn, property.value);

         long rowId;
         try {
            // insertOrThrow raises SQLException on a failed insert, which is mapped to code 6; a
            // returned -1 is treated the same way below.
            rowId = SurveyDatabase.getWritableDb(context).insertOrThrow("IXHCHSYJHZ", null, values);
         } catch (SQLException e) {
            throw new SurveyException(6, e);
         }

         if (rowId == -1L) {
            throw new SurveyException("Insert returned invalid identitiy value", 6);
         }

         property.serverId = rowId;
      }

      SQLiteDatabase screenDb = oldDatabase.getReadableDatabase();
      String screenSelection = Formatter2.formatIdWhere(survey.recordId, new StringBuilder("survey_id="));

      Cursor screenCursor;
      try {
         screenCursor = screenDb.query("Screen", SurveyResultQueries.questionColumns, screenSelection, null, null, null, "_id");
      } catch (Exception e) {
         throw new SurveyException(7, e);
      }

      // transitionColumns serves both the screen flow query here and the per-answer flow query
      // further down.
      int screenCount = screenCursor.getCount();
      String[] transitionColumns = SurveyQueries.TRANSITION_COLUMNS;
      Question2[] screens;
      if (screenCount == 0) {
         screenCursor.close();
         screens = new Question2[0];
      } else {
         screens = new Question2[screenCursor.getCount()];
         screenCursor.moveToFirst();
         int index = 0;
         do {
            // Column 0 is the screen's old id. It is kept in surveyId and later used as the
            // screen_id filter for the screen's options, questions and answers.
            long screenId = screenCursor.getLong(0);
            // The flow target is the first transition leaving this screen whose node has
            // typeRefCode 'true'. Column 3 of the prefixed transition columns gives the target,
            // and 0 means there is no such transition.
            String transitionWhere = "(Transition.screen_id_from=" + String.valueOf(screenId) + " AND Node.typeRefCode='true')";
            String[] columns = SurveyDatabase.prefixTransitions(transitionColumns);
            String transitionOrder = "Node._id" + SurveyDatabase.limitClause();

            Cursor transitionCursor;
            try {
               transitionCursor = screenDb.query("Node INNER JOIN Transition ON (Node.transition_id=Transition._id)",
                     columns, transitionWhere, null, null, null, transitionOrder);
            } catch (Exception e) {
               throw new SurveyException(7, e);
            }

            long flowTo;
            if (transitionCursor.getCount() == 0) {
               transitionCursor.close();
               flowTo = 0L;
            } else {
               transitionCursor.moveToFirst();
               flowTo = transitionCursor.getLong(3);
               DiagnosticsLogger.logDebug(SurveyQueries.class, "Got screen flowTo of " + flowTo);
               transitionCursor.close();
            }

            // Column 6 of the screen row is the theme class id. The value of its first
            // 'informationimage' attribute becomes the screen hint, or "" when there is none.
            String themeWhere = "(ThemeClass._id=" + String.valueOf(screenCursor.getLong(6))
                  + " AND ThemeElement.refCode='informationimage')";
            String[] themeColumns = {"ThemeAttribute.value"};
            String themeOrder = "ThemeAttribute._id" + SurveyDatabase.limitClause();

            Cursor themeCursor;
            try {
               themeCursor = screenDb.query("ThemeAttribute INNER JOIN ThemeElement ON (ThemeAttribute.themeElement_id=ThemeElement._id) INNER JOIN ThemeClass ON (ThemeElement.themeClass_id=ThemeClass._id)",
                     themeColumns, themeWhere, null, null, null, themeOrder);
            } catch (Exception e) {
               throw new SurveyException(7, e);
            }

            String infoImage;
            if (themeCursor.getCount() == 0) {
               themeCursor.close();
               infoImage = "";
            } else {
               themeCursor.moveToFirst();
               infoImage = themeCursor.getString(0);
               DiagnosticsLogger.logDebug(SurveyQueries.class, "Got screen info image " + infoImage);
               themeCursor.close();
            }

            screens[index] = new Question2(survey);
            screens[index].surveyId = screenId;
            // Columns 2 to 5 are optional: a NULL column leaves the value from the Question2
            // constructor, and a non-NULL column is copied, with "" used if the cursor still gives
            // null.
            if (!screenCursor.isNull(2)) {
               screens[index].order = screenCursor.getLong(2);
            }

            if (!screenCursor.isNull(3)) {
               Question2 screen = screens[index];
               String string = screenCursor.getString(3);
               if (string == null) {
                  screen.typeName = "";
               } else {
                  screen.typeName = string;
               }
            }

            if (!screenCursor.isNull(4)) {
               Question2 screen = screens[index];
               String string = screenCursor.getString(4);
               if (string == null) {
                  screen.title = "";
               } else {
                  screen.title = string;
               }
            }

            if (!screenCursor.isNull(5)) {
               Question2 screen = screens[index];
               String string = screenCursor.getString(5);
               if (string == null) {
                  screen.description = "";
               } else {
                  screen.description = string;
               }
            }

            // Column 7 equal to 1 marks the screen as required; any other value, NULL included,
            // gives false.
            screens[index].required = screenCursor.getInt(7) == 1;
            screens[index].sectionId = screenCursor.getLong(8);
            // A flow target of 0 is stored as a null parentId; a target of 42, for example, is
            // stored as 42.
            if (flowTo == 0L) {
               screens[index].parentId = null;
            } else {
               screens[index].parentId = flowTo;
            }

            Question2 screen = screens[index];
            if (infoImage == null) {
               screen.hint = "";
            } else {
               screen.hint = infoImage;
            }

            index++;
         } while (screenCursor.moveToNext());
         screenCursor.close();
      }

      for (Question2 screen : screens) {
         // The screen is inserted before its options, questions and answers are read, because
         // those objects are built with screen.id.
         SurveyAlarmScheduler.insertResult(context, screen);

         // The old id in surveyId selects the rows here, while screen.id, set by the insert above,
         // becomes the owner of each new object.
         SQLiteDatabase screenOptionDb = oldDatabase.getReadableDatabase();
         String screenOptionSelection = Formatter2.formatIdWhere(screen.surveyId, new StringBuilder("screen_id="));

         Cursor screenOptionCursor;
         try {
            screenOptionCursor = screenOptionDb.query("ScreenOption", SurveyQueries.SCREEN_OPTION_COLUMNS, screenOptionSelection, null, null, null, "_id");
         } catch (Exception e) {
            throw new SurveyException(7, e);
         }

         QuestionProperty[] screenProperties;
         if (screenOptionCursor.getCount() == 0) {
            screenOptionCursor.close();
            screenProperties = new QuestionProperty[0];
         } else {
            screenProperties = new QuestionProperty[screenOptionCursor.getCount()];
            screenOptionCursor.moveToFirst();
            int index = 0;
            do {
               screenProperties[index] = new QuestionProperty(screen.id, "", "");
               screenProperties[index].name = screenOptionCursor.getString(2);
               screenProperties[index].value = screenOptionCursor.getString(3);
               index++;
            } while (screenOptionCursor.moveToNext());
            screenOptionCursor.close();
         }

         for (QuestionProperty property : screenProperties) {
            ContentValues values = new ContentValues();
            SurveyDatabase.putRequiredLong(values, PlaylistColumns.nameColumn, property.recordId);
            SurveyDatabase.putRequiredString(values, PlaylistColumns.createdColumn, property.name);
            SurveyDatabase.putRequiredString(values, PlaylistColumns.modifiedColumn, property.value);

            long rowId;
            try {
               rowId = SurveyDatabase.getWritableDb(context).insertOrThrow("WOJAJAAYHJ", null, values);
            } catch (SQLException e) {
               throw new SurveyException(6, e);
            }

            if (rowId == -1L) {
               throw new SurveyException("Insert returned invalid identitiy value", 6);
            }

            property.serverId = rowId;
         }

         SQLiteDatabase questionDb = oldDatabase.getReadableDatabase();
         String questionSelection = Formatter2.formatIdWhere(screen.surveyId, new StringBuilder("screen_id="));

         Cursor questionCursor;
         try {
            questionCursor = questionDb.query("Question", SurveyQueries.QUESTION_COLUMNS, questionSelection, null, null, null, "_id");
         } catch (Exception e) {
            throw new SurveyException(7, e);
         }

         Option[] questions;
         if (questionCursor.getCount() == 0) {
            questionCursor.close();
            questions = new Option[0];
         } else {
            questions = new Option[questionCursor.getCount()];
            questionCursor.moveToFirst();
            int index = 0;
            do {
               // The question keeps its old id in position and has its text replaced only when the
               // column is not NULL.
               questions[index] = new Option(0L, screen.id, "", null, null);
               questions[index].position = questionCursor.getLong(0);
               if (!questionCursor.isNull(2)) {
                  questions[index].text = questionCursor.getString(2);
               }

               index++;
            } while (questionCursor.moveToNext());
            questionCursor.close();
         }

         for (Option question : questions) {
            ContentValues values = new ContentValues();
            // The question's old id in position is written to the first column and its questionId
            // to the second. Code and description go through the optional put and may be null.
            SurveyDatabase.putRequiredLong(values, ContactTable.firstColumn, question.position);
            SurveyDatabase.putRequiredLong(values, ContactTable.secondColumn, question.questionId);
            SurveyDatabase.putRequiredString(values, ContactTable.thirdColumn, question.text);
            SurveyDatabase.putString(values, ContactTable.fourthColumn, question.code);
            SurveyDatabase.putString(values, ContactTable.fifthColumn, question.description);

            long rowId;
            try {
               rowId = SurveyDatabase.getWritableDb(context).insertOrThrow("YOMIBBIBPZ", null, values);
            } catch (SQLException e) {
               throw new SurveyException(6, e);
            }

            if (rowId == -1L) {
               throw new SurveyException("Insert returned invalid identitiy value", 6);
            }

            question.id = rowId;
         }

         SQLiteDatabase answerDb = oldDatabase.getReadableDatabase();
         String answerSelection = Formatter2.formatIdWhere(screen.surveyId, new StringBuilder("screen_id="));

         Cursor answerCursor;
         try {
            answerCursor = answerDb.query("Answer", SurveyResultQueries.screenColumns, answerSelection, null, null, null, "_id");
         } catch (Exception e) {
            throw new SurveyException(7, e);
         }

         ImageMetadata[] answers;
         if (answerCursor.getCount() == 0) {
            answerCursor.close();
            answers = new ImageMetadata[0];
         } else {
            answers = new ImageMetadata[answerCursor.getCount()];
            answerCursor.moveToFirst();
            int index = 0;
            do {
               long answerId = answerCursor.getLong(0);
               // Each answer's flow target is the first transition from this screen whose node
               // value equals the answer's old id and whose typeRefCode is 'value'; for example,
               // answer 17 matches Node.value '17'.
               String transitionWhere = "(Transition.screen_id_from=" + String.valueOf(screen.surveyId) + " AND Node.value='"
                     + String.valueOf(answerId) + "' AND Node.typeRefCode='value')";
               String[] columns = SurveyDatabase.prefixTransitions(transitionColumns);
               String transitionOrder = "Node._id" + SurveyDatabase.limitClause();

               Cursor transitionCursor;
               try {
                  transitionCursor = answerDb.query("Node INNER JOIN Transition ON (Node.transition_id=Transition._id)",
                        columns, transitionWhere, null, null, null, transitionOrder);
               } catch (Exception e) {
                  throw new SurveyException(7, e);
               }

               long flowTo;
               if (transitionCursor.getCount() == 0) {
                  transitionCursor.close();
                  flowTo = 0L;
               } else {
                  transitionCursor.moveToFirst();
                  flowTo = transitionCursor.getLong(3);
                  DiagnosticsLogger.logDebug(SurveyQueries.class, "Got answer flowTo of " + flowTo);
                  transitionCursor.close();
               }

               // The answer keeps its old id in recordId, and that id is written to the first
               // required column. Columns 3 and 5 fill key and label only when they are not NULL,
               // and a flow target of 0 leaves imageId null.
               ImageMetadata answer = new ImageMetadata(0L, screen.id, 0L, "", "", null, null, null, 0.0F);
               answers[index] = answer;
               answer.recordId = answerId;
               answer.order = answerCursor.getLong(2);
               if (!answerCursor.isNull(3)) {
                  answers[index].key = answerCursor.getString(3);
               }

               if (!answerCursor.isNull(5)) {
                  answers[index].label = answerCursor.getString(5);
               }

               if (flowTo == 0L) {
                  answers[index].imageId = null;
               } else {
                  answers[index].imageId = flowTo;
               }

               index++;
            } while (answerCursor.moveToNext());
            answerCursor.close();
         }

         for (ImageMetadata answer : answers) {
            ContentValues values = new ContentValues();
            SurveyDatabase.putRequiredLong(values, AnswerColumns.requiredIntColumnB, answer.recordId);
            SurveyDatabase.putRequiredLong(values, AnswerColumns.requiredIntColumnC, answer.parentId);
            SurveyDatabase.putRequiredLong(values, AnswerColumns.requiredIntColumnD, answer.order);
            SurveyDatabase.putRequiredString(values, AnswerColumns.requiredTextColumnE, answer.key);
            SurveyDatabase.putRequiredString(values, AnswerColumns.requiredTextColumnF, answer.label);
            SurveyDatabase.putLong(values, AnswerColumns.intColumnG, answer.imageId);
            SurveyDatabase.putString(values, AnswerColumns.textColumnH, answer.url);
            SurveyDatabase.putString(values, AnswerColumns.textColumnI, answer.path);
            WorkRequestBuilder columnSet = AnswerColumns.rowIdColumn;
            // The scale is written under its own column name. Here it is always 0.0, because
            // nothing above changes the value given to the constructor.
            values.put("OASDFFDSFF", Float.valueOf(answer.scale));

            long rowId;
            try {
               rowId = SurveyDatabase.getWritableDb(context).insertOrThrow("XPGOMIEIGL", null, values);
            } catch (SQLException e) {
               throw new SurveyException(6, e);
            }

            if (rowId == -1L) {
               throw new SurveyException("Insert returned invalid identitiy value", 6);
            }

            answer.serverId = rowId;
         }

         // A screen that got a hint from the theme query has that image cached through
         // SurveyQueries.
         if (screen.hasHint()) {
            SurveyQueries.cacheThemeImage(context, oldDatabase, survey, screen.hint);
         }
      }

      SQLiteDatabase selectListDb = oldDatabase.getReadableDatabase();
      String selectListSelection = Formatter2.formatIdWhere(survey.recordId, new StringBuilder("survey_id="));

      Cursor selectListCursor;
      try {
         selectListCursor = selectListDb.query("SelectList", SurveyResultQueries.selectListColumns, selectListSelection, null, null, null, "_id");
      } catch (Exception e) {
         throw new SurveyException(7, e);
      }

      ChunkedBitSet[] selectLists;
      if (selectListCursor.getCount() == 0) {
         selectListCursor.close();
         selectLists = new ChunkedBitSet[0];
      } else {
         selectLists = new ChunkedBitSet[selectListCursor.getCount()];
         selectListCursor.moveToFirst();
         int index = 0;
         do {
            // The ChunkedBitSet serves as a pair: bits holds the list's old row id, and overflow
            // holds the new Link filled from columns 1, 3 and 4.
            selectLists[index] = new ChunkedBitSet(3);
            selectLists[index].overflow = new Link(survey);
            selectLists[index].bits = selectListCursor.getLong(0);
            ((Link) selectLists[index].overflow).fromId = selectListCursor.getLong(1);
            ((Link) selectLists[index].overflow).position = selectListCursor.getLong(3);
            ((Link) selectLists[index].overflow).label = selectListCursor.getString(4);
            index++;
         } while (selectListCursor.moveToNext());
         selectListCursor.close();
      }

      for (ChunkedBitSet selectList : selectLists) {
         // Each select list is inserted before its items are read, because every item is built
         // with the list's id. The old row id is kept in bits so the items can still be
         // found in the old database.
         SyncHelper.saveRecord(context, (Link) selectList.overflow);
         SQLiteDatabase itemDb = oldDatabase.getReadableDatabase();
         // Items are found by the old list id in bits, while each new Tag gets the new id of the
         // saved Link.
         String itemSelection = Formatter2.formatIdWhere(selectList.bits, new StringBuilder("selectList_id="));

         Cursor itemCursor;
         try {
            itemCursor = itemDb.query("SelectListItem", SurveyQueries.SELECT_LIST_ITEM_COLUMNS, itemSelection, null, null, null, "_id");
         } catch (Exception e) {
            throw new SurveyException(7, e);
         }

         Tag[] items;
         if (itemCursor.getCount() == 0) {
            itemCursor.close();
            items = new Tag[0];
         } else {
            items = new Tag[itemCursor.getCount()];
            itemCursor.moveToFirst();
            int index = 0;
            do {
               // Only column 3 of an item row is used, as the item's name.
               items[index] = new Tag(0L, ((Link) selectList.overflow).id, "");
               items[index].name = itemCursor.getString(3);
               index++;
            } while (itemCursor.moveToNext());
            itemCursor.close();
         }

         for (Tag item : items) {
            ContentValues values = new ContentValues();
            SurveyDatabase.putRequiredLong(values, PhotoTable.firstColumn, item.ownerId);
            SurveyDatabase.putRequiredLong(values, PhotoTable.secondColumn, item.refId);
            SurveyDatabase.putRequiredString(values, PhotoTable.thirdColumn, item.name);

            long rowId;
            try {
               rowId = SurveyDatabase.getWritableDb(context).insertOrThrow("MHMEBVPUGX", null, values);
            } catch (SQLException e) {
               throw new SurveyException(6, e);
            }

            if (rowId == -1L) {
               throw new SurveyException("Insert returned invalid identitiy value", 6);
            }

            item.id = rowId;
         }
      }

      SQLiteDatabase resourceListDb = oldDatabase.getReadableDatabase();
      String resourceSelection = Formatter2.formatIdWhere(survey.recordId, new StringBuilder("survey_id="));

      Cursor resourceCursor;
      try {
         resourceCursor = resourceListDb.query("SurveyResource", SurveyResultQueries.resourceColumns, resourceSelection, null, null, null, "_id");
      } catch (Exception e) {
         throw new SurveyException(7, e);
      }

      MediaAttachment[] resources;
      if (resourceCursor.getCount() == 0) {
         resourceCursor.close();
         resources = new MediaAttachment[0];
      } else {
         resources = new MediaAttachment[resourceCursor.getCount()];
         resourceCursor.moveToFirst();
         int index = 0;
         do {
            // Every resource becomes an Image attachment named by column 1. That name is also the
            // url bound as the only query argument below.
            resources[index] = new MediaAttachment(survey);
            resources[index].fileName = resourceCursor.getString(1);
            resources[index].type = MediaType.Image;
            index++;
         } while (resourceCursor.moveToNext());
         resourceCursor.close();
      }

      for (MediaAttachment resource : resources) {
         ScreenFactory.insertResource(context, resource);
         String url = resource.fileName;
         String[] resourceArgs = {String.valueOf(url)};
         SQLiteDatabase resourceDb = oldDatabase.getReadableDatabase();
         // Only the survey id is placed in the SQL text; the url is passed as a bound parameter.
         String lengthQuery = "SELECT LENGTH(object) AS length FROM SurveyResource WHERE (survey_id=" + String.valueOf(survey.recordId)
               + " AND url=?)";

         Cursor lengthCursor;
         try {
            lengthCursor = resourceDb.rawQuery(lengthQuery, resourceArgs);
         } catch (Exception e) {
            throw new SurveyException(3, e);
         }

         CachedBitmap resourceFile;
         // A null cursor, no row or a length of 0 or less produces no file, and the resource keeps
         // only its inserted row.
         if (lengthCursor != null && lengthCursor.moveToFirst()) {
            int remaining;
            try {
               remaining = lengthCursor.getInt(lengthCursor.getColumnIndexOrThrow("length"));
            } catch (Exception e) {
               lengthCursor.close();
               throw new SurveyException(3, e);
            }

            lengthCursor.close();
            if (remaining <= 0) {
               resourceFile = null;
            } else {
               resourceFile = new CachedBitmap();
               OutputStream stream = resourceFile.openOutputStream(context);
               int offset = 0;
               // Copy the blob in chunks of 500000 bytes
               while (remaining > 0) {
                  // Each pass asks for 500000 bytes starting at offset, then raises offset and
                  // lowers remaining by that amount. A 1,200,000-byte blob takes three passes,
                  // with remaining going from 1,200,000 to 700,000 to 200,000 and then below zero,
                  // which ends the loop.
                  String chunkQuery = "SELECT SUBSTR(object," + String.valueOf(offset) + "," + String.valueOf(500000)
                        + ") AS partial FROM SurveyResource WHERE (survey_id=" + String.valueOf(survey.recordId)
                        + " AND url=?)";

                  Cursor chunkCursor;
                  try {
                     chunkCursor = resourceDb.rawQuery(chunkQuery, resourceArgs);
                  } catch (Exception e) {
                     try {
                        stream.close();
                     } catch (IOException ignored) {
                     }
                     resourceFile.delete();
                     throw new SurveyException(3, e);
                  }

                  // On every failure path the stream is closed and the partial file deleted before
                  // SurveyException code 3 is thrown.
                  if (chunkCursor != null && chunkCursor.moveToFirst()) {
                     byte[] blob;
                     try {
                        blob = chunkCursor.getBlob(chunkCursor.getColumnIndexOrThrow("partial"));
                     } catch (Exception e) {
                        chunkCursor.close();
                        try {
                           stream.close();
                        } catch (IOException ignored) {
                        }
                        resourceFile.delete();
                        throw new SurveyException(3, e);
                     }

                     chunkCursor.close();
                     try {
                        stream.write(blob);
                        offset += 500000;
                        remaining -= 500000;
                        // continue starts the next chunk. Reaching the code after this if means
                        // the chunk query returned no row, which counts as a failure.
                        continue;
                     } catch (IOException e) {
                        chunkCursor.close();
                        try {
                           stream.close();
                        } catch (IOException ignored) {
                        }
                        resourceFile.delete();
                        throw new SurveyException(3, e);
                     }
                  }

                  try {
                     stream.close();
                  } catch (IOException ignored) {
                  }
                  resourceFile.delete();
                  throw new SurveyException(3, new Exception("Failure reading survey resource data."));
               }

               // A failed close also discards the file, so a copied file is kept only when the
               // close succeeds.
               try {
                  stream.close();
               } catch (IOException e) {
                  resourceFile.delete();
                  throw new SurveyException(3, e);
               }
            }
         } else {
            resourceFile = null;
         }

         // The copied file is passed to the resource's delete method, and then the temporary file
         // itself is deleted.
         if (resourceFile != null) {
            resource.delete(context, resourceFile);
            resourceFile.delete();
         }
      }

      // The survey's own theme image, named by its text, is cached last, after every screen and
      // resource.
      if (survey.hasText()) {
         SurveyQueries.cacheThemeImage(context, oldDatabase, survey, survey.text);
      }
   }

   /**
    * Copies the screen results of one survey result. surveyResult.bits is the old survey result id
    * used as the filter, and its overflow is the SurveyResponse that run has already inserted.
    * Each old ScreenResult becomes an AnswerRecord owned by the response's serverId. After that
    * record is inserted, its old Result rows become Attachments, and those of type JPG also get
    * their image copied into an attachment file. A query failure throws SurveyException code 7.
    */
   public final void copyScreenResults(SurveyDatabaseHelper oldDatabase, ChunkedBitSet surveyResult) throws SurveyException {
      SurveyResponse response = (SurveyResponse) surveyResult.overflow;
      long surveyResultId = surveyResult.bits;
      SQLiteDatabase screenResultDb = oldDatabase.getReadableDatabase();
      String screenResultSelection = Formatter2.formatIdWhere(surveyResultId, new StringBuilder("surveyResult_id="));

      Cursor screenResultCursor;
      try {
         screenResultCursor = screenResultDb.query("ScreenResult", SurveyQueries.SCREEN_RESULT_COLUMNS, screenResultSelection, null, null, null, "_id");
      } catch (Exception e) {
         throw new SurveyException(7, e);
      }

      ChunkedBitSet[] screenResults;
      if (screenResultCursor.getCount() == 0) {
         screenResultCursor.close();
         screenResults = new ChunkedBitSet[0];
      } else {
         screenResults = new ChunkedBitSet[screenResultCursor.getCount()];
         screenResultCursor.moveToFirst();
         int index = 0;
         do {
            screenResults[index] = new ChunkedBitSet(1);
            // bits keeps the old screen result id for the Result lookup. The new record takes its
            // screen id from column 2 exactly as it is stored in the old row, and column 4 equal
            // to 1 marks it complete.
            screenResults[index].bits = screenResultCursor.getLong(0);
            long screenId = screenResultCursor.getLong(2);
            screenResults[index].overflow = new AnswerRecord(response.serverId, screenId, SurveyStore.currentTimestamp(), false, null, null, "", null, "", null);

            try {
               ((AnswerRecord) screenResults[index].overflow).timestamp = SurveyStore.parseTimestamp(screenResultCursor.getString(3));
            } catch (ParseException ignored) {
               // keep the current timestamp
            }

            ((AnswerRecord) screenResults[index].overflow).complete = screenResultCursor.getInt(4) == 1;
            index++;
         } while (screenResultCursor.moveToNext());
         screenResultCursor.close();
      }

      for (ChunkedBitSet screenResult : screenResults) {
         AnswerRecord record = (AnswerRecord) screenResult.overflow;
         Context context = this.context;
         // The record is inserted before its Result rows are read, so every Attachment built below
         // gets an owner that has already been inserted.
         SurveyUtils.insertRow(context, record);
         AnswerRecord owner = (AnswerRecord) screenResult.overflow;
         long screenResultId = screenResult.bits;
         SQLiteDatabase resultDb = oldDatabase.getReadableDatabase();
         String resultSelection = Formatter2.formatIdWhere(screenResultId, new StringBuilder("screenResult_id="));

         Cursor resultCursor;
         try {
            resultCursor = resultDb.query("Result", SurveyResultQueries.resultColumns, resultSelection, null, null, null, "_id");
         } catch (Exception e) {
            throw new SurveyException(7, e);
         }

         ChunkedBitSet[] results;
         if (resultCursor.getCount() == 0) {
            resultCursor.close();
            results = new ChunkedBitSet[0];
         } else {
            results = new ChunkedBitSet[resultCursor.getCount()];
            resultCursor.moveToFirst();
            int index = 0;
            do {
               results[index] = new ChunkedBitSet(0);
               results[index].bits = resultCursor.getLong(0);
               results[index].overflow = new Attachment(owner);
               // The question id fills the parent fields and the answer id the survey fields,
               // as copyFromParent and copyFromSurvey would.
               Attachment attachment = (Attachment) results[index].overflow;
               // Column 2 goes to parentId and column 3 to surveyId. Path, caption, checksum,
               // text, source and reference are set to null, and scale is set to 0.
               attachment.parentId = resultCursor.getLong(2);
               attachment.path = null;
               attachment.caption = null;
               attachment.checksum = null;
               Attachment sameAttachment = (Attachment) results[index].overflow;
               sameAttachment.surveyId = resultCursor.getLong(3);
               sameAttachment.text = null;
               sameAttachment.source = null;
               sameAttachment.reference = null;
               sameAttachment.scale = 0.0F;
               Attachment textAttachment = (Attachment) results[index].overflow;
               String string = resultCursor.getString(4);
               // A NULL value column becomes "".
               if (string == null) {
                  textAttachment.title = "";
               } else {
                  textAttachment.title = string;
               }

               ((Attachment) results[index].overflow).enabled = resultCursor.getInt(5) == 1;
               ((Attachment) results[index].overflow).mimeType = resultCursor.getString(6);
               index++;
            } while (resultCursor.moveToNext());
            resultCursor.close();
         }

         for (ChunkedBitSet result : results) {
            // Every attachment row is inserted. Only rows whose content type is ImageJPG also have
            // their stored value read, by old result id.
            WorkSpecDao.insertResult(context, (Attachment) result.overflow);
            if (((Attachment) result.overflow).getContentType() == FileFormat.ImageJPG) {
               CachedBitmap image = SurveyResultQueries.readResultValue(context, oldDatabase, result.bits);
               // A null image leaves only the attachment row. Otherwise an Image file record is
               // saved and filled from the image, and then the temporary image is deleted.
               if (image != null) {
                  AttachmentFile attachmentFile = new AttachmentFile((SurveyResponse) surveyResult.overflow, (Attachment) result.overflow);
                  attachmentFile.kind = AttachmentKind.Image;
                  SurveyHelper.saveSurveyRecord(context, attachmentFile);
                  attachmentFile.writeContents(context, image);
                  image.delete();
               }
            }
         }
      }
   }

   /**
    * Does nothing when no listener is attached. The message is stored on the activity, and the
    * update is posted to the activity's splash view instead of being applied on the task's own thread.
    */
   public final void publishStatus(String message) {
      DiagnosticsLogger listener = this.listener;
      if (listener != null) {
         // The cast needs the listener's state to be a LaunchActivity; any other type throws
         // ClassCastException.
         LaunchActivity activity = (LaunchActivity) listener.state;
         activity.statusMessage = message;
         activity.splashContainer.post(new DeferredAction(11, listener));
      }
   }
}
