package app.survey.model;

/**
 * ConditionOperator is looked up by code in Rule
 * LogicalOperator is used by ConditionGroup
 */
public enum ConditionOperator {
    LESSTHAN,
    GREATERTHAN,
    EQUALTO,
    SELECTED,
    ANSWERED,
    BETWEEN,
    /**
     * NONE has no code in Rule.OPERATOR_BY_CODE, so Rule.getOperatorCode returns 0 for it.
     */
    NONE
}
