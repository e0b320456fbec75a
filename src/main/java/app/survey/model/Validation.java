/*
 * Describes one validation on a survey question: optional option, min and max ids, an action code
 * with a message and title, and a delay. getAction turns the code into a RuleAction through the
 * static ACTION_BY_CODE table.
 */
package app.survey.model;

import app.font.SurveyStore;
import java.util.HashMap;

public class Validation {
    public final long surveyId;
    public final long questionId;
    public Long optionId;
    public Long minId;
    public Long maxId;
    public int actionCode;
    public String message;
    public Long id = null;
    public String title;
    public long delay;

    // NONE for codes without an action
    public final RuleAction getAction() {
        // Codes 1 to 5 map as listed below, so 3 gives MSGBOX, while any other code such as 0
        // gives NONE through the containsKey check. The keys are Integer, so actionCode is boxed
        // to Integer; a Long key would never match.
        return (!ACTION_BY_CODE.containsKey(Integer.valueOf(actionCode))) ? RuleAction.NONE : (RuleAction)ACTION_BY_CODE.get(Integer.valueOf(actionCode));
    }
    public static final HashMap ACTION_BY_CODE = new HashMap();
    static {
        ACTION_BY_CODE.put(1,RuleAction.SHOW);
        ACTION_BY_CODE.put(2,RuleAction.HIDE);
        ACTION_BY_CODE.put(3,RuleAction.MSGBOX);
        ACTION_BY_CODE.put(4,RuleAction.WARNING);
        ACTION_BY_CODE.put(5,RuleAction.STOP);
    }
    public Validation(long aid, long bid, Long cid, Long eid, Long fid, int op, String sg, String tg, long dy) {
        surveyId = aid;
        questionId = bid;
        optionId = cid;
        minId = eid;
        maxId = fid;
        actionCode = op;
        message = sg;
        title = tg;
        delay = dy;
    }
    @Override
    final public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof Validation)) return false;
        Validation r = (Validation)o;
        if(!SurveyStore.equalLongs(id,r.id)) return false;
        if(!Long.valueOf(surveyId).equals(r.surveyId)) return false;
        if(!Long.valueOf(questionId).equals(r.questionId)) return false;
        if(!SurveyStore.equalLongs(optionId,r.optionId)) return false;
        if(!SurveyStore.equalLongs(minId,r.minId)) return false;
        if(!SurveyStore.equalLongs(maxId,r.maxId)) return false;
        if(!Integer.valueOf(actionCode).equals(r.actionCode))
            return false;
        if(!SurveyStore.equalStrings(message,r.message)) return false;
        if(!Long.valueOf(delay).equals(r.delay)) return false;
        return true;
    }

}
