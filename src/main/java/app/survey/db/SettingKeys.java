/*
 * Supplies a storage key object, which DeviceColumns uses as its table argument. Also supplies a
 * map from stored setting names to SettingKey constants, filled once when the class is
 * initialized.
 */
package app.survey.db;

import java.util.HashMap;
import app.http.TaggedHolder;
import app.survey.model.SettingKey;

public abstract class SettingKeys {

  /**
   * DeviceColumns passes this object where the other column classes pass a SurveyDatabase table
   * name.
   */
  public final static TaggedHolder storageKey = new TaggedHolder(1, "YQGBMIEKRF");
  /**
   * The map is declared as a raw HashMap, so get returns Object and callers must cast it to
   * SettingKey. An unknown name returns null, and the map stays mutable after the static block.
   */
  public final static HashMap settingsByKey = new HashMap<String, SettingKey>();

  static {
    // The block adds thirty entries, each with a distinct name, so every name maps to one
    // constant. A repeated name would silently replace the earlier entry.
    settingsByKey.put("UWGBWIPZIJ", SettingKey.ShowAdminOnStartup);
    settingsByKey.put("BXRFOCHYVL", SettingKey.DeviceUUID);
    settingsByKey.put("LZTCTJBLWU", SettingKey.DeviceName);
    settingsByKey.put("HRYRORWMAM", SettingKey.DeviceAuthenticated);
    settingsByKey.put("CEWBTESJGJ", SettingKey.CompanyIdentifier);
    settingsByKey.put("XLJAWFGCOG", SettingKey.CompanyPassword);
    settingsByKey.put("MEXYIFCCCT", SettingKey.CurrentSurveyID);
    settingsByKey.put("JCGKTBRAIW", SettingKey.ActiveSurveyScreenID);
    settingsByKey.put("IHVTAIIHDJ", SettingKey.CurrentLocale);
    settingsByKey.put("NXDMEIVYBZ", SettingKey.SurveyUpdateRequired);
    settingsByKey.put("INSBNYQTQQ", SettingKey.ServerConnectionID);
    settingsByKey.put("CSDQKDSCLS", SettingKey.ShowQuickSurveySwitch);
    settingsByKey.put("ZZYLSIKIUF", SettingKey.HideAdminOnPurchased);
    settingsByKey.put("LRMNHIXEGP", SettingKey.HideSurveyStartScreen);
    settingsByKey.put("VASLKNVSDF", SettingKey.AutoSurveyFinishScreen);
    settingsByKey.put("IMZPXEGXVF", SettingKey.ShowFlashingNextButton);
    settingsByKey.put("ZSBAKQLUCD", SettingKey.GPSLocationRequired);
    settingsByKey.put("SMTDLIUYNS", SettingKey.DeviceTypeOverride);
    settingsByKey.put("JJQBNCWKZD", SettingKey.LandscapeMode);
    settingsByKey.put("IRUKYPBREG", SettingKey.CameraResWidth);
    settingsByKey.put("MUMXCVOIHF", SettingKey.CameraResHeight);
    settingsByKey.put("AHXVTBNAHR", SettingKey.InstallationGUID);
    settingsByKey.put("NVOSCUSDNV", SettingKey.CameraFacing);
    settingsByKey.put("KJBBSDGFKJ", SettingKey.EnableAutoNext);
    settingsByKey.put("VINAOIKNSD", SettingKey.CurrentBaselineLocalId);
    settingsByKey.put("NBCVKSDKNB", SettingKey.EnableFab);
    settingsByKey.put("OIVSDVNJKD", SettingKey.CameraFlash);
    settingsByKey.put("OJKNCVSVCS", SettingKey.CameraFocusMode);
    settingsByKey.put("VNAOSDVNJF", SettingKey.CameraFixMode);
    settingsByKey.put("AINOCAJSDF", SettingKey.CameraExternal);
  }
}
