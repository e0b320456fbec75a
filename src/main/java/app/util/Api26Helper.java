package app.util;

import app.dispatch.ActionDispatcher;

/**
 * Platform helper an ActionDispatcher built with a plain kind holds from API 26 on. Nothing in the
 * app builds such a dispatcher.
 */
public final class Api26Helper {
    public final ActionDispatcher owner;

    public Api26Helper(ActionDispatcher owner) {
        this.owner = owner;
    }
}
