/*
 * Describes one attachment: a fixed local id, an optional server id, links to a parent Option and
 * to an ImageMetadata record, a MIME type, display strings and a scale. The two copy methods pull
 * fields from those owners and set the link ids that the matching belongs checks then compare. The
 * MIME string maps to a FileFormat through the static MIME_TYPES table.
 */
package app.survey.model;

import app.font.SurveyStore;
import java.util.HashMap;

public class Attachment {
    public final long localId;
    public Long serverId = null;
    // MIME type string -> FileFormat
    public static final HashMap MIME_TYPES = new HashMap();
    static {// allowed content types
        MIME_TYPES.put("text/plain", FileFormat.TextPlain);
        MIME_TYPES.put("image/jpeg", FileFormat.ImageJPG);
        MIME_TYPES.put("image/svg+xml", FileFormat.ImageSVG);
    }

    /**
     * Builds an empty attachment whose local id comes from the holder's serverId. It uses the MIME
     * key that MIME_TYPES maps to TextPlain, an empty title, sort order 0 and scale 0, and leaves
     * every other link and string null.
     */
    public Attachment(AnswerRecord _holder) {
        this(_holder.serverId, null, null, false,
                (String) SurveyStore.findKeyByValue(MIME_TYPES, FileFormat.TextPlain),
                "", 0, null, null, null, null, null, null, 0f);
    }
    public Attachment(long _id,
                      Long _pid,
                      Long _sid,
                      boolean _enabled,
                      String _mime,
                      String _title,
                      long _order,
                      String _caption,
                      String _path,
                      String _cksum,
                      String _text,
                      String _srcKey,
                      String _ref,
                      float _scale) {
        localId = _id;
        parentId = _pid;
        surveyId = _sid;
        enabled = _enabled;
        mimeType = _mime;
        title = _title;
        sortOrder = _order;
        caption = _caption;
        path = _path;
        checksum = _cksum;
        text = _text;
        source = _srcKey;
        reference = _ref;
        scale = _scale;
    }
    /**
     * Returns null when mimeType is null or is not one of the three keys in MIME_TYPES:
     * "image/jpeg" gives ImageJPG, while "image/png" gives null.
     */
    public final FileFormat getContentType() { return (FileFormat)MIME_TYPES.get(mimeType); }

    public final boolean isParentIdUnset() {
        // The null check runs first, so the unboxing in parentId == 0 never meets null; 0 counts
        // as unset just like null.
        return parentId == null || parentId == 0;
    }
    public final boolean isSurveyIdUnset() {
        return surveyId == null || surveyId == 0;
    }
    public final boolean belongsToParent(Option owner) {
        // parentId is unboxed for the == against the long position, so the test is by value:
        // parentId 5 and position 5 give true, and null on either side gives false.
        return parentId != null && owner != null && parentId == owner.position;
    }
    public final boolean belongsToSurvey(ImageMetadata owner) {
        return surveyId != null && owner != null && surveyId == owner.recordId;
    }
    public final void setContentType(FileFormat _type) {
        mimeType = (String) SurveyStore.findKeyByValue(MIME_TYPES, _type);
    }

    // taken from the Option
    public final void copyFromParent(Option q) {
        // After this, belongsToParent(q) returns true, since parentId now holds q.position.
        parentId = q.position;
        caption = q.code;
        path = q.text;
        checksum = q.description;
    }
    // taken from the ImageMetadata
    public final void copyFromSurvey(ImageMetadata r) {
        // After this, belongsToSurvey(r) holds as long as the copied recordId is not null.
        surveyId = r.recordId;
        text = r.url;
        source = r.key;
        reference = r.path;
        scale = r.scale;
    }
    @Override
    public final boolean equals(Object aobj) {
        if(this == aobj) return true;
        if(!(aobj instanceof Attachment)) return false;
        Attachment s = (Attachment)aobj;
        if(!SurveyStore.equalLongs(serverId,s.serverId)) return false;
        if(!Long.valueOf(localId).equals(s.localId)) return false;
        if(!SurveyStore.equalLongs(parentId,s.parentId)) return false;
        if(!SurveyStore.equalLongs(surveyId,s.surveyId)) return false;
        if(enabled != s.enabled) return false;
        if(!SurveyStore.equalStrings(mimeType,s.mimeType)) return false;
        if(!SurveyStore.equalStrings(title,s.title)) return false;
        if(!Long.valueOf(sortOrder).equals(s.sortOrder)) return false;
        if(!SurveyStore.equalStrings(caption,s.caption)) return false;
        if(!SurveyStore.equalStrings(path,s.path)) return false;
        if(!SurveyStore.equalStrings(checksum,s.checksum)) return false;
        if(!SurveyStore.equalStrings(text,s.text)) return false;
        if(!SurveyStore.equalStrings(source,s.source)) return false;
        if(!SurveyStore.equalStrings(reference,s.reference)) return false;
        return true;
    }

    public Long parentId;
    public Long surveyId;
    public boolean enabled;
    public String mimeType;
    public String title;
    /**
     * Final and set only in the constructor, so an attachment's place in the order cannot change
     * once it is built.
     */
    public final long sortOrder;
    public String caption;
    public String path;
    public String checksum;
    // metadata from: ImageMetadata
    public float scale;
    public String text;
    public String source;
    public String reference;
}
