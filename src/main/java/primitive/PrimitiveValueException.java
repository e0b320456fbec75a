/*
 * An unchecked Gson JsonParseException subtype; its three constructors pass a message, a cause or
 * both straight to the parent.
 */
package primitive;

import com.google.gson.JsonParseException;

public final class PrimitiveValueException extends JsonParseException {
    public PrimitiveValueException(final String s) {
        super(s);
    }

    public PrimitiveValueException(final String s, final Throwable t) {
        super(s, t);
    }

    public PrimitiveValueException(final Throwable t) {
        super(t);
    }
}
