package app.results;

import app.survey.db.SurveyDatabase;
import app.survey.db.SurveyDatabaseHelper;

import app.dialog.CachedBitmap;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;

import app.survey.job.Formatter2;
import app.survey.export.SurveyException;
import app.survey.model.CompletionState;
import app.survey.model.MediaAttachment;
import app.survey.model.Question;
import app.survey.model.SettingKey;
import app.survey.model.SettingValue;
import app.diagnostics.DiagnosticsLogger;
import com.teltaria.engine.surveyscreen.ScreenFactory;

/**
 * Collection of database queries related to survey model operations.
 */
public abstract class SurveyQueries
{	
	/**
	 * Loads the list of available surveys and returns them in a list.
	 * 
	 * @return Array of surveys loaded from the database.
	 * 
	 * @throws SurveyException
	 */
	public static Question[] loadSurveys(SurveyDatabaseHelper helper) throws SurveyException
	{
		// Open a DB cursor
		SQLiteDatabase db = helper.getReadableDatabase();

		// Load surveys
		Cursor surveyCur = null;

		try {
			surveyCur = db.query("Survey", SurveyResultQueries.surveyColumns, null, null, null, null, "_id");
		} catch (Exception e) {
			throw new SurveyException(7, e);
		}

		if (surveyCur.getCount() == 0) {
			// Close the cursor
			surveyCur.close();

			// Return an empty array
			return new Question[0];
		}

		// Pre-allocate array
		Question[] result = new Question[surveyCur.getCount()];

		// Read the list of surveys
		surveyCur.moveToFirst();

		// The count check above guarantees at least one row. i advances once per row, so it never
		// passes result.length - 1.
		for (int i = 0; true; i++)
		{
			/* Add the survey to the list */

			// Load the footer text from the theme's logo element
			String footer = "";
			// Column positions follow SurveyResultQueries.surveyColumns. Reordering that array
			// shifts every index read in this loop.
			long theme_id = surveyCur.getLong(3);

			String footerWhere = "(ThemeClass.theme_id=" + String.valueOf(theme_id) +
					" AND ThemeElement.refCode='logo')";

			String[] footerColumns = { "ThemeAttribute.value" };

			// Only the first logo attribute by _id is used as the footer.
			String footerOrder = "ThemeAttribute._id" + SurveyDatabase.limitClause();

			Cursor footerCur = null;
			try {
				footerCur = db.query("ThemeAttribute INNER JOIN ThemeElement ON (ThemeAttribute.themeElement_id=ThemeElement._id) INNER JOIN ThemeClass ON (ThemeElement.themeClass_id=ThemeClass._id)",
						footerColumns, footerWhere, null, null, null, footerOrder);
			} catch (Exception e) {
				throw new SurveyException(7, e);
			}

			// With no logo attribute the footer stays "".
			if (footerCur.getCount() == 0) {
				// Null resource
				footerCur.close();
			} else {
				footerCur.moveToFirst();

				// Get the string
				footer = footerCur.getString(0);
				DiagnosticsLogger.logDebug( SurveyQueries.class, "Got survey footer " + footer);

				// Close the cursor
				footerCur.close();
			}

			// Create the survey
			result[i] = new Question();

			result[i].recordId = surveyCur.getLong( 0);

			// Replace nulls with empty strings
			if (! surveyCur.isNull( 1)) {
				String nullTest = surveyCur.getString(1);
				if (nullTest == null) {
					result[i].code = "";
				} else {
					result[i].code = nullTest;
				}
			}

			if (! surveyCur.isNull( 2)) {
				result[i].position = surveyCur.getLong( 2);
			}

			// Only a stored 1 is true; any other value, including 2, reads as false.
			boolean nullCheck = surveyCur.getInt( 4) == 1? true : false;
			result[i].required = nullCheck;

			if (! surveyCur.isNull( 5)) {
				result[i].sortOrder = surveyCur.getLong( 5);
			}

			result[i].readOnly = surveyCur.getInt( 6) == 1? true : false;
			result[i].visible = surveyCur.getInt( 7) == 1? true : false;
			result[i].hidden = surveyCur.getInt( 9) == 1? true : false;

			if (! surveyCur.isNull( 10)) {
				result[i].minValue = surveyCur.getInt( 10);
			}

			if (! surveyCur.isNull( 11)) {
				result[i].maxValue = surveyCur.getInt( 11);
			}

			nullCheck = surveyCur.getInt( 12) == 1? true : false;
			result[i].multiSelect = nullCheck;
			result[i].allowOther = surveyCur.getInt( 13) == 1? true : false;

			// app override settings
			result[i].rows = surveyCur.getInt( 14);
			result[i].columns = surveyCur.getInt( 15);
			result[i].weight = surveyCur.getInt( 16);

			// completion state
			result[i].state = surveyCur.getInt( 17) == 0 ? CompletionState.Incomplete
					: CompletionState.Available;

			// footer text
			if (footer == null) {
				// A NULL value column can leave footer null, so it is replaced with "".
				result[i].text = "";
			} else {
				result[i].text = footer;
			}

			// Increment cursor position
			if (! surveyCur.moveToNext()) {
				// Last row read
				break;
			}
		}

		// Close the cursor
		surveyCur.close();

		return result;
	}

	/**
	 * Loads the system settings from the first default row of the SystemState table
	 * 
	 * @return array of settings loaded from the database
	 * 
	 * @throws SurveyException
	 */
	public static SettingValue[] loadSystemSettings(SurveyDatabaseHelper helper)
			throws SurveyException
	{
		// Open a DB cursor
		SQLiteDatabase db = helper.getReadableDatabase();

		// Load the settings data
		Cursor recCur = null;
		try {
			// Only defaultState=1 rows are read, and of those only the first by _id is used.
			recCur = db
					.query("SystemState", SYSTEM_STATE_COLUMNS, "defaultState=1", null, null, null,
							"_id");
		} catch (Exception e) {
			throw new SurveyException(7, e);
		}

		// The settings were not loaded properly
		if (recCur.getCount() == 0) {
			// Close the cursor
			recCur.close();

			// Return an empty array
			return new SettingValue[0];
		}

		// Collect the settings
		ArrayList<SettingValue> settings = new ArrayList<SettingValue>();

		// Read the settings row
		recCur.moveToFirst();

		// Process each column
		SettingValue settingValue = new SettingValue(SettingKey.ShowAdminOnStartup, null);
		// The indexes match positions in SYSTEM_STATE_COLUMNS; 2 is showAdminOnStartup.
		settingValue.setBooleanValue(recCur.getInt(2) == 1);
		settings.add(settingValue);

		// A NULL nullable column produces no entry rather than an entry holding null. The returned
		// array length therefore varies, and callers must find a setting by key, not by position.
		if (!recCur.isNull(3)) {
			settingValue = new SettingValue(SettingKey.DeviceUUID, null);
			settingValue.value = recCur.getString(3);

			settings.add(settingValue);
		}

		if (!recCur.isNull(4)) {
			settingValue = new SettingValue(SettingKey.DeviceName, null);
			settingValue.value = recCur.getString(4);

			settings.add(settingValue);
		}

		settingValue = new SettingValue(SettingKey.DeviceAuthenticated, null);
		settingValue.setBooleanValue(recCur.getInt(5) == 1);
		settings.add(settingValue);

		if (!recCur.isNull(6)) {
			settingValue = new SettingValue(SettingKey.CompanyIdentifier, null);
			settingValue.value = recCur.getString(6);

			settings.add(settingValue);
		}

		if (!recCur.isNull(7)) {
			settingValue = new SettingValue(SettingKey.CompanyPassword, null);
			settingValue.value = recCur.getString(7);

			settings.add(settingValue);
		}

		if (!recCur.isNull(8)) {
			settingValue = new SettingValue(SettingKey.CurrentSurveyID, null);
			settingValue.setLongValue(recCur.getLong(8));

			settings.add(settingValue);
		}

		if (!recCur.isNull(9)) {
			settingValue = new SettingValue(SettingKey.ActiveSurveyScreenID, null);
			settingValue.setLongValue(recCur.getLong(9));

			settings.add(settingValue);
		}

		if (!recCur.isNull(10)) {
			settingValue = new SettingValue(SettingKey.CurrentLocale, null);
			settingValue.value = recCur.getString(10);

			settings.add(settingValue);
		}

		// The settings from here on are added whatever the column holds.
		settingValue = new SettingValue(SettingKey.SurveyUpdateRequired, null);
		settingValue.setBooleanValue(recCur.getInt(11) == 1);
		settings.add(settingValue);

		settingValue = new SettingValue(SettingKey.ServerConnectionID, null);
		settingValue.setLongValue(recCur.getLong(12));

		settings.add(settingValue);

		settingValue = new SettingValue(SettingKey.ShowQuickSurveySwitch, null);
		settingValue.setBooleanValue(recCur.getInt(13) == 1);

		settings.add(settingValue);

		settingValue = new SettingValue(SettingKey.HideAdminOnPurchased, null);
		settingValue.setBooleanValue(recCur.getInt(14) == 1);

		settings.add(settingValue);

		settingValue = new SettingValue(SettingKey.HideSurveyStartScreen, null);
		settingValue.setBooleanValue(recCur.getInt(15) == 1);

		settings.add(settingValue);

		settingValue = new SettingValue(SettingKey.ShowFlashingNextButton, null);
		settingValue.setBooleanValue(recCur.getInt(16) == 1);

		settings.add(settingValue);

		settingValue = new SettingValue(SettingKey.GPSLocationRequired, null);
		settingValue.setBooleanValue(recCur.getInt(17) == 1);

		settings.add(settingValue);

		settingValue = new SettingValue(SettingKey.DeviceTypeOverride, null);
		settingValue.setBooleanValue(recCur.getInt(18) == 1);

		settings.add(settingValue);

		settingValue = new SettingValue(SettingKey.LandscapeMode, null);
		settingValue.setBooleanValue(recCur.getInt(19) == 1);

		settings.add(settingValue);

		settingValue = new SettingValue(SettingKey.CameraResWidth, null);
		settingValue.setLongValue(recCur.getLong(20));

		settings.add(settingValue);

		settingValue = new SettingValue(SettingKey.CameraResHeight, null);
		settingValue.setLongValue(recCur.getLong(21));

		settings.add(settingValue);

		settingValue = new SettingValue(SettingKey.CameraFacing, null);
		settingValue.setLongValue(recCur.getLong(22));

		settings.add(settingValue);

		settingValue = new SettingValue(SettingKey.EnableAutoNext, null);
		settingValue.setBooleanValue(recCur.getInt(23) == 1);

		settings.add(settingValue);

		// Close the cursor
		recCur.close();

		// Return the array
		return settings.toArray(new SettingValue[0]);
	}

	/**
	 * Makes a local copy of a survey theme image and saves the reference in the application's
	 * resources table.
	 * 
	 * @param ctx Application context
	 * @param helper Reference to the database helper
	 * @param surveyVersion Application's survey version. Used to associate the theme image to a
	 *            version.
	 * @param theme_file_id file name of the theme image in the survey
	 * 
	 * @throws SurveyException
	 */
	public static void cacheThemeImage(Context ctx, SurveyDatabaseHelper helper,
			Question surveyVersion, String theme_file_id) throws SurveyException
	{
		// check if local cache already has the theme image
		if (ScreenFactory.findResource(ctx, theme_file_id, surveyVersion) != null) {
			// Resource already exists, we're good
			return;
		}

		// Open a DB cursor
		SQLiteDatabase db = helper.getReadableDatabase();

		// load resource record
		String themeWhere = "value=?";
		// The file name is passed as a bound argument, so quotes in it need no escaping.
		String[] themeArgs = { theme_file_id };
		String[] themeColumns = { "_id" };
		String themeOrder = "_id" + SurveyDatabase.limitClause();
		Cursor recCur = null;

		try {
			recCur = db.query("ThemeAttribute", themeColumns, themeWhere, themeArgs, null, null,
					themeOrder);
		} catch (Exception e) {
			throw new SurveyException(7, e);
		}

		// If no theme attribute has this file name, the method returns quietly and the image stays
		// uncached.
		if (recCur.getCount() == 0) {
			// The resource was not loaded properly
			recCur.close();
			recCur = null;

			return;
		}

		// Read the resource ID
		recCur.moveToFirst();
		long resourceID = recCur.getLong(0);
		recCur.close();
		recCur = null;

		int fileLen = 0;

		// The database is fetched again from the same helper before the length and chunk queries.
		db = helper.getReadableDatabase();

		// Get the resource length
		String lenQuery = "SELECT LENGTH(object) AS length FROM ThemeAttribute WHERE (_id=" +
				String.valueOf(resourceID) + ")";

		try {
			recCur = db.rawQuery(lenQuery, null);
		} catch (Exception e) {
			throw new SurveyException(3, e);
		}

		if (recCur != null && recCur.moveToFirst()) {
			try {
				// Get the field length
				fileLen = recCur.getInt(recCur.getColumnIndexOrThrow("length"));
			} catch (Exception e) {
				// Exception occurred
				recCur.close();

				// Notify
				throw new SurveyException(3, e);
			}

			// Close cursor
			recCur.close();

			// A zero or negative length counts as no image, and the method returns without caching
			// anything.
			if (fileLen <= 0) {
				// Empty field
				return;
			}
		} else {
			// Could not get field length
			return;
		}

		// Generate a temporary cached file
		CachedBitmap cachedResource = new CachedBitmap();
		// The stream is opened only after a positive length is known, so the early returns above
		// have no temp file to clean up.
		OutputStream out = cachedResource.openOutputStream(ctx);

		/*
		 * Stream the file in page-sized chunks. WARNING: temp files will be deleted on error, you
		 * will lose all file data downloaded up to the moment of error
		 */
		int ss = 500000;
		// Each pass reads at most ss bytes through SUBSTR, so no single cursor row has to hold the
		// whole object. For fileLen 1,200,000 the loop runs three times: startAt goes 0, 500000,
		// 1000000 and howMuch goes 1,200,000, 700,000, 200,000, then -300,000, which ends it.
		String blobQuery;
		int startAt = 0;
		int howMuch = fileLen;

		Cursor blobCur = null;

		while (howMuch > 0) {
			// Load a new page of bytes
			blobQuery = "SELECT SUBSTR(object," + String.valueOf(startAt) + "," +
					String.valueOf(ss) + ") AS partial FROM ThemeAttribute WHERE (_id=" +
					String.valueOf(resourceID) + ")";

			// Every failure inside this loop closes the stream and deletes the temp file before
			// throwing, so no partial image is left to be picked up later.
			try {
				blobCur = db.rawQuery(blobQuery, null);
			} catch (Exception e) {
				try {
					out.close();
				} catch (IOException e2) {
				}

				// Delete the corrupted temp file
				cachedResource.delete();

				throw new SurveyException(3, e);
			}

			if (blobCur == null || blobCur.moveToFirst() == false) {
				// Fatal error, could not open field stream
				try {
					out.close();
				} catch (IOException e) {
				}

				// Delete the corrupted temp file
				cachedResource.delete();

				throw new SurveyException(3, new java.lang.Exception(
						"Failure reading survey resource data."));
			}

			// Read the page of bytes
			byte[] buf;

			try {
				buf = blobCur.getBlob(blobCur.getColumnIndexOrThrow("partial"));
			} catch (Exception e) {
				blobCur.close();

				try {
					out.close();
				} catch (IOException e2) {
				}

				// Delete the corrupted temp file
				cachedResource.delete();

				throw new SurveyException(3, e);
			}

			// Close the chunk cursor
			blobCur.close();

			// Transfer chunk
			try {
				out.write(buf);
			} catch (IOException e) {
				blobCur.close();

				try {
					out.close();
				} catch (IOException e2) {
				}

				// Delete the corrupted temp file
				cachedResource.delete();

				throw new SurveyException(3, e);
			}

			// Adjust pointers
			startAt += ss;
			howMuch -= ss;
		}

		// A failure while closing is treated like a write failure: the temp file is deleted and
		// the error is raised as code 3.
		try {
			out.close();
		} catch (IOException e) {
			// Delete the corrupted temp file
			cachedResource.delete();

			throw new SurveyException(3, e);
		}

		if (cachedResource != null) {
			// insert new resource record into resources table
			MediaAttachment newResource = new MediaAttachment(surveyVersion);
			newResource.fileName = theme_file_id;
			// The resource record is inserted before the file is stored. The temp file is deleted
			// only after delete has copied it in.
			ScreenFactory.insertResource(ctx, newResource);

			// create the record on disk as well
			newResource.delete(ctx, cachedResource);

			// delete temporary local file
			cachedResource.delete();
			cachedResource = null;
		}
	}

	/**
	 * Upgrades the database schema. New database includes tables and fields for new kiosk mode
	 * settings and moves completed results into the new result tables.
	 * 
	 * @param db Database to upgrade
	 */
	public static void upgradeDatabase(SQLiteDatabase db)
	{
		// SQLiteException passes through unchanged and any other exception is wrapped, so callers
		// only ever see SQLiteException.
		try {
			// add kiosk settings columns
			db.execSQL("ALTER TABLE Survey ADD COLUMN kioskMode INTEGER NOT NULL DEFAULT 0;");
			db.execSQL("ALTER TABLE Survey ADD COLUMN kioskInactivity INTEGER;");
			db.execSQL("ALTER TABLE Survey ADD COLUMN kioskWarning INTEGER;");
			db.execSQL("ALTER TABLE Survey ADD COLUMN kioskDeviceOverride INTEGER NOT NULL DEFAULT 0;");
			db.execSQL("ALTER TABLE Survey ADD COLUMN kioskSavePartial INTEGER NOT NULL DEFAULT 0;");

			// add app override columns
			db.execSQL("ALTER TABLE Survey ADD COLUMN app_override_autoupload INTEGER NOT NULL DEFAULT -1;");
			// -1 is the default for the app_override columns, and loadSurveys reads these columns
			// without a null check.
			db.execSQL("ALTER TABLE Survey ADD COLUMN app_override_kioskinactivity INTEGER NOT NULL DEFAULT -1;");
			db.execSQL("ALTER TABLE Survey ADD COLUMN app_override_kioskwarning INTEGER NOT NULL DEFAULT -1;");

			// add nextScreenIsLinked column to screen table
			db.execSQL("ALTER TABLE Screen ADD COLUMN nextScreenIsLinked INTEGER NOT NULL DEFAULT 0;");

			// add new SurveyOption table
			db.execSQL(
					"CREATE TABLE SurveyOption (" +
							"_id INTEGER PRIMARY KEY," +
							"survey_id INTEGER NOT NULL," +
							"refCode NVARCHAR(255) NOT NULL," +
							"valueText NVARCHAR(255) NOT NULL" +
							");");

			// update Survey dependency trigger
			db.execSQL("DROP TRIGGER IF EXISTS survey_cleanup;");
			// The trigger is recreated so that deleting a Survey also removes its SurveyOption
			// rows, along with its Transition and Screen rows.
			db.execSQL("CREATE TRIGGER survey_cleanup DELETE ON Survey " +
					"BEGIN " +
					"DELETE FROM Transition WHERE survey_id = old._id;" +
					"DELETE FROM Screen WHERE survey_id = old._id;" +
					"DELETE FROM SurveyOption WHERE survey_id = old._id;" +
					"END");

			// add QuestionTable
			db.execSQL(
					"CREATE TABLE Question (" +
							"_id INTEGER PRIMARY KEY," +
							"screen_id INTEGER NOT NULL," +
							"text NVARCHAR(255)" +
							");");

			// update Screen dependency trigger
			db.execSQL("DROP TRIGGER IF EXISTS screen_cleanup;");
			// Deleting a Screen now also removes its Question rows. Screens deleted by
			// survey_cleanup cascade through this trigger as well.
			db.execSQL("CREATE TRIGGER screen_cleanup DELETE ON Screen " +
					"BEGIN " +
					"DELETE FROM ScreenOption WHERE screen_id = old._id;" +
					"DELETE FROM Answer WHERE screen_id = old._id;" +
					"DELETE FROM Question WHERE screen_id = old._id;" +
					"END");

			// rename ResultSet, Result, and ResultValue tables
			db.execSQL("ALTER TABLE " + "ResultSet" + " RENAME TO ResultSet_old_3;");
			// The old tables are renamed before the new Result table is created, because the names
			// would clash. They stay readable under the _old_3 names for the transfer below.
			db.execSQL("ALTER TABLE " + "Result" + " RENAME TO Result_old_3;");
			db.execSQL("ALTER TABLE " + "ResultValue" + " RENAME TO ResultValue_old_3;");

			// drop old result triggers
			db.execSQL("DROP TRIGGER IF EXISTS resultset_cleanup;");
			// In SQLite, triggers move with a renamed table, so the old result triggers are
			// dropped explicitly.
			db.execSQL("DROP TRIGGER IF EXISTS result_cleanup;");

			// add new SurveyResult tables
			db.execSQL(
					"CREATE TABLE SurveyResult (" +
							"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
							"survey_id INTEGER NOT NULL," +
							"survey_version INTEGER NOT NULL," +
							"demoSurvey INTEGER NOT NULL DEFAULT 0," +
							"start_date TIMESTAMP NOT NULL," +
							"end_date TIMESTAMP NOT NULL," +
							"location_accuracy REAL," +
							"location_altitude REAL," +
							"location_latitude REAL," +
							"location_longitude REAL," +
							"location_status INTEGER NOT NULL DEFAULT 0," +
							"complete INTEGER NOT NULL DEFAULT 0," +
							"guid NVARCHAR(255) NOT NULL" +
							");");

			// These triggers chain deletes downward: SurveyResult to ScreenResult, then
			// ScreenResult to Result.
			db.execSQL(
					"CREATE TRIGGER surveyresult_cleanup DELETE ON SurveyResult " +
							"BEGIN " +
							"DELETE FROM ScreenResult WHERE surveyResult_id = old._id;" +
							" END"
					);

			db.execSQL(
					"CREATE TABLE ScreenResult (" +
							"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
							"surveyResult_id INTEGER NOT NULL," +
							"screen_id INTEGER NOT NULL," +
							"date TIMESTAMP NOT NULL," +
							"valid INTEGER NOT NULL DEFAULT 0" +
							");");

			db.execSQL(
					"CREATE TRIGGER screenresult_cleanup DELETE ON ScreenResult " +
							"BEGIN " +
							"DELETE FROM Result WHERE screenResult_id = old._id;" +
							" END"
					);

			db.execSQL(
					"CREATE TABLE Result (" +
							"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
							"screenResult_id INTEGER NOT NULL," +
							"question_id INTEGER NOT NULL DEFAULT 0," +
							"answer_id INTEGER NOT NULL DEFAULT 0," +
							"value NVARCHAR(255) NOT NULL," +
							"valid INTEGER NOT NULL DEFAULT 0" +
							");");

			// loop through saved surveys and transfer values from old tables to new ones
			String oldResultSetQuery = "SELECT * FROM  ResultSet_old_3";
			// SELECT * makes the reads below depend on the column order of the old tables, not on
			// column names.
			Cursor oldResultSetCur = db.rawQuery(oldResultSetQuery, null);

			if(oldResultSetCur.moveToFirst()) {
				do {
					long sr_id = oldResultSetCur.getLong(0);
					long survey_id = oldResultSetCur.getLong(1);
					long survey_version = oldResultSetCur.getLong(2);
					String date_str = oldResultSetCur.getString(3);
					// Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...] form. Any
					// other text, or null, throws IllegalArgumentException, which the outer catch
					// wraps as SQLiteException. The one date fills both start_date and end_date.
					Timestamp dateStamp = Timestamp.valueOf(date_str);
					int complete_int = oldResultSetCur.getInt(4);
					// Only a stored 1 counts as complete; any other value leaves the result set
					// behind in ResultSet_old_3.
					int complete = complete_int == 1 ? 1 : 0;
					String guid = oldResultSetCur.getString(5);

					// we'll only transfer completed surveys
					if(complete == 1) {
						int surveyDemo = 0;

						// check if survey object has a demo survey flag
						String surveySearchQuery = "SELECT demoSurvey FROM Survey WHERE _id=" + survey_id;
						Cursor surveySearchCur = db.rawQuery(surveySearchQuery, null);

						// When the survey row no longer exists, the migrated result keeps
						// demoSurvey 0.
						if(surveySearchCur.moveToFirst()) {
							int surveyResultDemoCol = surveySearchCur.getColumnIndex("demoSurvey");

							if(1 == surveySearchCur.getInt(surveyResultDemoCol)) {
								surveyDemo = 1;
							}
						}

						surveySearchCur.close();

						// store data in new table
						String surveyInsert = "INSERT INTO SurveyResult (" +
								"_id," +
								"survey_id," +
								"survey_version," +
								"demoSurvey," +
								"start_date," +
								"end_date," +
								"complete," +
								"guid" +
								") VALUES (" +
								String.valueOf(sr_id) + "," +
								String.valueOf(survey_id) + "," +
								String.valueOf(survey_version) + "," +
								(surveyDemo != 0 ? "1" : "0")+ "," +
								"'" + dateStamp.toString() + "'" + "," +
								"'" + dateStamp.toString() + "'" + "," +
								(complete != 0 ? "1" : "0") + "," +
								"?" +
								");";
						// The guid is bound as an argument. String.valueOf turns a null guid into
						// the text "null", so the NOT NULL column still gets a value.
						db.execSQL(surveyInsert, new Object[] { String.valueOf(guid) });

						// transfer Result record to new schema
						String oldResultQuery = "SELECT * FROM " + "Result_old_3" + " WHERE " +
								"resultSet" + "_id=" + String.valueOf(sr_id);
						Cursor oldResultCur = db.rawQuery(oldResultQuery, null);

						// The old _id values are reused as the new _id values: ResultSet becomes
						// SurveyResult, Result becomes ScreenResult, and ResultValue becomes
						// Result. The parent ids written into the child rows therefore still
						// match.
						if(oldResultCur.moveToFirst()) {
							boolean locationTransferred = false;

							do {
								long result_id = oldResultCur.getLong(0);
								long resultSet_id = oldResultCur.getLong(1);
								long screen_id = oldResultCur.getLong(2);
								int valid_flag = oldResultCur.getInt(3);
								int valid = valid_flag == 1 ? 1 : 0;

								// Only screen results with valid exactly 1 are copied, and the
								// values of screens that are skipped are not copied either.
								if(valid != 0) {
									// store screen result valid record in new table
									String resultInsert = "INSERT INTO ScreenResult (" +
											"_id," +
											"surveyResult_id," +
											"screen_id," +
											"date," +
											"valid" +
											") VALUES (" +
											String.valueOf(result_id) + "," +
											String.valueOf(resultSet_id) + "," +
											String.valueOf(screen_id) + "," +
											"'" + dateStamp.toString() + "'" + "," +
											(valid != 0 ? "1" : "0") +
											");";

									db.execSQL(resultInsert);

									// transfer ResultValue record to new schema
									String oldResultValueQuery = "SELECT * FROM " + "ResultValue_old_3" + " WHERE " +
											"result" + "_id=" + String.valueOf(result_id);
									Cursor oldResultValueCur = db.rawQuery(oldResultValueQuery, null);

									if(oldResultValueCur.moveToFirst()) {
										do {
											long resultValue_id = oldResultValueCur.getLong(0);
											long result_id2 = oldResultValueCur.getLong(1); // actually the "screenResult_id"
											long answer_id = oldResultValueCur.getLong(2);
											String value = oldResultValueCur.getString(3);
											int resultValue_valid_flag = oldResultValueCur.getInt(4);
											int resultValue_valid = resultValue_valid_flag == 1 ? 1 : 0;
											double accuracy = oldResultValueCur.getDouble(5);
											double altitude = oldResultValueCur.getDouble(6);
											double latitude = oldResultValueCur.getDouble(7);
											double longitude = oldResultValueCur.getDouble(8);

											if(resultValue_valid != 0) {
												// store result record in new table
												String answerResultInsert = "INSERT INTO Result (" +
														"_id," +
														"screenResult_id," +
														"question_id," +
														"answer_id," +
														"value," +
														"valid" +
														") VALUES (" +
														String.valueOf(resultValue_id) + "," +
														String.valueOf(result_id2) + "," +
														String.valueOf(0) + "," +
														String.valueOf(answer_id) + "," +
														"'" + String.valueOf(value).replace("'", "''") + "'" + "," +
														(resultValue_valid != 0 ? "1" : "0") +
														");";

												// Single quotes are doubled to keep the value inside
												// its SQL literal. String.valueOf turns a null value
												// into the text "null".
												db.execSQL(answerResultInsert);

												// Only the first valid value of each result set
												// supplies the location written to SurveyResult.
												if(!locationTransferred) {
													String locationUpdate = "UPDATE SurveyResult" +
															" SET location_accuracy=" + String.valueOf(accuracy) +
															",location_altitude=" + String.valueOf(altitude) +
															",location_latitude=" + String.valueOf(latitude) +
															",location_longitude=" + String.valueOf(longitude) +
															" WHERE _id=" + String.valueOf(sr_id) +
															";";

													db.execSQL(locationUpdate);

													locationTransferred = true;
												}
											}
										} while(oldResultValueCur.moveToNext());
									}

									oldResultValueCur.close();
								}
							} while(oldResultCur.moveToNext());
						}

						oldResultCur.close();
					}
				} while(oldResultSetCur.moveToNext());

				oldResultSetCur.close();
			}

			// clear the survey table
			db.execSQL("DELETE FROM Survey");

			// Clear the theme table
			db.execSQL("DELETE FROM Theme");

			// add indexes
			db.execSQL("CREATE INDEX Survey_id_idx ON Survey(_id);");
			db.execSQL("CREATE INDEX SurveyOption_id_idx ON SurveyOption(_id);");
			db.execSQL("CREATE INDEX Screen_id_idx ON Screen(_id);");
			db.execSQL("CREATE INDEX ScreenOption_id_idx ON ScreenOption(_id);");
			db.execSQL("CREATE INDEX Answer_id_idx ON Answer(_id);");
			db.execSQL("CREATE INDEX Question_id_idx ON Question(_id);");
			db.execSQL("CREATE INDEX Transition_id_idx ON Transition(_id);");
			db.execSQL("CREATE INDEX Node_id_idx ON Node(_id);");
			db.execSQL("CREATE INDEX Theme_id_idx ON Theme(_id);");
			db.execSQL("CREATE INDEX ThemeClass_id_idx ON ThemeClass(_id);");
			db.execSQL("CREATE INDEX ThemeElement_id_idx ON ThemeElement(_id);");
			db.execSQL("CREATE INDEX ThemeAttribute_id_idx ON ThemeAttribute(_id);");
			db.execSQL("CREATE INDEX SurveyResult_id_idx ON SurveyResult(_id);");
			db.execSQL("CREATE INDEX ScreenResult_id_idx ON ScreenResult(_id);");
			db.execSQL("CREATE INDEX Result_id_idx ON Result(_id);");
		} catch (SQLiteException e2) {
			// Re-throw
			throw e2;
		} catch (Exception e) {
			// Wrap and re-throw
			throw new SQLiteException(e.toString());
		}
	}

	/**
	 * @param helper Reference to the database helper
	 * @return The device UUID stored in the default system state, or an empty string if there
	 *         is none.
	 * @throws SurveyException
	 */
	public static String getDeviceUuid(SurveyDatabaseHelper helper) throws SurveyException {
		SQLiteDatabase db = helper.getReadableDatabase();

		// Load the settings data
		Cursor recCur = null;
		try {
			recCur = db.query("SystemState", SYSTEM_STATE_COLUMNS,
					"defaultState=1", null, null, null,
					"_id");
		} catch (Exception e) {
			throw new SurveyException(7, e);
		}

		// The settings were not loaded properly
		if (recCur.getCount() == 0) {
			// Close the cursor
			recCur.close();

			// Return an empty string
			return "";
		}

		// Read the settings row
		recCur.moveToFirst();

		// Read the UUID column
		String deviceUuid = null;

		// Index 3 is deviceUUID in SYSTEM_STATE_COLUMNS.
		deviceUuid = recCur.getString(3);

		// Close the cursor
		recCur.close();

		// Return the UUID
		return deviceUuid;
	}

	/**
	 * The order matches the ScreenResult table that upgradeDatabase creates.
	 */
	public static final String SCREEN_RESULT_COLUMNS[] = new String[] { "_id",
			"surveyResult_id",
			"screen_id",
			"date",
			"valid" };

	/**
	 * This order is the index contract for loadSystemSettings and getDeviceUuid. Inserting a name
	 * shifts every getX(n) that follows it.
	 */
	public static final String SYSTEM_STATE_COLUMNS[] = new String[] { "_id",
			"defaultState",
			"showAdminOnStartup",
			"deviceUUID",
			"deviceName",
			"deviceAuthenticated",
			"companyIdentifier",
			"companyPin",
			"currentSurvey_id",
			"activeSurveyScreen_id",
			"currentLocale",
			"surveyUpdateRequired",
			"serverConnectionId",
			"showQuickSurveySwitch",
			"hideAdminOnPurchased",
			"hideSurveyStartScreen",
			"showFlashingNextButton",
			"gpsLocationRequired",
			"deviceTypeOverride",
			"landscapeMode",
			"cameraResWidth",
			"cameraResHeight",
			"cameraFacing",
			"enableAutoNext" };

	public static final String QUESTION_COLUMNS[] = new String[] { "_id",
			"screen_id", "text" };

	public static final String TRANSITION_COLUMNS[] = new String[] { "_id",
			"survey_id",
			"screen_id_from",
			"screen_id_to",
			"typeRefCode",
			"node_id_root" };

	public static final String SELECT_LIST_ITEM_COLUMNS[] = new String[] { "_id",
			"selectList_id",
			"selectListItem_id",
			"name" };

	public static final String SCREEN_OPTION_COLUMNS[] = new String[] { "_id",
			"screen_id",
			"refCode",
			"valueText" };

	public static final String SURVEY_OPTION_COLUMNS[] = new String[] { "_id",
			"survey_id",
			"refCode",
			"valueText" };
}
