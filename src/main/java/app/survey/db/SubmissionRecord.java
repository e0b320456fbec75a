/*
 * A final SurveyResponse subtype that declares no fields or methods; its constructor passes all
 * twenty arguments to the parent unchanged and in the same order.
 */
package app.survey.db;

import java.sql.Timestamp;
import app.survey.model.SurveyResponse;

public final class SubmissionRecord extends SurveyResponse {

  public SubmissionRecord(
      long surveyId,
      long recordId,
      boolean flagged,
      Timestamp educator,
      Timestamp completed,
      double latitude,
      double longitude,
      double altitude,
      double accuracy,
      int i,
      boolean examined,
      String examinerId,
      boolean confirmed,
      String confirmerId,
      Long verificationTime,
      String auditor,
      String auditRate,
      String comment,
      Integer status,
      String account
  ) {
    // Position matters, not name. Reordering parameters of the same type, such as the four
    // doubles, would move their values into different parent arguments with no compile error.
    super(
        surveyId,
        recordId,
        flagged,
        educator,
        completed,
        latitude,
        longitude,
        altitude,
        accuracy,
        i,
        examined,
        examinerId,
        confirmed,
        confirmerId,
        verificationTime,
        auditor,
        auditRate,
        comment,
        status,
        account
    );
  }
}
