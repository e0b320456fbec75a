package app.work;

import app.context.ContextElement;
import app.support.DefaultCallbacks;

public abstract class ConstantsHolder implements ContextElement {
    /**
     * One shared instance, built when the class is first loaded.
     */
    public static final DefaultCallbacks instance = new DefaultCallbacks(2);
}
