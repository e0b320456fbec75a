package app.util;

import app.dispatch.ActionDispatcher;

/**
 * Platform helper an ActionDispatcher built with a plain kind holds below API 26. Nothing in the
 * app builds such a dispatcher.
 */
public final class LegacyHelper {
    public final ActionDispatcher owner;

    public LegacyHelper(ActionDispatcher owner) {
        this.owner = owner;
    }
}
