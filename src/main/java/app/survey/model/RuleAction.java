package app.survey.model;

/**
 * Actions looked up by code in Validation
 */
public enum RuleAction {
    SHOW,
    HIDE,
    MSGBOX,
    WARNING,
    STOP,
    NONE
}
