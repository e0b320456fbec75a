/*
 * Reads survey results from SQLite tables into app objects and migrates an older file-based screen
 * path. loadSurveyResults and loadCompletedResultIds scan the SurveyResult table. fillSurveyResult
 * walks one SurveyResult row, then its valid ScreenResult rows, then each screen's valid Result
 * rows, writing each into a SurveyDataWriter taken from the editor. readResultValue copies a large
 * stored value into a CachedBitmap in fixed-size blocks. Cursor reads use numeric indexes that
 * depend on the order of the column arrays declared here.
 */
package app.results;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.dialog.CachedBitmap;
import app.diagnostics.DiagnosticsLogger;
import app.font.SurveyStore;
import app.survey.alarm.SurveyAlarmScheduler;
import app.survey.db.SubmissionRecord;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.export.SurveyException;
import app.survey.job.Formatter2;
import app.survey.layout.StorageUtils;
import app.survey.model.Attachment;
import app.survey.model.FileFormat;
import app.survey.model.Question;
import app.survey.model.Question2;
import app.survey.model.Reference;
import app.survey.model.SurveyResponse;
import app.view.SurveyDataEditor;
import app.view.SurveyDataWriter;

import com.teltaria.engine.activity.LaunchActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Vector;

import work.runtime.WorkSpecDao;

public abstract class SurveyResultQueries {

	/**
	 * Cursor reads elsewhere in this class address columns by position in these arrays; for
	 * example, index 4 of surveyResultColumns is start_date. Reordering an array changes what
	 * those reads return.
	 */
	public static final String[] resultColumns = { "_id", "screenResult_id", "question_id",
			"answer_id", "value", "valid", "content_type" };

	public static final String[] surveyResultColumns = { "_id", "survey_id", "survey_version",
			"demoSurvey", "start_date", "end_date", "location_accuracy",
			"location_altitude", "location_latitude", "location_longitude",
			"location_status", "complete", "guid", "is_incomplete" };

	public static final String[] screenColumns = { "_id", "screen_id", "orderID", "text",
			"themeClass_id", "imageUrl" };

	public static final String[] questionColumns = { "_id", "survey_id", "screen_id_next",
			"typeRefCode", "text", "instruction", "themeClass_id",
			"nextScreenIsLinked", "QuestionNumber" };

	public static final String[] selectListColumns = { "_id", "selectListID", "survey_id",
			"version", "name" };

	public static final String[] surveyColumns = { "_id", "name", "screen_id_first", "theme_id",
			"testMode", "version", "isPurchased", "demoSurvey", "gpsEnabled",
			"kioskMode", "kioskInactivity", "kioskWarning", "kioskDeviceOverride",
			"kioskSavePartial", "app_override_autoupload",
			"app_override_kioskinactivity", "app_override_kioskwarning",
			"surveyState" };

	public static final String[] resourceColumns = { "_id", "url", "refCode", "survey_id" };

	public static void upgradeOldPath(LaunchActivity context, Question currentSurvey) throws SurveyException {
		// If there is an old survey control path left over, upgrade it
		// to the new system.
		DiagnosticsLogger.logDebug(SurveyResultQueries.class, "Checking for old path controller");
		// The name must match the one opened with openFileInput below, since existence is checked
		// here but reading goes through the context.
		File pathFile = new File(context.getFilesDir(), "surveyformpath.dat");
		boolean hasOldPath = pathFile.exists();
		if (!hasOldPath) {
			DiagnosticsLogger.logDebug(SurveyResultQueries.class, "Nothing to do. Old path controller doesn't exist");
			return;
		}
		if (currentSurvey == null) {
			DiagnosticsLogger.logDebug(SurveyResultQueries.class, "No current survey. Cannot continue.");
			return;
		}
		SubmissionRecord surveyResult = null;
		try {
			surveyResult = WorkSpecDao.findWorkSpec(context, currentSurvey);
		} catch (SurveyException e) {
			DiagnosticsLogger.logAppException(SurveyResultQueries.class, e);
			return;
		}
		if (surveyResult == null) {
			DiagnosticsLogger.logDebug(SurveyResultQueries.class, "No current survey result. Cannot continue.");
			return;
		}
		// Get the old path for upgrade from the old method of
		// storing it on the device.
		InputStream fin = null;
		DataInputStream ois = null;
		// readLong is called until it throws. The EOFException at end of file is an IOException,
		// so the IOException catch is the loop's normal exit.
		Vector<Long> pathIds = new Vector<Long>();
		try {
			try {
				fin = context.openFileInput("surveyformpath.dat");
				ois = new DataInputStream(fin);
				while (true) {
					pathIds.add(ois.readLong());
				}
			} catch (FileNotFoundException e) {
				DiagnosticsLogger.logDebug(SurveyResultQueries.class, "No survey path found.");
			} catch (IOException e) {
				// Normal exit from an endless loop, so do nothing,
				// but close the files first.
				try {
					ois.close();
					if (fin != null)
						fin.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			try {
				if (ois != null)
					ois.close();
				if (fin != null)
					fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (pathIds.size() == 0) {
			DiagnosticsLogger.logDebug(SurveyResultQueries.class, "No survey path found in old path file. Cannot continue.");
			return;
		}
		int pathLength = pathIds.size();
		DiagnosticsLogger.logDebug(SurveyResultQueries.class, "Found " + pathLength + " screens in old path.");
		// Existing records are cleared first, so the migrated path replaces any path already
		// stored.
		try {
			StorageUtils.clearRecords(context);
		} catch (Exception e) {
			DiagnosticsLogger.logThrowable(
					SurveyResultQueries.class,
					e);
			return;
		}
		// Ids are inserted in file order. A successful insert continues to the next id; a load
		// exception, a missing screen or an insert exception falls through to clear the records
		// and stop, so no partial path is kept.
		for (Long id : pathIds) {
			Question2 screenResult = null;
			boolean loaded = true;
			try {
				screenResult = SurveyAlarmScheduler.loadResult(context, currentSurvey, id);
			} catch (SurveyException e) {
				DiagnosticsLogger.logAppException(SurveyResultQueries.class, e);
				loaded = false;
			}
			if (loaded) {
				if (screenResult != null) {
					try {
						StorageUtils.insertRecord(context, new Reference(screenResult, surveyResult));
						continue;
					} catch (Exception e) {
						DiagnosticsLogger.logThrowable(
								SurveyResultQueries.class,
								e);
					}
				} else {
					DiagnosticsLogger.logError(SurveyResultQueries.class, "Screen in path not found in database. Cannot continue");
				}
			}
			DiagnosticsLogger.logError(SurveyResultQueries.class, "Failure in upgrade of old path controller");
			try {
				StorageUtils.clearRecords(context);
			} catch (Exception e) {
				DiagnosticsLogger.logThrowable(
						SurveyResultQueries.class,
						e);
				return;
			}
			break;
		}
		// The old file is deleted after the loop whether or not every screen was migrated; only a
		// failing second clear returns before this point.
		pathIds.clear();
		try {
			pathFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one ChunkedBitSet of kind 2 per SurveyResult row, in _id order. `bits` holds the
	 * row's _id and `overflow` holds a SurveyResponse built from the other columns. An empty table
	 * gives an empty array.
	 */
	public static ChunkedBitSet[] loadSurveyResults(
			SurveyDatabaseHelper surveyDatabaseHelper) throws SurveyException {
		ChunkedBitSet[] surveys;
		Cursor cursor;
		// Open database to get Survey Results
		SQLiteDatabase db = surveyDatabaseHelper.getReadableDatabase();
		try {
			cursor = db.query("SurveyResult", surveyResultColumns, null, null, null,
					null, "_id");
		} catch (Exception e) {
			throw new SurveyException(7, e);
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			surveys = new ChunkedBitSet[0];
		} else {
			// The array is sized from the row count, so `index` stays in bounds while the cursor
			// advances.
			surveys = new ChunkedBitSet[cursor.getCount()];
			cursor.moveToFirst();
			int index = 0;
			do {
				surveys[index] = new ChunkedBitSet(2);
				surveys[index].bits = cursor.getLong(0);
				long surveyId = cursor.getLong(1);
				long surveyVersion = cursor.getLong(2);
				surveys[index].overflow = new SurveyResponse(surveyId,
						surveyVersion, "", "");
				try {
					((SurveyResponse) surveys[index].overflow).startedAt = SurveyStore
							.parseTimestamp(cursor.getString(4));
				} catch (ParseException e) {
					// Date cannot be parsed; left unset.
				}
				try {
					((SurveyResponse) surveys[index].overflow).completedAt = SurveyStore
							.parseTimestamp(cursor.getString(5));
				} catch (ParseException e) {
					// Date cannot be parsed; left unset.
				}
				double latitude, longitude, accuracy, altitude;
				// Positions follow surveyResultColumns: 6 accuracy, 7 altitude, 8 latitude, 9
				// longitude.
				latitude = cursor.getDouble(8);
				longitude = cursor.getDouble(9);
				accuracy = cursor.getDouble(6);
				altitude = cursor.getDouble(7);
				((SurveyResponse) surveys[index].overflow).latitude = latitude;
				((SurveyResponse) surveys[index].overflow).longitude = longitude;
				((SurveyResponse) surveys[index].overflow).accuracy = accuracy;
				((SurveyResponse) surveys[index].overflow).altitude = altitude;
				((SurveyResponse) surveys[index].overflow).locationCode = cursor.getInt(10);
				((SurveyResponse) surveys[index].overflow).synced = (cursor
						.getInt(11) == 1);
				((SurveyResponse) surveys[index].overflow).notes = cursor.getString(12);
				((SurveyResponse) surveys[index].overflow).flagged = (cursor
						.getInt(13) == 1);
				index++;
			} while (cursor.moveToNext());
			cursor.close();
		}
		return surveys;
	}

	/**
	 * Opens the older database helper and counts rows with complete=1. The helper is closed on
	 * both return paths; with no row the count is 0.
	 */
	public static long countCompletedResults(LaunchActivity context) throws SurveyException {
		Cursor cursor;
		SQLiteOpenHelper surveyDatabaseHelper = OldDatabaseUpgradeTask.getOldDatabase(context);
		SQLiteDatabase db = surveyDatabaseHelper.getReadableDatabase();
		String[] columns = { "Count(_id) AS Total" };
		try {
			cursor = db.query("SurveyResult", columns, "complete=1", null, null,
					null, null);
		} catch (Exception e) {
			throw new SurveyException(7, e);
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			surveyDatabaseHelper.close();
			return 0;
		} else {
			cursor.moveToFirst();
			long count = cursor.getLong(0);
			cursor.close();
			surveyDatabaseHelper.close();
			return count;
		}
	}

	/**
	 * Collects only the _id of rows with complete=1, ordered by _id; no matches gives an empty
	 * array.
	 */
	public static Long[] loadCompletedResultIds(
			SurveyDatabaseHelper surveyDatabaseHelper) throws SurveyException {
		Cursor cursor;
		Long[] ids;

		// Open database to get Survey Results
		SQLiteDatabase db = surveyDatabaseHelper.getReadableDatabase();
		try {
			cursor = db.query("SurveyResult", surveyResultColumns, "complete=1",
					null, null, null, "_id");
		} catch (Exception e) {
			throw new SurveyException(7, e);
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			ids = new Long[0];
		} else {
			ids = new Long[cursor.getCount()];
			cursor.moveToFirst();
			int index = 0;
			do {
				ids[index] = cursor.getLong(0);
				index++;
			} while (cursor.moveToNext());
			cursor.close();
		}
		return ids;
	}

	/**
	 * First reads the stored value's length, returning null when there is no row or the length is
	 * zero or less. The value is then copied with repeated SUBSTR queries of 500000 bytes each.
	 * For example, a length of 1200000 takes three queries, starting at 0, 500000 and 1000000.
	 * Each failure closes the stream and deletes the bitmap before throwing with code 3.
	 */
	public static CachedBitmap readResultValue(Context context,
			SurveyDatabaseHelper surveyDatabaseHelper, long resultId)
			throws SurveyException {
		SQLiteDatabase db = surveyDatabaseHelper.getReadableDatabase();
		Cursor cursor;
		String sql = "SELECT LENGTH(value_object) AS length FROM Result WHERE (_id="
				+ String.valueOf(resultId) + ")";
		try {
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			throw new SurveyException(3, e);
		}
		if (cursor == null || !cursor.moveToFirst()) {
			return null;
		}
		int length;
		try {
			length = cursor.getInt(cursor.getColumnIndexOrThrow("length"));
		} catch (Exception e) {
			cursor.close();
			throw new SurveyException(3, e);
		}
		cursor.close();
		if (length <= 0) {
			return null;
		}
		CachedBitmap bitmap = new CachedBitmap();
		OutputStream stream = bitmap.openOutputStream(context);
		// Read the value in blocks of blockSize bytes.
		int blockSize = 500000;
		int start = 0;
		while (length > 0) {
			String readSql = "SELECT SUBSTR(value_object," + String.valueOf(start)
					+ "," + String.valueOf(blockSize)
					+ ") AS partial FROM Result WHERE (_id=" + String.valueOf(resultId)
					+ ")";
			try {
				cursor = db.rawQuery(readSql, null);
			} catch (Exception e) {
				try {
					stream.close();
				} catch (IOException ex) {
				}
				bitmap.delete();
				throw new SurveyException(3, e);
			}
			if (cursor == null || !cursor.moveToFirst()) {
				try {
					stream.close();
				} catch (IOException ex) {
				}
				bitmap.delete();
				String message = "Failure reading survey resource data.";
				throw new SurveyException(3,
						new Exception(message));
			}
			byte[] buffer;
			try {
				buffer = cursor.getBlob(cursor.getColumnIndexOrThrow("partial"));
			} catch (Exception e) {
				cursor.close();
				try {
					stream.close();
				} catch (IOException ex) {
				}
				bitmap.delete();
				throw new SurveyException(3, e);
			}
			cursor.close();
			try {
				stream.write(buffer);
			} catch (IOException e) {
				cursor.close();
				try {
					stream.close();
				} catch (IOException ex) {
				}
				bitmap.delete();
				throw new SurveyException(3, e);
			}
			// The start and the remaining length move by a full block even when the last block is
			// shorter; once the length drops to zero or below, the loop ends.
			start += blockSize;
			length -= blockSize;
		}
		try {
			stream.close();
		} catch (IOException e) {
			bitmap.delete();
			throw new SurveyException(3, e);
		}
		return bitmap;
	}

	/**
	 * Fills `resultEditor` from one SurveyResult row and its screen answers. A missing row returns
	 * without changes. An unparsable date, or a row with no valid screen results, throws with code
	 * 5 and leaves the editor partly filled.
	 */
	public static void fillSurveyResult(Context context, SurveyDatabaseHelper surveyDatabaseHelper, String technicianName, long id, SurveyDataEditor resultEditor) throws SurveyException {
		Cursor cursor;
		// Open database to get Survey Result
		SQLiteDatabase db = surveyDatabaseHelper.getReadableDatabase();
		String filter = Formatter2.append(id, new StringBuilder("_id="));
		try {
			cursor = db.query("SurveyResult", surveyResultColumns, filter, null, null,
					null, "_id");
		} catch (Exception e) {
			throw new SurveyException(7, e);
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return;
		}
		cursor.moveToFirst();
		Timestamp startDate = null;
		try {
			startDate = SurveyStore.parseTimestamp(cursor.getString(4));
		} catch (ParseException e) {
			throw new SurveyException(5,
					new Exception(
					"Unable to read old database results. Survey result start date parse."));
		}
		Timestamp endDate = null;
		try {
			endDate = SurveyStore.parseTimestamp(cursor.getString(5));
		} catch (ParseException e) {
			throw new SurveyException(5,
					new Exception(
					"Unable to read old database results. Survey result end date parse."));
		}
		// Columns go to setters by position in surveyResultColumns, for example 12 (guid) to
		// setStatus, 1 (survey_id) to setLocalId and 13 (is_incomplete) to setEnabled.
		resultEditor.setLabel(technicianName);
		resultEditor.setStatus(cursor.getString(12));
		resultEditor.setLocalId(cursor.getLong(1));
		resultEditor.setSurveyId(cursor.getLong(2));
		resultEditor.setToken(SurveyStore.formatTimestamp(startDate));
		resultEditor.setDescription(SurveyStore.formatTimestamp(endDate));
		resultEditor.setHeight(cursor.getDouble(6));
		resultEditor.setWidth(cursor.getDouble(7));
		resultEditor.setScore(cursor.getDouble(8));
		resultEditor.setOpacity(cursor.getDouble(9));
		resultEditor.setPageIndex(cursor.getInt(10));
		resultEditor.setEnabled(cursor.getInt(13) == 1);
		cursor.close();
		// Get the screen results and the results for each screen
		filter = "surveyResult_id=" + String.valueOf(id) + " AND valid=1";
		try {
			cursor = db.query("ScreenResult", SurveyQueries.SCREEN_RESULT_COLUMNS,
					filter, null, null, null, "_id");
		} catch (Exception e) {
			throw new SurveyException(7, e);
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			throw new SurveyException(5,
					new Exception("No screen results found for survey result"));
		}
		cursor.moveToFirst();
		do {
			// Get screen result
			long screenResultId = cursor.getLong(0);
			long screenId = cursor.getLong(2);
			String dateString;
			try {
				Timestamp screenResultDate = SurveyStore.parseTimestamp(cursor
						.getString(3));
				dateString = SurveyStore.formatTimestamp(screenResultDate);
			} catch (ParseException e) {
				throw new SurveyException(5,
						new Exception(
						"Unable to read old database results. Screen result date parse."));
			}
			// Get the results for the screen
			filter = "screenResult_id=" + String.valueOf(screenResultId)
					+ " AND valid=1";
			Cursor resultCursor;
			try {
				resultCursor = db.query("Result", resultColumns, filter, null, null, null,
						"_id");
			} catch (Exception e) {
				throw new SurveyException(7, e);
			}
			// A screen with no valid answers still produces one writer: it uses the map key for
			// TextPlain as its title and null ids and token, so the screen still appears in the
			// output.
			if (resultCursor.getCount() == 0) {
				// Write an empty result
				SurveyDataWriter writer = resultEditor.getSurveyDataWriter();
				writer.setCreatedAt(screenId);
				writer.setDescription(dateString);
				String message = (String) SurveyStore.findKeyByValue(
						Attachment.MIME_TYPES, FileFormat.TextPlain);
				writer.setTitle(message);
				writer.setVersion((Long) null);
				writer.setBaselineId((Long) null);
				writer.setToken((String) null);
			} else {

				// Copy screen answers to result
				resultCursor.moveToFirst();
				do {
					// Create new result record
					SurveyDataWriter writer = resultEditor.getSurveyDataWriter();
					writer.setCreatedAt(screenId);
					// Set result question id
					// Question id can be null
					long longValue = resultCursor.getLong(2);
					// A stored -1 stands for no question id and is written as null; the answer id
					// below uses the same rule.
					if (longValue == -1) {
						writer.setBaselineId((Long) null);
					} else {
						writer.setBaselineId(longValue);
					}
					// Answer id can be null
					longValue = resultCursor.getLong(3);
					if (longValue == -1) {
						writer.setVersion((Long) null);
					} else {
						writer.setVersion(longValue);
					}
					String contentType = resultCursor.getString(6);
					// Cases follow the declaration order of FileFormat
					switch (((FileFormat) Attachment.MIME_TYPES.get(contentType)).ordinal()) {
					// The value column is copied as text.
					case 0:
						String content = resultCursor.getString(4);
						writer.setToken(content);
						break;
					// The value is read in blocks through readResultValue, and a SurveyException
					// there is swallowed, leaving the token unset. The temporary bitmap is deleted
					// once its text is read.
					case 1:
						CachedBitmap result = null;
						try {
							result = readResultValue(context, surveyDatabaseHelper,
									resultCursor.getLong(0));
						} catch (SurveyException e) {
						}
						if (result != null) {
							writer.setToken(result.readText());
							result.delete();
						}
						break;
					// The value column is copied as text, as in case 0.
					case 2:
						writer.setToken(resultCursor.getString(4));
						break;
					// Any other format leaves the token unset; the date and content type are still
					// written below.
					default:
						break;
					}
					// The content type string from the row becomes the title, so the title stays
					// the raw value rather than the resolved format.
					writer.setDescription(dateString);
					writer.setTitle(contentType);
				} while (resultCursor.moveToNext());
			}
			resultCursor.close();
		} while (cursor.moveToNext());
		cursor.close();
	}
}
