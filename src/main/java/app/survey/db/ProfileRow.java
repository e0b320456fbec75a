/*
 * Final subclass of Option whose constructor forwards the id, questionId and three strings
 * unchanged.
 */
package app.survey.db;

import app.survey.model.Option;

public final class ProfileRow extends Option {
    public ProfileRow(long id, long questionId, String value, String profileColumn, String stateColumnValue) {
        super(id, questionId, value, profileColumn, stateColumnValue);
    }
}
