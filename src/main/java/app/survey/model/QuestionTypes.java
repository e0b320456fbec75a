/*
 * Holds the static lookup from question type names to QuestionType that Question2.getType reads;
 * the class is abstract and has only this table.
 */
package app.survey.model;

import java.util.TreeMap;

public abstract class QuestionTypes {
    // question type names, matched case-insensitively
    public static final TreeMap TYPES_BY_NAME = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    static {
        // Keys are written in lower case, but CASE_INSENSITIVE_ORDER lets "GPS" or "Gps" find the
        // same entry. Unimplemented has no name here, so a lookup can never return it directly.
        TYPES_BY_NAME.put("information", QuestionType.Information);
        TYPES_BY_NAME.put("interval",QuestionType.Interval);
        TYPES_BY_NAME.put("scale", QuestionType.Scale);
        TYPES_BY_NAME.put("select", QuestionType.Select);
        TYPES_BY_NAME.put("text", QuestionType.Text);
        TYPES_BY_NAME.put("datetime", QuestionType.DateTime);
        TYPES_BY_NAME.put("matrix", QuestionType.Matrix);
        TYPES_BY_NAME.put("signature", QuestionType.Signature);
        TYPES_BY_NAME.put("media", QuestionType.Media);
        TYPES_BY_NAME.put("barcode", QuestionType.Barcode);
        TYPES_BY_NAME.put("loopcontainer", QuestionType.LoopContainer);
        TYPES_BY_NAME.put("gps", QuestionType.Gps);
        TYPES_BY_NAME.put("sectioncontainer", QuestionType.SectionContainer);
        TYPES_BY_NAME.put("ranking", QuestionType.Ranking);
        TYPES_BY_NAME.put("dropdown", QuestionType.DropDown);
    }
}
