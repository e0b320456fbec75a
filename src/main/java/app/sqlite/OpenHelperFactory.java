package app.sqlite;

import app.dispatch.SurveyVisibilityHolder;

/**
 * Creates a database for the given holder; the result is Closeable.
 */
public interface OpenHelperFactory {
    SupportDatabase create(SurveyVisibilityHolder holder);
}
