/*
 * Provides Android version checks: a static block queries SDK extension versions when the class
 * loads, and isAtLeastT reports API 33 or a Tiramisu preview build.
 */
package compat;

import android.os.Build;

import java.util.Locale;

public abstract class VersionUtils {

    // Reads the SDK extension versions when the class is loaded.
    static {
        // Every query runs only on API level R or higher, and the returned values are not stored.
        ExtensionVersionReader reader = ExtensionVersionReader.INSTANCE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            reader.getVersion(30);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            reader.getVersion(31);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            reader.getVersion(33);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            reader.getVersion(1000000);
        }
    }

    public static final boolean isAtLeastT() {
        // On a level 32 preview build, the upper-cased codename is compared with "TIRAMISU":
        // "Tiramisu" gives 0 and passes, while "REL" marks a release build and is excluded.
        return Build.VERSION.SDK_INT >= 33 ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 &&
                        !"REL".equals(Build.VERSION.CODENAME) &&
                        Build.VERSION.CODENAME.toUpperCase(Locale.ROOT).compareTo("Tiramisu".toUpperCase(Locale.ROOT)) >= 0);
    }
}
