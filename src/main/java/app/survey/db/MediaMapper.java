package app.survey.db;

import android.database.Cursor;

import java.util.HashMap;

import app.http.TaggedHolder;
import app.survey.export.SurveyException;
import app.survey.model.AttachmentFile;
import app.survey.model.AttachmentKind;
import settings.Holder;

/**
 * The table of MediaColumns, the stored names of AttachmentKind values, and the readers that turn
 * its rows into ImageRecord objects.
 */
public abstract class MediaMapper {

  public final static TaggedHolder tableName = new TaggedHolder(1, "WVVCEZTHMW");
  /**
   * Maps the text stored in MediaColumns.typeColumn to its AttachmentKind. Writers store the key
   * found by value, so each kind needs exactly one key here.
   */
  public final static HashMap typeByName = new HashMap<String, AttachmentKind>();

  static {
    typeByName.put("Image", AttachmentKind.Image);
  }

  /**
   * Reads the current row. The row id goes into id. A type text that is not a key of typeByName
   * reads as AttachmentKind.Unimplemented.
   */
  public static ImageRecord readRecord(Holder cursor) {
    long id = cursor.getLong2(MediaColumns.idColumn);

    long surveyId = cursor.getLong2(MediaColumns.widthColumn);
    long attachmentId = cursor.getLong2(MediaColumns.heightColumn);
    String storedName = cursor.getString2(MediaColumns.titleColumn);
    AttachmentKind kind = (AttachmentKind) typeByName.get(cursor.getString2(MediaColumns.typeColumn));
    String uuid = cursor.getString2(MediaColumns.pathColumn);

    ImageRecord item = new ImageRecord(surveyId, attachmentId, storedName, kind == null ? AttachmentKind.Unimplemented : kind, uuid);
    item.id = id;

    return item;
  }

  /**
   * One entry per row from the first row on, a zero-length array for an empty cursor. The cursor
   * is not closed here.
   */
  public static AttachmentFile[] readAll(Holder cursor) throws SurveyException {
    AttachmentFile[] items = new AttachmentFile[((Cursor) cursor.source).getCount()];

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
