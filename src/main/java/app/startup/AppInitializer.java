package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.Initializer;
import androidx.startup.StartupException;
import app.sync.SyncHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Finds components named in manifest meta-data and creates each one once, creating its
 * dependencies before it.
 */
public final class AppInitializer {
    public static final Object LOCK = new Object();

    public static volatile AppInitializer instance;
    public final Context appContext;
    public final HashSet discoveredComponents;
    public final HashMap initializedComponents;

    /**
     * Double-checked locking. The volatile field lets other threads see a fully built instance.
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static AppInitializer getInstance(Context context) {
        if (AppInitializer.instance == null) {
            final Object object = AppInitializer.LOCK;
            synchronized (object) {
                if (AppInitializer.instance == null) {
                    /* Create a new instance */
                    AppInitializer.instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    /**
     * Keeping the application context means the singleton does not hold on to whichever context
     * was passed in.
     */
    public AppInitializer(final Context context) {
        /* Store a reference to the application context */
        appContext = context.getApplicationContext();

        /* Create an empty set of components */
        discoveredComponents = new HashSet();

        /* And a map to hold our initialized components */
        initializedComponents = new HashMap();
    }

    /**
     * Find each meta data information that is marked as our component as we need to initialize each
     * component (as well as its dependencies)
     *
     * @param metaDataBundle Collection of meta data values
     */
    public final void discoverComponents(final Bundle metaDataBundle) {
        /* Value that marks a meta data key as one of our components */
        String startUpMeta = appContext.getString(2131821031);

        /* If there is no bundle there is no point in doing this */
        if (metaDataBundle != null) {
            try {
                /* Set of components that are currently being initialized */
                HashSet dependencies = new HashSet();

                /* Iterate over each key in our bundle */
                Iterator metaData = metaDataBundle.keySet().iterator();

                // Each key is a class name. A key counts only when its string value equals the
                // marker. Classes that are not Initializers are skipped without error.
                while (metaData.hasNext()) {
                    /* Get the value at this key */
                    String meta = (String) metaData.next();

                    /* Check the value of the key to see if it signals our component */
                    if (startUpMeta.equals(metaDataBundle.getString(meta, null))) {
                        /* Does it inherit from component? */
                        Class dependency = Class.forName(meta);

                        if (Initializer.class.isAssignableFrom(dependency)) {
                            /* It does, add it to the set */
                            discoveredComponents.add(dependency);
                        }
                    }
                }

                /* Initialize each discovered component along with its dependencies */
                Iterator discoveredComponent = discoveredComponents.iterator();

                // One dependency set is shared across all top-level calls, so cycle detection sees
                // the whole current chain.
                while (discoveredComponent.hasNext()) {
                    Class component = (Class) discoveredComponent.next();
                    initializeComponent(component, dependencies);
                }
            } catch (ClassNotFoundException error) {
                throw new StartupException(error);
            }
        }
    }

    /**
     * Depth-first creation with caching. A class that is present in dependencies is on the current
     * call path, and meeting it again means a cycle.
     */
    public final Object initializeComponent(Class data, HashSet dependencies) {
        boolean canTrace = SyncHelper.isTraceEnabled();
        try {
            if (canTrace) {
                String syncTrace = SyncHelper.truncate(data.getSimpleName());
                Trace.beginSection(syncTrace);
            }
            // If A depends on B and B depends on A, the second visit to A throws here.
            boolean inProgress = dependencies.contains(data);
            if (inProgress) {
                /* In order to initialize this one it would need to initialize itself, so we cannot
                 * continue with the execution here */

                StringBuilder stringBuilder = new StringBuilder("Cannot initialize ");
                stringBuilder.append(data.getName());
                stringBuilder.append(". Cycle detected.");
                throw new IllegalStateException(stringBuilder.toString());
            }
            Object initInstance;
            boolean initialized = initializedComponents.containsKey(data);
            if (!initialized) {
                /* Add this to the list of components being depended on */
                dependencies.add(data);

                // Any failure, including a cycle thrown by a nested call, ends up wrapped in
                // StartupException. The failed class stays in dependencies.
                try {
                    /* Create an instance of the component */
                    Initializer component = (Initializer) data.getDeclaredConstructor().newInstance();

                    /* Setup dependencies */
                    List dependencyList = component.dependencies();

                    if (!dependencyList.isEmpty()) {
                        Iterator dependent = dependencyList.iterator();

                        while (dependent.hasNext()) {
                            Class dependentComponent = (Class) dependent.next();

                            /* If it isn't already initialized, start with that */
                            if (!initializedComponents.containsKey(dependentComponent)) {
                                initializeComponent(dependentComponent, dependencies);
                            }
                        }
                    }

                    /* Dependent components should be ready to be initialized */
                    initInstance = component.create(appContext);

                    /* Remove the component from the stack */
                    dependencies.remove(data);

                    /* Save the initialized */
                    initializedComponents.put(data, initInstance);
                } catch (Throwable error) {
                    throw new StartupException(error);
                }
            } else {
                /* Already initialized, return reference */
                initInstance = initializedComponents.get(data);
            }
            return initInstance;
        } finally {
            Trace.endSection();
        }
    }
}
