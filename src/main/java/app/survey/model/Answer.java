/*
 * Holds one recorded answer: the question and option it refers to, the entered value and text,
 * when it was created and a done flag. Two answers are equal only if each of these fields and the
 * id match.
 */
package app.survey.model;

import app.font.SurveyStore;
import java.sql.Timestamp;

public class Answer {
    public Long id = null;
    public long questionId;
    public String value;
    public long optionId;
    public String text;
    public Timestamp createdAt;
    public boolean done;
    public Answer(long a, String b, long c, String d, Timestamp e, boolean f) {
        questionId = a;
        value = b;
        optionId = c;
        text = d;
        createdAt = e;
        done = f;
    }
    @Override
    final public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof Answer)) return false;
        Answer s = (Answer)o;
        if(!SurveyStore.equalLongs(id,s.id)) return false;
        // Boxing questionId lets Long.equals compare it with the other side's autoboxed value, so
        // the check is by number, not by reference.
        if(!Long.valueOf(questionId).equals(s.questionId)) return false;
        if(!SurveyStore.equalStrings(value,s.value)) return false;
        if(!Long.valueOf(optionId).equals(s.optionId)) return false;
        if(!SurveyStore.equalStrings(text,s.text)) return false;
        if(!SurveyStore.equalTimestamps(createdAt,s.createdAt))
            return false;
        if(done != s.done) return false;
        return true;
    }
}
