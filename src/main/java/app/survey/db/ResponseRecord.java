/*
 * A final Attachment subtype with no members of its own. Its constructor hands all fourteen
 * arguments, including the nullable Long recordId and questionId, straight to the parent in order.
 */
package app.survey.db;

import app.survey.model.Attachment;

public final class ResponseRecord extends Attachment {

  public ResponseRecord(
      long responseId,
      Long recordId, Long questionId, boolean enabled, String mimeType,
      String title, long displayOrder, String tag,
      String filePath, String md5, String content,
      String remoteUrl, String thumbPath, float opacity
  ) {
    super(
        responseId,
        recordId, questionId, enabled, mimeType,
        title, displayOrder, tag,
        filePath, md5, content,
        remoteUrl, thumbPath, opacity
    );
  }
}
