/*
 * Describes one rule on a survey question and option: an operator code with a comparison value, an
 * optional skip target and answer id, and required, negated and label fields. OPERATOR_BY_CODE
 * maps codes 1 to 6 onto ConditionOperator, and getOperatorCode does the reverse. Two static
 * tables give a boolean per operator, one default set and one alternate set.
 */
package app.survey.model;

import app.font.SurveyStore;
import java.util.HashMap;
import java.util.Map;

public class Rule {
    public final long surveyId;
    public final long questionId;
    public final long optionId;
    public Long skipToId;
    public Long answerId;
    public int operatorCode;
    public String value;
    public Long id = null;
    public boolean required;
    public boolean negated;
    public String label;
    public static final HashMap OPERATOR_BY_CODE = new HashMap();
    static {
        OPERATOR_BY_CODE.put(1, ConditionOperator.LESSTHAN);
        OPERATOR_BY_CODE.put(2, ConditionOperator.GREATERTHAN);
        OPERATOR_BY_CODE.put(3, ConditionOperator.EQUALTO);
        OPERATOR_BY_CODE.put(4, ConditionOperator.SELECTED);
        OPERATOR_BY_CODE.put(5, ConditionOperator.ANSWERED);
        OPERATOR_BY_CODE.put(6, ConditionOperator.BETWEEN);
    }
    // reverse lookup of OPERATOR_BY_CODE, 0 if the operator has no code
    final public static int getOperatorCode(ConditionOperator _op) {
        // Scans the entries until a value equals _op: SELECTED gives 4, while NONE matches nothing
        // and leaves key at 0. No two codes share an operator, so the map's iteration order does
        // not change the result. A null _op throws NullPointerException on the first entry.
        int key = 0;
        for(Object entry : OPERATOR_BY_CODE.entrySet()) {
            Map.Entry<Integer,ConditionOperator> e =
                    (Map.Entry<Integer,ConditionOperator>)
                            entry;
            if(_op.equals(e.getValue())) {
                key = e.getKey();
                break;
            }
        }
        return key;
    }
    /**
     * Gives false for all six coded operators; NONE has no entry, so get(NONE) returns null.
     */
    public static final HashMap defaultResults = new HashMap();
    static {
        defaultResults.put(ConditionOperator.LESSTHAN, false);
        defaultResults.put(ConditionOperator.GREATERTHAN, false);
        defaultResults.put(ConditionOperator.EQUALTO, false);
        defaultResults.put(ConditionOperator.SELECTED, false);
        defaultResults.put(ConditionOperator.ANSWERED, false);
        defaultResults.put(ConditionOperator.BETWEEN, false);
    }
    /**
     * Differs from defaultResults only for SELECTED and ANSWERED, which map to true here; NONE
     * again has no entry.
     */
    public static final HashMap alternateResults = new HashMap();
    static {
        alternateResults.put(ConditionOperator.LESSTHAN, false);
        alternateResults.put(ConditionOperator.GREATERTHAN, false);
        alternateResults.put(ConditionOperator.EQUALTO, false);
        alternateResults.put(ConditionOperator.SELECTED, true);
        alternateResults.put(ConditionOperator.ANSWERED, true);
        alternateResults.put(ConditionOperator.BETWEEN, false);
    }
    // gid is not stored
    public Rule(long aid, long bid, long cid, Long dpid, Long eid, int op, String v,
                long gid, boolean hid, boolean lid, String mid) {
        surveyId = aid;
        questionId = bid;
        optionId = cid;
        skipToId = dpid;
        answerId = eid;
        // operatorCode is stored as given and is not checked against OPERATOR_BY_CODE, so a code
        // outside 1 to 6 is kept as is.
        operatorCode = op;
        value = v;
        required = hid;
        negated = lid;
        label = mid;
    }

    @Override
    public final boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof Rule)) return false;
        Rule r = (Rule)o;
        if(!SurveyStore.equalLongs(id,r.id)) return false;
        if(!Long.valueOf(surveyId).equals(r.surveyId)) return  false;
        if(!Long.valueOf(questionId).equals(r.questionId)) return false;
        if(!Long.valueOf(optionId).equals(r.optionId)) return false;
        if(!SurveyStore.equalLongs(skipToId,r.skipToId)) return false;
        if(!SurveyStore.equalLongs(answerId,r.answerId)) return false;
        if(!Integer.valueOf(operatorCode).equals(r.operatorCode))
            return false;
        if(!SurveyStore.equalStrings(value,r.value)) return false;
        return true;
    }

}
