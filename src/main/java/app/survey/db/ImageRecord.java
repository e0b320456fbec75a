package app.survey.db;

import app.survey.model.AttachmentFile;
import app.survey.model.AttachmentKind;

/**
 * Adds nothing to AttachmentFile. It is the row type MediaMapper.readRecord returns; the arguments
 * reach AttachmentFile's constructor unchanged and in order.
 */
public final class ImageRecord extends AttachmentFile {
    public ImageRecord(long surveyId, long attachmentId, String storedName, AttachmentKind kind, String uuid) {
        super(surveyId, attachmentId, storedName, kind, uuid);
    }
}
