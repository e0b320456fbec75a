/*
 * Describes an image attached to a parent record: its place in an ordering, a key and label, an
 * optional image id, the URL and local path where it can be found, and a scale factor. Record id,
 * order, key, label and image id can change after construction, while parent id, URL, path and
 * scale cannot.
 */
package app.survey.model;

import app.font.SurveyStore;

public class ImageMetadata {
	/**
	 * This field has no initializer and the constructor does not set it, so it is null until
	 * assigned.
	 */
	public Long serverId;
	public long recordId;
	public final long parentId;

	public long order;
	public String key;
	public String label;

	public Long imageId;

	public final String url;
	public final String path;

	public final float scale;

	public ImageMetadata(long recordId, long parentId, long order, String key, String label, Long imageId, String url, String path, float scale) {
		this.recordId = recordId;
		this.parentId = parentId;
		this.order = order;
		this.key = key;
		this.label = label;
		this.imageId = imageId;
		this.url = url;
		this.path = path;
		this.scale = scale;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) { return true; }
		if (!(other instanceof ImageMetadata)) { return false; }
		ImageMetadata	m2 = (ImageMetadata) other;
		if (!SurveyStore.equalLongs(this.serverId, m2.serverId)) { return false; }
		if (!Long.valueOf(recordId).equals(m2.recordId)) { return false; }
		if (!Long.valueOf(parentId).equals(m2.parentId)) { return false; }
		if (!Long.valueOf(order).equals(m2.order)) { return false; }
		if (!SurveyStore.equalStrings(this.key, m2.key)) { return false; }
		if (!SurveyStore.equalStrings(this.label, m2.label)) { return false; }
		if (!SurveyStore.equalLongs(imageId, m2.imageId)) { return false; }
		if (!SurveyStore.equalStrings(this.url, m2.url)) { return false; }
		if (!SurveyStore.equalStrings(this.path, m2.path)) { return false; }
		return true;
	}
}
