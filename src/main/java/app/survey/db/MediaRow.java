/*
 * Final subclass of Link whose constructor forwards its four arguments unchanged, in order.
 */
package app.survey.db;

import app.survey.model.Link;

public final class MediaRow extends Link {
    public MediaRow(long id, long number, long photoId, String defaultAnswer) {
        super(id, number, photoId, defaultAnswer);
    }
}
