/*
 * A Function1 that renders a Map.Entry with a String key as "key : value", for example "ids : [1,
 * 2]" when the value is an Object array.
 */
package work.runtime;

import java.util.Arrays;
import java.util.Map;

import jvm.Checks;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EntryFormatter extends Lambda implements Function1 {
    public static final EntryFormatter INSTANCE = new EntryFormatter(1);
    @Override
    public final Object invoke(Object obj) {
        Map.Entry entry = (Map.Entry) obj;
        Checks.checkParameterNotNull(entry, "<name for destructuring parameter 0>");
        String str = (String) entry.getKey();
        Object value = entry.getValue();
        StringBuilder builder = new StringBuilder(str).append(" : ");
        // Object arrays are expanded one level with Arrays.toString. Other values, primitive
        // arrays included, go through StringBuilder.append.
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
