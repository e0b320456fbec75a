/*
 * Final subclass of Rule whose constructor forwards all eleven arguments unchanged; operatorId and
 * targetConditionId are boxed Long values, so they may be null.
 */
package app.survey.db;

import app.survey.model.Rule;

public final class ThreadRow extends Rule {
    public ThreadRow(long id, long questionId, long answerId, Long operatorId, Long targetConditionId, int type, String min, long max, boolean flag, boolean terminal, String optionId) {
        super(id, questionId, answerId, operatorId, targetConditionId, type, min, max, flag, terminal, optionId);
    }
}
