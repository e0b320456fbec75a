package viewcompat;

import java.lang.reflect.Field;

/**
 * Stand-in for a library class that caches a View field looked up by reflection.
 */
public final class ViewFields {
    public static Field cachedField;

    private ViewFields() {
    }
}
