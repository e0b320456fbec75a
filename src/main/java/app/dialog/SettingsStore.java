package app.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.survey.db.DeviceColumns;
import app.survey.db.SettingKeys;
import app.survey.db.SurveyDatabase;
import app.survey.export.SurveyException;
import app.survey.model.SettingKey;

import java.util.HashMap;
import java.util.Map;

/**
 * keyNames values are the stored preference keys. Renaming one leaves earlier stored values
 * unread.
 *
 * The SettingKey settings live in the database table SettingKeys.storageKey, one row per setting:
 * the stored key string of SettingKeys.settingsByKey in DeviceColumns.requiredTextColumnB and the
 * value as a string in DeviceColumns.textColumnC (booleans as "true"/"false", numbers in decimal,
 * as SettingValue writes them). A missing row, a NULL value or a value that does not parse reads
 * as the default.
 */
public abstract class SettingsStore {
   public static final HashMap<PreferenceKey,String> keyNames=new HashMap<PreferenceKey,String>();
   
   static {
      keyNames.put(PreferenceKey.FeatureHideStartScreenDefaultSet,"SC_FeatureHideStartScreenDefaultSet");
      keyNames.put(PreferenceKey.FeatureFlashingNextButtonDefaultSet,"SC_FeatureFlashingNextButtonDefaultSet");
      keyNames.put(PreferenceKey.QuickSettingLandscape,"SC_QS_Landscape");
   }
   
	/**
	 * Every failure is swallowed, so callers cannot tell whether the value was saved.
	 */
	public static void setQuickSettingLandscape(Context context,final boolean value) {
      try {
         setBoolean(context,PreferenceKey.QuickSettingLandscape,value);
      } catch(Exception exception) {
      }
	}
   
   private static void setBoolean(Context context,final PreferenceKey key,final boolean value) throws
         Exception {
      // Readers must use the same file name for the values to be found.
      SharedPreferences preferences=context.getSharedPreferences("teltaRiaConfig",Context.MODE_PRIVATE);
         
      if(keyNames.containsKey(key)) {
         SharedPreferences.Editor editor=preferences.edit();
			editor.putBoolean(keyNames.get(key),value);
         // commit writes synchronously, and its result is ignored.
         editor.commit();
      }
   }

   public static String getString(Context context,final SettingKey key,final String defaultValue) throws
         SurveyException {
      String value=readValue(context,key);
      return value==null ? defaultValue : value;
   }

   public static long getLong(Context context,final SettingKey key,final long defaultValue) throws
         SurveyException {
      String value=readValue(context,key);
      if(value==null) {
         return defaultValue;
      }
      try {
         return Long.parseLong(value.trim());
      } catch(NumberFormatException exception) {
         return defaultValue;
      }
   }

   /**
    * "true" and "1" read as true, "false" and "0" as false, in any case; anything else gives the
    * default.
    */
   public static boolean getBoolean(Context context,final SettingKey key,final boolean defaultValue) throws
         SurveyException {
      String value=readValue(context,key);
      if(value==null) {
         return defaultValue;
      }
      value=value.trim();
      if(value.equalsIgnoreCase("true") || value.equals("1")) {
         return true;
      }
      if(value.equalsIgnoreCase("false") || value.equals("0")) {
         return false;
      }
      return defaultValue;
   }

   public static void putString(Context context,final SettingKey key,final String value) throws
         SurveyException {
      writeValue(context,key,value);
   }

   public static void putLong(Context context,final SettingKey key,final long value) throws
         SurveyException {
      writeValue(context,key,String.valueOf(value));
   }

   public static void putBoolean(Context context,final SettingKey key,final boolean value) throws
         SurveyException {
      writeValue(context,key,String.valueOf(value));
   }

   /**
    * The key string stored for a setting, or null for a key without one (Undefined).
    */
   private static String storedKey(final SettingKey key) {
      for(Object entry : SettingKeys.settingsByKey.entrySet()) {
         Map.Entry mapping=(Map.Entry)entry;
         if(mapping.getValue()==key) {
            return (String)mapping.getKey();
         }
      }
      return null;
   }

   /**
    * Null when the setting has no row or its value is NULL. A failed read is code 7.
    */
   private static String readValue(Context context,final SettingKey key) throws SurveyException {
      String name=storedKey(key);
      if(name==null) {
         return null;
      }
      SQLiteDatabase database=SurveyDatabase.getReadableDb(context);
      Cursor cursor;
      try {
         cursor=database.query((String)SettingKeys.storageKey.target,
               new String[]{(String)DeviceColumns.textColumnC.primary},
               DeviceColumns.requiredTextColumnB.primary+"=?",new String[]{name},null,null,
               (String)DeviceColumns.rowIdColumn.primary,"1");
      } catch(Exception exception) {
         throw new SurveyException(7,exception);
      }
      try {
         if(!cursor.moveToFirst() || cursor.isNull(0)) {
            return null;
         }
         return cursor.getString(0);
      } finally {
         cursor.close();
      }
   }

   /**
    * Updates the setting's row, or inserts one when there is none. A failed write is code 6.
    */
   private static void writeValue(Context context,final SettingKey key,final String value) throws
         SurveyException {
      String name=storedKey(key);
      if(name==null) {
         throw new SurveyException("Setting "+key+" cannot be stored",6);
      }
      SQLiteDatabase database=SurveyDatabase.getWritableDb(context);
      String table=(String)SettingKeys.storageKey.target;
      String keyColumn=(String)DeviceColumns.requiredTextColumnB.primary;
      ContentValues row=new ContentValues();
      row.put(keyColumn,name);
      row.put((String)DeviceColumns.textColumnC.primary,value);
      try {
         if(database.update(table,row,keyColumn+"=?",new String[]{name})==0) {
            database.insertOrThrow(table,null,row);
         }
      } catch(SQLException exception) {
         throw new SurveyException(6,exception);
      }
   }
}
