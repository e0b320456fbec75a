/*
 * Static helpers for survey media records, device reporting, stored settings and JSON network
 * calls. saveSurveyRecord writes media rows, findSurveyRecord looks them up by attachment id, and
 * deleteSurveyRecord removes a row together with its disk file. cleanOrphanedResources reuses
 * deleteSurveyRecord to purge rows and files that no longer belong to a survey. The three retry
 * methods share one pattern: up to three attempts, an early stop on cancellation, Gson parsing of
 * the reply, then deletion of the reply's file. Setting getters read through the Context held by
 * the Holder singleton, setters take a Context, and both call Holder.ensureInitialized first.
 */
package app.view;

import com.teltaria.engine.R;

import app.survey.db.MediaColumns;
import app.survey.db.ImageRecord;
import app.survey.db.MediaMapper;
import app.survey.db.ResponseColumns;
import app.survey.db.DeviceConfig;
import app.survey.db.SurveyDatabase;
import app.survey.db.SurveyDatabaseHelper;
import app.survey.alarm.WorkRequestBuilder;
import app.survey.model.AttachmentFile;
import app.survey.model.Attachment;
import app.survey.model.SettingKey;
import app.survey.model.SurveyUsage;
import app.font.TypefaceProvider;
import app.font.SurveyStore;
import app.dialog.SettingsStore;
import app.survey.export.SurveyException;
import app.http.HttpClient;
import app.http.CancelSignal;
import app.http.TaggedHolder;
import app.diagnostics.DiagnosticsLogger;
import settings.Holder;
import app.dispatch.ActionDispatcher;
import survey.SurveyUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

public abstract class SurveyHelper {
	/**
	 * Deletes the media row whose id column equals media.id, which must be non-null. Only when at
	 * least one row went does it also remove the file on disk and return true, so a missing row
	 * leaves any file in place.
	 */
	public static boolean deleteSurveyRecord(Context context, AttachmentFile media) throws SurveyException {
		int rows = SurveyDatabase.deleteRows(context, MediaMapper.tableName, new WorkRequestBuilder[]{MediaColumns.idColumn},
						new String[]{String.valueOf(media.id.longValue())});
		if (rows > 0) {
			File file = TypefaceProvider.getResourceFile(context, media);
			if (file.exists()) file.delete();
			return true;
		}
		return false;
	}

	/**
	 * Matches serverId.serverId against the height column, which saveSurveyRecord fills from
	 * attachmentId, and returns null when no row matches. The cursor is closed on both paths.
	 */
	public static ImageRecord findSurveyRecord(Context context, Attachment serverId) {
		ImageRecord imageRecord = null;
		Holder query = SurveyDatabase.queryRows(context, MediaMapper.tableName, MediaColumns.allColumns, 
					new WorkRequestBuilder[]{MediaColumns.heightColumn}, new String[]{String.valueOf(serverId.serverId)}, 1);
		
		if (query.isEmpty())
			query.close();
		else {
			query.moveFirst();			
			imageRecord = MediaMapper.readRecord(query);
			query.close();
		}		
		return imageRecord;
	}
	
	/**
	 * Inserts one media row and stores the new row id in media.id, which deleteSurveyRecord later
	 * matches on. The width column gets surveyId, height gets attachmentId, title gets the stored
	 * name and path gets the uuid.
	 */
	public static void saveSurveyRecord(Context context, AttachmentFile media) throws SurveyException {
		TaggedHolder table = MediaMapper.tableName;
		ContentValues cv = new ContentValues();
		SurveyDatabase.putRequiredLong(cv, MediaColumns.widthColumn, media.surveyId);
		SurveyDatabase.putRequiredLong(cv, MediaColumns.heightColumn, media.attachmentId);
		SurveyDatabase.putRequiredString(cv, MediaColumns.titleColumn, media.storedName);
		// The type column stores the key that typeByName maps to media.kind, a reverse lookup from
		// value to key.
		SurveyDatabase.putRequiredString(cv, MediaColumns.typeColumn,
					(String) SurveyStore.findKeyByValue(MediaMapper.typeByName, media.kind));
		SurveyDatabase.putRequiredString(cv, MediaColumns.pathColumn, media.uuid);		
		media.id = SurveyDatabase.insertRow(context, table, cv);
	}

	/**
	 * Fills profile with device and app details, then adds one survey state for each survey id and
	 * version pair found in local responses or in the transition table.
	 */
	public static void reportDeviceDetails(Context context, ProfileRequest profile) throws SurveyException {
		profile.setDeviceIdentifier(SurveyUtils.getDeviceUuid());
		profile.setDeviceName(app.survey.SurveyUtils.getDeviceName());
		profile.setDeviceType(SurveyUtils.getScreenSizeName(context));
		profile.setDeviceOS("Android "+ Build.VERSION.RELEASE);
		profile.setDefaultLocale();
		profile.setDefaultLanguage();
		profile.setApplicationVersionNumber(SurveyUtils.getAppVersion(context));

		// Counts the user-table rows whose column L equals 1, grouped by survey id (column B) and
		// version (column C).
		String usageQuery =
					"SELECT "+ ResponseColumns.requiredIntColumnB +" AS SID,"
					+ ResponseColumns.defaultZeroIntColumnC +" AS SV,"
					+"COUNT("+ ResponseColumns.rowIdColumn +") AS RC"
					+" FROM "+ SurveyDatabase.userTable
					+" WHERE ("+ ResponseColumns.defaultZeroIntColumnL +"==1)"
					+" GROUP BY "+ ResponseColumns.requiredIntColumnB
					+","+ ResponseColumns.defaultZeroIntColumnC;

		// Lists every survey id and version pair recorded in the transition table.
		String allUsedVersionsQuery =
					"SELECT DGKFFLLUEG AS SID,UBPWYUXGPJ AS SV FROM "+ SurveyDatabase.transitionTable;

		// Both left joins together give a full outer join of usages and versions
		String usageJoin = "SELECT S.SID AS S_Id, S.SV AS S_V, R.SID AS R_Id, R.SV AS R_V, R.RC AS R_C FROM ("
					+ usageQuery +") AS R LEFT JOIN ("+ allUsedVersionsQuery +") AS S ON R.SID = S.SID AND R.SV = S.SV";
		String versionJoin = "SELECT S.SID AS S_Id, S.SV AS S_V, R.SID AS R_Id, R.SV AS R_V, R.RC AS R_C FROM ("
					+ allUsedVersionsQuery +") AS S LEFT JOIN ("+ usageQuery +") AS R ON S.SID = R.SID AND S.SV = R.SV";
		// UNION also drops the duplicate row produced when a pair is in both inputs. For example,
		// usage (5,2) with count 3 and transition row (5,2) give the same row (5,2,5,2,3) from
		// each join, and it is kept once.
		String query = "("+ usageJoin +" UNION "+ versionJoin +")";

		String[] usageColumns = new String[] { "S_Id", "S_V", "R_Id", "R_V", "R_C" };
		
		SurveyUsage[] usages;
		Cursor cursor;
		try {
			// The parenthesized union is passed where a table name goes, so it runs as a subquery.
			// Any failure here becomes SurveyException code 7.
			cursor = SurveyDatabase.getReadableDb(context).query(query, usageColumns, null, null, null, null, null);			
		} catch (Exception e) {
			throw new SurveyException(7, e);
		}

		if (cursor.getCount() == 0) {
			cursor.close();
			usages = new SurveyUsage[0];
		} else {
			usages = new SurveyUsage[cursor.getCount()];
			cursor.moveToFirst();			
			int nRow = 0;
			do {
				// A null S_Id means the pair has responses but no transition row. For example,
				// (null,null,9,4,2) is built from 9, 4, false and a count of 2.
				if (cursor.isNull(0)) {
					usages[nRow] = new SurveyUsage(cursor.getLong(2), cursor.getLong(3), false, cursor.getInt(4));
				} else {
					// Otherwise the pair is in the transition table, and with no responses R_C is
					// null and the count is 0. For example, (7,1,null,null,null) gives 7, 1, true
					// and 0.
					usages[nRow] = new SurveyUsage(cursor.getLong(0), cursor.getLong(1), true,
													(cursor.isNull(4) ? 0 : cursor.getInt(4)));
				}
				nRow++;				
			} while (cursor.moveToNext());			
			cursor.close();
		}
		
		// Surveys whose id equals the verify-email or reset-password resource id are never
		// reported.
		for (SurveyUsage usage : usages) {
			if ((usage.surveyId != context.getResources().getInteger(R.integer.verify_email_survey_id)) &&
			    (usage.surveyId != context.getResources().getInteger(R.integer.reset_password_survey_id)))
				profile.addSurveyState(usage.surveyId, usage.version, usage.local, usage.count);
		}		
	}
	
	public static void cleanOrphanedResources(Context context) throws SurveyException {
		String table = String.valueOf(MediaMapper.tableName);
		// Left join from the media width column, which holds the survey id, to the user table's
		// UEQSJRZHBD. A NULL right side marks a media row with no matching survey row.
		table = table +" LEFT JOIN "+ SurveyDatabase.userTable +" ON ("+ SurveyDatabase.userTable +".UEQSJRZHBD="+ MediaMapper.tableName +"."+ (String) MediaColumns.widthColumn.primary +")";
		String criteria = "("+ SurveyDatabase.userTable +".UEQSJRZHBD IS NULL)";
		Holder results = SurveyDatabase.queryTable(context, table, MediaColumns.allColumns, criteria, null, 0, null, false);

		AttachmentFile[] orphans;
		try {
			// The cursor is closed before a read failure is rethrown so that it isn't left open.
			orphans = MediaMapper.readAll(results);
		} catch (SurveyException e) {
			results.close();
			throw e;
		}
		results.close();
		
		// Each orphan goes through deleteSurveyRecord, so its file is removed along with its row.
		for (AttachmentFile orphan : orphans) {
			deleteSurveyRecord(context, orphan);
		}

		String[] namesInDB;		
		// Collects every stored path value from WVVCEZTHMW: the file names expected on disk.
		results = SurveyDatabase.queryTable(context, "WVVCEZTHMW", new WorkRequestBuilder[]{MediaColumns.pathColumn}, null, null, 0, null, false);
		if (!results.isEmpty()) {
			namesInDB = new String[((Cursor)results.source).getCount()];
			results.moveFirst();
			
			int c = 0;
			do {
				namesInDB[c] = results.getString2(MediaColumns.pathColumn);
				c++;				
			} while (((Cursor)results.source).moveToNext());
			
			results.close();
		} else {
			results.close();
			namesInDB = new String[0];
		}
		
		File resDir = SurveyDatabaseHelper.getResourceDirectory(context);
		File filesDir = new File(resDir, "zres");
		// The directory is created when absent. list() can still return null, and that case is
		// treated as no files.
		if (!filesDir.exists()) {
			filesDir.mkdir();
		}

		String[] namesOnDisk = filesDir.list();
		if (namesOnDisk == null) namesOnDisk = new String[0];
		
		// The name sweep runs only when the two counts differ. For example, database {a,b} and
		// disk {a,b,c} leave {c} after removeAll, and c is deleted.
		if (namesOnDisk.length != namesInDB.length) {
			List dbList = Arrays.asList(namesInDB);
			List diskList = Arrays.asList(namesOnDisk);
			// Arrays.asList is fixed-size, so the disk names are copied into an ArrayList before
			// removeAll.
			List filesOnDisk = new ArrayList(diskList);
			filesOnDisk.removeAll(dbList);
			
			int count = filesOnDisk.size();
			DiagnosticsLogger.logTechnical(TypefaceProvider.class, "Found "+ count +" orphaned resource files on disk. Cleaning up.");

			for (Object name : filesOnDisk) {
				File file = new File(filesDir, (String)name);
				file.delete();
			}
			
			filesOnDisk.clear();
		}		
	}

	/**
	 * Pairs the work spec's id with its generation.
	 */
	public static final androidx.work.impl.model.WorkGenerationalId toPublicModel(androidx.work.impl.model.WorkSpec workSpec) {
		return new androidx.work.impl.model.WorkGenerationalId(workSpec.id, workSpec.getGeneration());
	}

	/**
	 * Returns the stored locale, or "en" when none is stored. It reads through the Context held as
	 * the target of the Holder singleton's ActionDispatcher, so ensureInitialized has to run
	 * before getInstance.
	 */
	public static String getCurrentLocale() throws SurveyException {
		Holder.ensureInitialized();
		ActionDispatcher state = (ActionDispatcher) Holder.getInstance().source;
		return SettingsStore.getString((Context) state.target, SettingKey.CurrentLocale, "en");
	}

	/**
	 * Returns null when no survey id is stored (default -1) or the stored id is negative, and
	 * otherwise delegates to SurveyStore.findSurvey.
	 */
	public static DeviceConfig getCurrentSurvey(Context context) throws SurveyException {
		long surveyId = getCurrentSurveyId();
		if (surveyId < 0) return null;

		return SurveyStore.findSurvey(context, surveyId);
	}

	public static long getCurrentSurveyId() throws SurveyException {		
		Holder.ensureInitialized();
		ActionDispatcher state = (ActionDispatcher) Holder.getInstance().source;
		return SettingsStore.getLong((Context) state.target, SettingKey.CurrentSurveyID, -1L);
	}

	/**
	 * Cleared after the first NoSuchMethodError below, so later calls on older platforms skip the
	 * attempt. The flag is static and shared by all callers.
	 */
	public static boolean suppressLayoutSupported = true;

	public static void setSuppressLayout(ViewGroup info, boolean suppressed) {
		// ViewGroup.suppressLayout is public from API 29. Below that, the call is attempted and
		// its absence remembered.
		if (Build.VERSION.SDK_INT >= 29) {
			info.suppressLayout(suppressed);
		} else {
			if (suppressLayoutSupported) {
				try {
					info.suppressLayout(suppressed);
				} catch (NoSuchMethodError e) {
					suppressLayoutSupported = false;
				}
			}
		}
	}

	@SneakyThrows
	public static Object postFileWithRetry(HttpClient client, String requestUrl,
            String entityUrl, ObjectWriter object, Class ObjectClass, CancelSignal signal) {

		String url;
		int retry = 0;
		SurveyException lastFailure = null;
		File tempFile;
		InputStreamReader reader;
		TaggedHolder response = null;

		if (client == null)
			throw new SurveyException(1, new NullPointerException());

		tempFile = (File) object.tempFile;
		// The writer must be sealed, with tempFile present and jsonWriter null. finishWriting
		// leaves this state and cleanup clears it, so cleanup must wait until this method returns.
		if ((tempFile == null) || (object.jsonWriter != null))
			throw new SurveyException("Object writer is not sealed for transmission", 1);

		url = requestUrl +"/"+ entityUrl;
		try {
			// Up to three attempts: a success breaks out with retry below 3, and each failure is
			// kept in lastFailure. After a failure, a cancelled signal stops retrying by throwing
			// that failure, so signal must be non-null once any attempt fails.
			while (retry < 3) {
				try {
					response = client.uploadFile(url, tempFile, false, signal);
					break;
				} catch (SurveyException sx) {
					lastFailure = sx;
				} catch (Exception e) {
					lastFailure = new SurveyException(2, e);
				}
				retry++;
				if (signal.isCancelled()) throw lastFailure;
			}

			// retry reaches 3 only when all three attempts failed.
			if (retry == 3) {
				if (lastFailure != null) throw lastFailure;
				else
					throw new SurveyException("Failed to get response from network", 2);
			}
		} catch (SurveyException sx) {
			// Only failures from the attempts are logged here; the null-client and unsealed checks
			// throw before this try.
			DiagnosticsLogger.logError(SurveyHelper.class, "Failure performing post");
			throw sx;
		}

		// An empty reply still leaves a file, which is deleted before failing.
		if (!response.hasContent()) {
			response.deleteFile();
			DiagnosticsLogger.logError(SurveyHelper.class, "Response from network connection has no content");
			throw new SurveyException(2, new Exception("Response is empty"));
		}

		reader = response.openReader();
		Object result;
		try {
			// A syntax error deletes the response file and becomes SurveyException code 2. Unlike
			// postObjectWithRetry, a null result is returned as is.
			result = new com.google.gson.GsonBuilder().create().fromJson(reader, com.google.gson.reflect.TypeToken.get(ObjectClass));
		} catch (com.google.gson.JsonSyntaxException ex) {
			response.deleteFile();
			throw new SurveyException(2, ex);
		}
		try {
			reader.close();
		} catch (IOException ioe) {
			DiagnosticsLogger.logThrowable(SurveyHelper.class, ioe);
		}
		response.deleteFile();
		return result;
	}

	/**
	 * GET counterpart of postFileWithRetry: each attempt opens a fresh connection to
	 * requestUrl/entityUrl and reads the reply, with the same three-attempt, cancellation and
	 * parsing rules.
	 */
	@SneakyThrows
	public static Object getObjectWithRetry(HttpClient client, String requestUrl,
			String entityUrl, Class ObjectClass, CancelSignal signal) {
		String url;
		TaggedHolder response = null;
		int retry = 0;
		SurveyException lastFailure = null;
		InputStreamReader reader;

		if (client == null)
			throw new SurveyException(1, new NullPointerException());

		url = requestUrl +"/"+ entityUrl;
		try {
			while (retry < 3) {
				try {
					HttpURLConnection connection = client.createGetConnection(1, url, false);
					try {
						response = HttpClient.readResponse(connection, signal);
					} catch (SurveyException e) {
						// The failed connection is disconnected before the error is recorded and
						// the next attempt opens a new one.
						connection.disconnect();
						throw e;
					}
					break;
				} catch (SurveyException sx) {
					lastFailure = sx;
				} catch (Exception e) {
					lastFailure = new SurveyException(2, e);
				}
				retry++;
				if (signal.isCancelled()) throw lastFailure;
			}

			if (retry == 3) {
				if (lastFailure != null) throw lastFailure;
				else
					throw new SurveyException("Failed to get response from network", 2);
			}
		} catch (SurveyException sx) {
			DiagnosticsLogger.logError(SurveyHelper.class, "Failure performing get");
			throw sx;
		}

		if (!response.hasContent()) {
			DiagnosticsLogger.logError(SurveyHelper.class, "Response from network connection has no content");
			response.deleteFile();
			throw new SurveyException(2,
					new Exception("Response is empty"));
		}

		reader = response.openReader();
		Object results;
		try {
			results = new com.google.gson.GsonBuilder().create().fromJson(reader, com.google.gson.reflect.TypeToken.get(ObjectClass));
		} catch (com.google.gson.JsonSyntaxException ex) {
			response.deleteFile();
			throw new SurveyException(2, ex);
		}
		try {
			reader.close();
		} catch (IOException ioe) {
			DiagnosticsLogger.logThrowable(SurveyHelper.class, ioe);
		}
		response.deleteFile();
		return results;
	}

	/**
	 * Posts object as JSON text with the same retry rules and parses the reply into ObjectClass.
	 */
	@SneakyThrows
	public static Object postObjectWithRetry(HttpClient client, String requestUrl,
			String entityUrl, Object object, Class ObjectClass, CancelSignal signal) {
		String json;
		TaggedHolder response = null;
		InputStreamReader reader;
		int retry = 0;
		SurveyException lastFailure = null;
		String url;

		if (client == null)
			throw new SurveyException(1, new NullPointerException());

		try {
			// Serialized before the loop so every attempt sends the same text. A Gson parse error
			// fails with code 2 and sends no request.
			json = new com.google.gson.GsonBuilder().create().toJson(object);
		} catch (com.google.gson.JsonParseException ex) {
			throw new SurveyException(2, ex);
		}

		DiagnosticsLogger.logDebug(SurveyHelper.class, json);
		
		url = requestUrl +"/"+ entityUrl;
		try {
			while (retry < 3) {
				try {
					response = client.postJsonText(url, json, false, signal);
					break;
				} catch (SurveyException sx) {
					lastFailure = sx;
				} catch (Exception e) {
					lastFailure = new SurveyException(2, e);
				}
				retry++;
				if (signal.isCancelled()) throw lastFailure;
			}

			if (retry == 3) {
				if (lastFailure != null) throw lastFailure;
				else
					throw new SurveyException("Failed to get response from network", 2);
			}
		} catch (SurveyException sx) {
			DiagnosticsLogger.logError(SurveyHelper.class, "Failure performing post");
			throw sx;
		}

		if (!response.hasContent()) {
			response.deleteFile();
			DiagnosticsLogger.logError(SurveyHelper.class, "Response from network connection has no content");
			throw new SurveyException(2, new Exception("Response is empty"));
		}

		reader = response.openReader();				
		final Object results;
		try {
			results = new com.google.gson.GsonBuilder().create().fromJson(reader, com.google.gson.reflect.TypeToken.get(ObjectClass));					
		} catch (com.google.gson.JsonSyntaxException ex) {
			response.deleteFile();
			throw new SurveyException(2, ex);
		}
		try {
			reader.close();
		} catch (IOException ioe) {
			DiagnosticsLogger.logThrowable(SurveyHelper.class, ioe);
		}
		response.deleteFile();

		// Unlike the other two calls, a null parsed result is treated as an error, reported with
		// code 2.
		if (results == null)
			throw new SurveyException(2, new Exception("Returned object is null. 404."));
		else
			return results;
	}

	/**
	 * Setters write through the Context passed in rather than the Holder's, after
	 * ensureInitialized.
	 */
	public static void setAutoSurveyFinishScreen(Context context, boolean enable) throws SurveyException {
		Holder.ensureInitialized();
		SettingsStore.putBoolean(context, SettingKey.AutoSurveyFinishScreen, enable);
	}

	public static void setCurrentBaselineLocalId(Context context, long id) throws SurveyException {		
		Holder.ensureInitialized();
		SettingsStore.putLong(context, SettingKey.CurrentBaselineLocalId, id);
	}

	public static void setCurrentSurveyId(Context context, long id) throws SurveyException {
		Holder.ensureInitialized();
		SettingsStore.putLong(context, SettingKey.CurrentSurveyID, id);
	}

	public static void setHideAdminOnPurchased(Context context, boolean enable) throws SurveyException {
		Holder.ensureInitialized();
		SettingsStore.putBoolean(context, SettingKey.HideAdminOnPurchased, enable);
	}

	public static void setHideSurveyStartScreen(Context context, boolean enable) throws SurveyException {
		Holder.ensureInitialized();
		SettingsStore.putBoolean(context, SettingKey.HideSurveyStartScreen, enable);
	}

	public static void setShowAdminOnStartup(Context context, boolean enable) throws SurveyException {
		Holder.ensureInitialized();
		SettingsStore.putBoolean(context, SettingKey.ShowAdminOnStartup, enable);
	}

	public static void setShowFlashingNextButton(Context context, boolean enable) throws SurveyException {
		Holder.ensureInitialized();
		SettingsStore.putBoolean(context, SettingKey.ShowFlashingNextButton, enable);
	}

	public static void setShowQuickSurveySwitch(Context context, boolean enable) throws SurveyException {
		Holder.ensureInitialized();
		SettingsStore.putBoolean(context, SettingKey.ShowQuickSurveySwitch, enable);
	}

	/**
	 * Boolean getters return false when the setting has never been written.
	 */
	public static boolean isAutoSurveyFinishScreen() throws SurveyException {
		Holder.ensureInitialized();
		ActionDispatcher state = (ActionDispatcher) Holder.getInstance().source;
		return SettingsStore.getBoolean((Context) state.target, SettingKey.AutoSurveyFinishScreen, false);
	}

	public static boolean isHideSurveyStartScreen() throws SurveyException {
		Holder.ensureInitialized();
		ActionDispatcher state = (ActionDispatcher) Holder.getInstance().source;
		return SettingsStore.getBoolean((Context) state.target, SettingKey.HideSurveyStartScreen, false);
	}

	public static boolean isShowQuickSurveySwitch() throws SurveyException {
		Holder.ensureInitialized();
		ActionDispatcher state = (ActionDispatcher) Holder.getInstance().source;
		return SettingsStore.getBoolean((Context) state.target, SettingKey.ShowQuickSurveySwitch, false);
	}
}
