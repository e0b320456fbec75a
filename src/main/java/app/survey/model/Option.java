/*
 * One selectable option of a question: a position, the owning question id, display text, a code
 * and a description. Attachment.copyFromParent reads its position, code, text and description.
 */
package app.survey.model;

import app.font.SurveyStore;

public class Option {
    public Long id = null;
    /**
     * Only position and text can change after construction; Attachment.belongsToParent matches
     * against position, so changing it makes attachments linked earlier stop matching.
     */
    public long position;
    public final long questionId;
    public String text;
    public final String code;
    public final String description;
    public Option(long a, long b, String c, String d, String e) {
        position = a;
        questionId = b;
        text = c;
        code = d;
        description = e;
    }
    @Override
    final public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof Option)) return false;
        Option s = (Option)o;
        if(!SurveyStore.equalLongs(id,s.id)) return false;
        if(!Long.valueOf(position).equals(s.position)) return false;
        if(!Long.valueOf(questionId).equals(s.questionId)) return false;
        if(!SurveyStore.equalStrings(text,s.text)) return false;
        if(!SurveyStore.equalStrings(code,s.code)) return false;
        if(!SurveyStore.equalStrings(description,s.description)) return false;
        return true;
    }
}
