/*
 * Connects a from id to a to id at a position with a label. Only toId is fixed after construction,
 * and equals compares the id, both ends, the position and the label.
 */
package app.survey.model;

import app.font.SurveyStore;

public class Link {
    public long fromId;
    public Long id = null;
    public final long toId;
    public long position;
    public String label;

    public Link(long a, long fid, long c, String ln) {
        fromId = a;
        toId = fid;
        position = c;
        label = ln;
    }
    @Override
    final public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof Link)) return false;
        Link l = (Link)o;
        if(!SurveyStore.equalLongs(id,l.id)) return false;
        if(!Long.valueOf(fromId).equals(l.fromId)) return false;
        if(!Long.valueOf(toId).equals(l.toId)) return false;
        if(!Long.valueOf(position).equals(l.position))
            return false;
        if(!SurveyStore.equalStrings(label,l.label)) return false;
        return true;
    }

    public Link(Question _question) {
        // Points the link at the question's serverId, with fromId and position 0 and an empty
        // label.
        this(0,_question.serverId,0,"");
    }
}
