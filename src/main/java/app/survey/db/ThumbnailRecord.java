package app.survey.db;

import app.survey.model.MediaAttachment;
import app.survey.model.MediaType;

/**
 * Adds nothing to MediaAttachment. It is the row type ThumbnailMapper.readRecord returns; the
 * arguments reach MediaAttachment's constructor unchanged and in order.
 */
public final class ThumbnailRecord extends MediaAttachment {
    public ThumbnailRecord(long recordId, String fileName, MediaType type, String uuid) {
        super(recordId, fileName, type, uuid);
    }
}
