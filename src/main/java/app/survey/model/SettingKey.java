/*
 * Names the app's stored settings, such as device identity, the current survey and screen, locale,
 * screen behaviour flags and camera options. SettingValue pairs one of these keys with a string
 * value, and Undefined is the last constant.
 */
package app.survey.model;

public enum SettingKey {
    ShowAdminOnStartup,
    DeviceUUID,
    DeviceName,
    DeviceAuthenticated,
    CompanyIdentifier,
    CompanyPassword,
    CurrentSurveyID,
    ActiveSurveyScreenID,
    CurrentLocale,
    SurveyUpdateRequired,
    ServerConnectionID,
    ShowQuickSurveySwitch,
    HideAdminOnPurchased,
    HideSurveyStartScreen,
    AutoSurveyFinishScreen,
    ShowFlashingNextButton,
    GPSLocationRequired,
    DeviceTypeOverride,
    LandscapeMode,
    CameraResWidth,
    CameraResHeight,
    InstallationGUID,
    CameraFacing,
    EnableAutoNext,
    CurrentBaselineLocalId,
    EnableFab,
    CameraFlash,
    CameraFocusMode,
    CameraFixMode,
    CameraExternal,
    Undefined
}
