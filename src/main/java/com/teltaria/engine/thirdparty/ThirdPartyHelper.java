/*
 * Keeps a static, process-wide list of optional third party integrations and drives their
 * lifecycle. InitializeAll checks a boolean resource flag and then loads the list once: it reads
 * class names from a string-array resource, instantiates each class by reflection as a
 * ThirdPartyBase, and calls Initialize on every instance. DestroyAll calls Destroy on each
 * instance and drops the list, so the next InitializeAll builds fresh objects. A repeated
 * InitializeAll without a DestroyAll in between reinitializes the same instances instead of
 * reloading them. Classes that fail to load are logged and skipped.
 */
package com.teltaria.engine.thirdparty;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.diagnostics.DiagnosticsLogger;

public class ThirdPartyHelper {
    /**
     * Null until the first enabled InitializeAll, and null again after DestroyAll; LoadInstances
     * only rebuilds it while it is null.
     */
    private static List<ThirdPartyBase> mThirdPartyInstances;

    private static void ClearInstances(Context context) {
        if (mThirdPartyInstances != null) {
            // Emptying and then dropping the list makes the next LoadInstances create new objects.
            mThirdPartyInstances.clear();
            mThirdPartyInstances = null;
        }
    }

    public static void DestroyAll(Context context) {
        // When the flag is off nothing is destroyed, even if instances exist.
        if (IsEnabled(context) && mThirdPartyInstances != null) {
            for (ThirdPartyBase Destroy : mThirdPartyInstances) {
                Destroy.Destroy();
            }
            ClearInstances(context);
        }
    }

    public static void InitializeAll(Context context) {
        if (IsEnabled(context)) {
            LoadInstances(context);
            if (mThirdPartyInstances != null) {
                for (ThirdPartyBase Initialize : mThirdPartyInstances) {
                    Initialize.Initialize(context);
                }
                return;
            }
            return;
        }
        DiagnosticsLogger.logDebug(ThirdPartyHelper.class, "Third party loading disabled");
    }

    public static boolean IsEnabled(Context context) {
        return context.getResources().getBoolean(2131034179);
    }

    private static void LoadInstances(Context context) {
        if (mThirdPartyInstances == null) {
            mThirdPartyInstances = new ArrayList<>();
            // Class names of the third party integrations, instantiated by reflection
            String[] stringArray = context.getResources().getStringArray(2130903040);
            // An empty array still leaves an empty, non-null list, so later calls do not read the
            // resource again.
            if (stringArray.length != 0) {
                for (String cls : stringArray) {
                    try {
                        // Each class needs a public no-argument constructor; any failure,
                        // including a class that is not a ThirdPartyBase, is logged, and the list
                        // ends up shorter than the array.
                        mThirdPartyInstances.add((ThirdPartyBase) Class.forName(cls).newInstance());
                    } catch (Exception e) {
                        DiagnosticsLogger.logThrowable(ThirdPartyHelper.class, e);
                    }
                }
                return;
            }
            DiagnosticsLogger.logDebug(ThirdPartyHelper.class, "No third party instances to load");
        }
    }
}
