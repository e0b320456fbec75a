/*
 * Pairs SQL text with a step that binds its arguments to a BindableStatement.
 */
package app.sqlite;

public interface SqlSource {
    String getSql();

    void bindTo(BindableStatement statement);
}
