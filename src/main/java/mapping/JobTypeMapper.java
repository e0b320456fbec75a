package mapping;

/**
 * Helpers for enum values kept as int codes, and small StringBuilder starters.
 *
 * An enum value travels as its ordinal + 1, and 0 stands for null. Every mapping method here turns
 * such a code back into the ordinal, code - 1, which the callers switch on; an unknown code maps
 * outside the cases they handle. The names tell which value the caller maps, for example
 * getCategory for a SurveyException code (1 NETWORKCONNECTIONERROR gives category 0) and
 * getQuadrant for a photo orientation (1 upright gives 0, 2 gives 1 for 90 degrees).
 */
public final class JobTypeMapper {

    private JobTypeMapper() {
    }

    /** Ordinal of an enum code: code - 1. */
    public static int ordinal(int code) {
        return code - 1;
    }

    /** SurveyException code to its category. */
    public static int getCategory(int code) {
        return ordinal(code);
    }

    /** Upgrade error code: 1 disk space gives 0, 2 unknown gives 1. */
    public static int classifyError(int code) {
        return ordinal(code);
    }

    /** Photo orientation code to quarter turns: 1 gives 0, 4 gives 3. */
    public static int getQuadrant(int code) {
        return ordinal(code);
    }

    public static int toOrdinal(int code) {
        return ordinal(code);
    }

    /** Progress dialog type: 1 download, 2 import, 3 export. */
    public static int getTypeIndex(int code) {
        return ordinal(code);
    }

    /** Saved exit action of a photo screen. */
    public static int indexOf(int code) {
        return ordinal(code);
    }

    /** Network service type: 1 ServicesV5, 2 WebApiV2, 3 Dsus V1. */
    public static int map(int code) {
        return ordinal(code);
    }

    public static int mapType(int code) {
        return ordinal(code);
    }

    public static int resolveType(int code) {
        return ordinal(code);
    }

    /** Task dialog style: 1 none, 2 spinner, 3 horizontal bar. */
    public static int toDialogStyle(int code) {
        return ordinal(code);
    }

    /** Request content type: 1 JSON. */
    public static int toIndex(int code) {
        return ordinal(code);
    }

    /** Signature path segment: 1 move, 2 line, 3 cubic curve. */
    public static int typeIndex(int code) {
        return ordinal(code);
    }

    // Builders that start with the given text, for example builder("a").append("b") gives "ab".

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }

    // Builders that start with two texts, for example concat("x", "|") holds "x|".

    public static StringBuilder builderOf(String text, String suffix) {
        return new StringBuilder(text).append(suffix);
    }

    public static StringBuilder concat(String text, String suffix) {
        return new StringBuilder(text).append(suffix);
    }

    public static StringBuilder concatBuilder(String text, String suffix) {
        return new StringBuilder(text).append(suffix);
    }

    public static StringBuilder joinLines(String text, String suffix) {
        return new StringBuilder(text).append(suffix);
    }

    public static StringBuilder newBuilder(String text, String suffix) {
        return new StringBuilder(text).append(suffix);
    }
}
