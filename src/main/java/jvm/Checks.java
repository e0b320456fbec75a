package jvm;

/**
 * Null and equality checks used across the app. Each check throws NullPointerException naming the
 * value when it is null and returns normally otherwise.
 *
 * The callers name the same check in several ways: the name says whether the value is a method
 * parameter or the result of an expression. The message follows that wording.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * Null-safe equality: two nulls are equal, a null never equals a non-null value, and otherwise
     * {@code first.equals(second)} decides.
     */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Throws when value is null; name is the text of the message. */
    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
    }

    // Checks on method parameters. name is the parameter's name.

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
        }
    }

    public static void checkNotNullParam(Object value, String name) {
        checkNotNullParameter(value, name);
    }

    public static void checkParameterNotNull(Object value, String name) {
        checkNotNullParameter(value, name);
    }

    public static void checkParameter(Object value, String name) {
        checkNotNullParameter(value, name);
    }

    public static void requireNotNullParameter(Object value, String name) {
        checkNotNullParameter(value, name);
    }

    // Checks on results of expressions. expression is the source text that gave the value.

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNullValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkValueNotNull(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void notNullValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void requireNotNullValue(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }

    public static void checkExpression(Object value, String expression) {
        checkNotNullExpressionValue(value, expression);
    }
}
