/*
 * Static helpers that map survey model objects to and from rows of an SQLite database, which they
 * get from SurveyDatabaseHelper.getInstance. Writes go through the to*Values builders, whose put*
 * helpers reject nulls for required columns, and then through insertRow or deleteRows. Reads go
 * through queryTable, which returns a Holder wrapping an open Cursor plus its column list; the
 * read* methods walk that cursor row by row into arrays or lists, and the caller closes it. Schema
 * setup uses createTable, addColumn, createIndexes and createAllTables, and the cascade methods
 * push a link value down a parent/child chain in the section table. updateConditions recomputes a
 * per-condition flag column in SQL by comparing an answer value with each condition's operator and
 * bounds.
 */
package app.survey.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.font.SurveyStore;
import app.http.TaggedHolder;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.export.SurveyException;
import app.survey.job.Formatter2;
import app.survey.model.Answer;
import app.survey.model.AnswerRecord;
import app.survey.model.Attachment;
import app.survey.model.CompletionState;
import app.survey.model.ConditionOperator;
import app.survey.model.ImageMetadata;
import app.survey.model.Option;
import app.survey.model.Question;
import app.survey.model.Question2;
import app.survey.model.QuestionProperty;
import app.survey.model.Rule;
import app.survey.model.SurveyProperty;
import app.survey.model.SurveyResponse;
import app.survey.model.SyncRecord;
import app.survey.model.Tag;
import app.survey.model.TimeSpan;
import app.survey.model.Validation;
import mapping.JobTypeMapper;

import com.teltaria.engine.activity.SurveyActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import settings.Holder;

public abstract class SurveyDatabase
{
	/**
	 * Table descriptors used by the methods below. The insert, query, delete and schema helpers
	 * read the table name from target cast to String, while the hand-built SQL concatenates the
	 * holder itself.
	 */
	public static final TaggedHolder answerTable;
	public static final TaggedHolder answerRecordTable;
	public static final TaggedHolder conditionTable;
	public static final TaggedHolder sectionTable;
	public static final TaggedHolder questionTable;
	public static final TaggedHolder surveyTable;
	public static final TaggedHolder surveyRecordTable;
	public static final TaggedHolder optionTable;
	public static final TaggedHolder pageTable;
	public static final TaggedHolder logTable;
	public static final TaggedHolder settingTable;
	public static final TaggedHolder ruleTable;
	public static final TaggedHolder skipRuleTable;
	public static final TaggedHolder responseTable;
	public static final TaggedHolder imageTable;
	public static final TaggedHolder locationTable;
	public static final TaggedHolder photoTable;
	public static final TaggedHolder syncTable;
	public static final TaggedHolder userTable;
	public static final TaggedHolder projectTable;
	public static final TaggedHolder transitionTable;

	/**
	 * Each descriptor is built with the same first argument 1 and a fixed table name;
	 * loadSurveyRecord queries the same name as responseTable by its literal.
	 */
	static
	{
		answerTable = new TaggedHolder(1, "CFRACUAFRG");
		answerRecordTable = new TaggedHolder(1, "XPGOMIEIGL");
		conditionTable = new TaggedHolder(1, "WVLUEJCAHI");
		sectionTable = new TaggedHolder(1, "NHYDEBFVLS");
		questionTable = new TaggedHolder(1, "ZTHHCRCFZH");
		surveyTable = new TaggedHolder(1, "MHMEBVPUGX");
		surveyRecordTable = new TaggedHolder(1, "MCCCLKSIOP");
		optionTable = new TaggedHolder(1, "YOMIBBIBPZ");
		pageTable = new TaggedHolder(1, "VKJNAAVFFF");
		logTable = new TaggedHolder(1, "BMZSVLBBTV");
		settingTable = new TaggedHolder(1, "WOJAJAAYHJ");
		ruleTable = new TaggedHolder(1, "QQBKAFFMSI");
		skipRuleTable = new TaggedHolder(1, "BSZVXZSLKB");
		responseTable = new TaggedHolder(1, "QNFZNRFQLY");
		imageTable = new TaggedHolder(1, "BJKADNFBBF");
		locationTable = new TaggedHolder(1, "PPSCNJNSCC");
		photoTable = new TaggedHolder(1, "KLJNVAVFDF");
		syncTable = new TaggedHolder(1, "IXHCHSYJHZ");
		userTable = new TaggedHolder(1, "AVHLASAYMI");
		projectTable = new TaggedHolder(1, "OINVDSVDVD");
		transitionTable = new TaggedHolder(1, "BYKTPMQIUY");
	}

	/**
	 * Converts a sync record into insert values. recordId, updatedAt, key and value must be
	 * non-null or SurveyException code 5 is thrown and no values are returned; the four id fields
	 * may be null and are then written as SQL NULL.
	 */
	public static ContentValues toSyncRecordValues(SyncRecord item) throws SurveyException
	{
		ContentValues values;

		values = new ContentValues();

		putRequiredLong(values, LocationColumns.requiredIntColumnB, item.recordId);
		putRequiredLong(values, LocationColumns.requiredIntColumnC, item.updatedAt);
		putRequiredString(values, LocationColumns.requiredTextColumnD, item.key);
		putRequiredString(values, LocationColumns.requiredTextColumnE, item.value);
		putLong(values, LocationColumns.intColumnF, item.surveyId);
		putLong(values, LocationColumns.intColumnG, item.questionId);
		putLong(values, LocationColumns.intColumnH, item.responseId);
		putLong(values, LocationColumns.intColumnI, item.optionId);

		return values;
	}

	/**
	 * Any failure while getting the database is replaced by a SurveyException with code 5 and a
	 * fixed message only, so the original cause is not carried along.
	 */
	public static SQLiteDatabase getReadableDb(Context context) throws SurveyException
	{
		try
		{
			return SurveyDatabaseHelper.getInstance(context).getReadableDatabase();
		}
		catch (Exception ex)
		{
			throw new SurveyException("Failed to get readable database", 5);
		}
	}

	/**
	 * Fetches at most one row from the table named like responseTable whose survey column equals
	 * survey.screenId and whose device column equals recordId, and maps it with readSurvey.
	 * Returns null when nothing matches; the cursor is closed on both paths.
	 */
	public static Question2 loadSurveyRecord(SurveyActivity session, Question2 survey, long recordId, boolean descending)
	{
		WorkRequestBuilder[] columns = SongColumns.allColumns;

		// The filter order must match params: buildWhereClause emits one "=?" per filter in array
		// order, so params[0] binds the survey column and params[1] the device column.
		WorkRequestBuilder[] filters = new WorkRequestBuilder[2];
		filters[0] = SongColumns.surveyIdColumn;
		filters[1] = SongColumns.deviceIdColumn;

		String[] params = new String[2];
		params[0] = String.valueOf(survey.screenId);
		params[1] = String.valueOf(recordId);

		WorkRequestBuilder idColumn = SongColumns.idColumn;

		// Limit 1 keeps only the first row of the requested order; the literal string is the ORDER
		// BY column, and descending true appends " DESC" to it.
		Holder cursor = queryTable(session, "QNFZNRFQLY", columns, buildWhereClause(filters), params, 1, "ABIYHOQKYZ", descending);

		if (cursor.isEmpty())
		{
			cursor.close();
			return null;
		}

		// Positions on the single fetched row; readSurvey reads the current row without moving the
		// cursor.
		cursor.moveFirst();

		Question2 survey2 = readSurvey(cursor);

		cursor.close();

		return survey2;
	}

	/**
	 * Same as getReadableDb but for writes; any failure becomes SurveyException code 5 and the
	 * cause is not kept.
	 */
	public static SQLiteDatabase getWritableDb(Context context) throws SurveyException
	{
		try
		{
			return SurveyDatabaseHelper.getInstance(context).getWritableDatabase();
		}
		catch (Exception ex)
		{
			throw new SurveyException("Failed to get writable database", 5);
		}
	}

	/**
	 * Inserts one row and returns its row id. insertOrThrow raises SQLException on constraint or
	 * SQL errors, which becomes SurveyException code 6 with the cause kept; a failure to open the
	 * database passes through as code 5.
	 */
	public static long insertRow(Context context, TaggedHolder table, ContentValues row) throws SurveyException
	{
		long id;

		try
		{
			id = getWritableDb(context).insertOrThrow((String) table.target, null, row);
		}
		catch (SQLException ex)
		{
			throw new SurveyException(6, ex);
		}

		// SQLite's insert API uses -1 as its failure id, so it is still checked even though
		// insertOrThrow reports failures by exception.
		if (id == -1)
			throw new SurveyException("Insert returned invalid identitiy value", 6);

		return id;
	}

	/**
	 * Optional long column: null becomes an explicit SQL NULL, so the key is always present in the
	 * values.
	 */
	public static void putLong(ContentValues row, WorkRequestBuilder column, Long value)
	{
		if (value == null)
			row.putNull((String) column.primary);
		else
			row.put((String) column.primary, value);
	}

	public static void putString(ContentValues row, WorkRequestBuilder column, String value)
	{
		if (value == null)
			row.putNull((String) column.primary);
		else
			row.put((String) column.primary, value);
	}

	/**
	 * Unlike putLong and putString there is no null branch; the Double goes into the values as it
	 * is.
	 */
	public static void putDouble(ContentValues row, WorkRequestBuilder column, Double value)
	{
		row.put((String) column.primary, value);
	}

	/**
	 * Required setters throw SurveyException code 5 on null, so a to*Values builder fails as a
	 * whole instead of producing a partial row.
	 */
	public static void putRequiredInt(ContentValues row, WorkRequestBuilder column, Integer value) throws SurveyException
	{
		if (value == null)
			throw new SurveyException("Value cannot be null", 5);

		row.put((String) column.primary, value);
	}

	public static void putRequiredLong(ContentValues row, WorkRequestBuilder column, Long value) throws SurveyException
	{
		if (value == null)
			throw new SurveyException("Value cannot be null", 5);

		row.put((String) column.primary, value);
	}

	public static void putRequiredString(ContentValues row, WorkRequestBuilder column, String value) throws SurveyException
	{
		if (value == null)
			throw new SurveyException("Value cannot be null", 5);

		row.put((String) column.primary, value);
	}

	/**
	 * Stored as text made by SurveyStore.formatTimestamp; the readers turn it back with
	 * Holder.parseTimestamp, so the two formats must stay in step.
	 */
	public static void putRequiredTimestamp(ContentValues row, WorkRequestBuilder column, Timestamp value) throws SurveyException
	{
		if (value == null)
			throw new SurveyException("Value cannot be null", 5);

		row.put((String) column.primary, SurveyStore.formatTimestamp(value));
	}

	/**
	 * Runs raw SQL without bound arguments on the readable database. Any failure, including the
	 * code 5 exception from getReadableDb, is rewrapped as code 7.
	 */
	public static Cursor rawQuery2(Context context, String sql) throws SurveyException
	{
		try
		{
			return getReadableDb(context).rawQuery(sql, null);
		}
		catch (Exception ex)
		{
			throw new SurveyException(7, ex);
		}
	}

	/**
	 * Query shortcut over a descriptor: equality filters only, no ordering. The caller must close
	 * the cursor inside the returned Holder.
	 */
	public static Holder queryRows(Context context, TaggedHolder table, WorkRequestBuilder[] columns, WorkRequestBuilder[] filters, String[] params, long limit)
	{
		return queryTable(context, (String) table.target, columns, buildWhereClause(filters), params, limit, null, false);
	}

	/**
	 * Builds the projection from each column's primary name and runs SQLiteDatabase.query. A limit
	 * below 1 means no LIMIT, e.g. limit 0 gives null and limit 25 gives "25". A null orderColumn
	 * means no ORDER BY, otherwise "col" or "col DESC". The result carries the open cursor in
	 * source and the same column list in payload, in projection order, for the read* methods to
	 * use.
	 */
	public static Holder queryTable(Context context, String table, WorkRequestBuilder[] columns, String where, String[] params, long limit, String orderColumn, boolean descending)
	{
		Cursor rows;
		SQLiteDatabase database;
		String[] names;

		try
		{
			database = getReadableDb(context);

			names = new String[columns.length];

			for (int i = 0; i < columns.length; i++)
				names[i] = (String) columns[i].primary;

			String orderBy;

			if (orderColumn == null)
			{
				orderBy = null;
			}
			else
			{
				orderBy = orderColumn + (descending ? " DESC" : "");
			}

			String maxRows;

			if (limit >= 1)
				maxRows = String.valueOf(limit);
			else
				maxRows = null;

			rows = database.query(table, names, where, params, null, null, orderBy, maxRows);

			Holder result = new Holder(1);

			result.source = rows;
			result.payload = Arrays.asList(columns);

			return result;
		}
		catch (Exception ex)
		{
			// SurveyException is checked but this method has no throws clause; sneakyThrow lets it
			// escape anyway, and the throw keyword tells the compiler that the method ends here.
			throw sneakyThrow(new SurveyException(7, ex));
		}
	}

	/**
	 * Maps every row with readSurveyInfo into an array sized from getCount. It starts at the first
	 * row whatever the cursor's current position, ends after the last row and does not close the
	 * cursor.
	 */
	public static ImageMetadata[] readAnswers(Holder cursor) throws SurveyException
	{
		ImageMetadata[] items = new ImageMetadata[((Cursor) cursor.source).getCount()];

		if (!cursor.isEmpty())
		{
			int index = 0;

			// The loop has no condition and stops when moveToNext reports no further row, so index
			// ends at getCount - 1 and every slot is filled. An empty cursor skips the loop and
			// yields a zero-length array.
			for (cursor.moveFirst(); ; index++)
			{
				items[index] = readSurveyInfo(cursor);

				if (!((Cursor) cursor.source).moveToNext())
					break;
			}
		}

		return items;
	}

	/**
	 * Builds a ResponseRecord from each row. Nullable columns use the OrNull getters and required
	 * ones the plain getters; the row id is not a constructor argument, so it is assigned
	 * afterwards as serverId.
	 */
	public static Attachment[] readConditions(Holder cursor) throws SurveyException
	{
		Attachment[] items = new Attachment[((Cursor) cursor.source).getCount()];

		if (!cursor.isEmpty())
		{
			int index = 0;

			for (cursor.moveFirst(); ; index++)
			{
				long id;

				WorkRequestBuilder column;

				id = cursor.getLong2(ScreenColumns.rowIdColumn);

				long surveyId = cursor.getLong2(ScreenColumns.requiredIntColumnB);
				Long questionId = cursor.getLongOrNull(ScreenColumns.intColumnC);
				Long answerId = cursor.getLongOrNull(ScreenColumns.intColumnD);
				boolean done = cursor.getBoolean2(ScreenColumns.defaultZeroIntColumnE);
				String value = cursor.getString2(ScreenColumns.requiredTextColumnF);
				String text = cursor.getString2(ScreenColumns.requiredTextColumnG);
				long sortOrder = cursor.getLong2(ScreenColumns.defaultZeroIntColumnH);
				String path = cursor.getStringOrNull(ScreenColumns.textColumnI);
				String thumbnailPath = cursor.getStringOrNull(ScreenColumns.textColumnJ);
				String checksum = cursor.getStringOrNull(ScreenColumns.textColumnK);
				String ruleId = cursor.getStringOrNull(ScreenColumns.textColumnL);
				String ruleName = cursor.getStringOrNull(ScreenColumns.textColumnM);
				String caption = cursor.getStringOrNull(ScreenColumns.textColumnN);

				column = ScreenColumns.defaultZeroRealColumnO;

				// The real column is read straight from the underlying Cursor by its index, and
				// getFloat narrows the stored value to float.
				float scale = ((Cursor) cursor.source).getFloat(cursor.getColumnIndex(column));

				Attachment item;

				item = new ResponseRecord(surveyId, questionId, answerId, done, value, text, sortOrder,
						path, thumbnailPath, checksum, ruleId, ruleName, caption, scale);

				item.serverId = id;

				items[index] = item;

				if (!((Cursor) cursor.source).moveToNext())
					break;
			}
		}

		return items;
	}

	/**
	 * Builds one LabelRow per row from three required columns and sets its id from the id column.
	 */
	public static Tag[] readTags(Holder cursor) throws SurveyException
	{
		Tag[] items = new Tag[((Cursor) cursor.source).getCount()];

		if (!cursor.isEmpty())
		{
			int index = 0;

			for (cursor.moveFirst(); ; index++)
			{
				long id;
				long recordId;
				long commentId;
				String tag;

				id = cursor.getLong2(PhotoTable.idColumn);

				recordId = cursor.getLong2(PhotoTable.firstColumn);
				commentId = cursor.getLong2(PhotoTable.secondColumn);
				tag = cursor.getString2(PhotoTable.thirdColumn);

				Tag item;
				item = new LabelRow(recordId, commentId, tag);
				item.id = id;

				items[index] = item;

				if (!((Cursor) cursor.source).moveToNext())
					break;
			}
		}

		return items;
	}

	/**
	 * Builds one ProfileRow per row; only the image and thumbnail paths may be null.
	 */
	public static Option[] readNames(Holder cursor) throws SurveyException
	{
		Option[] items = new Option[((Cursor) cursor.source).getCount()];

		if (!cursor.isEmpty())
		{
			int index = 0;

			for (cursor.moveFirst(); ; index++)
			{
				long id;
				long questionId;
				long optionId;
				String value;
				String imagePath;
				String thumbnailPath;

				id = cursor.getLong2(ContactTable.idColumn);

				questionId = cursor.getLong2(ContactTable.firstColumn);
				optionId = cursor.getLong2(ContactTable.secondColumn);
				value = cursor.getString2(ContactTable.thirdColumn);
				imagePath = cursor.getStringOrNull(ContactTable.fourthColumn);
				thumbnailPath = cursor.getStringOrNull(ContactTable.fifthColumn);

				Option item;
				item = new ProfileRow(questionId, optionId, value, imagePath, thumbnailPath);
				item.id = id;

				items[index] = item;

				if (!((Cursor) cursor.source).moveToNext())
					break;
			}
		}

		return items;
	}

	/**
	 * Array form of readSurvey, one Question2 per row.
	 */
	public static Question2[] readUsers(Holder cursor) throws SurveyException
	{
		Question2[] items = new Question2[((Cursor) cursor.source).getCount()];

		if (!cursor.isEmpty())
		{
			int index = 0;

			for (cursor.moveFirst(); ; index++)
			{
				items[index] = readSurvey(cursor);

				if (!((Cursor) cursor.source).moveToNext())
					break;
			}
		}

		return items;
	}

	/**
	 * Array form of readPhoto, one QuestionProperty per row.
	 */
	public static QuestionProperty[] readAnswerRecords(Holder cursor) throws SurveyException
	{
		QuestionProperty[] items = new QuestionProperty[((Cursor) cursor.source).getCount()];

		if (!cursor.isEmpty())
		{
			int index = 0;

			for (cursor.moveFirst(); ; index++)
			{
				items[index] = readPhoto(cursor);

				if (!((Cursor) cursor.source).moveToNext())
					break;
			}
		}

		return items;
	}

	/**
	 * Array form of readOption, one SurveyProperty per row.
	 */
	public static SurveyProperty[] readPhotos(Holder cursor) throws SurveyException
	{
		SurveyProperty[] items = new SurveyProperty[((Cursor) cursor.source).getCount()];

		if (!cursor.isEmpty())
		{
			int index = 0;

			for (cursor.moveFirst(); ; index++)
			{
				items[index] = readOption(cursor);

				if (!((Cursor) cursor.source).moveToNext())
					break;
			}
		}

		return items;
	}

	/**
	 * Array form of readResponse, one SubmissionRecord per row.
	 */
	public static SurveyResponse[] readOptions(Holder cursor) throws SurveyException
	{
		SurveyResponse[] items = new SurveyResponse[((Cursor) cursor.source).getCount()];

		if (!cursor.isEmpty())
		{
			int index = 0;

			for (cursor.moveFirst(); ; index++)
			{
				items[index] = readResponse(cursor);

				if (!((Cursor) cursor.source).moveToNext())
					break;
			}
		}

		return items;
	}

	/**
	 * Returns a raw ArrayList of Rule objects (built as ThreadRow) instead of an array, so callers
	 * cast on retrieval. The target question and option ids may be null.
	 */
	public static ArrayList readSurveyRecords(Holder cursor) throws SurveyException
	{
		ArrayList items = new ArrayList();

		if (!cursor.isEmpty())
		{
			for (cursor.moveFirst(); ; )
			{
				long id;
				long surveyId;
				long questionId;
				long optionId;
				Long targetQuestionId;
				Long targetOptionId;
				int operator;
				String value;
				long scoreValue;
				boolean accept;
				boolean required;
				String ruleName;

				id = cursor.getLong2(ItemTable.idColumn);

				surveyId = cursor.getLong2(ItemTable.firstColumn);
				questionId = cursor.getLong2(ItemTable.secondColumn);
				optionId = cursor.getLong2(ItemTable.thirdColumn);
				targetQuestionId = cursor.getLongOrNull(ItemTable.fourthColumn);
				targetOptionId = cursor.getLongOrNull(ItemTable.fifthColumn);
				operator = cursor.getInt2(ItemTable.sixthColumn);
				value = cursor.getString2(ItemTable.seventhColumn);
				scoreValue = cursor.getLong2(ItemTable.eighthColumn);
				// Columns are fetched by name, so reading the ninth after the tenth and eleventh
				// makes no difference; what counts is the constructor order, with ruleName last.
				accept = cursor.getBoolean2(ItemTable.tenthColumn);
				required = cursor.getBoolean2(ItemTable.eleventhColumn);
				ruleName = cursor.getStringOrNull(ItemTable.ninthColumn);

				Rule item = new ThreadRow(surveyId, questionId, optionId, targetQuestionId, targetOptionId, operator, value,
						scoreValue, accept, required, ruleName);
				item.id = id;
				items.add(item);

				if (!((Cursor) cursor.source).moveToNext())
					break;
			}
		}

		return items;
	}

	/**
	 * List form of readSurveyRecord; an empty cursor gives an empty list.
	 */
	public static ArrayList readLogs(Holder cursor) throws SurveyException
	{
		ArrayList items = new ArrayList();

		if (!cursor.isEmpty())
		{
			cursor.moveFirst();

			while (true)
			{
				items.add(readSurveyRecord(cursor));

				if (!((Cursor) cursor.source).moveToNext())
					break;
			}
		}

		return items;
	}

	/**
	 * Builds one Validation per row; track, duration and size may be null, and the row id is set
	 * afterwards.
	 */
	public static ArrayList readSections(Holder cursor) throws SurveyException
	{
		ArrayList items = new ArrayList();

		if (!cursor.isEmpty())
		{
			cursor.moveFirst();

			while (true)
			{
				long id;
				long artistId;
				long year;
				Long track;
				Long duration;
				Long size;
				int date;
				String name;
				String cover;
				long count;

				id = cursor.getLong2(AlbumColumns.idColumn);

				artistId = cursor.getLong2(AlbumColumns.artistIdColumn);
				year = cursor.getLong2(AlbumColumns.yearColumn);
				track = cursor.getLongOrNull(AlbumColumns.trackColumn);
				duration = cursor.getLongOrNull(AlbumColumns.durationColumn);
				size = cursor.getLongOrNull(AlbumColumns.sizeColumn);
				date = cursor.getInt2(AlbumColumns.dateColumn);
				name = cursor.getString2(AlbumColumns.nameColumn);
				cover = cursor.getString2(AlbumColumns.coverColumn);
				count = cursor.getLong2(AlbumColumns.countColumn);

				Validation item;
				item = new Validation(artistId, year, track, duration, size, date, name, cover, count);
				item.id = id;
				items.add(item);

				if (!((Cursor) cursor.source).moveToNext())
					break;
			}
		}

		return items;
	}

	/**
	 * Adds one column to an existing table from the column's name and definition text, e.g. "ALTER
	 * TABLE t ADD COLUMN c INTEGER;" when items holds "INTEGER". SQLiteException passes through
	 * unchanged and any other exception is turned into one, so callers handle a single exception
	 * type. Adding a column that already exists makes SQLite fail.
	 */
	public static void addColumn(SQLiteDatabase database, TaggedHolder table, WorkRequestBuilder column)
	{
		String sql;

		try
		{
			sql = "ALTER TABLE " + (String) table.target + " " +
					"ADD COLUMN " + (String) column.primary + " " + (String) column.items + ";";

			database.execSQL(sql);
		}
		catch (SQLiteException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new SQLiteException(ex.toString());
		}
	}

	/**
	 * Sets one section row's fifth column to searchId: sectionId 12 and searchId 3 give "UPDATE
	 * <section> SET <fifth> = 3 WHERE <id> = 12". Both ids are longs, so concatenation yields
	 * plain numeric literals.
	 */
	public static void updateParentLink(SQLiteDatabase database, long sectionId, long searchId)
	{
		Cursor items;
		String sql;

		TaggedHolder source;

		WorkRequestBuilder column;

		source = sectionTable;

		column = TrackTable.fifthColumn;

		sql = "UPDATE " + source +
				" SET " + column +
				" = " + String.valueOf(searchId) +
				" WHERE " + TrackTable.idColumn +
				" = " + String.valueOf(sectionId);

		// The UPDATE goes through rawQuery on the caller's database; as in updateConditions, the
		// cursor is stepped to its end and closed rather than read.
		items = database.rawQuery(sql, null);

		if (items.getCount() > 0)
		{
			items.moveToFirst();

			while (true)
			{
				if (!items.moveToNext())
					break;
			}
		}

		items.close();
	}

	/**
	 * Creates one table from buildCreateTableSql, with the same exception handling as addColumn.
	 * There is no IF NOT EXISTS, so an existing table makes execSQL fail.
	 */
	public static void createTable(SQLiteDatabase database, TaggedHolder table, WorkRequestBuilder[] columns)
	{
		String sql;

		try
		{
			sql = buildCreateTableSql(table, columns);

			database.execSQL(sql);
		}
		catch (SQLiteException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new SQLiteException(ex.toString());
		}
	}

	/**
	 * Integer entry point to updateConditions: the value is passed as decimal text and the bounds
	 * are cast to INTEGER; a null value takes the reset path.
	 */
	public static void updateConditionsInt(Context context, AnswerRecord log, Question2 screen, ImageMetadata log2, Long value) throws SurveyException
	{
		if (value == null)
			updateConditions(context, log, screen, log2, null, "INTEGER");
		else
			updateConditions(context, log, screen, log2, String.valueOf(value), "INTEGER");
	}

	/**
	 * Combines the " LIMIT " prefix with the number 1 through Formatter2.appendLimit, the helper
	 * updateConditions uses to append ids after a comparison.
	 */
	public static String limitClause()
	{
		return Formatter2.appendLimit(1L, new StringBuilder(" LIMIT "));
	}

	/**
	 * Sets the third condition column to 1 for conditions that the value meets and to 0 for those it misses;
	 * without a value all matching conditions are set to 0.
	 */
	public static boolean updateConditions(Context context, AnswerRecord answer, Question2 question, ImageMetadata conditionOption, String value, String castType) throws SurveyException
	{
		// The subqueries below select condition ids from an inner join of these two tables,
		// restricted to answer.recordId. When given, question.surveyId and
		// conditionOption.recordId restrict them further; a null question or conditionOption drops
		// that restriction.
		TaggedHolder conditionTableName = SurveyDatabase.conditionTable;
		TaggedHolder questionTableName = SurveyDatabase.questionTable;

		// Kept in a variable because the reset statement and the last pass of the value path both
		// end with it when the answer has no score.
		String isNullClause = " IS NULL";
		String conditionOptionClause = "";

		// Without a value no comparison is possible, so one statement clears the flag of every
		// condition in scope whose operator is less-than, greater-than, equal-to or between;
		// conditions with any other operator are left alone.
		if (value == null)
		{
			StringBuilder builder = new StringBuilder("SELECT ");

			WorkRequestBuilder idColumn = ChunkTable.idColumn;

			builder.append(idColumn.getQualifiedName());
			builder.append(" FROM ");
			builder.append(conditionTableName);
			builder.append(" INNER JOIN ");
			builder.append(questionTableName);
			builder.append(" ON ");

			Formatter2.appendColumn(ItemTable.idColumn, builder, " = ");
			Formatter2.appendColumn(ChunkTable.secondColumn, builder, " WHERE ");
			Formatter2.appendColumn(ChunkTable.firstColumn, builder, " = ");

			// The record id is a long appended as a literal, so this statement needs no bound
			// arguments and the overload without them is used.
			builder.append(answer.recordId);

			String questionClause;

			if (question != null)
			{
				StringBuilder questionBuilder = new StringBuilder(" AND ");

				Formatter2.appendColumn(ItemTable.thirdColumn, questionBuilder, " = ");

				questionClause = Formatter2.appendLimit(question.surveyId, questionBuilder);
			}
			else
			{
				questionClause = "";
			}

			builder.append(questionClause);

			if (conditionOption != null)
			{
				StringBuilder conditionOptionClauseBuilder = new StringBuilder(" AND ");

				Formatter2.appendColumn(ItemTable.fifthColumn, conditionOptionClauseBuilder, " = ");

				conditionOptionClause = Formatter2.appendLimit(conditionOption.recordId, conditionOptionClauseBuilder);
			}

			// The operator filter is an OR of the four codes from Rule.getOperatorCode; a
			// condition with another code is never selected.
			builder.append(conditionOptionClause).append(" AND  (  (");

			WorkRequestBuilder operatorColumn = ItemTable.sixthColumn;

			String selectSql = builder.append(operatorColumn.getQualifiedName())
					.append(" = ").append(Rule.getOperatorCode(ConditionOperator.LESSTHAN))
					.append(" ) OR  (").append(operatorColumn.getQualifiedName())
					.append(" = ").append(Rule.getOperatorCode(ConditionOperator.GREATERTHAN))
					.append(" ) OR  (").append(operatorColumn.getQualifiedName())
					.append(" = ").append(Rule.getOperatorCode(ConditionOperator.EQUALTO))
					.append(" ) OR  (").append(operatorColumn.getQualifiedName())
					.append(" = ").append(Rule.getOperatorCode(ConditionOperator.BETWEEN))
					.append(" ) ) ").toString();

			// The update also requires the fourth condition column to match the answer: equal to
			// answer.score when hasScore is true, otherwise IS NULL, because "= NULL" never
			// matches in SQL.
			StringBuilder updateBuilder = new StringBuilder("UPDATE ");

			updateBuilder.append(conditionTableName);
			updateBuilder.append(" SET ");
			updateBuilder.append(ChunkTable.thirdColumn);
			updateBuilder.append("=0 WHERE ");
			updateBuilder.append(idColumn.getQualifiedName());
			updateBuilder.append(" IN (");
			updateBuilder.append(selectSql);
			updateBuilder.append(") AND ");
			updateBuilder.append(ChunkTable.fourthColumn.getQualifiedName());

			if (answer.hasScore())
				updateBuilder.append(" = ".concat(String.valueOf(answer.score)));
			else
				updateBuilder.append(isNullClause);

			Cursor queryResult = rawQuery2(context, updateBuilder.toString());

			// The statement only runs once the cursor is read
			if (queryResult.getCount() > 0)
			{
				queryResult.moveToFirst();

				while (true)
				{
					if (!queryResult.moveToNext())
						break;
				}
			}

			queryResult.close();

			return true;
		}

		// The value moves into the bound arguments and the local is reused as the text "?1", so
		// every comparison below refers to the same numbered parameter and one argument serves
		// them all.
		String[] valueArgs = new String[] { value };

		value = "?1";

		// The seventh column is the value each operator compares against and the ninth is the
		// upper bound for between; both are cast to castType. With "INTEGER", as
		// updateConditionsInt passes, the CAST gives the expression integer affinity, so SQLite
		// converts the bound text and compares numbers: "9" < "10" holds, which a text comparison
		// would not give.
		String valueCast = "CAST(" + ItemTable.seventhColumn.getQualifiedName() + " AS " + castType + ")";
		String upperCast = "CAST(" + ItemTable.ninthColumn.getQualifiedName() + " AS " + castType + ")";

		WorkRequestBuilder eleventhColumn = ItemTable.eleventhColumn;

		// The eleventh column flag chooses strict (0) or inclusive (1) comparisons, and the tenth
		// column flag inverts the test when it is 1; equal-to ignores the eleventh flag.
		String eleventhIsZero = eleventhColumn.getQualifiedName() + "=0";
		String eleventhIsOne = eleventhColumn.getQualifiedName() + "=1";

		WorkRequestBuilder tenthColumn = ItemTable.tenthColumn;

		String tenthIsZero = tenthColumn.getQualifiedName() + "=0";
		String tenthIsOne = tenthColumn.getQualifiedName() + "=1";

		// The base select is built once without an operator filter and reused by both the meet and
		// the miss pass, so both passes cover exactly the same conditions.
		StringBuilder builder = new StringBuilder("SELECT ");

		WorkRequestBuilder idColumn = ChunkTable.idColumn;

		builder.append(idColumn.getQualifiedName());
		builder.append(" FROM ");
		builder.append(conditionTableName);
		builder.append(" INNER JOIN ");
		builder.append(questionTableName);
		builder.append(" ON ");

		Formatter2.appendColumn(ItemTable.idColumn, builder, " = ");
		Formatter2.appendColumn(ChunkTable.secondColumn, builder, " WHERE ");
		Formatter2.appendColumn(ChunkTable.firstColumn, builder, " = ");

		builder.append(answer.recordId);

		String questionClause;

		if (question != null)
		{
			StringBuilder questionBuilder = new StringBuilder(" AND ");

			Formatter2.appendColumn(ItemTable.thirdColumn, questionBuilder, " = ");

			questionClause = Formatter2.appendLimit(question.surveyId, questionBuilder);
		}
		else
		{
			questionClause = "";
		}

		builder.append(questionClause);

		if (conditionOption != null)
		{
			StringBuilder conditionOptionClauseBuilder = new StringBuilder(" AND ");

			Formatter2.appendColumn(ItemTable.fifthColumn, conditionOptionClauseBuilder, " = ");

			conditionOptionClause = Formatter2.appendLimit(conditionOption.recordId, conditionOptionClauseBuilder);
		}

		String selectSql = builder.append(conditionOptionClause).toString();

		WorkRequestBuilder operatorColumn = ItemTable.sixthColumn;

		// Conditions that the value meets
		StringBuilder lessThanBuilder = JobTypeMapper.concatBuilder(Formatter2.concatWith(selectSql, " AND ("), "(");

		// Less-than with both flags 0 meets when value < bound: value 5 with bound 10 meets, 10
		// with 10 does not, but with the eleventh flag at 1 (value <= bound) it does. With the
		// tenth flag at 1 the test becomes value >= bound, or value > bound when inclusive.
		lessThanBuilder.append(operatorColumn.getQualifiedName());
		lessThanBuilder.append("=");
		lessThanBuilder.append(Rule.getOperatorCode(ConditionOperator.LESSTHAN));
		lessThanBuilder.append(" AND ((");

		Formatter2.appendTerms(lessThanBuilder, eleventhIsZero, " AND ((", tenthIsZero, " AND ");
		Formatter2.appendTerms(lessThanBuilder, value, " < ", valueCast, ") OR (");
		Formatter2.appendTerms(lessThanBuilder, tenthIsOne, " AND ", value, " >= ");
		Formatter2.appendTerms(lessThanBuilder, valueCast, "))) OR (", eleventhIsOne, " AND ((");
		Formatter2.appendTerms(lessThanBuilder, tenthIsZero, " AND ", value, " <= ");
		Formatter2.appendTerms(lessThanBuilder, valueCast, ") OR (", tenthIsOne, " AND ");

		StringBuilder greaterThanBuilder = JobTypeMapper.concatBuilder(Formatter2.concatWith(lessThanBuilder.append(value)
				.append(" > ").append(valueCast).append(")))))").toString(), " OR "), "(");

		// Greater-than mirrors less-than: both flags 0 need value > bound, the eleventh flag at 1
		// makes it >=, and the tenth flag at 1 turns these into <= and < respectively.
		greaterThanBuilder.append(operatorColumn.getQualifiedName());
		greaterThanBuilder.append("=");
		greaterThanBuilder.append(Rule.getOperatorCode(ConditionOperator.GREATERTHAN));
		greaterThanBuilder.append(" AND ((");

		Formatter2.appendTerms(greaterThanBuilder, eleventhIsZero, " AND ((", tenthIsZero, " AND ");
		Formatter2.appendTerms(greaterThanBuilder, value, " > ", valueCast, ") OR (");
		Formatter2.appendTerms(greaterThanBuilder, tenthIsOne, " AND ", value, " <= ");
		Formatter2.appendTerms(greaterThanBuilder, valueCast, "))) OR (", eleventhIsOne, " AND ((");
		Formatter2.appendTerms(greaterThanBuilder, tenthIsZero, " AND ", value, " >= ");
		Formatter2.appendTerms(greaterThanBuilder, valueCast, ") OR (", tenthIsOne, " AND ");

		StringBuilder equalToBuilder = JobTypeMapper.concatBuilder(Formatter2.concatWith(greaterThanBuilder.append(value)
				.append(" < ").append(valueCast).append(")))))").toString(), " OR "), "(");

		// Equal-to meets on value = bound, or on value != bound when the tenth flag is 1.
		equalToBuilder.append(operatorColumn.getQualifiedName());
		equalToBuilder.append("=");
		equalToBuilder.append(Rule.getOperatorCode(ConditionOperator.EQUALTO));
		equalToBuilder.append(" AND ((");

		Formatter2.appendTerms(equalToBuilder, tenthIsZero, " AND ", value, " = ");
		Formatter2.appendTerms(equalToBuilder, valueCast, ") OR (", tenthIsOne, " AND ");

		StringBuilder betweenBuilder = JobTypeMapper.concatBuilder(Formatter2.concatWith(equalToBuilder.append(value)
				.append(" != ").append(valueCast).append(")))").toString(), " OR "), "(");

		// Between with both flags 0 needs bound < value < upper: bounds 1 and 10 with value 10 do
		// not meet, but they do once the eleventh flag is 1 (1 <= 10 <= 10). The tenth flag at 1
		// meets outside the range: value <= bound or value >= upper when strict, value < bound or
		// value > upper when inclusive.
		betweenBuilder.append(operatorColumn.getQualifiedName());
		betweenBuilder.append("=");
		betweenBuilder.append(Rule.getOperatorCode(ConditionOperator.BETWEEN));
		betweenBuilder.append(" AND ((");

		Formatter2.appendTerms(betweenBuilder, eleventhIsZero, " AND ((", tenthIsZero, " AND ");
		Formatter2.appendTerms(betweenBuilder, value, " > ", valueCast, " AND ");
		Formatter2.appendTerms(betweenBuilder, value, " < ", upperCast, ") OR (");
		Formatter2.appendTerms(betweenBuilder, tenthIsOne, " AND (", value, " <= ");
		Formatter2.appendTerms(betweenBuilder, valueCast, " OR ", value, " >= ");
		Formatter2.appendTerms(betweenBuilder, upperCast, ")))) OR (", eleventhIsOne, " AND ((");
		Formatter2.appendTerms(betweenBuilder, tenthIsZero, " AND ", value, " >= ");
		Formatter2.appendTerms(betweenBuilder, valueCast, " AND ", value, " <= ");
		Formatter2.appendTerms(betweenBuilder, upperCast, ") OR (", tenthIsOne, " AND (");
		Formatter2.appendTerms(betweenBuilder, value, " < ", valueCast, " OR ");

		// The four operator branches are ORed inside the shared select, which becomes the IN list
		// of the update below.
		String valueClause = Formatter2.concatWith(betweenBuilder.append(value).append(" > ").append(upperCast)
				.append("))))))").toString(), ")");

		StringBuilder updateBuilder = new StringBuilder("UPDATE ");

		updateBuilder.append(conditionTableName);
		updateBuilder.append(" SET ");
		updateBuilder.append(ChunkTable.thirdColumn);
		// Conditions that meet get 1 here and the miss pass below sets 0, so after both statements
		// each in-scope condition with comparable bounds holds the result for this value.
		updateBuilder.append("=1 WHERE ");
		updateBuilder.append(idColumn.getQualifiedName());
		updateBuilder.append(" IN (");
		updateBuilder.append(valueClause);
		updateBuilder.append(") AND ");
		updateBuilder.append(ChunkTable.fourthColumn.getQualifiedName());

		if (answer.hasScore())
			updateBuilder.append(" = ".concat(String.valueOf(answer.score)));
		else
			updateBuilder.append(" IS NULL");

		// The single-element argument array binds the original value text to ?1 wherever it
		// appears.
		Cursor queryResult = rawQuery2(context, updateBuilder.toString(), valueArgs);

		// The statement only runs once the cursor is read
		if (queryResult.getCount() > 0)
		{
			queryResult.moveToFirst();

			while (true)
			{
				if (!queryResult.moveToNext())
					break;
			}
		}

		queryResult.close();

		// Conditions that the value misses
		lessThanBuilder = JobTypeMapper.concatBuilder(selectSql + " AND (", "(");

		// Each miss test is the exact complement of its meet test, e.g. less-than with both flags
		// 0 misses on value >= bound. A comparison with a NULL bound yields NULL rather than
		// false, so some such conditions fall into neither pass and keep their earlier flag.
		lessThanBuilder.append(operatorColumn.getQualifiedName());
		lessThanBuilder.append("=");
		lessThanBuilder.append(Rule.getOperatorCode(ConditionOperator.LESSTHAN));
		lessThanBuilder.append(" AND ((");

		Formatter2.appendTerms(lessThanBuilder, eleventhIsZero, " AND ((", tenthIsZero, " AND ");
		Formatter2.appendTerms(lessThanBuilder, value, " >= ", valueCast, ") OR (");
		Formatter2.appendTerms(lessThanBuilder, tenthIsOne, " AND ", value, " < ");
		Formatter2.appendTerms(lessThanBuilder, valueCast, "))) OR (", eleventhIsOne, " AND ((");
		Formatter2.appendTerms(lessThanBuilder, tenthIsZero, " AND ", value, " > ");
		Formatter2.appendTerms(lessThanBuilder, valueCast, ") OR (", tenthIsOne, " AND ");

		greaterThanBuilder = JobTypeMapper.concatBuilder(Formatter2.concatWith(lessThanBuilder.append(value)
				.append(" <= ").append(valueCast).append(")))))").toString(), " OR "), "(");

		// Greater-than misses, with both flags 0, on value <= bound; the eleventh flag at 1 makes
		// it value < bound, and the tenth flag inverts as in the meet pass.
		greaterThanBuilder.append(operatorColumn.getQualifiedName());
		greaterThanBuilder.append("=");
		greaterThanBuilder.append(Rule.getOperatorCode(ConditionOperator.GREATERTHAN));
		greaterThanBuilder.append(" AND ((");

		Formatter2.appendTerms(greaterThanBuilder, eleventhIsZero, " AND ((", tenthIsZero, " AND ");
		Formatter2.appendTerms(greaterThanBuilder, value, " <= ", valueCast, ") OR (");
		Formatter2.appendTerms(greaterThanBuilder, tenthIsOne, " AND ", value, " > ");
		Formatter2.appendTerms(greaterThanBuilder, valueCast, "))) OR (", eleventhIsOne, " AND ((");
		Formatter2.appendTerms(greaterThanBuilder, tenthIsZero, " AND ", value, " < ");
		Formatter2.appendTerms(greaterThanBuilder, valueCast, ") OR (", tenthIsOne, " AND ");

		equalToBuilder = JobTypeMapper.concatBuilder(Formatter2.concatWith(greaterThanBuilder.append(value)
				.append(" >= ").append(valueCast).append(")))))").toString(), " OR "), "(");

		// Equal-to misses on value != bound, or on value = bound when the tenth flag is 1.
		equalToBuilder.append(operatorColumn.getQualifiedName());
		equalToBuilder.append("=");
		equalToBuilder.append(Rule.getOperatorCode(ConditionOperator.EQUALTO));
		equalToBuilder.append(" AND ((");

		Formatter2.appendTerms(equalToBuilder, tenthIsZero, " AND ", value, " != ");
		Formatter2.appendTerms(equalToBuilder, valueCast, ") OR (", tenthIsOne, " AND ");

		betweenBuilder = JobTypeMapper.concatBuilder(Formatter2.concatWith(equalToBuilder.append(value)
				.append(" = ").append(valueCast).append(")))").toString(), " OR "), "(");

		betweenBuilder.append(operatorColumn.getQualifiedName());
		betweenBuilder.append("=");
		betweenBuilder.append(Rule.getOperatorCode(ConditionOperator.BETWEEN));
		betweenBuilder.append(" AND ((");

		// Between with both flags 0 misses when value <= bound or value >= upper, so bounds 1 and
		// 10 with value 10 get 0 here, matching the meet example.
		Formatter2.appendTerms(betweenBuilder, eleventhIsZero, " AND ((", tenthIsZero, " AND (");
		Formatter2.appendTerms(betweenBuilder, value, " <= ", valueCast, " OR ");
		Formatter2.appendTerms(betweenBuilder, value, " >= ", upperCast, ")) OR (");
		Formatter2.appendTerms(betweenBuilder, tenthIsOne, " AND ", value, " > ");
		Formatter2.appendTerms(betweenBuilder, valueCast, " AND ", value, " < ");
		Formatter2.appendTerms(betweenBuilder, upperCast, "))) OR (", eleventhIsOne, " AND ((");
		Formatter2.appendTerms(betweenBuilder, tenthIsZero, " AND (", value, " < ");
		Formatter2.appendTerms(betweenBuilder, valueCast, " OR ", value, " > ");
		Formatter2.appendTerms(betweenBuilder, upperCast, ")) OR (", tenthIsOne, " AND ");
		Formatter2.appendTerms(betweenBuilder, value, " >= ", valueCast, " AND ");

		valueClause = Formatter2.concatWith(betweenBuilder.append(value).append(" <= ").append(upperCast)
				.append(")))))").toString(), ")");

		updateBuilder = new StringBuilder("UPDATE ");

		updateBuilder.append(conditionTableName);
		updateBuilder.append(" SET ");
		updateBuilder.append(ChunkTable.thirdColumn);
		updateBuilder.append("=0 WHERE ");
		updateBuilder.append(ChunkTable.idColumn.getQualifiedName());
		updateBuilder.append(" IN (");
		updateBuilder.append(valueClause);
		updateBuilder.append(") AND ");
		updateBuilder.append(ChunkTable.fourthColumn.getQualifiedName());

		if (answer.hasScore())
			updateBuilder.append(" = ".concat(String.valueOf(answer.score)));
		else
			updateBuilder.append(isNullClause);

		// Runs with the same argument array, so ?1 again binds the original value text.
		queryResult = rawQuery2(context, updateBuilder.toString(), valueArgs);

		if (queryResult.getCount() > 0)
		{
			queryResult.moveToFirst();

			while (true)
			{
				if (!queryResult.moveToNext())
					break;
			}
		}

		queryResult.close();

		// Both paths return true; a failing statement surfaces as SurveyException code 7 from
		// rawQuery2 instead.
		return true;
	}

	/**
	 * Counts rows matching an optional where clause with bound params. The single selected
	 * expression is built from "Count(", the column and ") AS Total". An aggregate without GROUP
	 * BY returns one row, so the zero fallback only covers an unexpected result. Any failure,
	 * including opening the database, becomes SurveyException code 7.
	 */
	public static long countRows(Context context, TaggedHolder table, String column, String where, String[] params) throws SurveyException
	{
		SQLiteDatabase database;
		Cursor items;
		String[] columns;
		long count;

		columns = new String[1];
		columns[0] = Formatter2.joinParts("Count(", column, ") AS Total");

		try
		{
			database = getReadableDb(context);

			items = database.query((String) table.target, columns, where, params, null, null, null, null);

			if (items.getCount() == 1)
			{
				items.moveToFirst();

				count = items.getLong(0);
			}
			else
				count = 0;

			items.close();

			return count;
		}
		catch (Exception ex)
		{
			throw new SurveyException(7, ex);
		}
	}

	/**
	 * Returns a new array with "Transition." before each name, e.g. {"id","name"} becomes
	 * {"Transition.id","Transition.name"}. The input is not changed, an empty array gives an empty
	 * array, and a null element becomes "Transition.null".
	 */
	public static String[] prefixTransitions(String[] lbArr)
	{
		String[] newArr = new String[lbArr.length];
		String prefix = "Transition.";

		for (int i = 0; i < lbArr.length; i++)
		{
			newArr[i] = prefix + lbArr[i];
		}

		return newArr;
	}

	/**
	 * Creates six single-column indexes, each on a column given by its literal name, with index
	 * names built by concatenation such as "ix_A" + "001" giving ix_A001. No IF NOT EXISTS is
	 * used, so this must run once per database; a second run fails on an existing index name.
	 */
	public static void createIndexes(SQLiteDatabase database)
	{
		String indexName;
		String sql;
		String source;
		WorkRequestBuilder column;

		source = String.valueOf(answerRecordTable);
		column = AnswerColumns.rowIdColumn;
		indexName = "ix_A" + "001";

		sql = "CREATE INDEX " + indexName
				+ " ON " + source
				+ "(" + "IKMTAXCHGF" + ")";

		database.execSQL(sql);

		source = String.valueOf(answerTable);
		column = ScreenColumns.rowIdColumn;
		indexName = "ix_AR" + "001";

		sql = "CREATE INDEX " + indexName
				+ " ON " + source
				+ "(" + "CKERMMYCMZ" + ")";

		database.execSQL(sql);

		source = HistoryTriggers.insertTrigger;
		source = String.valueOf(skipRuleTable);
		column = HistoryColumns.idColumn;
		indexName = "ix_SR" + "001";

		sql = "CREATE INDEX " + indexName
				+ " ON " + source
				+ "(" + "NEHRVJEVQM" + ")";

		database.execSQL(sql);

		source = String.valueOf(conditionTable);
		column = ChunkTable.idColumn;

		indexName = "ix_condition";

		sql = "CREATE INDEX " + indexName
				+ " ON " + source
				+ "(" + "CUNJJMBSBU" + ")";

		database.execSQL(sql);

		source = ChunkCleanupTriggers.createTriggerSql;

		source = String.valueOf(sectionTable);
		column = TrackTable.idColumn;
		indexName = "ix_CSX" + "001";

		sql = "CREATE INDEX " + indexName
				+ " ON " + source
				+ "(" + "KJVNADFVDF" + ")";

		database.execSQL(sql);

		source = String.valueOf(questionTable);
		column = ItemTable.idColumn;
		indexName = "ix_CX" + "001";

		sql = "CREATE INDEX " + indexName
				+ " ON " + source
				+ "(" + "CGBXOCGKVW" + ")";

		database.execSQL(sql);
	}

	/**
	 * Joins one "name=?" term per filter with " AND ", e.g. two filters give "a=? AND b=?", and
	 * params must supply one value per term in the same order. A null or empty array returns null,
	 * which SQLiteDatabase treats as no WHERE clause, so every row matches.
	 */
	public static String buildWhereClause(WorkRequestBuilder[] filters)
	{
		String result = "";

		if (filters == null || filters.length == 0)
			return null;

		for (WorkRequestBuilder filter : filters)
		{
			if (result.length() > 0)
			{
				result = result.concat(" AND ");
			}

			StringBuilder sb = JobTypeMapper.startBuilder(result);
			result = Formatter2.buildClause(sb, (String) filter.primary, "=?");
		}

		return result;
	}

	/**
	 * Produces "CREATE TABLE name (c1 def1,c2 def2)" from each column's name and definition in
	 * array order; an empty array leaves empty parentheses, which SQLite rejects.
	 */
	public static String buildCreateTableSql(TaggedHolder table, WorkRequestBuilder[] columns)
	{
		String columnDefinitions = "";

		for (WorkRequestBuilder column : columns)
		{
			if (columnDefinitions.length() > 0)
			{
				columnDefinitions = columnDefinitions.concat(",");
			}

			StringBuilder sb = JobTypeMapper.startBuilder(columnDefinitions);
			columnDefinitions = sb.append((String) column.primary).append(" ").append((String) column.items).toString();
		}

		return "CREATE TABLE " + (String) table.target + " (" + columnDefinitions + ")";
	}

	/**
	 * Executes eight prebuilt statements from the trigger holder classes in a fixed sequence; a
	 * failing statement throws and the later ones are not run.
	 */
	public static void createAllTables(SQLiteDatabase database)
	{
		String sql;

		sql = SurveyTriggers.deleteTriggerSql;
		database.execSQL(sql);
		sql = SongTriggers.insertTrigger;
		database.execSQL(sql);
		sql = CleanupTriggers.createTriggerSql;
		database.execSQL(sql);
		sql = DeleteTriggers.deleteTriggerSql;
		database.execSQL(sql);
		sql = HistoryTriggers.insertTrigger;
		database.execSQL(sql);
		sql = EventCleanupTriggers.createTriggerSql;
		database.execSQL(sql);
		sql = AlbumTriggers.insertTrigger;
		database.execSQL(sql);
		sql = ChunkCleanupTriggers.createTriggerSql;
		database.execSQL(sql);
	}

	/**
	 * Deletes rows matching all filters with bound params and returns how many were removed. With
	 * null or empty filters the where clause is null and the whole table is cleared. Any failure,
	 * including opening the database, becomes SurveyException code 7.
	 */
	public static int deleteRows(Context context, TaggedHolder table, WorkRequestBuilder[] filters, String[] params) throws SurveyException
	{
		SQLiteDatabase database;
		String where;
		int count;

		where = buildWhereClause(filters);

		try
		{
			database = getWritableDb(context);

			count = database.delete((String) table.target, where, params);
		}
		catch (Exception ex)
		{
			throw new SurveyException(7, ex);
		}

		return count;
	}

	/**
	 * Walks the section tree below sectionId. It collects the ids of rows whose third column
	 * equals sectionId, closes that cursor, then for each child sets its fifth column to searchId
	 * and recurses into it. Recursion depth equals the depth of the tree, so the third-column
	 * links must not form a cycle.
	 */
	public static void cascadeUpdateChildren(SQLiteDatabase database, long sectionId, long searchId)
	{
		Cursor items;
		ArrayList ids;
		String sql;

		TaggedHolder source;
		long currId;
		WorkRequestBuilder column;

		source = sectionTable;

		column = TrackTable.thirdColumn;

		sql = "SELECT " + TrackTable.idColumn +
				" FROM " + source +
				" WHERE " + column +
				" = " + String.valueOf(sectionId);

		// The id is a long, so the SQL is built by concatenation and needs no bound arguments.
		items = database.rawQuery(sql, null);

		if (items.getCount() <= 0)
			items.close();
		else
		{
			ids = new ArrayList();

			items.moveToFirst();

			while (true)
			{
				currId = items.getLong(0);

				ids.add(currId);

				if (!items.moveToNext())
					break;
			}

			items.close();

			// The cursor is already closed here, so no query stays open across the nested updates;
			// each child is set before the recursion reaches its own children.
			for (Object obj : ids)
			{
				currId = (Long) obj;

				updateParentLink(database, currId, searchId);

				cascadeUpdateChildren(database, currId, searchId);
			}
		}
	}

	/**
	 * For each id in the log table, finds a section row whose second column equals it, sets that
	 * row's fifth column to the id and pushes the same value to all its descendants through
	 * cascadeUpdateChildren. A log id with no matching section is skipped.
	 */
	public static void cascadeUpdateParents(SQLiteDatabase database)
	{
		Cursor items;
		Cursor items2;
		ArrayList ids;
		String sql;

		TaggedHolder thirdPartyTable;

		thirdPartyTable = logTable;

		sql = "SELECT " + AlbumColumns.idColumn +
				" FROM " + thirdPartyTable;

		items = database.rawQuery(sql, null);

		if (items.getCount() <= 0)
			items.close();
		else
		{
			ids = new ArrayList();

			items.moveToFirst();

			while (true)
			{
				long currId;

				currId = items.getLong(0);

				ids.add(currId);

				if (!items.moveToNext())
					break;
			}

			// The outer cursor is closed before the per-id lookups start, so at most one query is
			// open at a time.
			items.close();

			for (Object obj : ids)
			{
				Long currId = (Long) obj;

				TaggedHolder sourceTable;
				WorkRequestBuilder valueColumn;

				sourceTable = sectionTable;

				valueColumn = TrackTable.secondColumn;

				sql = "SELECT " + TrackTable.idColumn +
						" FROM " + sourceTable +
						" WHERE " + valueColumn +
						" = " + currId;

				items2 = database.rawQuery(sql, null);

				if (items2.getCount() <= 0)
					items2.close();
				else
				{
					items2.moveToFirst();

					// When several sections match, only the first row returned is updated and
					// cascaded.
					long thirdPartyId = items2.getLong(0);

					items2.close();

					updateParentLink(database, thirdPartyId, currId);

					cascadeUpdateChildren(database, thirdPartyId, currId);
				}
			}
		}
	}

	/**
	 * Maps the current cursor row, without moving it, to a VisitRecord. score, createdAt and
	 * updatedAt may be null, the weight is read as a float, and the row id goes into serverId
	 * after construction.
	 */
	public static VisitRecord readSurveyInfo(Holder cursor)
	{
		VisitRecord item;

		long id = cursor.getLong2(AnswerColumns.rowIdColumn);

		long surveyId = cursor.getLong2(AnswerColumns.requiredIntColumnB);
		long questionId = cursor.getLong2(AnswerColumns.requiredIntColumnC);
		long value = cursor.getLong2(AnswerColumns.requiredIntColumnD);
		String text = cursor.getString2(AnswerColumns.requiredTextColumnE);
		String inney = cursor.getString2(AnswerColumns.requiredTextColumnF);
		Long score = cursor.getLongOrNull(AnswerColumns.intColumnG);
		String createdAt = cursor.getStringOrNull(AnswerColumns.textColumnH);
		String updatedAt = cursor.getStringOrNull(AnswerColumns.textColumnI);

		WorkRequestBuilder column = AnswerColumns.realColumnJ;
		float weight = ((Cursor) cursor.source).getFloat(cursor.getColumnIndex(column));

		item = new VisitRecord(surveyId, questionId, value, text, inney, score, createdAt, updatedAt, weight);

		item.serverId = id;

		return item;
	}

	/**
	 * Maps the current row to a NoteRow. The timestamp is optional: NULL gives a null createdAt,
	 * otherwise the text is parsed with Holder.parseTimestamp, the same optional pattern
	 * toAnswerValues uses when writing createdAt.
	 */
	public static NoteRow readSurveyRecord(Holder cursor)
	{
		NoteRow item;

		long id = cursor.getLong2(EventTable.idColumn);

		long questionId = cursor.getLong2(EventTable.firstColumn);
		String value = cursor.getString2(EventTable.secondColumn);
		long optionId = cursor.getLong2(EventTable.thirdColumn);
		String text = cursor.getString2(EventTable.fourthColumn);
		int column = cursor.getColumnIndex(EventTable.timestampColumn);

		String source;
		Timestamp createdAt;

		if (((Cursor) cursor.source).isNull(column))
			createdAt = null;
		else
		{
			source = ((Cursor) cursor.source).getString(column);

			createdAt = Holder.parseTimestamp(source);
		}

		boolean done = cursor.getBoolean2(EventTable.sixthColumn);

		item = new NoteRow(questionId, value, optionId, text, createdAt, done);

		item.id = id;

		return item;
	}

	/**
	 * Maps the current row to a QuestionProperty from three columns and keeps the row id as
	 * serverId.
	 */
	public static QuestionProperty readPhoto(Holder cursor)
	{
		QuestionProperty item;

		long id = cursor.getLong2(PlaylistColumns.idColumn);

		long owner = cursor.getLong2(PlaylistColumns.nameColumn);
		String genre = cursor.getString2(PlaylistColumns.createdColumn);
		String comment = cursor.getString2(PlaylistColumns.modifiedColumn);

		item = new QuestionProperty(owner, genre, comment);

		item.serverId = id;

		return item;
	}

	/**
	 * Fills a ScanResult field by field; name, mime, hash and parent may be null, and idValue ends
	 * up holding the row id.
	 */
	public static ScanResult readLocation(Holder cursor)
	{
		ScanResult result;

		long id = cursor.getLong2(FolderColumns.idColumn);

		long size = cursor.getLong2(FolderColumns.answerIdColumn);
		String path = cursor.getString2(FolderColumns.screenCustomIdColumn);
		String name = cursor.getStringOrNull(FolderColumns.questionCustomIdColumn);
		String mime = cursor.getStringOrNull(FolderColumns.answerCustomIdColumn);
		String hash = cursor.getStringOrNull(FolderColumns.answerTextColumn);
		Long parentId = cursor.getLongOrNull(FolderColumns.loopIterationColumn);

		result = new ScanResult();

		result.idValue = null;
		result.sizeValue = size;
		result.pathValue = path;
		result.nameValue = name;
		result.mimeValue = mime;
		result.hashValue = hash;
		result.parentValue = parentId;

		result.idValue = id;

		return result;
	}

	/**
	 * Maps the current row to an AnswerRecord. The timestamp is parsed without a null check;
	 * toAnswerRecordValues writes that column through putRequiredTimestamp, so rows written there
	 * carry one.
	 */
	public static AnswerRecord readSyncItem(Holder cursor)
	{
		AnswerRecord item;

		long id = cursor.getLong2(HistoryColumns.idColumn);

		long screenId = cursor.getLong2(HistoryColumns.recordIdColumn);
		long questionId = cursor.getLong2(HistoryColumns.questionIdColumn);

		WorkRequestBuilder column = HistoryColumns.timestampColumn;

		String source = ((Cursor) cursor.source).getString(cursor.getColumnIndex(column));
		Timestamp sequenceId = Holder.parseTimestamp(source);

		boolean done = cursor.getBoolean2(HistoryColumns.completeColumn);
		Long value = cursor.getLongOrNull(HistoryColumns.scoreColumn);
		String skipCondition = cursor.getStringOrNull(HistoryColumns.codeColumn);
		String ruleName = cursor.getString2(HistoryColumns.titleColumn);
		String message = cursor.getStringOrNull(HistoryColumns.descriptionColumn);
		String userId = cursor.getString2(HistoryColumns.referenceColumn);
		Long syncId = cursor.getLongOrNull(HistoryColumns.sortOrderColumn);

		item = new AnswerRecord(screenId, questionId, sequenceId, done, value, skipCondition, ruleName, message, userId, syncId);

		item.serverId = id;

		return item;
	}

	/**
	 * Maps the current row to a Question2 from nineteen constructor values; the row id is set
	 * afterwards as id, not serverId.
	 */
	public static Question2 readSurvey(Holder cursor)
	{
		Question2 item;

		long id = cursor.getLong2(SongColumns.idColumn);

		long recordId = cursor.getLong2(SongColumns.recordIdColumn);
		long surveyId = cursor.getLong2(SongColumns.surveyIdColumn);
		long startedAt = cursor.getLong2(SongColumns.startedAtColumn);
		String endedAt = cursor.getString2(SongColumns.endedAtColumn);
		String gps = cursor.getString2(SongColumns.titleColumn);
		String accuracy = cursor.getString2(SongColumns.subtitleColumn);
		boolean complete = cursor.getBoolean2(SongColumns.completeColumn);
		long durationMillis = cursor.getLong2(SongColumns.durationColumn);
		Long fileSize = cursor.getLongOrNull(SongColumns.scoreColumn);
		String mimeType = cursor.getString2(SongColumns.codeColumn);
		Long audioPosition = cursor.getLongOrNull(SongColumns.rankColumn);
		Long lastPlayed = cursor.getLongOrNull(SongColumns.sizeColumn);
		Long playedCount = cursor.getLongOrNull(SongColumns.countColumn);
		String spotifyId = cursor.getString2(SongColumns.uuidColumn);
		String deviceId = cursor.getStringOrNull(SongColumns.ownerIdColumn);
		Long ownerId = cursor.getLongOrNull(SongColumns.deviceIdColumn);
		Long notes = cursor.getLongOrNull(SongColumns.hashColumn);
		String question = cursor.getString2(SongColumns.commentColumn);
		String answer = cursor.getStringOrNull(SongColumns.attemptsColumn);

		item = new Question2(recordId, surveyId, startedAt, endedAt, gps, accuracy, complete, durationMillis, fileSize, mimeType, audioPosition, lastPlayed, playedCount, spotifyId, deviceId, ownerId, notes, question, answer);

		item.id = id;

		return item;
	}

	/**
	 * Maps the current row to a TimeSpan from five required long columns and stores the row id as
	 * serverId.
	 */
	public static TimeSpan readSection(Holder cursor)
	{
		TimeSpan item;

		long id = cursor.getLong2(PlaylistSongColumns.idColumn);

		long visitId = cursor.getLong2(PlaylistSongColumns.playlistIdColumn);
		long questionId = cursor.getLong2(PlaylistSongColumns.songIdColumn);
		long index = cursor.getLong2(PlaylistSongColumns.positionColumn);
		long extent = cursor.getLong2(PlaylistSongColumns.trackCountColumn);
		long totalPlayTime = cursor.getLong2(PlaylistSongColumns.updatedAtColumn);

		item = new TimeSpan(visitId, questionId, index, extent, totalPlayTime);

		item.serverId = id;

		return item;
	}

	/**
	 * Maps the current row to a SurveyProperty; all three value columns are read with the required
	 * getters.
	 */
	public static SurveyProperty readOption(Holder cursor)
	{
		SurveyProperty item;

		long id = cursor.getLong2(GenreColumns.idColumn);

		long questionId = cursor.getLong2(GenreColumns.surveyIdColumn);
		String name = cursor.getString2(GenreColumns.nameColumn);
		String code = cursor.getString2(GenreColumns.valueColumn);

		item = new SurveyProperty(questionId, name, code);

		item.serverId = id;

		return item;
	}

	/**
	 * Maps the current row to a SubmissionRecord. Both timestamps are parsed without a null check,
	 * in line with toResponseValues writing them through putRequiredTimestamp. The four real
	 * columns are read with getDouble, and the Integer near the end is checked with isNull before
	 * getInt so NULL stays null.
	 */
	public static SubmissionRecord readResponse(Holder cursor)
	{
		SubmissionRecord item;

		long id = cursor.getLong2(ResponseColumns.rowIdColumn);

		long recordId = cursor.getLong2(ResponseColumns.requiredIntColumnB);
		long surveyId = cursor.getLong2(ResponseColumns.defaultZeroIntColumnC);
		boolean complete = cursor.getBoolean2(ResponseColumns.defaultZeroIntColumnD);

		WorkRequestBuilder column = ResponseColumns.requiredTimestampColumnE;

		String source = ((Cursor) cursor.source).getString(cursor.getColumnIndex(column));
		Timestamp createdAt = Holder.parseTimestamp(source);

		column = ResponseColumns.requiredTimestampColumnF;

		source = ((Cursor) cursor.source).getString(cursor.getColumnIndex(column));
		Timestamp completedAt = Holder.parseTimestamp(source);

		column = ResponseColumns.requiredRealColumnG;
		double latitude = ((Cursor) cursor.source).getDouble(cursor.getColumnIndex(column));

		column = ResponseColumns.requiredRealColumnH;
		double longitude = ((Cursor) cursor.source).getDouble(cursor.getColumnIndex(column));

		column = ResponseColumns.requiredRealColumnI;
		double accuracy = ((Cursor) cursor.source).getDouble(cursor.getColumnIndex(column));

		column = ResponseColumns.requiredRealColumnJ;
		double altitude = ((Cursor) cursor.source).getDouble(cursor.getColumnIndex(column));

		int source2 = cursor.getInt2(ResponseColumns.defaultZeroIntColumnK);
		boolean synced = cursor.getBoolean2(ResponseColumns.defaultZeroIntColumnL);
		String provider = cursor.getString2(ResponseColumns.requiredTextColumnM);
		boolean useNmea = cursor.getBoolean2(ResponseColumns.defaultZeroIntColumnN);
		String nmea = cursor.getStringOrNull(ResponseColumns.textColumnO);
		Long vdop = cursor.getLongOrNull(ResponseColumns.intColumnP);
		String hdop = cursor.getString2(ResponseColumns.defaultEmptyTextColumnQ);
		String pdop = cursor.getStringOrNull(ResponseColumns.textColumnR);
		String satellites = cursor.getStringOrNull(ResponseColumns.textColumnS);

		int index = cursor.getColumnIndex(ResponseColumns.intColumnT);

		Integer deviceId;

		if (((Cursor) cursor.source).isNull(index))
			deviceId = null;
		else
			deviceId = ((Cursor) cursor.source).getInt(index);

		String locationSource = cursor.getStringOrNull(ResponseColumns.textColumnU);

		item = new SubmissionRecord(recordId, surveyId, complete, createdAt, completedAt, latitude, longitude, accuracy, altitude, source2, synced, provider, useNmea, nmea, vdop, hdop, pdop, satellites, deviceId, locationSource);

		item.serverId = id;

		return item;
	}

	/**
	 * Maps the current row to a DeviceConfig. The integer in the state column is turned back into
	 * a CompletionState through Question.statusByCode, the reverse of the lookup in
	 * toQuestionValues; the advance delay stays null when the stored value is NULL.
	 */
	public static DeviceConfig readProject(Holder cursor)
	{
		DeviceConfig item;

		long id = cursor.getLong2(SurveyColumns.rowIdColumn);

		long recordId = cursor.getLong2(SurveyColumns.defaultZeroIntColumnB);
		long sequence = cursor.getLong2(SurveyColumns.defaultZeroIntColumnC);
		String name = cursor.getString2(SurveyColumns.requiredTextColumnD);
		long position = cursor.getLong2(SurveyColumns.defaultZeroIntColumnE);
		boolean readOnly = cursor.getBoolean2(SurveyColumns.defaultZeroIntColumnF);
		boolean autoPlay = cursor.getBoolean2(SurveyColumns.defaultZeroIntColumnG);
		boolean shuffle = cursor.getBoolean2(SurveyColumns.defaultZeroIntColumnH);
		boolean repeat = cursor.getBoolean2(SurveyColumns.defaultZeroIntColumnI);
		int resourceId = cursor.getInt2(SurveyColumns.defaultZeroIntColumnJ);
		int iconResourceId = cursor.getInt2(SurveyColumns.defaultZeroIntColumnK);
		boolean hasIcon = cursor.getBoolean2(SurveyColumns.defaultZeroIntColumnL);
		boolean isDefault = cursor.getBoolean2(SurveyColumns.defaultZeroIntColumnM);
		int size = cursor.getInt2(SurveyColumns.minusOneIntColumnN);
		int sleepTime = cursor.getInt2(SurveyColumns.minusOneIntColumnO);
		int lastPlayTime = cursor.getInt2(SurveyColumns.minusOneIntColumnP);
		Integer optionType = cursor.getInt2(SurveyColumns.oneIntColumnQ);
		// A code written by toQuestionValues was taken from this same map, so writing and reading
		// round-trip.
		CompletionState screenType = Question.statusByCode.get(optionType);

		String cssClass = cursor.getString2(SurveyColumns.requiredTextColumnR);
		String backgroundColor = cursor.getStringOrNull(SurveyColumns.textColumnS);
		String textColor = cursor.getStringOrNull(SurveyColumns.textColumnT);

		int index = cursor.getColumnIndex(SurveyColumns.intColumnU);

		Integer advanceDelay;

		if (((Cursor) cursor.source).isNull(index))
			advanceDelay = null;
		else
			advanceDelay = ((Cursor) cursor.source).getInt(index);

		String backgroundImage = cursor.getStringOrNull(SurveyColumns.textColumnV);
		String surveyName = cursor.getStringOrNull(SurveyColumns.textColumnW);

		item = new DeviceConfig(recordId, sequence, name, position, readOnly, autoPlay, shuffle,
				repeat, resourceId, iconResourceId, hasIcon, isDefault, size, sleepTime, lastPlayTime,
				screenType, cssClass, backgroundColor, textColor, advanceDelay, backgroundImage, surveyName);

		item.serverId = id;

		return item;
	}

	/**
	 * Builds insert values for an Attachment. Most columns go through the put helpers, but the
	 * enabled flag and scale are put under literal column names; Android binds a Boolean value as
	 * 1 or 0.
	 */
	public static ContentValues toAttachmentValues(Attachment item) throws SurveyException
	{
		ContentValues values;

		values = new ContentValues();

		putRequiredLong(values, ScreenColumns.requiredIntColumnB, item.localId);
		putLong(values, ScreenColumns.intColumnC, item.parentId);
		putLong(values, ScreenColumns.intColumnD, item.surveyId);

		WorkRequestBuilder column = ScreenColumns.rowIdColumn;
		values.put("FWFHRBRGWK", item.enabled);

		putRequiredString(values, ScreenColumns.requiredTextColumnF, item.mimeType);
		putRequiredString(values, ScreenColumns.requiredTextColumnG, item.title);
		putRequiredLong(values, ScreenColumns.defaultZeroIntColumnH, item.sortOrder);
		putString(values, ScreenColumns.textColumnI, item.caption);
		putString(values, ScreenColumns.textColumnJ, item.path);
		putString(values, ScreenColumns.textColumnK, item.checksum);
		putString(values, ScreenColumns.textColumnL, item.text);
		putString(values, ScreenColumns.textColumnM, item.source);
		putString(values, ScreenColumns.textColumnN, item.reference);

		column = ScreenColumns.rowIdColumn;
		values.put("VNSDJKVFNS", item.scale);

		return values;
	}

	/**
	 * Builds insert values for an Answer: four required columns, an optional timestamp stored as
	 * formatted text or NULL, and the done flag under a literal column name.
	 */
	public static ContentValues toAnswerValues(Answer item) throws SurveyException
	{
		ContentValues values;
		Timestamp value;

		values = new ContentValues();

		putRequiredLong(values, EventTable.firstColumn, item.questionId);
		putRequiredString(values, EventTable.secondColumn, item.value);
		putRequiredLong(values, EventTable.thirdColumn, item.optionId);
		putRequiredString(values, EventTable.fourthColumn, item.text);

		value = item.createdAt;

		if (value == null)
		{
			// NULL is written explicitly so the key is present and the column gets NULL on insert.
			values.putNull("EEWOSGZPJI");
		}
		else
		{
			String formattedValue =
					SurveyStore.formatTimestamp(value);

			values.put("EEWOSGZPJI", formattedValue);
		}

		WorkRequestBuilder column = EventTable.idColumn;
		values.put("FLSBBBGFEJ", item.done);

		return values;
	}

	/**
	 * Builds insert values for an AnswerRecord; recordId, questionId, timestamp, title and
	 * reference are required, so a null in any of them throws SurveyException code 5 and no values
	 * are returned.
	 */
	public static ContentValues toAnswerRecordValues(AnswerRecord item) throws SurveyException
	{
		ContentValues values;

		values = new ContentValues();

		putRequiredLong(values, HistoryColumns.recordIdColumn, item.recordId);
		putRequiredLong(values, HistoryColumns.questionIdColumn, item.questionId);
		putRequiredTimestamp(values, HistoryColumns.timestampColumn, item.timestamp);

		WorkRequestBuilder column = HistoryColumns.idColumn;
		values.put("IOGHATBBQE", item.complete);

		putLong(values, HistoryColumns.scoreColumn, item.score);
		putString(values, HistoryColumns.codeColumn, item.code);
		putRequiredString(values, HistoryColumns.titleColumn, item.title);
		putString(values, HistoryColumns.descriptionColumn, item.description);
		putRequiredString(values, HistoryColumns.referenceColumn, item.reference);
		putLong(values, HistoryColumns.sortOrderColumn, item.sortOrder);

		return values;
	}

	/**
	 * Builds insert values for a Question. Boolean flags go under literal column names and are
	 * bound as 1 or 0, and the integer columns go through putRequiredInt. limit is optional and
	 * written as NULL when absent.
	 */
	public static ContentValues toQuestionValues(Question item) throws SurveyException
	{
		ContentValues values;
		Integer value;

		values = new ContentValues();

		putRequiredLong(values, SurveyColumns.defaultZeroIntColumnB, item.recordId);
		putRequiredLong(values, SurveyColumns.defaultZeroIntColumnC, item.sortOrder);
		putRequiredString(values, SurveyColumns.requiredTextColumnD, item.code);
		putRequiredLong(values, SurveyColumns.defaultZeroIntColumnE, item.position);

		WorkRequestBuilder column = SurveyColumns.rowIdColumn;
		values.put("QVBWJEAGJW", item.required);

		column = SurveyColumns.rowIdColumn;
		values.put("BFCJLPVRFW", item.readOnly);

		column = SurveyColumns.rowIdColumn;
		values.put("HFUFVWUAOJ", item.visible);

		column = SurveyColumns.rowIdColumn;
		values.put("XVCHWKURGL", item.hidden);

		putRequiredInt(values, SurveyColumns.defaultZeroIntColumnJ, item.minValue);
		putRequiredInt(values, SurveyColumns.defaultZeroIntColumnK, item.maxValue);

		column = SurveyColumns.rowIdColumn;
		values.put("QPNHJGBPXQ", item.multiSelect);

		column = SurveyColumns.rowIdColumn;
		values.put("ZWTGSHCZCH", item.allowOther);

		putRequiredInt(values, SurveyColumns.minusOneIntColumnN, item.rows);
		putRequiredInt(values, SurveyColumns.minusOneIntColumnO, item.columns);
		putRequiredInt(values, SurveyColumns.minusOneIntColumnP, item.weight);

		column = SurveyColumns.oneIntColumnQ;

		CompletionState optionValues = item.state;

		// The state is stored as the integer key that maps to it in Question.statusByCode; if the
		// lookup returns null, putRequiredInt rejects it with SurveyException code 5.
		value = (Integer) SurveyStore.findKeyByValue(Question.statusByCode, optionValues);

		putRequiredInt(values, column, value);

		putRequiredString(values, SurveyColumns.requiredTextColumnR, item.text);
		putString(values, SurveyColumns.textColumnS, item.hint);
		putString(values, SurveyColumns.textColumnT, item.help);

		column = SurveyColumns.rowIdColumn;

		Integer limit = item.limit;

		if (limit == null)
		{
			values.putNull("OIGJIQVNDV");
		}
		else
		{
			values.put("OIGJIQVNDV", limit);
		}

		putString(values, SurveyColumns.textColumnV, item.extra);
		putString(values, SurveyColumns.textColumnW, item.key);

		return values;
	}

	/**
	 * Builds insert values for a SurveyResponse. The start and completion times are required and
	 * stored as formatted text, the coordinates go through putDouble, flags are bound as 1 or 0,
	 * and attempts is written as NULL when absent.
	 */
	public static ContentValues toResponseValues(SurveyResponse item) throws SurveyException
	{
		ContentValues values;

		values = new ContentValues();

		putRequiredLong(values, ResponseColumns.requiredIntColumnB, item.recordId);
		putRequiredLong(values, ResponseColumns.defaultZeroIntColumnC, item.surveyId);

		WorkRequestBuilder column = ResponseColumns.rowIdColumn;
		values.put("QFVUJCIKJD", item.complete);

		putRequiredTimestamp(values, ResponseColumns.requiredTimestampColumnE, item.startedAt);
		putRequiredTimestamp(values, ResponseColumns.requiredTimestampColumnF, item.completedAt);
		putDouble(values, ResponseColumns.requiredRealColumnG, item.latitude);
		putDouble(values, ResponseColumns.requiredRealColumnH, item.longitude);
		putDouble(values, ResponseColumns.requiredRealColumnI, item.accuracy);
		putDouble(values, ResponseColumns.requiredRealColumnJ, item.altitude);
		putRequiredInt(values, ResponseColumns.defaultZeroIntColumnK, item.locationCode);

		column = ResponseColumns.rowIdColumn;
		values.put("FPSJFWAQWL", item.synced);

		putRequiredString(values, ResponseColumns.requiredTextColumnM, item.notes);

		column = ResponseColumns.rowIdColumn;
		values.put("HOUPIZRUMD", item.flagged);

		putString(values, ResponseColumns.textColumnO, item.uuid);
		putLong(values, ResponseColumns.intColumnP, item.ownerId);
		putRequiredString(values, ResponseColumns.defaultEmptyTextColumnQ, item.deviceId);
		putString(values, ResponseColumns.textColumnR, item.hash);
		putString(values, ResponseColumns.textColumnS, item.comment);

		column = ResponseColumns.rowIdColumn;

		Integer sourceId = item.attempts;

		if (sourceId == null)
		{
			values.putNull("VNJKSDKJFV");
		}
		else
		{
			values.put("VNJKSDKJFV", sourceId);
		}

		putString(values, ResponseColumns.textColumnU, item.sessionId);

		return values;
	}

	/**
	 * Bound-argument variant used by updateConditions, with the same code 7 wrapping as the public
	 * overload.
	 */
	private static Cursor rawQuery2(Context context, String sql, String[] args) throws SurveyException
	{
		try
		{
			return getReadableDb(context).rawQuery(sql, args);
		}
		catch (Exception ex)
		{
			throw new SurveyException(7, ex);
		}
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so at runtime the original throwable is thrown as
		// it is; callers infer T as RuntimeException, which keeps the compiler from demanding a
		// throws clause.
		throw (T) thrown;
	}
}
