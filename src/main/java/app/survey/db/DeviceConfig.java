/*
 * A final Question subtype that adds no fields or methods; its one constructor forwards twenty-two
 * arguments to the Question constructor.
 */
package app.survey.db;

import app.survey.model.CompletionState;
import app.survey.model.Question;

public final class DeviceConfig extends Question {

  public DeviceConfig(
      long questionId, long surveyPageId, String keySequence, long displayOrder,
      boolean required, boolean slider, boolean checkbox, boolean dropdown,
      int visibility, int hidden, boolean startTime, boolean endTime, int compute_left,
      int host_width, int compute_top, CompletionState height, String rowText,
      String activationFileId, String validationTypeId, Integer altInstructions, String regexp, String program
  ) {
    // Arguments pass in declared order. Swapping two parameters of the same type, such as the four
    // booleans after displayOrder, would move their values silently without a compile error.
    super(
        questionId,
        surveyPageId,
        keySequence,
        displayOrder,
        required,
        slider,
        checkbox,
        dropdown,
        visibility,
        hidden,
        startTime,
        endTime,
        compute_left,
        host_width,
        compute_top,
        height,
        rowText,
        activationFileId,
        validationTypeId,
        altInstructions,
        regexp,
        program
    );
  }
}
