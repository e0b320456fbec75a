/*
 * Computes the WorkManager log tag for "WorkerFactory" once, when the class is initialized.
 */
package work.runtime;

import androidx.work.Logger;

import jvm.Checks;

public abstract class WorkerFactoryTags {
    public static final String TAG;

    static {
        String tag = Logger.tagWithPrefix("WorkerFactory");
        Checks.checkValueNotNull(tag, "tagWithPrefix(\"WorkerFactory\")");
        TAG = tag;
    }
}
