package savedstate;

import W.k_2;

import androidx.lifecycle.q_2;

/**
 * getRegistry returns the same type SavedStateRegistry's constructor takes.
 */
public interface SavedStateRegistryOwner extends q_2 {
   k_2 getRegistry();
}
