/*
 * Links a media file to a record through a record id, a file name, a media type and a UUID, and
 * reads or replaces that file on the device. Both file methods resolve the same location through
 * CompatHelper.getSurveyResourceFile from this attachment, so the path follows the attachment's
 * fields.
 */
package app.survey.model;

import android.content.Context;

import java.io.File;
import java.util.UUID;

import app.dialog.CachedBitmap;
import app.font.CompatHelper;
import app.font.FileBitmapLoader;
import app.font.SurveyStore;
import app.survey.export.SurveyException;

public class MediaAttachment {
	public Long serverId = null;

	public final		long		recordId;
	public				String		fileName;
	public				MediaType	type;
	public final		String		uuid;

	public MediaAttachment(long recordId, String fileName, MediaType type, String uuid) {
		this.recordId = recordId;
		this.fileName = fileName;
		this.type = type;
		this.uuid = uuid;
	}

	/**
	 * Builds a blank image attachment for a question, with an empty file name, type Image and a
	 * fresh random UUID. The question's serverId is unboxed into recordId, so it must be non-null
	 * here.
	 */
	public MediaAttachment(Question q) {
		this(q.serverId, "", MediaType.Image, UUID.randomUUID().toString());
	}

	/**
	 * Returns a loader for this attachment's file, or null if the file does not exist.
	 */
	public final FileBitmapLoader getFile(Context context) {
		File file = CompatHelper.getSurveyResourceFile(context, this);
		if (!file.exists()) { return null; }
		return new FileBitmapLoader(file);
	}

	/**
	 * Writes newValue to this attachment's file, removing any file already at that path before the
	 * copy.
	 */
	public final void	delete(Context context, CachedBitmap newValue) throws SurveyException {
		File file = CompatHelper.getSurveyResourceFile(context, this);
		// delete current file
		if (file.exists()) { file.delete(); }
		// write new file
		newValue.copyTo(file);
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) { return true; }
		if (!(other instanceof MediaAttachment)) { return false; }
		MediaAttachment	ma2 = (MediaAttachment) other;
		if (!SurveyStore.equalLongs(this.serverId, ma2.serverId)) { return false; }
		if (!Long.valueOf(recordId).equals(ma2.recordId)) { return false; }
		if (!SurveyStore.equalStrings(fileName, ma2.fileName)) { return false; }
		if (type != ma2.type) { return false; }
		if (!SurveyStore.equalStrings(uuid, ma2.uuid)) { return false; }
		return true;
	}
}
