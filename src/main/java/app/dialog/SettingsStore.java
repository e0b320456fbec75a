package app.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * keyNames values are the stored preference keys. Renaming one leaves earlier stored values
 * unread.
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
}
