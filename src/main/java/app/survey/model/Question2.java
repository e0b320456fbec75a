/*
 * Stores one question's settings: the screen it sits on, its order, type name, texts, required
 * flag, section and parent ids, numeric limits and display defaults. getType turns the stored type
 * name into a QuestionType through the case-insensitive QuestionTypes table and falls back to
 * Unimplemented. A second constructor seeds an empty question from a Question.
 */
package app.survey.model;

import app.font.SurveyStore;

public class Question2 {
    public Long id = null;

    public long surveyId;
    public final long screenId;
    public long order;
    public String typeName; // QuestionType name
    public String title, description;

    public boolean required;
    public long sectionId;
    public Long parentId;
    public String hint;
    /**
     * baselineId, screenId and ownerId are final and fixed at construction.
     */
    final public Long baselineId;
    public Long minValue;
    public Long maxValue;
    public String placeholder;
    public String defaultValue;
    public Long decimals;
    final public Long ownerId;
    public String tag;
    public String extra;
    public Question2(
            long ida,
            long idb,
            long c,
            String d,
            String e,
            String f,
            boolean g,
            long h,
            Long i,
            String j,
            Long k,
            Long l,
            Long m,
            String n,
            String o,
            Long p,
            Long q,
            String r,
            String s) {
        surveyId = ida;
        screenId = idb;
        order = c;
        typeName = d;
        title = e;
        description = f;
        required = g;
        sectionId = h;
        parentId = i;
        hint = j;
        baselineId = k;
        minValue = l;
        maxValue = m;
        placeholder = n;
        defaultValue = o;
        decimals = p;
        ownerId = q;
        tag = r;
        extra = s;
    }
    /**
     * Only screenId comes from the seed, as its serverId. typeName and hint become empty strings,
     * so getType returns Unimplemented and hasHint returns false, while the other ids and limits
     * are 0 or null.
     */
    public Question2(Question _seed) {
        this(0, _seed.serverId,
                0, "", "",
                "", false, 0, null,
                "", null, null, null,
                "", null, null, null, "", "");
    }
    public final QuestionType getType() {
        String key = typeName;
        // Checks containsKey first so that unknown names give Unimplemented rather than null. For
        // example "DateTime" and "datetime" both give DateTime, while "slider" gives
        // Unimplemented. typeName must not be null, because the case-insensitive comparator throws
        // on a null key.
        return (!QuestionTypes.TYPES_BY_NAME.containsKey(key)) ? QuestionType.Unimplemented : (QuestionType)QuestionTypes.TYPES_BY_NAME.get(key);
    }
    /**
     * hint must not be null; an empty string gives false.
     */
    public final boolean hasHint() { return hint.length() > 0; }
    @Override
    final public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof Question2)) return false;
        Question2 s = (Question2)o;
        if(!SurveyStore.equalLongs(id,s.id)) return false;
        if(!Long.valueOf(surveyId).equals(s.surveyId)) return false;
        if(!Long.valueOf(screenId).equals(s.screenId)) return false;
        if(!Long.valueOf(order).equals(s.order)) return false;
        if(!SurveyStore.equalStrings(typeName,s.typeName)) return false;
        if(!SurveyStore.equalStrings(title,s.title)) return false;
        if(!SurveyStore.equalStrings(description,s.description)) return false;
        if(required != s.required) return false;
        if(!Long.valueOf(sectionId).equals(s.sectionId)) return false;
        if(!SurveyStore.equalLongs(parentId,s.parentId)) return false;
        if(!SurveyStore.equalStrings(hint,s.hint)) return false;
        if(!SurveyStore.equalLongs(baselineId,s.baselineId)) return false;
        if(!SurveyStore.equalLongs(minValue,s.minValue)) return false;
        if(!SurveyStore.equalLongs(maxValue,s.maxValue)) return false;
        if(!SurveyStore.equalStrings(placeholder,s.placeholder)) return false;
        if(!SurveyStore.equalStrings(defaultValue,s.defaultValue)) return false;
        if(!SurveyStore.equalLongs(decimals,s.decimals)) return false;
        if(!SurveyStore.equalStrings(extra,s.extra)) return false;
        return true;
    }
}
