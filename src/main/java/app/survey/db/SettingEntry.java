/*
 * A final SettingValue subtype that adds nothing and hands its key and text straight to the parent
 * constructor.
 */
package app.survey.db;

import app.survey.model.SettingKey;
import app.survey.model.SettingValue;

public final class SettingEntry extends SettingValue {

  public SettingEntry(SettingKey key, String value) {
    super(key, value);
  }
}
