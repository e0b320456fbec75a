package app.survey.job;

import androidx.work.NetworkType;

import app.survey.alarm.WorkRequestBuilder;

/**
 * String and SQL-clause builders. Each method appends its parts in the order given and adds
 * nothing of its own: no spaces, quotes or escaping, so the callers write every separator.
 */
public final class Formatter2 {

    private Formatter2() {
    }

    // Plain concatenation of two strings, for example append("<li>", "x") gives "<li>x".

    public static String append(String text, String suffix) {
        return text + suffix;
    }

    public static String appendLine(String text, String suffix) {
        return text + suffix;
    }

    public static String appendText(String text, String suffix) {
        return text + suffix;
    }

    public static String concatWith(String text, String suffix) {
        return text + suffix;
    }

    /** Joins the parts in order; null parts read "null". For example, concat("type=", 3) gives "type=3". */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String format(Object... parts) {
        return concat(parts);
    }

    public static String joinParts(String prefix, String middle, String suffix) {
        return prefix + middle + suffix;
    }

    // Appends value to a builder that already holds the text before it and returns the whole
    // text. For example, append(12L, new StringBuilder("_id=")) gives "_id=12".

    public static String append(Object value, StringBuilder builder) {
        return builder.append(value).toString();
    }

    public static String appendLimit(Object value, StringBuilder builder) {
        return builder.append(value).toString();
    }

    public static String appendNumber(Object value, StringBuilder builder) {
        return builder.append(value).toString();
    }

    public static String appendToString(Object value, StringBuilder builder) {
        return builder.append(value).toString();
    }

    public static String appendValue(Object value, StringBuilder builder) {
        return builder.append(value).toString();
    }

    public static String formatIdWhere(Object id, StringBuilder builder) {
        return builder.append(id).toString();
    }

    public static String formatLabel(Object value, StringBuilder builder) {
        return builder.append(value).toString();
    }

    /** Appends name and then suffix to builder and returns the whole text. */
    public static String buildClause(StringBuilder builder, String name, String suffix) {
        return builder.append(name).append(suffix).toString();
    }

    public static String appendAndBuild(StringBuilder builder, String name, String suffix) {
        return buildClause(builder, name, suffix);
    }

    /**
     * Appends first, separator, second and suffix to builder. For example, with "a", " < ", "b"
     * and ") OR (" the builder gains "a < b) OR (".
     */
    public static void appendTerms(StringBuilder builder, Object first, String separator, Object second, String suffix) {
        builder.append(first).append(separator).append(second).append(suffix);
    }

    /** Appends the column as table.column and then suffix, for example "t.c = ". */
    public static void appendColumn(WorkRequestBuilder column, StringBuilder builder, String suffix) {
        builder.append(column.getQualifiedName()).append(suffix);
    }

    public static void appendColumnClause(WorkRequestBuilder column, StringBuilder builder, String suffix) {
        appendColumn(column, builder, suffix);
    }

    // Enum values travel as int codes: ordinal + 1, with 0 standing for null.

    /** Throws NullPointerException naming the parameter when code is 0, the code of null. */
    public static void checkValue(String name, int code) {
        if (code == 0) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
        }
    }

    public static void validate(String name, int code) {
        checkValue(name, code);
    }

    /** Name of a network type code, for example 2 gives "CONNECTED"; 0 gives "null". */
    public static String nameOf(int networkTypeCode) {
        if (networkTypeCode == 0) {
            return "null";
        }
        return NetworkType.values()[networkTypeCode - 1].name();
    }
}
