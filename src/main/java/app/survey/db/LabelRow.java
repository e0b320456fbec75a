/*
 * Final subclass of Tag whose constructor forwards its arguments unchanged.
 */
package app.survey.db;

import app.survey.model.Tag;

public final class LabelRow extends Tag {
    public LabelRow(long id, long number, String answerId) {
        super(id, number, answerId);
    }
}
