/*
 * Builds a SupportSQLiteOpenHelper from a SurveyVisibilityHolder.
 */
package app.sqlite;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dispatch.SurveyVisibilityHolder;

public interface OpenHelperFactory {
    SupportSQLiteOpenHelper create(SurveyVisibilityHolder holder);
}
