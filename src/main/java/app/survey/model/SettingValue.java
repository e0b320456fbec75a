/*
 * Stores one setting as a key and a string value; the typed setters write their argument's text
 * form.
 */
package app.survey.model;

import app.font.SurveyStore;

public class SettingValue {
    public Long id = null;
    final public SettingKey key;
    public String value;

    /**
     * For example, setLongValue(42) stores "42" and setBooleanValue(true) stores "true".
     */
    public final void setLongValue(long l) { value = String.valueOf(l); }
    public final void setBooleanValue(boolean b) { value = String.valueOf(b); }
    public SettingValue(SettingKey k, String v) { key = k; value = v; }
    @Override
    final public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof SettingValue)) return false;
        SettingValue s = (SettingValue)o;
        if(!SurveyStore.equalLongs(id,s.id)) return false;
        if(key != s.key) return false;
        if(!SurveyStore.equalStrings(value,s.value)) return false;
        return true;
    }
}
