package app.sync;

/**
 * Body of the legacy results endpoint's reply to a posted result (201 Created), as postFile reads
 * it. id is the server's identifier of the stored result.
 */
public final class CreatedResult {
    public String id;
}
