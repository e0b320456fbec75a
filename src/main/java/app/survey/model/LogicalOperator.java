/*
 * Joins conditions in a ConditionGroup; NONE has no code in LOGIC_BY_CODE.
 */
package app.survey.model;

public enum LogicalOperator {
    AND,
    OR,
    NONE
}
