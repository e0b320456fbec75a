package savedstate;

import androidx.lifecycle.LifecycleOwner;

/**
 * getRegistry returns the registry that SavedStateRegistry's constructor takes.
 */
public interface SavedStateRegistryOwner extends LifecycleOwner {
   androidx.savedstate.SavedStateRegistry getRegistry();
}
