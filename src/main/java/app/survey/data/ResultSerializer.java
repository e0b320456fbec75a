/*
 * Writes survey result fields through ObjectWriter's writeStringField, writeInteger and writeLong,
 * and the single mode value decides for each field whether it is written and under which name.
 * Mode 0 writes content type, loop iteration, the question, screen and answer ids, answer text and
 * date under camelCase names. Mode 1 instead writes the statement, question and answer texts,
 * identifiers, types and custom attributes, and leaves out every id. Any other mode writes the
 * ids, content type, answer text and date under alternate capitalized names and drops the loop
 * iteration; mode 2 also changes the header.
 */
package app.survey.data;

import app.view.ObjectWriter;

import java.io.IOException;

// mode selects the field names and which fields are written:
// 0 uses camelCase names, 1 and any other value use capitalized names
public final class ResultSerializer extends ObjectWriter {
    
    /**
     * Fixed at construction, so one serializer always writes one field layout; getHeader and every
     * public write method read it.
     */
    public final int mode;
    public ResultSerializer(int mode) {
        this.mode = mode;
    }

    private final void writeAnswerCustomLegacy(String value) {

    }

    private final void writeAnswerSelectorLegacy(String value) {

    }

    private final void writeQuestionTypeLegacy(String value) {

    }

    private final void writeQuestionTextLegacy(String value) {

    }

    private final void writeQuestionCustomLegacy(String value) {

    }

    private final void writeLoopIterationLegacy(Integer value) {

    }

    private final void writeStatementTextLegacy(String value) {

    }

    private final void writeStatementIdLegacy(String value) {

    }

    private final void writeStatementCustomLegacy(String value) {

    }

    private final void writeAnswerValueLegacy(String value) {

    }

    private final void writeQuestionIdLegacy(Long value) {

    }

    private final void writeResultTextLegacy(String value) {

    }

    private final void writeResultAnswerLegacy(String value) {

    }

    private final void writeAnswerIdLegacy(Long value) {

    }

    private final void writeQuestionIdAltLegacy(Long value) {

    }

    private final void writeAnswerTextLegacy(String value) {

    }

    private final void writeResponseDateLegacy(String value) {

    }

    private final void writeAnswerDateLegacy(String value) {

    }

    private final void writeContentTypeLegacy(String value) {

    }

    private final void writeScreenIdLegacy(long value) {

    }

    private final void writeQuestionLabelLegacy(String value) {

    }

    private final void writeQuestionKindLegacy(String value) {

    }

    private final void writeAnswerAttrLegacy(String value) {

    }

    private final void writeAnswerIdentLegacy(String value) {

    }

    private final void writeResultEndLegacy() {

    }

    private final void writeScreenEndLegacy() {

    }

    private final void writeResultValueLegacy(String value) {

    }

    private final void writeAnswerTextValueLegacy(String value) {

    }

    private final void writeStatementLegacy(String value) {

    }

    private final void writeQuestionLegacy(String value) {

    }

    private final void writeAnswerLegacy(String value) {

    }

    private final void writeScreenLegacy(String value) {

    }

    private final void writeAnswerIdValueLegacy(Long value) {

    }

    private final void writeQuestionAttrLegacy(String value) {

    }

    /**
     * Only mode 2 replaces the header, with "SurveyResult"; modes 0, 1 and any other value return
     * whatever ObjectWriter's own getHeader gives.
     */
    @Override
    public String getHeader() {
        switch (this.mode) {
            case 2:
                return "SurveyResult";
            default:
                return super.getHeader();
        }
    }

    /**
     * Written in every mode; only mode 0 uses the lowercase name, so mode 1 and the default branch
     * produce the same "ContentType" field.
     */
    public final void writeContentType(String v)
        throws IOException {

        switch (this.mode) {
            case 0:
                this.writeStringField("contentType", v);
                return;
            case 1:
                this.writeStringField("ContentType", v);
                return;
            default:
                this.writeStringField("ContentType", v);
                return;
        }
    }

    /**
     * Modes 0 and 1 write the iteration as an integer field; any other mode, including 2, drops
     * it, so mode-2 output carries no loop number.
     */
    public final void writeLoopIteration(Integer v) throws IOException {

        switch (this.mode) {
            case 0:
                this.writeInteger("loopIteration", v);
                return;
            case 1:
                this.writeInteger("LoopIteration", v);
                return;
            default:
                return;
        }
    }

    /**
     * Like the statement, question and answer text, identifier, type and custom attribute writers
     * below, this writes only in mode 1 and does nothing in other modes, so callers can call it
     * whatever the mode.
     */
    public final void writeCustomStatementAttribute(String v) 
        throws IOException {

        switch (this.mode) {
            case 0:
                return;
            case 1:
                this.writeStringField("CustomStatementAttribute", v);
                return;
            default:
                return;
        }
    }

    public final void writeStatementIdentifier(String v)
        throws IOException {

        switch (this.mode) {
            case 0:
                return;
            case 1:
                this.writeStringField("StatementIdentifier", v);
                return;
            default:
                return;
        }
    }

    /**
     * Mode 1 leaves the question id out entirely; mode 0 writes it as a long under "questionId"
     * and any other mode under "QuestionId".
     */
    public final void writeQuestionId(Long v)
        throws IOException {

        switch (this.mode) {
            case 0:
                this.writeLong("questionId", v);
                return;
            case 1:
                return;
            default:
                this.writeLong("QuestionId", v);
                return;
        }
    }

    public final void writeStatementText(String v)
        throws IOException {

        switch (this.mode) {
            case 0:
                return;
            case 1:
                this.writeStringField("StatementText", v);
                return;
            default:
                return;
        }
    }

    /**
     * The same answer text lands under a different name per mode: for a value "Yes", mode 0 writes
     * answerText, mode 1 writes ResultValue and mode 2 writes ResultAnswer.
     */
    public final void writeAnswerText(String v)
        throws IOException {

        switch (this.mode) {
            case 0:
                this.writeStringField("answerText", v);
                return;
            case 1:
                this.writeStringField("ResultValue", v);
                return;
            default:
                this.writeStringField("ResultAnswer", v);
                return;
        }
    }

    public final void writeCustomQuestionAttribute(String v) 
        throws IOException {

        switch (this.mode) {
            case 0:
                return;
            case 1:
                this.writeStringField("CustomQuestionAttribute", v);
                return;
            default:
                return;
        }
    }

    public final void writeQuestionIdentifier(String v)
        throws IOException {

        switch (this.mode) {
            case 0:
                return;
            case 1:
                this.writeStringField("QuestionIdentifier", v);
                return;
            default:
                return;
        }
    }

    /**
     * Takes a primitive long, unlike the boxed question and answer ids; skipped in mode 1, written
     * as screenId in mode 0 and as ScreenId in any other mode.
     */
    public final void writeScreenId(long v)
        throws IOException {

        switch (this.mode) {
            case 0:
                this.writeLong("screenId", v);
                return;
            case 1:
                return;
            default:
                this.writeLong("ScreenId", v);
                return;
        }
    }

    public final void writeQuestionText(String v)
        throws IOException {

        switch (this.mode) {
            case 0:
                return;
            case 1:
                this.writeStringField("QuestionText", v);
                return;
            default:
                return;
        }
    }

    public final void writeQuestionType(String v)
        throws IOException {

        switch (this.mode) {
            case 0:
                return;
            case 1:
                this.writeStringField("QuestionType", v);
                return;
            default:
                return;
        }
    }

    public final void writeCustomAnswerAttribute(String v) 
        throws IOException {

        switch (this.mode) {
            case 0:
                return;
            case 1:
                this.writeStringField("CustomAnswerAttribute", v);
                return;
            default:
                return;
        }
    }

    public final void writeAnswerIdentifier(String v)
        throws IOException {

        switch (this.mode) {
            case 0:
                return;
            case 1:
                this.writeStringField("AnswerIdentifier", v);
                return;
            default:
                return;
        }
    }

    /**
     * Written in every mode, but the default branch renames the field to ResponseDate, while modes
     * 0 and 1 differ only in capitalization.
     */
    public final void writeAnswerDate(String v)
        throws IOException {

        switch (this.mode) {
            case 0:
                this.writeStringField("answerDate", v);
                return;
            case 1:
                this.writeStringField("AnswerDate", v);
                return;
            default:
                this.writeStringField("ResponseDate", v);
                return;
        }
    }

    /**
     * Same split as writeQuestionId: absent in mode 1, answerId in mode 0, AnswerId in any other
     * mode.
     */
    public final void writeAnswerId(Long v)
        throws IOException {

        switch (this.mode) {
            case 0:
                this.writeLong("answerId", v);
                return;
            case 1:
                return;
            default:
                this.writeLong("AnswerId", v);
                return;
        }
    }

    /**
     * Writes a field named AnswerText only in mode 1; this is separate from writeAnswerText, which
     * in mode 1 writes ResultValue, so a mode-1 caller can emit both.
     */
    public final void writeAnswerTextAttribute(String v)
        throws IOException {

        switch (this.mode) {
            case 0:
                return;
            case 1:
                this.writeStringField("AnswerText", v);
                return;
            default:
                return; 
        }
    }

}
