/*
 * Final subclass of Answer whose constructor forwards all six arguments, including the
 * java.sql.Timestamp date, unchanged.
 */
package app.survey.db;

import java.sql.Timestamp;

import app.survey.model.Answer;

public final class NoteRow extends Answer {
    public NoteRow(long id, String text, long questionId, String optionValue, Timestamp date, boolean priority) {
        super(id, text, questionId, optionValue, date, priority);
    }
}
