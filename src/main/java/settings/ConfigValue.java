/*
 * Mutable pair of a nullable label and a nullable integer limit.
 */
package settings;

public final class ConfigValue {
    public String label;
    public Integer limit;
}
