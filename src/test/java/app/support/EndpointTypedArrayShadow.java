package app.support;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.TypedArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * For jobs that read their server address from R.array.communication_endpoint themselves (the old
 * database's upload): the profile URLs read from a TypedArray name the stand-in server's port
 * instead of 8089.
 */
@Implements(TypedArray.class)
public class EndpointTypedArrayShadow {
    static volatile String baseUrl;

    /** base: the stand-in server's URL, or null to read the profiles as they are. */
    public static void use(String base) {
        baseUrl = base;
    }

    @RealObject
    private TypedArray realArray;

    @Implementation
    protected String getString(int index) {
        String value = reflector(TypedArrayReflector.class, realArray).getString(index);
        return value != null && baseUrl != null ? value.replace("http://127.0.0.1:8089", baseUrl) : value;
    }

    @ForType(TypedArray.class)
    interface TypedArrayReflector {
        @Direct
        String getString(int index);
    }
}
