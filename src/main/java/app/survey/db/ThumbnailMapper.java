package app.survey.db;

import android.database.Cursor;

import java.util.HashMap;

import app.http.TaggedHolder;
import app.survey.export.SurveyException;
import app.survey.model.MediaAttachment;
import app.survey.model.MediaType;
import settings.Holder;

/**
 * The table of ThumbnailColumns, the stored names of MediaType values, and the readers that turn
 * its rows into ThumbnailRecord objects.
 */
public abstract class ThumbnailMapper {

  public final static TaggedHolder thumbnailTable = new TaggedHolder(1, "NRVRJZEIEJ");
  /**
   * Maps the text stored in ThumbnailColumns.typeColumn to its MediaType. Writers store the key
   * found by value, so each type needs exactly one key here.
   */
  public final static HashMap typeNames = new HashMap<String, MediaType>();

  static {
    typeNames.put("Image", MediaType.Image);
    typeNames.put("Video", MediaType.Video);
  }

  /**
   * Reads the current row. The row id goes into serverId. A type text that is not a key of
   * typeNames reads as MediaType.Unimplemented.
   */
  public static ThumbnailRecord readRecord(Holder cursor) {
    long id = cursor.getLong2(ThumbnailColumns.idColumn);

    long ownerId = cursor.getLong2(ThumbnailColumns.ownerIdColumn);
    String fileName = cursor.getString2(ThumbnailColumns.fileNameColumn);
    MediaType type = (MediaType) typeNames.get(cursor.getString2(ThumbnailColumns.typeColumn));
    String uuid = cursor.getString2(ThumbnailColumns.uuidColumn);

    ThumbnailRecord item = new ThumbnailRecord(ownerId, fileName, type == null ? MediaType.Unimplemented : type, uuid);
    item.serverId = id;

    return item;
  }

  /**
   * Same walk as the readers of SurveyDatabase: one entry per row from the first row on, a
   * zero-length array for an empty cursor. The cursor is not closed here.
   */
  public static MediaAttachment[] readAll(Holder cursor) throws SurveyException {
    MediaAttachment[] items = new MediaAttachment[((Cursor) cursor.source).getCount()];

    if (!cursor.isEmpty()) {
      int index = 0;

      for (cursor.moveFirst(); ; index++) {
        items[index] = readRecord(cursor);

        if (!((Cursor) cursor.source).moveToNext())
          break;
      }
    }

    return items;
  }
}
