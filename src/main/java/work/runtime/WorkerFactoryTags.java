package work.runtime;

import jvm.Checks;

public abstract class WorkerFactoryTags {
    public static final String TAG;

    static {
        String tag = WorkLogger.tagWithPrefix("WorkerFactory");
        Checks.checkValueNotNull(tag, "tagWithPrefix(\"WorkerFactory\")");
        TAG = tag;
    }
}
