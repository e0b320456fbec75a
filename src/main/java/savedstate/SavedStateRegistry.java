package savedstate;

import W.k_2;

import androidx.arch.core.internal.SafeIterableMap;

import java.util.LinkedHashSet;

public final class SavedStateRegistry {
   public final LinkedHashSet providers;

   /**
    * Registers this object under the restarter key when constructed. An existing entry with a
    * non-null value makes construction throw IllegalArgumentException.
    */
   public SavedStateRegistry(k_2 registry) {
      providers = new LinkedHashSet<>();
      SafeIterableMap components = (SafeIterableMap) registry.b;
      SafeIterableMap.Entry existing = components.get("androidx.savedstate.Restarter");
      Object previous;
      if (existing != null) {
         previous = existing.mValue;
      } else {
         // Append a new entry at the end of the map
         SafeIterableMap.Entry entry = new SafeIterableMap.Entry("androidx.savedstate.Restarter", this);
         // Size, end pointers and both links are kept in step by hand, so iteration and size stay
         // consistent.
         components.mSize++;
         SafeIterableMap.Entry end = components.mEnd;
         if (end == null) {
            components.mStart = entry;
            components.mEnd = entry;
         } else {
            end.mNext = entry;
            entry.mPrevious = end;
            components.mEnd = entry;
         }
         previous = null;
      }

      if (previous != null) {
         throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
      }
   }
}
