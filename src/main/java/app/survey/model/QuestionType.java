/*
 * Question kinds; Unimplemented is what getType returns for names missing from QuestionTypes.
 */
package app.survey.model;

public enum QuestionType {
    Information,
    Interval,
    Scale,
    Select,
    Text,
    DateTime,
    Matrix,
    Signature,
    Media,
    Barcode,
    LoopContainer,
    Gps,
    SectionContainer,
    Ranking,
    DropDown,
    Unimplemented
}
