/*
 * Base class for a coroutine context element that holds one shared DefaultCallbacks instance,
 * built with argument 2, in a static field.
 */
package app.work;

import kotlin.coroutines.CoroutineContext;
import app.support.DefaultCallbacks;

public abstract class ConstantsHolder implements CoroutineContext.Element {
    public static final DefaultCallbacks instance = new DefaultCallbacks(2);
}
