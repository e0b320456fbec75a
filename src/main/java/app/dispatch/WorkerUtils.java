/*
 * Static helpers for the survey database and for WorkManager work. getOrInsertRecord and
 * getTriggerCount read rows through SurveyDatabase queries that return Holder cursors, and close
 * each cursor once it is read; getOrInsertRecord inserts a row when none matches.
 * createDefaultExecutor sizes a thread pool, while enforceContentUriLimit and
 * wrapConstraintTrackingWork check or rewrite WorkManager work. The check methods throw when their
 * condition fails.
 */
package app.dispatch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;

import androidx.room.RoomSQLiteQuery;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.diagnostics.DiagnosticsLogger;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.db.HistoryColumns;
import app.survey.db.PlaylistSongColumns;
import app.survey.db.ScreenColumns;
import app.survey.db.SurveyDatabase;
import app.survey.export.SurveyException;
import app.survey.layout.StorageUtils;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.Question2;
import app.survey.model.QuestionType;
import app.survey.model.SurveyResponse;
import app.survey.model.TimeSpan;
import jvm.Checks;
import settings.Holder;
import work.runtime.NamedThreadFactory;

import com.teltaria.engine.activity.SurveyActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class WorkerUtils{

	/**
	 * Returns the stored TimeSpan for this question, response and timestamp, or inserts and
	 * returns a new one. Throws SurveyException code 6 if the insert fails.
	 */
	public static TimeSpan getOrInsertRecord(SurveyActivity activity, Question2 question, SurveyResponse response, long timestamp)
			throws SurveyException{
		// The filter uses the same three columns the insert fills: position holds the question id,
		// songId the response server id and updatedAt the timestamp. A repeat call with the same
		// arguments therefore finds the inserted row. At most one row is read.
		Holder cursor = SurveyDatabase.queryTable(activity, "BJKADNFBBF", PlaylistSongColumns.allColumns,
				SurveyDatabase.buildWhereClause(new WorkRequestBuilder[] { PlaylistSongColumns.positionColumn, PlaylistSongColumns.songIdColumn,
						PlaylistSongColumns.updatedAtColumn }),
				new String[] { String.valueOf(question.id), String.valueOf(response.serverId), String.valueOf(timestamp) }, 1L, "NBVJKBNSBD", false);
		TimeSpan countRecord;
		if(cursor.isEmpty()){
			cursor.close();
			countRecord = null;
		}
		else{
			cursor.moveFirst();
			countRecord = SurveyDatabase.readSection(cursor);
			cursor.close();
		}
		if(countRecord == null){
			long responseId = response.serverId;
			long questionId = question.id;
			long surveyId = question.surveyId;
			long screenId = question.screenId;
			TimeSpan timeSpan = new TimeSpan(screenId, responseId, questionId, surveyId, 0L);
			timeSpan.elapsed = timestamp;
			ContentValues values = new ContentValues();
			SurveyDatabase.putRequiredLong(values, PlaylistSongColumns.playlistIdColumn, screenId);
			SurveyDatabase.putRequiredLong(values, PlaylistSongColumns.songIdColumn, responseId);
			SurveyDatabase.putRequiredLong(values, PlaylistSongColumns.positionColumn, questionId);
			SurveyDatabase.putRequiredLong(values, PlaylistSongColumns.trackCountColumn, surveyId);
			SurveyDatabase.putRequiredLong(values, PlaylistSongColumns.updatedAtColumn, timeSpan.elapsed);
			long serverId;
			try{
				// SQLException from insertOrThrow is rethrown as SurveyException code 6 with the
				// cause kept. A -1 row id below is treated the same way.
				serverId = SurveyDatabase.getWritableDb(activity).insertOrThrow("BJKADNFBBF", null, values);
			}
			catch(SQLException e){
				throw new SurveyException(6, e);
			}

			if(serverId == -1L){
				throw new SurveyException("Insert returned invalid identitiy value", 6);
			}

			// The new row id becomes the record's serverId.
			timeSpan.serverId = serverId;
			return timeSpan;
		}
		return countRecord;
	}

	public static final ExecutorService createDefaultExecutor(boolean useWmPrefix){
		NamedThreadFactory factory = new NamedThreadFactory(useWmPrefix);
		// The pool size is the core count minus one, clamped to 2..4. For example, 8 cores give 4,
		// 4 give 3, and 2 give 1, which is raised to 2.
		ExecutorService executorService = Executors.newFixedThreadPool(Math.max(2, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)), factory);
		Checks.notNullValue(executorService, "newFixedThreadPool(\n    \u2026)),\n        factory\n    )");
		return executorService;
	}

	public static void checkArgument(String message, boolean condition){
		if(!condition){
			throw new IllegalArgumentException(message);
		}
	}
	
	public static void checkNonNegative(int number) {
		if (number < 0) {
            throw new IllegalArgumentException();
        }
	}
	/**
	 * From API 24 up, adds the trigger requests in this continuation to the trigger rows already
	 * stored. Throws IllegalArgumentException if the sum exceeds the configured limit. Below API
	 * 24 it does nothing.
	 */
	public static final void enforceContentUriLimit(WorkDatabase workDatabase, Configuration configuration, WorkContinuationImpl workContinuation) {
		int contentUriTriggersWorkersLimit = 0;
		Checks.checkNotNullParam(workDatabase, "workDatabase");
		Checks.checkNotNullParam(configuration, "configuration");
		Checks.checkNotNullParam(workContinuation, "continuation");
		if (Build.VERSION.SDK_INT >= 24) {
			List continuations = CollectionsKt.mutableListOf(new WorkContinuationImpl[] { workContinuation });
			int workersWithContentUrisCount = 0;
			// The list starts with the single given continuation, and each pass removes one and
			// sums its requests that have content-URI triggers.
			while (!continuations.isEmpty()) {
				List work = ((WorkContinuationImpl) CollectionsKt.removeLast(continuations)).getWork();
				int count;
				if (work.isEmpty()) {
					count = 0;
				} else {
					Iterator iterator = work.iterator();
					count = 0;
					while (iterator.hasNext()) {
						// ++count < 0 throws if the int counter wraps past Integer.MAX_VALUE.
						if (((WorkRequest) iterator.next()).getWorkSpec().constraints.hasContentUriTriggers() && ++count < 0) {
							throw new ArithmeticException("Count overflow has happened.");
						}
					}
				}
				workersWithContentUrisCount += count;
			}
			// With no trigger requests, the database is never queried.
			if (workersWithContentUrisCount == 0) {
				return;
			}
			// Counts stored specs with non-empty content_uri_triggers whose state is not 2, 3 or
			// 5. Despite its name, contentUriTriggersWorkersLimit holds this count, and it stays 0
			// on an empty cursor.
			RoomSQLiteQuery sQLiteQuery = RoomSQLiteQuery.acquire("Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)", 0);
			WorkDatabase workDatabase_Impl = workDatabase;
			workDatabase_Impl.assertNotSuspendingTransaction();
			Cursor query = workDatabase_Impl.query(sQLiteQuery);
			try {
				if (query.moveToFirst()) {
					contentUriTriggersWorkersLimit = query.getInt(0);
				}
			} finally {
				// The cursor is closed and the pooled query released even if reading throws.
				query.close();
				sQLiteQuery.release();
			}
			int availableSlots = configuration.getContentUriTriggerWorkersLimit();
			// For example, a limit of 20 with 18 stored and 3 new gives 21 > 20, so it throws;
			// reaching exactly 20 passes.
			if (contentUriTriggersWorkersLimit + workersWithContentUrisCount > availableSlots) {
				throw new IllegalArgumentException(
						"Too many workers with contentUriTriggers are enqueued:\ncontentUriTrigger workers limit: " + availableSlots + ";\nalready enqueued count: " + contentUriTriggersWorkersLimit + ";\ncurrent enqueue operation count: " + workersWithContentUrisCount + ".\nTo address this issue you can: \n1. enqueue less workers or batch some of workers with content uri triggers together;\n2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\nPlease beware that workers with content uri triggers immediately occupy slots in JobScheduler so no updates to content uris are missed.");
			}
		}
	}

	public static void checkNotNull(Object obj, String message) {
		if (obj == null) {
			throw  new NullPointerException(message);
		}
	}
	
	/**
	 * Returns the number in the first condition of a completed record. Returns 0 when maxValue is
	 * null, no record matches, the record is incomplete, there are no conditions, or the first one
	 * is disabled or has an empty title.
	 */
	public static int getTriggerCount(Context context, SurveyResponse response, Question2 question) throws SurveyException {
		int triggerCount = 0;
		Long maxValue = question.maxValue;
		if (maxValue != null) {
	    	AnswerRecord syncItem = null;
	    	
	    	// The response server id is matched as the record id and maxValue as the question id,
	    	// and at most one row is read.
	    	Holder qReader = SurveyDatabase.queryTable(context, "BSZVXZSLKB", HistoryColumns.allColumns, SurveyDatabase.buildWhereClause(
					new WorkRequestBuilder[] { HistoryColumns.recordIdColumn, HistoryColumns.questionIdColumn }), new String[] { String.valueOf(response.serverId),
					String.valueOf(maxValue) }, 1L, "WUPJTKLVMC", false);
			if (qReader.isEmpty()) {
				qReader.close();
			} else {
				qReader.moveFirst();
				syncItem = SurveyDatabase.readSyncItem(qReader);
				qReader.close();
			}
							
	    	if (syncItem != null && syncItem.complete){
	    		String selection = ScreenColumns.requiredIntColumnB + "=?" + " AND " + ScreenColumns.intColumnD + " IS NULL";
	    		Holder qReader2 = SurveyDatabase.queryTable(context, "CFRACUAFRG", ScreenColumns.allColumns, selection, new String[] {String.valueOf(syncItem.serverId)}, 0L, "QDYEJRTUAF", false);
	    		
				Attachment[] cons = null;
				
				// qReader2 is closed on the failure path before rethrowing, and on the success
				// path below.
				try {
		            cons = SurveyDatabase.readConditions(qReader2);
				} catch (SurveyException e) {
					qReader2.close();
					throw e;
				}
				
				qReader2.close();
				
				if (cons.length > 0){
					Attachment condition = cons[0];
					
					if (condition.enabled){
						String statement = condition.title;
						if (statement.length() != 0){
							try{
				            	// A title of "3" gives 3. An unparsable title such as "3a" is
				            	// logged and leaves 0.
				            	triggerCount = Integer.valueOf(cons[0].title);
				            }
				            catch(Exception ex) {
				            	DiagnosticsLogger.logThrowable(WorkerUtils.class, ex);
				            }
						}
                    }
            	}
	    	}
		}
		return triggerCount;
	}
	
	/**
	 * SurveyViewHelper.updateProgress uses this to key progress by loop order instead of survey
	 * id.
	 */
	public static boolean isLoopContainer(Question2 question) {		
		return question.getType() == QuestionType.LoopContainer;
	}
	
	/**
	 * Replaces '#' before '%'. Done in the other order, the '#' inside "&#37;" would be escaped
	 * again. Example: "50%#1" becomes "50&#37;&#35;1".
	 */
	public static String escapeFormat(String format){
		// replaceAll takes a regex, but neither '#' nor '%' is a metacharacter, so both match
		// literally.
		format = format.replaceAll("#", "&#35;");
		format = format.replaceAll("%", "&#37;");
		return format;
	}
	
	/**
	 * Routes a spec through ConstraintTrackingWorker when it needs battery-not-low or
	 * storage-not-low. Other specs, and ones already using that worker, are returned unchanged as
	 * the same instance.
	 */
	public static final WorkSpec wrapConstraintTrackingWork(WorkSpec workSpec) {
		String className = workSpec.workerClassName;
		if (!Checks.areEqual(className, ConstraintTrackingWorker.class.getName())) {
			Constraints constraints = workSpec.constraints;
			if (constraints.requiresBatteryNotLow() || constraints.requiresStorageNotLow()) {
				Data.Builder builder = new Data.Builder();
				Data input = workSpec.input;
				Checks.checkNotNullParam(input, "data");
				// The input keys are copied first, so the class-name key put next overrides any
				// input value under that key.
				builder.putAll(input);
				builder.putString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME", className);
				Data buildBuilderFrom = builder.build();
				// A copy under the same id, naming the tracking worker and carrying the new input.
				WorkSpec wrapped = new WorkSpec(workSpec.id, workSpec);
				wrapped.workerClassName = ConstraintTrackingWorker.class.getName();
				wrapped.input = buildBuilderFrom;
				workSpec = wrapped;
			}
		}
		return workSpec;
	}
}
