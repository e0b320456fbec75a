/*
 * Groups conditions under a rule between a start id and an end id, with a fixed order and a mode
 * whose codes map to a LogicalOperator through LOGIC_BY_CODE.
 */
package app.survey.model;

import app.font.SurveyStore;
import java.util.HashMap;

public final class ConditionGroup {
    public static final HashMap LOGIC_BY_CODE = new HashMap();
    static {
        LOGIC_BY_CODE.put(1, LogicalOperator.AND);
        LOGIC_BY_CODE.put(2, LogicalOperator.OR);
    }
    public final long ruleId;
    public final Long startId;
    public final Long endId;
    public int mode;
    public Long id = null;
    public final long order;

    public ConditionGroup(long a, Long b, Long c, long mx) {
        ruleId = a;
        startId = b;
        endId = c;
        // Every new group starts at mode 0, which has no entry in LOGIC_BY_CODE; only 1 (AND) and
        // 2 (OR) are mapped, so mode must be set afterwards to name an operator.
        mode = 0;
        order = mx;
    }
    @Override
    final public boolean equals(Object ao) {
        if(this == ao) return true;
        if(!(ao instanceof ConditionGroup)) return false;
        ConditionGroup c = (ConditionGroup)ao;
        if(!SurveyStore.equalLongs(id,c.id)) return false;
        if(!Long.valueOf(ruleId).equals(c.ruleId)) return false;
        if(!SurveyStore.equalLongs(startId,c.startId)) return false;
        if(!SurveyStore.equalLongs(endId,c.endId)) return false;
        if(!Integer.valueOf(mode).equals(c.mode))
            return false;
        return true;
    }
}
