/*
 * A final ImageMetadata subtype with no members of its own; its constructor forwards all nine
 * arguments, in order, to the parent.
 */
package app.survey.db;

import app.survey.model.ImageMetadata;

public final class VisitRecord extends ImageMetadata {

  public VisitRecord(
      long serverId, long id, long parentId, String serverFileId, String localFileId,
      Long imageId, String handlerKey, String type, float opacity
  ) {
    super(
        serverId,
        id,
        parentId,
        serverFileId,
        localFileId,
        imageId,
        handlerKey, type,
        opacity
    );
  }
}
