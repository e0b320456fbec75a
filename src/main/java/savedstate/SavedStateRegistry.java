package savedstate;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class SavedStateRegistry implements androidx.savedstate.SavedStateRegistry.SavedStateProvider {
   public final LinkedHashSet providers;

   /**
    * Registers this object under the restarter key when constructed. An existing entry with a
    * non-null value makes construction throw IllegalArgumentException.
    */
   public SavedStateRegistry(androidx.savedstate.SavedStateRegistry registry) {
      providers = new LinkedHashSet<>();
      // Registers this object under the restarter key; an existing entry makes this throw
      // IllegalArgumentException ("SavedStateProvider with the given key is already registered").
      registry.registerSavedStateProvider("androidx.savedstate.Restarter", this);
   }

   /**
    * The registered class names, listed under "classes_to_restore".
    */
   @Override
   public Bundle saveState() {
      Bundle state = new Bundle();
      state.putStringArrayList("classes_to_restore", new ArrayList<>(providers));
      return state;
   }
}
