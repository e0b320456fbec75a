/*
 * Attaches a name to an owner id and a referenced id. Both ids are fixed at construction, and
 * equals compares them together with the id and the name.
 */
package app.survey.model;

import app.font.SurveyStore;

public class Tag {
    public Long id = null;
    public final long ownerId;
    public final long refId;
    public String name;

    public Tag(long a, long b, String c) {
        ownerId = a;
        refId = b;
        name = c;
    }
    @Override
    final public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof Tag)) return false;
        Tag t = (Tag)o;
        if(!SurveyStore.equalLongs(id,t.id)) return false;
        if(!Long.valueOf(ownerId).equals(t.ownerId)) return false;
        if(!Long.valueOf(refId).equals(t.refId)) return false;
        if(!SurveyStore.equalStrings(name,t.name)) return false;
        return true;
    }

}
