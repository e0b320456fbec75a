package work.runtime;

import java.util.Arrays;
import java.util.Map;

import functions.UnaryFunction;
import jvm.Checks;
import jvm.FunctionBase;
import util.Helpers;

/**
 * Formats a map entry as "key : value". The key must be a String or the cast fails.
 */
public final class EntryFormatter extends FunctionBase implements UnaryFunction {
    public static final EntryFormatter INSTANCE = new EntryFormatter(1);
    @Override
    public final Object invoke(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        Checks.checkParameterNotNull(entry, "<name for destructuring parameter 0>");
        String str = (String) entry.getKey();
        Object value = entry.getValue();
        StringBuilder builder = Helpers.concatBuilder(str, " : ");
        // Only Object[] values are expanded, so ("ids", ["a","b"]) gives "ids : [a, b]". Primitive
        // arrays keep their default toString.
        if (value instanceof Object[]) {
            value = Arrays.toString((Object[]) value);
            Checks.checkValueNotNull(value, "toString(this)");
        }
        builder.append(value);
        return builder.toString();
    }

    public EntryFormatter(int i) {
        super(i);
    }
}
