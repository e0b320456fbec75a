/*
 * Keys that SettingsStore maps to stored preference names through keyNames.
 */
package app.dialog;

public enum PreferenceKey {
   FeatureHideStartScreenDefaultSet,
   FeatureFlashingNextButtonDefaultSet,
   QuickSettingLandscape,
}
